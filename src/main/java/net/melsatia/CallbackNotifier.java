package net.melsatia;

import java.io.IOException;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;
import retrofit2.Response;

/**
 * Delivers one Retrofit response to its callback when run.
 */
public final class CallbackNotifier implements Runnable {
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Response response;

    public CallbackNotifier(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Response response) {
        this.call = call;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        DefaultCallAdapterFactory$ExecutorCallbackCall$1 call = this.call;
        Callback callback = this.callback;
        Response response = this.response;

        // Cancellation is read when this runs, not when the response arrived, so a cancel in
        // between reports an IOException "Canceled" through onFailure.
        boolean canceled = call.this$0.delegate.isCanceled();
        // The callback receives the wrapping call, not its delegate.
        DefaultCallAdapterFactory.ExecutorCallbackCall callWrapper = call.this$0;

        if (canceled) {
            callback.onFailure(callWrapper, new IOException("Canceled"));
        } else {
            callback.onResponse(callWrapper, response);
        }
    }
}
