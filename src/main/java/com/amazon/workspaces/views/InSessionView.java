package com.amazon.workspaces.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import com.amazon.workspaces.R;
import com.amazon.workspaces.actions.ActionManager;
import com.amazon.workspaces.enums.MouseMode;
import com.amazon.workspaces.gestures.GestureDetector;
import com.amazon.workspaces.gestures.MouseRevealGestureDetector;
import com.amazon.workspaces.util.Logger;

/**
 * The view displayed when in a regular session. It's responsible for rendering
 * the actual screen of the virtual desktop and processes touch events so that
 * it can be used to control the position of the mouse cursor. It works
 * regardless of whether it's used with a touch screen or anything else.
 * 
 */
public class InSessionView extends View implements GestureDetector.GestureListener {

    // externals
    private MouseRevealGestureDetector mMouseGestureDetector;

    // rendering
    private Bitmap mScreen;// the entire virtual screen
    /**
     * Ratio of bitmap pixels to view pixels, e.g. a 1920 px wide bitmap in a 960 px wide view
     * gives 2.0. It stays Infinity or NaN until the view has a width, and onDraw recomputes it
     * every frame.
     */
    private float mBitmapScaleWidth;// x ratio of screenshot bitmap width to
                                    // visible view width
    private float mBitmapScaleHeight;// y ratio of screenshot bitmap height to
                                     // visible view height
    private RectF mScreenArea; // screen area to draw screenshot bitmap onto in
                               // canvas
    private Rect mVisibleSourceArea; // screenshot area to draw in screen area,
                                     // region visible in view
    // panning
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 8.0f;
    /**
     * Zoom captured when a pinch starts. onScalePan multiplies it by the gesture's scale factor,
     * so that factor is taken relative to the pinch start.
     */
    private float mPanInitialScale;
    private float mScaleMultiplier = 1.0f;
    /**
     * Last focus point seen during a pan. doPan moves by the difference from this point and then
     * overwrites it.
     */
    private PointerCoords mPanInitialCoords = new PointerCoords();

    // events and state
    private boolean drawCursor = true;
    private MouseMode mMouseMode = MouseMode.DIRECT;

    private static final long TAP_TIMESPAN_MS = 200; // maximum single tap down
                                                     // up event length
    private static final float OFFSET_MULTIPLIER = 4.0f; // the absolute
                                                         // movement
                                                         // of your finger isn't
                                                         // used, instead it's
                                                         // treated as a
                                                         // relative offset and
                                                         // this constant
                                                         // multiplies that
                                                         // offset, thus using
                                                         // it you needn't
                                                         // place your finger
                                                         // in accurate positions
                                                         // of the screen
    private InSessionViewListener mListener = null;

    /**
     * All positions passed to the listener are the shared cursor coordinates, in unzoomed view
     * pixels.
     */
    public interface InSessionViewListener {
        void onMouseDown(PointerCoords newPosition, MotionEvent event);

        void onMouseUp(PointerCoords newPosition, MotionEvent event);

        void onMouseMove(PointerCoords newPosition, MotionEvent event);

        void onMouseTap(PointerCoords newPosition, MotionEvent event);

        void onMouseScroll(int numTicks);

        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    // relative offset coords for single tap down
    private float mInitialTouchX = 0;
    private float mInitialTouchY = 0;
    private float mInitialPointerX = 0;
    private float mInitialPointerY = 0;

    private GestureDetector mGestureDetector;

    /**
     * Point of the unzoomed view that is drawn at the view's center. updateBounds keeps it clamped
     * so the zoomed window stays inside the view's area.
     */
    private PointerCoords mVirtualBackgroundCenterCoords = new PointerCoords();

    public Bitmap mCurrentCursor;
    /**
     * Cursor position in unzoomed view pixels. onDraw maps it to screen pixels through the zoom
     * and the center point.
     */
    private PointerCoords mCursorCoords = new PointerCoords();

