/*
 * Turns a stream of Android touch and mouse motion events into higher-level gestures and reports
 * them through the nested GestureListener. onTouchEvent routes each event by masked action to a
 * handler that updates shared state fields. Single-finger and two-finger taps are reported later
 * from Runnables posted on a Handler, so a following event can cancel or reshape a report by
 * clearing that state first. A two-finger move is sampled for 150 ms and then classified once as
 * scale-pan or double drag by how much the finger spread changed, while mouse moves with no button
 * held become trackpad scrolls. Each Handler is created on the calling thread, so onTouchEvent
 * needs a thread with a Looper, and the delayed Runnables run on that same thread and share the
 * fields without locking.
 */
package com.amazon.workspaces.gestures;

import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amazon.workspaces.util.LogUtil;

/**
 * Detects single taps, two-finger taps, scale/pan, double drag and trackpad scroll
 * gestures from the motion events it is fed and reports them to a GestureListener.
 */
public class GestureDetector {

    /**
     * UNDETERMINED until the first two-finger move after the DOUBLE_TAP_TIMESPAN warm-up;
     * clearMultiTouchGestureState resets it, so each new two-finger gesture is classified afresh.
     */
    private enum MultiTouchGestureType {UNDETERMINED, SCALEPAN, DOUBLEDRAG}

    /**
     * How long tap-down and tap-up reports wait, giving a second finger time to start a
     * multi-touch gesture that suppresses the single-tap report.
     */
    private static final long SINGLE_TAP_TIMESPAN = 20;  // milliseconds
    /**
     * A two-finger contact that lifts within this many ms counts as a two-finger tap; it is also
     * how long early moves are sampled before classification.
     */
    private static final long DOUBLE_TAP_TIMESPAN = 150;  // milliseconds
    /**
     * Window from the first single-finger down in which later downs count as repeat taps and are
     * reported with the first tap's event.
     */
    private static final long SINGLE_DOUBLE_TAP_TIMESPAN = 300;  // milliseconds
    /**
     * Wait after the first two-finger tap before reporting, so that further two-finger taps in
     * that time make it a double-double tap.
     */
    private static final long DOUBLE_DOUBLE_TAP_TIMESPAN = 300;  // milliseconds
    /**
     * Milliseconds a single finger must be down before its moves are reported, so a slight wobble
     * during a tap is not reported as a move.
     */
    private static final long MINIMUM_MOVE_TIMESPAN = 100;

    private static final Boolean LOG_MOTION_EVENTS = false;
    /**
     * Largest percent change between the initial two-finger spread and the early-move average that
     * still counts as a double drag.
     */
    private static final int SCROLL_PAN_MAX_SPREAD_PERCENT_VARIANCE = 5;

    private static final int SINGLE = 1;
    private static final int DOUBLE = 2;

    private GestureListener mGestureListener;
    /**
     * Two-finger taps seen since the last delayed double-tap report; only the first of them
     * schedules that report.
     */
    private int mPendingDoubleTapCount = 0;
    private long mInitialPointerDownEventTime;
    private MotionEvent mLastDoubleTapMotionEvent;
    private MotionEvent.PointerCoords mCoords1 = new MotionEvent.PointerCoords();
    private MotionEvent.PointerCoords mCoords2 = new MotionEvent.PointerCoords();
    private MotionEvent mPendingSingleTouchMotionEvent;
    private MotionEvent mInitialMultiTouchMotionEvent;

    private MultiTouchGestureType mMultiTouchGestureType;

    /**
     * Distance between the first two pointers when the second finger comes down; the baseline for
     * classification and for scaleFactor.
     */
    private float mInitialPointerSpread;
    /**
     * Count and sum of the spreads of moves inside the warm-up; their mean feeds
     * determineMultiTouchGestureType.
     */
    private int mInitialActionMoveEventsCount;
    private float mInitialActionMoveEventsPointerSpreadSum;

    /**
     * Y of pointer 0 at the last double-drag or trackpad step; 0 means no baseline, so the next
     * trackpad move only records a position.
     */
    private float mPreviousDoubleDragYPosition;

