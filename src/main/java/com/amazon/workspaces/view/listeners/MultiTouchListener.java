package com.amazon.workspaces.view.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.amazon.workspaces.R;
import com.amazon.workspaces.activities.InSessionActivity;

/**
 * An {@link android.view.View.OnTouchListener} to respond to a view drag event during an
 * active session
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float dX = 0;
    private float dY = 0;
    private InSessionActivity mainActivity;
    private View mainView;
    private int[] viewLocation = new int[2];

    public MultiTouchListener(InSessionActivity activity) {
        mainActivity = activity;
        mainView = mainActivity.findViewById(R.id.inSessionView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                view.getLocationOnScreen(viewLocation);
                // Offset from the finger to the view's top-left corner, so the view keeps its grip
                // point instead of jumping under the finger.
                dX = viewLocation[0] - event.getRawX();
                dY = viewLocation[1] - event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //Calculate the position and don't let it go outside the containing view
                mainView.getLocationOnScreen(viewLocation);
                //Location[0] and Location[1] contain the location of the container relative to the screen
                float x = event.getRawX() - viewLocation[0] + dX;
                float y = event.getRawY() - viewLocation[1] + dY;

                // A move that would put the view on or past any edge of the container is dropped,
                // and the view stays where it was. For example, with the view at screen x 300, a
                // touch at 320 gives dX -20. Moving the finger to 420 in a container at screen x
                // 100 gives x = 420 - 100 - 20 = 300.
                if (x >= mainView.getWidth() - view.getWidth() ||
                        y >= mainView.getHeight() - view.getHeight() || x <= 0 || y <= 0) {
                    break;
                }

                view.setX(x);
                view.setY(y);
                break;
            }
            default:
                return false;
        }
        // Events are never reported as consumed, so the view's own touch handling still runs.
        return false;
    }
}
