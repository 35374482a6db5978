/*
 * A FrameLayout that hides itself in both constructors, so a slot made in code or inflated from
 * XML takes no space until something makes it visible.
 */
package video.ToMp3.converter.admobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slot for a native ad. No ad service exists here (see AdmobAds), so the slot stays hidden.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }
}