    // scrolling and scroll state
    private int mTotalScrollAmount = 0;
    /**
     * Recomputed from display density. A density of 2.0 gives 20 pixels per tick.
     */
    private int mScreenPixelsPerScrollTick = 1;
    private int mBluetoothMouseTickPerScroll = 1;
    private static final float DP_PIXELS_PER_SCROLL_TICK = 10.0f;

    /**
     * Constructor for when used in code.
     * 
     * @param context
     */
    public InSessionView(Context context) {
        this(context, null);
        calculateScreenPixelsPerScrollTick();
    }

    /**
     * Constructor for when used in xml layout.
     * 
     * @param context
     * @param attrs
     */
    public InSessionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        calculateScreenPixelsPerScrollTick();
    }

    /**
     * Main constructor, used in all cases.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public InSessionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(null); // remove background
        mGestureDetector = new GestureDetector(this);

        mScreenArea = new RectF();
        mVisibleSourceArea = new Rect();

        // Drawn with its top-left corner at the cursor position, so that corner is the pointing
        // spot.
        mCurrentCursor = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_pointer);

        calculateScreenPixelsPerScrollTick();
    }

    /**
     * Used to set a new (screen) bitmap.
     * 
     * @param b
     */
    public void setBitmap(Bitmap b) {
        // If called before layout, getWidth() is 0 and the ratios become Infinity or NaN. Float
        // division does not throw, and onDraw recomputes the ratios anyway.
        mScreen = b;
        if (b != null) {
            mBitmapScaleWidth = (float) mScreen.getWidth() / (float) getWidth();
            mBitmapScaleHeight = (float) mScreen.getHeight() / (float) getHeight();
        } else {
            mBitmapScaleHeight = 0;
            mBitmapScaleWidth = 0;
        }
    }

