/*
 * Success callback for Task results that carry no value; its single static instance is shared and
 * ignores every result.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessListener implements OnSuccessListener<Void> {
    public static final VoidSuccessListener INSTANCE = new VoidSuccessListener();

    @Override
    public final void onSuccess(Void result) {
        // Nothing to do on success
    }
}
