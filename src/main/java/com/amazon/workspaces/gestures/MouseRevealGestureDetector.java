package com.amazon.workspaces.gestures;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/*
 * This class detects mouse hover event and simulate a touch event with delay.
 * When the mouse keeps hovering at the left edge until the timeout, consider this a drawer reveal gesture and open drawer.
 */
public class MouseRevealGestureDetector {
    private Timer mRevealTimer;
    private Timer mPullTimer;
    private Handler mUiThreadHandler;
    private DrawerLayout mDrawerLayout;
    /**
     * This field is static, so it is shared by all instances, and each constructor resets it.
     */
    private static boolean sTimerScheduled;

    public MouseRevealGestureDetector(DrawerLayout drawerLayout) {
        mUiThreadHandler = new Handler(Looper.getMainLooper());
        mDrawerLayout = drawerLayout;
        mRevealTimer = null;
        mPullTimer = null;
        sTimerScheduled = false;
    }

    public void processEvent(final MotionEvent motionEvent) {
        /**
         *  Detect Hover gesture and perform one press and hold (touch down event)
         */
        if (motionEvent.isFromSource(InputDevice.SOURCE_MOUSE) &&
                motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            // Hovering within 10 px of the view's left edge arms the timers only once per stay at
            // the edge.
            if (motionEvent.getX() <= 10) {
                if (!sTimerScheduled) {
                    sTimerScheduled = true;

                    // Press down after 500 ms of hovering, release and open the drawer after 1000 ms
                    int PRESS_DOWN_DURATION = 500;
                    // Both delays count from the same moment because both timers are scheduled
                    // together, so the simulated press lasts about 500 ms.
                    int PRESS_HOLD_DURATION = 1000;

                    // When hovering mouse to the left of screen
                    mRevealTimer = new Timer();
                    // Each Timer runs its task on its own background thread, so the work is posted
                    // to the main looper before the DrawerLayout is touched.
                    mPullTimer = new Timer();

                    // Send a down event at PRESS_DOWN_DURATION milli-second
                    mRevealTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mUiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The coordinates come from the hover event that armed the
                                    // timers, not from the latest pointer position. Nothing is
                                    // pressed if the pointer has left the edge since.
                                    if (sTimerScheduled) {
                                        simulateTouch(motionEvent, MotionEvent.ACTION_DOWN);
                                    }
                                }
                            });
                        }
                    }, PRESS_DOWN_DURATION);

                    // Send an up event after PRESS_HOLD_DURATION and open the drawer
                    mPullTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mUiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sTimerScheduled) {
                                        simulateTouch(motionEvent, MotionEvent.ACTION_UP);
                                        pullDrawer();
                                        // Both tasks have run, so the timers' threads can end.
                                        mRevealTimer.cancel();
                                        mPullTimer.cancel();
                                    }
                                }
                            });
                        }
                    }, PRESS_HOLD_DURATION);
                }
            } else {
                // When hovering mouse off the left hand side of the device, close drawer
                closeDrawer();

                // When hovering mouse off the left hand side of the device, stop the two timer
                if (mRevealTimer != null) {
                    // Cancelling stops only tasks that have not run yet. A runnable already posted
                    // to the UI handler still executes.
                    mRevealTimer.cancel();
                    mRevealTimer = null;
                }

                if (mPullTimer != null) {
                    mPullTimer.cancel();
                    mPullTimer = null;
                }
                sTimerScheduled = false;
            }
        }
    }

    /**
     * This method simulates a touch event on the drawer layout at the position of the hover event.
     *
     * @param motionEvent - the hover event that has been registered as a reveal gesture
     * @param action - the touch action to simulate
     */

    private void simulateTouch(MotionEvent motionEvent, int action) {

        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int metaState = 0;

        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        // This builds a single-pointer event with fresh times, so the simulated up does not share
        // the down's downTime.
        MotionEvent simulatedMotionEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);

        mDrawerLayout.onTouchEvent(simulatedMotionEvent);
        // The event is dispatched synchronously, so it can go back to the pool right after.
        simulatedMotionEvent.recycle();
    }

    private void pullDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }
}
