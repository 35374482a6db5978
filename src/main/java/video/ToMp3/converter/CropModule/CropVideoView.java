/*
 * Puts a crop overlay on top of a TextureView that shows the picture. initBounds sets the frame
 * size in video pixels. onLayout then fits the frame into the view and records display and scale.
 * dispatchDraw and hitTest use those two values to turn video pixels into view pixels, and
 * onTouchEvent divides finger motion by scale so crop moves in video pixels. setPlayer and
 * onSurfaceTextureAvailable may run in either order; whichever runs second hands the Surface to
 * the player.
 */
package video.ToMp3.converter.CropModule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Shows the player's picture, fitted and centred, with a crop rectangle on top. Dragging inside
 * the rectangle moves it, dragging a corner resizes it; it always stays inside the frame. The
 * rectangle is kept in video pixels of the frame as shown (width and height swapped for a
 * rotation of 90 or 270 degrees, as ffmpeg sees the frame after auto-rotation).
 */
public class CropVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Touch modes for the current gesture; NONE means the gesture was not taken, so its later
     * events are ignored.
     */
    private static final int NONE = -1, MOVE = 0, LEFT_TOP = 1, RIGHT_TOP = 2, LEFT_BOTTOM = 3, RIGHT_BOTTOM = 4;

    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    /**
     * Frame size after rotation, 0 until initBounds runs; drawing and touch handling check it
     * before using crop.
     */
    private int frameWidth, frameHeight;
    /** The crop rectangle in video pixels. */
    private final RectF crop = new RectF();
    /** Where the frame is drawn in this view, and view pixels per video pixel. */
    private final RectF display = new RectF();
    /**
     * View pixels per video pixel; stays 1 until a frame size is known.
     */
    private float scale = 1f;
    private int touchMode = NONE;
    /**
     * Previous touch point in view pixels, used to turn each move into a delta.
     */
    private float lastX, lastY;
    /**
     * How far a touch may be from a corner and still grab it. Handles are drawn at half this
     * radius, so the grab area is larger than the dot.
     */
    private final float handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public CropVideoView(Context context) {
        this(context, null);
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TextureView is the only child, and onLayout places it over the fitted frame rather
        // than the whole view.
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 12 dp turned into pixels with the screen density, so handles keep the same physical size
        // on every screen.
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        // Translucent black that darkens everything outside the crop.
        shadePaint.setColor(0x88000000);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // Attaches at once if the surface already exists; otherwise onSurfaceTextureAvailable does
        // it later.
        if (surface != null) player.setSurface(surface);
    }

    /**
     * Sets the video's size and rotation in degrees, and starts the rectangle over the middle
     * half of the frame.
     */
    public void initBounds(int videoWidth, int videoHeight, int rotation) {
        // Example: 1920x1080 with rotation 90 becomes a 1080x1920 frame, and the rectangle starts
        // at 270,480 to 810,1440.
        boolean turned = rotation == 90 || rotation == 270;
        frameWidth = turned ? videoHeight : videoWidth;
        frameHeight = turned ? videoWidth : videoHeight;
        crop.set(frameWidth / 4f, frameHeight / 4f, frameWidth * 3 / 4f, frameHeight * 3 / 4f);
        // Layout must run again so onLayout recomputes display and scale for the new frame size.
        requestLayout();
        invalidate();
    }

    /**
     * The rectangle for ffmpeg's crop filter, in video pixels: left/top hold the offset and
     * right/bottom the width/height (even, as the H.264 encoder needs), all inside the frame.
     */
    public Rect getCropRect() {
        // Example: crop left 270.4 and width 541.3 give left 270 and width min(541, 1080-270) =
        // 541, and clearing the low bit makes it 540.
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(Math.round(crop.width()), frameWidth - left) & ~1;
        int height = Math.min(Math.round(crop.height()), frameHeight - top) & ~1;
        return new Rect(left, top, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewWidth = right - left, viewHeight = bottom - top;
        // Before initBounds there is no frame size, so the picture fills the view at scale 1.
        if (frameWidth <= 0 || frameHeight <= 0) {
            display.set(0, 0, viewWidth, viewHeight);
            scale = 1f;
        } else {
            // The smaller ratio fits the whole frame without stretching. Example: a 720x1280 view
            // and a 1920x1080 frame give scale 0.375, a 720x405 picture and display 0,437.5 to
            // 720,842.5.
            scale = Math.min(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);
            float width = frameWidth * scale, height = frameHeight * scale;
            display.set((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth + width) / 2, (viewHeight + height) / 2);
        }
        textureView.layout(Math.round(display.left), Math.round(display.top), Math.round(display.right), Math.round(display.bottom));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the overlay lands on top of the picture.
        super.dispatchDraw(canvas);
        if (frameWidth <= 0 || frameHeight <= 0) return;
        float l = display.left + crop.left * scale, t = display.top + crop.top * scale;
        float r = display.left + crop.right * scale, b = display.top + crop.bottom * scale;
        // Top and bottom strips span the full width, and the side strips only span the crop's
        // height, so no area is shaded twice.
        canvas.drawRect(display.left, display.top, display.right, t, shadePaint);
        canvas.drawRect(display.left, b, display.right, display.bottom, shadePaint);
        canvas.drawRect(display.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, display.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        canvas.drawCircle(l, t, handleRadius / 2, handlePaint);
        canvas.drawCircle(r, t, handleRadius / 2, handlePaint);
        canvas.drawCircle(l, b, handleRadius / 2, handlePaint);
        canvas.drawCircle(r, b, handleRadius / 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves touches to the parent until a frame is set.
        if (frameWidth <= 0 || frameHeight <= 0 || scale <= 0) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event outside the crop and its corners is refused, so the rest of that
                // gesture never reaches this view.
                touchMode = hitTest(x, y);
                if (touchMode == NONE) return false;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == NONE) return false;
                // Finger motion in view pixels divided by scale: 15 view pixels at scale 0.375
                // move the rectangle 40 video pixels.
                drag((x - lastX) / scale, (y - lastY) / scale);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
        }
        // Stored after every handled event, so each move delta is measured from the previous
        // event, not from the down event.
        lastX = x;
        lastY = y;
        return true;
    }

    private int hitTest(float x, float y) {
        float l = display.left + crop.left * scale, t = display.top + crop.top * scale;
        float r = display.left + crop.right * scale, b = display.top + crop.bottom * scale;
        // Corners are tested before the interior, so a touch near a corner resizes the rectangle
        // rather than moving it.
        if (near(x, y, l, t)) return LEFT_TOP;
        if (near(x, y, r, t)) return RIGHT_TOP;
        if (near(x, y, l, b)) return LEFT_BOTTOM;
        if (near(x, y, r, b)) return RIGHT_BOTTOM;
        if (x > l && x < r && y > t && y < b) return MOVE;
        return NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        // A square of twice handleRadius on each side, not a circle.
        return Math.abs(x - px) <= handleRadius && Math.abs(y - py) <= handleRadius;
    }

    /** Moves or resizes the rectangle by dx/dy video pixels, keeping it inside the frame. */
    private void drag(float dx, float dy) {
        // The rectangle can shrink to an eighth of the frame in each direction; for a 1080-wide
        // frame that is 135 pixels.
        float minWidth = frameWidth / 8f, minHeight = frameHeight / 8f;
        if (touchMode == MOVE) {
            // The delta is clamped, not the result, so the rectangle keeps its size at the edges.
            // With left at 100 and dx of -150, dx becomes -100 and left lands on 0.
            dx = Math.max(-crop.left, Math.min(dx, frameWidth - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, frameHeight - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        // Each corner moves one vertical and one horizontal edge. The moving edge is held inside
        // the frame and at least the minimum size from the opposite edge.
        if (touchMode == LEFT_TOP || touchMode == LEFT_BOTTOM)
            crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - minWidth));
        else
            crop.right = Math.min(frameWidth, Math.max(crop.right + dx, crop.left + minWidth));
        if (touchMode == LEFT_TOP || touchMode == RIGHT_TOP)
            crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - minHeight));
        else
            crop.bottom = Math.min(frameHeight, Math.max(crop.bottom + dy, crop.top + minHeight));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Whichever of this and setPlayer runs second connects the picture.
        surface = new Surface(surfaceTexture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
