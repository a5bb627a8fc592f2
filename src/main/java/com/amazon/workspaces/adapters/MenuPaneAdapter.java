/*
 * Builds menu pane rows from MenuAction items, showing each action's icon and a label taken by
 * position from a string array resource. Rows for the trackpad and keyboard actions also show a
 * switch, and changing it triggers actions through ActionManager. The keyboard switch starts in a
 * state that mirrors whether the keyboard view is visible, so setKeyboardView must be called
 * before a keyboard row is drawn.
 */
package com.amazon.workspaces.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.actions.ActionManager;
import com.amazon.workspaces.actions.MenuAction;
import com.amazon.workspaces.views.KeyboardCarouselView;

import java.util.List;

public class MenuPaneAdapter extends ArrayAdapter<MenuAction> {

    private LayoutInflater mLayoutInflater;

    private String[] mMenuItems;

    private KeyboardCarouselView mKeyboardView;

    public MenuPaneAdapter(Context context, int resource, List<MenuAction> actions) {
        super(context, resource, actions);
        mLayoutInflater = LayoutInflater.from(context);
        // Labels are picked from this array by row position, not by action name, so its order must
        // match the action list. An array shorter than the list throws for the extra rows.
        mMenuItems = context.getResources().getStringArray(R.array.menu_items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v == null) {
            v = mLayoutInflater.inflate(R.layout.menu_item, null);
        }

        final MenuAction action = getItem(position);

        // A recycled row may still show another action's switch and listener.
        final Switch menuSwitch = (Switch) v.findViewById(R.id.menu_switch);
        menuSwitch.setOnCheckedChangeListener(null);
        menuSwitch.setVisibility(View.GONE);

        if(action != null) {

            final ImageView icon = (ImageView) v.findViewById(R.id.menu_icon);
            if(icon != null) {
                icon.setImageResource(action.getResource());
                // Tints the icon opaque black whatever the drawable's own colors are.
                icon.setColorFilter(0xFF000000);
            }

            TextView label = (TextView) v.findViewById(R.id.menu_label);
            if(label != null) {
                label.setText(mMenuItems[position]);
            }

            if(ActionManager.ACTION_TRACKPAD.equals(action.getName())) {
                final Switch mouseModeSwitch = (Switch) v.findViewById(R.id.menu_switch);
                mouseModeSwitch.setVisibility(View.VISIBLE);
                mouseModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked enables trackpad mode, and unchecked triggers the Direct action
                        // instead, so one switch moves between the two input modes.
                        if(isChecked) {
                            action.trigger();
                        }
                        else {
                            ActionManager.getAction(ActionManager.ACTION_DIRECT).trigger();
                        }
                    }
                });
                v.setClickable(false);
            }

            if(ActionManager.ACTION_KEYBOARD.equals(action.getName())) {
                final Switch keyboardSwitch = (Switch) v.findViewById(R.id.menu_switch);
                keyboardSwitch.setOnCheckedChangeListener(null);
                keyboardSwitch.setVisibility(View.VISIBLE);
                // This runs while no listener is attached, so syncing the switch to the keyboard
                // view's visibility does not itself trigger the keyboard action.
                keyboardSwitch.setChecked(mKeyboardView.getVisibility() == View.VISIBLE);
                keyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Triggers on both on and off without passing the new state, so the
                        // keyboard action must act as a toggle.
                        action.trigger();
                    }
                });
                v.setClickable(false);
            }
        }

        return v;
    }

    public void setKeyboardView(KeyboardCarouselView kbView) {
        this.mKeyboardView = kbView;
    }
}