    /**
     * This view's listener.
     * 
     * @param listener
     */
    public void setListener(InSessionViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Set mouse reveal gesture detector.
     * 
     * @param revealDetector
     */
    public void setRevealDetector(MouseRevealGestureDetector revealDetector) {
        mMouseGestureDetector = revealDetector;
    }

    /**
     * Set the current mouse mode (see MouseMode enum class).
     * 
     * @param mode
     */
    public void setMouseMode(MouseMode mode) {
        mMouseMode = mode;
    }

    /**
     * Call when layout changes are applied due to some event (like keyboard
     * opened).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only on a real change with a nonzero width: zoom returns to 1, the whole view becomes
        // the draw target and the cursor is re-centered.
        if (changed && getWidth() > 0) {
            // reset screen area for rendering bitmap segment
            mScreenArea.left = 0;
            mScreenArea.top = 0;
            mScreenArea.right = getWidth();
            mScreenArea.bottom = getHeight();
            mScaleMultiplier = 1;

            // reset cursor coords
            mCursorCoords.x = getWidth() / 2;
            mCursorCoords.y = getHeight() / 2;
        }

        // Runs on every layout so the pan center is re-clamped to the current size.
        updateBounds();
    }

    // ///Cursor//////////////////////////////

    /**
     * Returns current virtual cursor position in PointerCoords. WARNING This is
     * returned as a reference, do not modify these coords.
     * 
     * @return
     */
    public PointerCoords getCursorPosition() {
        // Every listener callback receives this same instance.
        return mCursorCoords;
    }

    /**
     * Sets cursor x and y coords.
     * 
     * @param x
     * @param y
     */
    public void setCursorPosition(float x, float y) {
        mCursorCoords.x = x;
        mCursorCoords.y = y;
        invalidate();
    }

    /**
     * Process mouse move events
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The reveal detector sees every generic motion event, not only mouse ones.
        if (mMouseGestureDetector != null) {
            mMouseGestureDetector.processEvent(event);
        }

        // a mouse uses the system pointer, so our own cursor isn't drawn
        if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            drawCursor = false;
            updateCursorPosition(event);

            if (this.mListener != null) {
                this.mListener.onMouseMove(getCursorPosition(), event);
            }

            invalidate();

            // Every mouse generic event, scroll included, has already moved the cursor and sent
            // onMouseMove before this point.
            switch (event.getAction()) {
            case MotionEvent.ACTION_SCROLL:
                float yScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (this.mListener == null) {
                    break;
                }
                // A negative vertical axis value sends positive ticks, anything else sends
                // negative ticks. Each event sends exactly one tick regardless of its magnitude.
                if (yScroll < 0) {
                    this.mListener.onMouseScroll(mBluetoothMouseTickPerScroll);
                } else {
                    this.mListener.onMouseScroll(mBluetoothMouseTickPerScroll * (-1));
                }
            }
        }

        // Consumes all generic motion events, including ones not from a mouse.
        return true;
    }

    ////
    // Touch Event Handling
    ////

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // The detector may call back into the onSingleTap* and pan methods before drawCursor is
        // updated below.
        mGestureDetector.onTouchEvent(event);

        // decide whether our own cursor is drawn
        if (event.isFromSource(InputDevice.SOURCE_MOUSE)) { // system mouse pointer
            drawCursor = false;
        } else { // our own cursor
            drawCursor = true;
        }

        invalidate();

        return true;// true - stop processing event and don't trigger onClick
    }

    @Override
    public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // The root view must contain R.id.menuAnchorButton; findViewById returns null otherwise
        // and the next lines would throw.
        if (this.mListener != null) {
            this.mListener.onSizeChanged(xNew, yNew, xOld, yOld);
        }

        // screen area changed, so move menuAnchorButton
        // to (0, 0) if it is now offscreen
        View menuAnchor = getRootView().findViewById(R.id.menuAnchorButton);

        // The anchor counts as offscreen when its right or bottom edge reaches the new size, even
        // without passing it.
        if (menuAnchor.getX() + menuAnchor.getWidth() >= getWidth() || menuAnchor.getY() + menuAnchor.getHeight() >= getHeight()) {
            menuAnchor.setX(0);
            menuAnchor.setY(0);
        }
    }

    /**
     * Moves cursor to single tap down position in direct mode, or sets relative
     * start position in offset mode.
     */
    @Override
    public void onSingleTapDown(MotionEvent event) {
        // Mouse events always use direct mapping, whatever the mouse mode.
        if (mMouseMode == MouseMode.DIRECT || event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            Logger.Logd("single tap down direct");
            updateCursorPosition(event);

            if (this.mListener != null) {
                this.mListener.onMouseDown(getCursorPosition(), event);
            }
        } else if (mMouseMode == MouseMode.OFFSET) {
            Logger.Logd("single tap down offset");
            // convert the cursor's virtual background position into
            // on-screen pixels, relative to the part of the virtual
            // background currently at the center of the screen
            PointerCoords curPos = getCursorPosition();
            // Inverse of the draw mapping: zoom 2, cursor x 300, center x 250, width 800 gives 2 *
            // 50 + 400 = 500 screen pixels.
            mInitialPointerX = (mScaleMultiplier * (curPos.x - mVirtualBackgroundCenterCoords.x)) + (getWidth() / 2.0f);
            mInitialPointerY = (mScaleMultiplier * (curPos.y - mVirtualBackgroundCenterCoords.y)) + (getHeight() / 2.0f);
            mInitialTouchX = event.getX();
            mInitialTouchY = event.getY();
        }
    }

    /**
     * Moves cursor to single tap move position in direct mode, and also
     * interprets offsets in offset mode.
     */
    @Override
    public void onSingleTapMove(MotionEvent event) {
        if (mMouseMode == MouseMode.DIRECT || event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            Logger.Logd("single tap move direct");
            updateCursorPosition(event);

            if (this.mListener != null) {
                this.mListener.onMouseMove(getCursorPosition(), event);
            }
        } else if (mMouseMode == MouseMode.OFFSET) {
            Logger.Logd("single tap move offset");
            // A 10 pixel finger movement moves the cursor 40 screen pixels.
            float xOffset = (event.getX() - mInitialTouchX) * OFFSET_MULTIPLIER;
            float yOffset = (event.getY() - mInitialTouchY) * OFFSET_MULTIPLIER;

            float newPointerX = mInitialPointerX + xOffset;
            float newPointerY = mInitialPointerY + yOffset;

            // if off edge, adjust move touch start position
            // so it won't move unless moving back on to the screen
            if (newPointerX < 0 || newPointerY < 0 || newPointerX > getWidth() || newPointerY > getHeight()) {
                // off edges
                if (newPointerX < 0) {
                    newPointerX = 0;
                }

                if (newPointerY < 0) {
                    newPointerY = 0;
                }

                if (newPointerX > getWidth()) {
                    newPointerX = getWidth();
                }

                if (newPointerY > getHeight()) {
                    newPointerY = getHeight();
                }

                // Rebases the touch origin so that (touch - origin) * 4 + initial pointer equals
                // the clamped pointer. Reversing direction then moves the cursor back at once.
                // Example: initial pointer 700, width 800, origin 100, finger 150: 900 clamps to
                // 800, the origin becomes (600 - 800 + 700) / 4 = 125, and (150 - 125) * 4 + 700 =
                // 800.
                mInitialTouchX = (event.getX() * OFFSET_MULTIPLIER - newPointerX + mInitialPointerX) / OFFSET_MULTIPLIER;
                mInitialTouchY = (event.getY() * OFFSET_MULTIPLIER - newPointerY + mInitialPointerY) / OFFSET_MULTIPLIER;
            }

            // convert back to relative virtual background position as before
            setCursorPosition((((newPointerX - (getWidth() / 2.0f)) / mScaleMultiplier) + mVirtualBackgroundCenterCoords.x),
                    (((newPointerY - (getHeight() / 2.0f)) / mScaleMultiplier) + mVirtualBackgroundCenterCoords.y));

            if (this.mListener != null) {
                this.mListener.onMouseMove(getCursorPosition(), event);
            }
        }
    }

    /**
     * Moves cursor to single tap up position in direct mode, or reports a
     * short tap in offset mode.
     */
    @Override
    public void onSingleTapUp(MotionEvent event) {
        if (mMouseMode == MouseMode.DIRECT || event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            Logger.Logd("single tap up direct");
            updateCursorPosition(event);

            if (this.mListener != null) {
                this.mListener.onMouseUp(getCursorPosition(), event);
            }
        } else if (mMouseMode == MouseMode.OFFSET) {
            Logger.Logd("single tap up offset");

            // The duration runs from the gesture's down time. The tap reports the current cursor
            // position, not where the finger lifted.
            if (this.mListener != null && event.getEventTime() - event.getDownTime() < TAP_TIMESPAN_MS) {
                // short enough press
                if (this.mListener != null) {
                    this.mListener.onMouseTap(getCursorPosition(), event);
                }
            }
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event, PointerCoords position) {
        Logger.Logd("double tap");

        ActionManager.trigger(ActionManager.getAction(ActionManager.ACTION_RIGHT_CLICK));
    }

    @Override
    public void onDoubleDoubleTap(MotionEvent event, PointerCoords position) {
        Logger.Logd("double double tap");

        ActionManager.trigger(ActionManager.getAction(ActionManager.ACTION_KEYBOARD));
    }

    @Override
    public void onScalePan(MotionEvent event, PointerCoords scaleFocus, float scaleFactor) {
        Logger.Logd("on scale pan");

        // Clamps to the range 1 to 8, e.g. a start zoom of 2 and a factor of 5 give 10, which
        // becomes 8. A result below 1 becomes exactly 1.0, which onDoubleDrag relies on.
        mScaleMultiplier = Math.min(Math.max(mPanInitialScale * scaleFactor, MIN_ZOOM), MAX_ZOOM);

        // Zoom is updated first, so the pan delta is divided by the new zoom.
        doPan(event, scaleFocus, scaleFactor);
    }

    /**
     * Moving the focus by d screen pixels shifts the center by -d / zoom so the content follows
     * the fingers. At zoom 2, +40 px moves the center by -20.
     */
    private void doPan(MotionEvent event, PointerCoords scaleFocus, float scaleFactor) {
        mVirtualBackgroundCenterCoords.x += (mPanInitialCoords.x - scaleFocus.x) / mScaleMultiplier;
        mVirtualBackgroundCenterCoords.y += (mPanInitialCoords.y - scaleFocus.y) / mScaleMultiplier;
        mPanInitialCoords.x = scaleFocus.x;
        mPanInitialCoords.y = scaleFocus.y;

        updateBounds();
    }

    /**
     * Updates the cursor position based on a motion event.
     * 
     * @param event
     */
    private void updateCursorPosition(MotionEvent event) {
        // Inverse of the mapping onDraw uses for the cursor, applied to the event's position
        // within this view.
        PointF actualPos = getActualPosition(event);

        // sort of a circular position,
        // mVirtualBackground is known coords relative to real screen pixels
        // mCursor is coords relative to our offset version of the above
        setCursorPosition((((actualPos.x - (getWidth() / 2.0f)) / mScaleMultiplier) + mVirtualBackgroundCenterCoords.x),
                (((actualPos.y - (getHeight() / 2.0f)) / mScaleMultiplier) + mVirtualBackgroundCenterCoords.y));
    }

    /**
     * Returns actual position of this MotionEvent accounting for possible view
     * bounds offset.
     * 
     * @param motionEvent
     * @return
     */
    private PointF getActualPosition(MotionEvent motionEvent) {
        // Raw screen coordinates minus the view's on-screen location give view-relative
        // coordinates, whatever the event's own coordinates are relative to.
        float eventX = motionEvent.getRawX();
        float eventY = motionEvent.getRawY();

        int[] location = new int[2];
        getLocationOnScreen(location);

        float viewOffsetX = location[0];
        float viewOffsetY = location[1];

        float pointX = eventX - viewOffsetX;
        float pointY = eventY - viewOffsetY;

        return new PointF(pointX, pointY);
    }

    private void calculateScreenPixelsPerScrollTick() {
        // Uses the system display density, not this view's context.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float densityMultiplier = dm.density;
        Logger.Logd("Density: " + String.valueOf(dm.density));

        // Truncated to int: density 1.5 gives 15 and 0.75 gives 7. Only a density under 0.1 could
        // make it 0, which would make the tick division throw.
        this.mScreenPixelsPerScrollTick = (int) (DP_PIXELS_PER_SCROLL_TICK * densityMultiplier);
        Logger.Logd("screen pixels per scroll tick: " + String.valueOf(this.mScreenPixelsPerScrollTick));
    }

    /**
     * Ensures that panning is within bounds.
     */
    public void updateBounds() {
        // Keeps the center between half the visible span and size minus that span. Width 800 at
        // zoom 2 allows x from 200 to 600. At zoom 1 the center is forced to exactly the middle,
        // and before layout to 0.
        float parentWidth = getWidth();
        float parentHeight = getHeight();
        float scaledWidth = parentWidth / 2.0f / mScaleMultiplier;
        float scaledHeight = parentHeight / 2.0f / mScaleMultiplier;

        mVirtualBackgroundCenterCoords.x = Math.max(Math.min(mVirtualBackgroundCenterCoords.x, parentWidth - scaledWidth), scaledWidth);
        mVirtualBackgroundCenterCoords.y = Math.max(Math.min(mVirtualBackgroundCenterCoords.y, parentHeight - scaledHeight), scaledHeight);

        invalidate();
    }

    @Override
    public void onScalePanStart(MotionEvent event, PointerCoords focus) {
        Logger.Logd("scale pan start");
        // Captured so onScalePan and doPan work from the gesture's starting state.
        mPanInitialScale = mScaleMultiplier;
        mPanInitialCoords.x = focus.x;
        mPanInitialCoords.y = focus.y;
    }

    @Override
    public void onDoubleDragStart(MotionEvent event, PointerCoords position) {
        // Only the double drag start resets the scroll accumulator; onTrackpadScroll shares it
        // without resetting.
        this.mTotalScrollAmount = 0;
        Logger.Logd("double drag start");
    }

    @Override
    public void onDoubleDrag(MotionEvent event, PointerCoords position, int verticalMovementAmount) {
        // Exact comparison works because the zoom clamp and onLayout produce exactly 1.0 when
        // unzoomed.
        if (mScaleMultiplier != 1.0f) {
            // zoomed, so pan
            Logger.Logd("on double drag zoomed, doing pan");
            doPan(event, position, 1f);
        } else {
            // not zoomed, so scroll remotely
            Logger.Logd("on double drag not zoomed, doing remote scroll, verticalMovementAmount=" + String.valueOf(verticalMovementAmount));
            this.mTotalScrollAmount += verticalMovementAmount;

            // Strictly greater, so exactly one tick's worth waits for more movement. With 20
            // pixels per tick, 45 sends 2 ticks and keeps 5. With -45 it sends -2 and keeps -5,
            // since integer division truncates toward zero.
            if (Math.abs(this.mTotalScrollAmount) > this.mScreenPixelsPerScrollTick) {
                int calculatedNumberOfTicks = this.mTotalScrollAmount / this.mScreenPixelsPerScrollTick;
                this.mTotalScrollAmount -= (calculatedNumberOfTicks * this.mScreenPixelsPerScrollTick);

                Logger.Logd("scrolling by ticks: " + String.valueOf(calculatedNumberOfTicks));
                if (this.mListener != null) {
                    this.mListener.onMouseScroll(calculatedNumberOfTicks);
                }
            }
        }
    }

    @Override
    public void onTrackpadScroll(MotionEvent event, int amount) {
        this.mTotalScrollAmount += amount;

        if (Math.abs(this.mTotalScrollAmount) > this.mScreenPixelsPerScrollTick) {
            int calculatedNumberOfTicks = this.mTotalScrollAmount / this.mScreenPixelsPerScrollTick;
            this.mTotalScrollAmount -= (calculatedNumberOfTicks * this.mScreenPixelsPerScrollTick);

            Logger.Logd("scrolling by ticks: " + String.valueOf(calculatedNumberOfTicks));
            if (this.mListener != null) {
                this.mListener.onMouseScroll(calculatedNumberOfTicks);
            }
        }
    }

    ////
    // Rendering
    ////

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn from the bitmap until one is set and the view has a width.
        if (mScreen != null && getWidth() > 0) {
            this.mBitmapScaleWidth = (float) this.mScreen.getWidth() / (float) this.getWidth();
            this.mBitmapScaleHeight = (float) this.mScreen.getHeight() / (float) this.getHeight();
    
            // We need to apply the scale multiplier when dealing with the visible source area.
            float scaledWidth = (this.getWidth() / 2.0f / mScaleMultiplier);
            float scaledHeight = (this.getHeight() / 2.0f / mScaleMultiplier);

            // get current visible area of screenshot bitmap
            this.mVisibleSourceArea.left = (int) ((this.mVirtualBackgroundCenterCoords.x - scaledWidth) * this.mBitmapScaleWidth);
            this.mVisibleSourceArea.right = (int) ((this.mVirtualBackgroundCenterCoords.x + scaledWidth) * this.mBitmapScaleWidth);
            this.mVisibleSourceArea.top = (int) ((this.mVirtualBackgroundCenterCoords.y - scaledHeight) * this.mBitmapScaleHeight);
            this.mVisibleSourceArea.bottom = (int) ((this.mVirtualBackgroundCenterCoords.y + scaledHeight) * this.mBitmapScaleHeight);
         
            // The destination is the whole view, so the visible window is stretched to fill it.
            canvas.drawBitmap(this.mScreen, mVisibleSourceArea, this.mScreenArea, null);
        }

        // if not using a mouse
        if (drawCursor) {
            // apply our same offset and scale to cursor
            float cursorX = (((this.mCursorCoords.x - this.mVirtualBackgroundCenterCoords.x) * this.mScaleMultiplier) + (this.getWidth() / 2.0f));
            float cursorY = (((this.mCursorCoords.y - this.mVirtualBackgroundCenterCoords.y) * this.mScaleMultiplier) + (this.getHeight() / 2.0f));

            canvas.drawBitmap(mCurrentCursor, cursorX, cursorY, null);
        }
    }
}
