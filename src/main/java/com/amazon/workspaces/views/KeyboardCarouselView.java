package com.amazon.workspaces.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.keyboards.manager.KeyboardManager;
import com.amazon.workspaces.views.KeyboardCarousel.Key;

/**
 * A horizontally scrolling view for the HDX carousel keyboard.
 * 
 */
public class KeyboardCarouselView extends HorizontalScrollView {

    // the layout inside this scroll view
    private LinearLayout mLinearLayout;
    // the keyboard for this view
    private KeyboardCarousel mKeyboard;

    // keyboard manager holding the modifier key state
    private KeyboardManager mKeyboardManager;

    /**
     * Listener for button presses on the carousel.
     */
    public interface KeyboardCarouselListener {
        /**
         * The modifier flags are read from the keyboard manager at click time.
         */
        void onKeyPressed(Key key, boolean altPressed, boolean ctrlPressed);
    }

    private KeyboardCarouselListener mListener;

    public KeyboardCarouselView(Context context) {
        super(context);
        init(context, null);
    }

    public KeyboardCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KeyboardCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The scroll view holds this single horizontal row, and every key view is added to it.
     */
    private void init(Context context, AttributeSet set) {
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLinearLayout);
        this.setBackgroundResource(R.color.hdx_keyboard_background);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // report focus as handled so no child key takes focus
        return true;
    }

    /**
     * Sets the keyboard for this view.
     * 
     * @param keyboard
     */
    public void setKeyboard(KeyboardCarousel keyboard) {
        // The keyboard must be non-null. The manager must be set before any key is clicked, since
        // every click handler reads it.
        mKeyboard = keyboard;

        // Clears earlier keys so repeated calls replace the row instead of appending to it.
        mLinearLayout.removeAllViews();

        // go through and make a child view for each key
        for (Key k : mKeyboard.getKeys()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            RelativeLayout frame = (RelativeLayout) inflater.inflate(R.layout.hdx_key, mLinearLayout, false);

            TextView tv = (TextView) frame.findViewById(R.id.key_textview);
            tv.setText(k.label);

            // Handlers and resetModifiers read the Key back from the tag. Child i matches key i,
            // which scrollToKey relies on.
            frame.setTag(k);

            if (!k.sticky) {
                // not a sticky key, so just call listener
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Key k = (Key) v.getTag();
                        
                        if (mListener != null) {
                            // Modifier state is passed along but not cleared by a press.
                            mListener.onKeyPressed(k, mKeyboardManager.isAltPressed(), mKeyboardManager.isCtrlPressed());
                        }
                    }
                });
            } else { // a sticky key
                View stickyIndicator = frame.findViewById(R.id.key_sticky);
                stickyIndicator.setVisibility(View.VISIBLE);

                // toggle sticky state on/off
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Key k = (Key) v.getTag();

                        // A sticky key that is neither alt nor ctrl keeps its on value; only its
                        // indicator is repainted.
                        if (k.alt) {
                            boolean toggle = !mKeyboardManager.isAltPressed();
                            mKeyboardManager.setAltPressed(toggle);
                            // Read back from the manager so the key's on flag mirrors the
                            // manager's state.
                            k.on = mKeyboardManager.isAltPressed();
                        } else if (k.ctrl) {
                            boolean toggle = !mKeyboardManager.isCtrlPressed();
                            mKeyboardManager.setCtrlPressed(toggle);
                            k.on = mKeyboardManager.isCtrlPressed();
                        }

                        // indicate on state
                        View stickyIndicator = v.findViewById(R.id.key_sticky);
                        stickyIndicator.setBackgroundResource(k.on ? R.color.hdx_key_sticky_on : R.color.hdx_key_sticky_off);
                    }
                });
            }

            mLinearLayout.addView(frame);
        }
    }

    public void setKeyboardManager(KeyboardManager keyboardManager) {
        mKeyboardManager = keyboardManager;
    }

    public void setKeyListener(KeyboardCarouselListener listener) {
        mListener = listener;
    }

    /**
     * Resets the on state of all modifier keys.
     */
    public void resetModifiers() {
        // Requires the keyboard manager to be set.
        mKeyboardManager.setAltPressed(false);
        mKeyboardManager.setCtrlPressed(false);
        
        // go through and reset on and color of sticky keys
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            View v = mLinearLayout.getChildAt(i);
            Key k = (Key) v.getTag();

            if (!k.sticky) {
                continue;
            }

            k.on = false;
            View stickyIndicator = v.findViewById(R.id.key_sticky);
            stickyIndicator.setBackgroundResource(R.color.hdx_key_sticky_off);
        }
    }

    /**
     * Scrolls to the key with the given label. Only works once the layout has
     * been laid out.
     * 
     * @param label
     * @param smoothScrolling
     */
    public void scrollToKey(String label, boolean smoothScrolling) {
        // Walks the keys in step with the child views, assuming the key list has not changed since
        // setKeyboard. Only the first matching label is used; if no label matches, nothing
        // scrolls.
        int i = 0;
        for (Key k : mKeyboard.getKeys()) {
            View v = mLinearLayout.getChildAt(i);

            if (k.label.equals(label)) { // view of the matching key
                // Child positions are in the row, so the viewport runs from the scroll position.
                // Aligns the key's right edge with the viewport's right edge.
                if (v.getRight() > getScrollX() + getWidth()) {
                    // scroll to it without changing left side of scroll view
                    if (smoothScrolling) {
                        smoothScrollTo(v.getRight() - getWidth(), 0);
                    } else {
                        scrollTo(v.getRight() - getWidth(), 0);
                    }
                } else if (v.getLeft() < getScrollX()) {
                    if (smoothScrolling) {
                        smoothScrollTo(v.getLeft(), 0);
                    } else {
                        scrollTo(v.getLeft(), 0);
                    }
                }

                break;
            }

            i++;
        }
    }
}