    /**
     * Copy of the first down in a run of quick taps, which the delayed reports pass on in place of
     * later taps in the run.
     */
    private MotionEvent mSingleDoubleTapDownOriginalEvent;
    private long mFirstSingleDoubleTapEventTime;
    // The single and double taps will occur before UP events will be seen, so need to catch the DOWN events too
    private long mSingleDoubleTapDownCount = 0;

    public GestureDetector(GestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    /**
     * Actions other than the five handled, such as cancel or hover, are ignored, so state left by
     * an interrupted gesture stays until a later event clears it.
     */
    public void onTouchEvent(MotionEvent motionEvent) {

        if (LOG_MOTION_EVENTS) {
            LogUtil.logMotionEvent(motionEvent, calculatePointerSpread(motionEvent));
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                processDownMotionEvent(motionEvent);
                break;

            case MotionEvent.ACTION_MOVE:
                processMoveMotionEvent(motionEvent);
                break;

            case MotionEvent.ACTION_UP:
                processUpMotionEvent(motionEvent);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                processPointerUpMotionEvent(motionEvent);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                processPointerDownMotionEvent(motionEvent);
                break;
        }
    }

    private void processDownMotionEvent(MotionEvent motionEvent) {
        // ignore touch pad scroll events
        if (!isTouchPadScroll(motionEvent)) {
            // Only the first finger starts a tap, and a fresh gesture drops any leftover
            // single-touch or multi-touch state.
            if (motionEvent.getPointerCount() == SINGLE) {
                clearSingleTouchGestureState();
                clearMultiTouchGestureState();
                startSingleTouchGesture(motionEvent);

                // The field starts at 0, so the first down normally opens a new window. Example:
                // first down at 1000 and next at 1200 gives 200 < 300, so the count becomes 2; a
                // down at 1400 opens a new window with a count of 1.
                if ((motionEvent.getDownTime() - mFirstSingleDoubleTapEventTime) < SINGLE_DOUBLE_TAP_TIMESPAN) {
                    mSingleDoubleTapDownCount++;
                } else {
                    mSingleDoubleTapDownCount = 1;
                    mFirstSingleDoubleTapEventTime = motionEvent.getDownTime();
                    if (mSingleDoubleTapDownOriginalEvent != null) {
                        // The old copy is recycled before it is replaced, since obtain hands out
                        // pooled events.
                        mSingleDoubleTapDownOriginalEvent.recycle();
                    }
                    mSingleDoubleTapDownOriginalEvent = MotionEvent.obtain(motionEvent);
                }

                // Delay SINGLE_TAP_TIMESPAN before reporting the tap down
                Handler handler = new Handler();
                // The report runs on this thread 20 ms later and finds
                // mPendingSingleTouchMotionEvent null if a second finger came down in between.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performDelayedSingleTapDownAction();
                    }
                }, SINGLE_TAP_TIMESPAN);
            }
        }
    }

    private void processPointerDownMotionEvent(MotionEvent motionEvent) {
        // Only the second finger starts a two-finger gesture; a third or later finger is ignored
        // here. Both start callbacks fire because the kind of gesture is not yet known.
        if (motionEvent.getPointerCount() == DOUBLE) {
            startMultiTouchGesture(motionEvent);
            MotionEvent.PointerCoords coords = calculateAveragePointerCoords(motionEvent);
            mGestureListener.onScalePanStart(motionEvent, coords);
            mGestureListener.onDoubleDragStart(motionEvent, coords);
            // getY() is pointer 0's Y, the baseline for the first double-drag delta.
            mPreviousDoubleDragYPosition = motionEvent.getY();
        }
    }

    private boolean isTouchPadScroll(MotionEvent motionEvent) {
        // Requires exact equality with SOURCE_MOUSE and no buttons held, so a mouse press is not
        // treated as a scroll.
        return (motionEvent.getSource() == InputDevice.SOURCE_MOUSE
                && motionEvent.getButtonState() == 0);
    }

    private void processMoveMotionEvent(MotionEvent motionEvent) {
        if (isTouchPadScroll(motionEvent)) {
            // handle as scroll
            clearSingleTouchGestureState();
            // A scroll drops pending single-tap and two-finger state and resets the double-tap
            // count.
            clearMultiTouchGestureState();
            clearPendingDoubleTapCount();

            // 0 is the no-baseline value set on up; a real Y of exactly 0 is treated the same way.
            if (mPreviousDoubleDragYPosition != 0) {
                // flip the direction of the scroll to correspond with touch screen mouse mode
                int verticalMovementAmount = (int) (motionEvent.getY() - mPreviousDoubleDragYPosition) * -1;
                // The cast truncates the difference before negating: previous 200 and now 230.7
                // give (int) 30.7 = 30, sent as -30.
                mGestureListener.onTrackpadScroll(motionEvent, verticalMovementAmount);
            }
            mPreviousDoubleDragYPosition = motionEvent.getY();
        } else {
            // A single finger with no second finger down yet.
            if (!multiTapActionIsPending() && singleTapActionIsPending()) {
                // single tap movement
                if (motionEvent.getEventTime() - mPendingSingleTouchMotionEvent.getDownTime() > MINIMUM_MOVE_TIMESPAN) {
                    // Moves are passed on only once more than 100 ms have gone by since the
                    // pending event's down time.
                    mGestureListener.onSingleTapMove(motionEvent);
                }
            } else if (motionEvent.getPointerCount() == DOUBLE) {
                // Moves in the first 150 ms after the second finger only feed the spread average;
                // later moves are classified once and then reported.
                if (motionEvent.getEventTime() - mInitialPointerDownEventTime > DOUBLE_TAP_TIMESPAN) {
                    if (mMultiTouchGestureType == MultiTouchGestureType.UNDETERMINED) {
                        determineMultiTouchGestureType();
                    }

                    MotionEvent.PointerCoords avgPointerCoords = calculateAveragePointerCoords(motionEvent);
                    if (mMultiTouchGestureType == MultiTouchGestureType.SCALEPAN) {

                        // Scale is relative to the spread at the second finger's down: an initial
                        // spread of 200 and a current one of 300 give 1.5.
                        float scaleFactor = calculatePointerSpread(motionEvent) / mInitialPointerSpread;
                        mGestureListener.onScalePan(motionEvent, avgPointerCoords, scaleFactor);

                    } else if (mMultiTouchGestureType == MultiTouchGestureType.DOUBLEDRAG) {
                        // flip the direction of the scroll to correspond with touch screen mouse mode
                        int verticalMovementAmount = (int) (motionEvent.getY() - mPreviousDoubleDragYPosition) * -1;
                        mGestureListener.onDoubleDrag(motionEvent, avgPointerCoords, verticalMovementAmount);
                        // Stored after each report, so each delta is relative to the previous
                        // move, not to the start of the gesture.
                        mPreviousDoubleDragYPosition = motionEvent.getY();
                    }
                } else {
                    mInitialActionMoveEventsCount++;
                    mInitialActionMoveEventsPointerSpreadSum += calculatePointerSpread(motionEvent);
                }
            }
        }
    }

    /**
     * Example: initial spread 200 and mean 220 give |100 - 90.9| = 9.1 > 5, so SCALEPAN; a mean of
     * 205 gives 2.4, so DOUBLEDRAG. With no early moves the variance stays 0, which gives
     * DOUBLEDRAG.
     */
    private void determineMultiTouchGestureType() {
        float averageInitialMotionEventsSpread = 0;
        if (mInitialActionMoveEventsCount > 0) {
            averageInitialMotionEventsSpread = mInitialActionMoveEventsPointerSpreadSum
                    / mInitialActionMoveEventsCount;
        }

        float variancePercentageFromInitialSpread = 0;
        if (averageInitialMotionEventsSpread > 0) {
            variancePercentageFromInitialSpread = Math.abs(100 - (mInitialPointerSpread / averageInitialMotionEventsSpread * 100));
        }

        if (variancePercentageFromInitialSpread > SCROLL_PAN_MAX_SPREAD_PERCENT_VARIANCE) {
            // If the spread differs to much from the initial spread, it can be assumed that it is a pinch-zoom/scroll-pan gesture
            mMultiTouchGestureType = MultiTouchGestureType.SCALEPAN;
        } else {
            // If the spread between the initial spread is less then an acceptable deviation, it can be assumed that it is a double drag gesture
            mMultiTouchGestureType = MultiTouchGestureType.DOUBLEDRAG;
        }
    }

    private void processPointerUpMotionEvent(MotionEvent motionEvent) {
        // A finger lifting from exactly two within 150 ms of the start time counts as a two-finger
        // tap.
        if (motionEvent.getPointerCount() == DOUBLE
                && (motionEvent.getEventTime() - mInitialPointerDownEventTime) <= DOUBLE_TAP_TIMESPAN) {
            ++mPendingDoubleTapCount;
            // A copy, as the framework reuses the event once it is dispatched.
            mLastDoubleTapMotionEvent = MotionEvent.obtain(motionEvent);
            mInitialPointerDownEventTime = motionEvent.getEventTime();

            // Only the first tap schedules the report; taps within the next 300 ms just raise the
            // count it reads.
            if (mPendingDoubleTapCount == 1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performDelayedDoubleTapAction();
                    }
                }, DOUBLE_DOUBLE_TAP_TIMESPAN);
            }
        }
    }

    private void processUpMotionEvent(MotionEvent motionEvent) {
        // Replaces the pending down copy with a copy of the up, so the tap-up report carries the
        // up's position and time.
        if (singleTapActionIsPending()) {
            mPendingSingleTouchMotionEvent = MotionEvent.obtain(motionEvent);
        }

        // Ends any double-drag or trackpad run by restoring the no-baseline value.
        mPreviousDoubleDragYPosition = 0;

        // Delay SINGLE_TAP_TIMESPAN before reporting the tap up
        Handler handler = new Handler();
        // Both delays are 20 ms and this is posted after the down's report, so the down report
        // runs before the up report.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performDelayedSingleTapUpAction();
            }
        }, SINGLE_TAP_TIMESPAN);
    }

    private void performDelayedDoubleTapAction() {
        // More than one two-finger tap in the window gives a double-double tap, otherwise a double
        // tap, never both.
        if (mPendingDoubleTapCount > 1) {
            mGestureListener.onDoubleDoubleTap(mLastDoubleTapMotionEvent,
                    calculateAveragePointerCoords(mLastDoubleTapMotionEvent));
        } else {
            mGestureListener.onDoubleTap(mLastDoubleTapMotionEvent,
                    calculateAveragePointerCoords(mLastDoubleTapMotionEvent));
        }

        // Clearing the count lets the next two-finger tap schedule a new report.
        clearSingleTouchGestureState();
        clearMultiTouchGestureState();
        clearPendingDoubleTapCount();
    }

    private void performDelayedSingleTapDownAction() {
        if (singleTapActionIsPending()) {
            // For a repeat tap inside the window, the first tap's down is reported instead, so
            // repeated taps land at one position.
            if ((mPendingSingleTouchMotionEvent.getEventTime() - mFirstSingleDoubleTapEventTime) < SINGLE_DOUBLE_TAP_TIMESPAN
                    && mSingleDoubleTapDownCount > 1) {
                mGestureListener.onSingleTapDown(mSingleDoubleTapDownOriginalEvent);
            } else {
                mGestureListener.onSingleTapDown(mPendingSingleTouchMotionEvent);
            }
        }
    }

    private void performDelayedSingleTapUpAction() {
        if (singleTapActionIsPending()) {
            // Uses the up copy's time: first down at 1000, second down at 1200 and up at 1250 give
            // 250 < 300, so the first tap's event is reported; an up at 1350 reports the up
            // itself.
            if ((mPendingSingleTouchMotionEvent.getEventTime() - mFirstSingleDoubleTapEventTime) < SINGLE_DOUBLE_TAP_TIMESPAN
            && mSingleDoubleTapDownCount > 1) {
                mGestureListener.onSingleTapUp(mSingleDoubleTapDownOriginalEvent);
            } else {
                mGestureListener.onSingleTapUp(mPendingSingleTouchMotionEvent);
            }
        }

        // We know an UP event is complete, so we can clear out any event that we are capturing DOWN events for
        clearSingleTouchGestureState();
    }

    private void startMultiTouchGesture(MotionEvent motionEvent) {
        // Starting two-finger tracking drops the pending single tap, so its delayed reports do
        // nothing.
        clearSingleTouchGestureState();
        clearMultiTouchGestureState();
        // The event itself is kept rather than a copy; only whether it is null is read, in
        // multiTapActionIsPending.
        mInitialMultiTouchMotionEvent = motionEvent;
        mInitialPointerDownEventTime = motionEvent.getEventTime();
        mInitialPointerSpread = calculatePointerSpread(motionEvent);
    }

    private void clearMultiTouchGestureState() {
        mMultiTouchGestureType = MultiTouchGestureType.UNDETERMINED;
        mInitialActionMoveEventsCount = 0;
        mInitialActionMoveEventsPointerSpreadSum = 0;

        // Makes multiTapActionIsPending false, so single-finger moves can be reported again.
        mInitialMultiTouchMotionEvent = null;
    }

    private void startSingleTouchGesture(MotionEvent motionEvent) {
        // A copy, as the delayed tap reports read it after the framework has reused the event.
        mPendingSingleTouchMotionEvent = MotionEvent.obtain(motionEvent);
    }

    private void clearSingleTouchGestureState() {
        mPendingSingleTouchMotionEvent = null;
    }

    private void clearPendingDoubleTapCount() {
        mPendingDoubleTapCount = 0;
    }

    /**
     * Distance between pointers 0 and 1, ignoring any others: (0,0) and (30,40) give 50. It writes
     * the shared scratch coords, so calls must stay on one thread.
     */
    private float calculatePointerSpread(MotionEvent motionEvent) {
        float pointerSpread;

        if (motionEvent.getPointerCount() == SINGLE) {
            pointerSpread = 0;
        } else {
            motionEvent.getPointerCoords(0, mCoords1);
            motionEvent.getPointerCoords(1, mCoords2);

            pointerSpread = (float) Math.sqrt(((mCoords1.x - mCoords2.x) * (mCoords1.x - mCoords2.x)) + ((mCoords1.y - mCoords2.y) * (mCoords1.y - mCoords2.y)));
        }
        return pointerSpread;
    }

    /**
     * Returns a new object on each call. One pointer copies all of its fields; two or more give
     * the midpoint of the first two, e.g. (0,0) and (30,40) give (15,20), with other fields left
     * at their defaults.
     */
    private MotionEvent.PointerCoords calculateAveragePointerCoords(MotionEvent motionEvent) {

        MotionEvent.PointerCoords avgCoords = new MotionEvent.PointerCoords();

        if (motionEvent.getPointerCount() == SINGLE) {
            motionEvent.getPointerCoords(0, avgCoords);
        } else {
            motionEvent.getPointerCoords(0, mCoords1);
            motionEvent.getPointerCoords(1, mCoords2);

            avgCoords.x = (mCoords1.x + mCoords2.x) / 2;
            avgCoords.y = (mCoords1.y + mCoords2.y) / 2;
        }

        return avgCoords;
    }

    private boolean singleTapActionIsPending() {
        return mPendingSingleTouchMotionEvent != null;
    }

    private boolean multiTapActionIsPending() {
        return mInitialMultiTouchMotionEvent != null;
    }

    /**
     * Callbacks run on the thread that calls onTouchEvent; the event passed is sometimes a copy
     * held by the detector rather than the live event.
     */
    public interface GestureListener {
        // DOUBLE_TAP and DOUBLE_DOUBLE_TAP are mutually exclusive
        void onDoubleTap(MotionEvent motionEvent, MotionEvent.PointerCoords centerPointCoords);
        void onDoubleDoubleTap(MotionEvent motionEvent, MotionEvent.PointerCoords centerPointCoords);

        void onSingleTapDown(MotionEvent motionEvent);
        void onSingleTapUp(MotionEvent motionEvent);
        void onSingleTapMove(MotionEvent motionEvent);

        // SCALEPAN, DOUBLEDRAG and TRACKPADSCROLL are mutually exclusive
        void onDoubleDragStart(MotionEvent motionEvent,
                               MotionEvent.PointerCoords centerPointCoords);
        void onDoubleDrag(MotionEvent motionEvent,
                          MotionEvent.PointerCoords centerPointCoords,
                          int distanceYInPixels);
        void onScalePanStart(MotionEvent motionEvent,
                               MotionEvent.PointerCoords centerPointCoords);
        void onScalePan(MotionEvent motionEvent,
                        MotionEvent.PointerCoords centerPointCoords,
                        float scaleFactor);
        void onTrackpadScroll(MotionEvent motionEvent, int distanceYInPixels);
    }
}
