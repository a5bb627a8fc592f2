/*
 * Pairs an action name with a drawable resource ID and hands trigger requests to ActionManager,
 * which dispatches them by that name.
 */
package com.amazon.workspaces.actions;

public class MenuAction {

    /** Unique name for the menu action */
    private String mName;
    private int mResourceID;

    public MenuAction(String name, int resourceID) {
        mName = name;
        mResourceID = resourceID;
    }

    public String getName() {
        return mName;
    }

    public int getResource() {
        return mResourceID;
    }

    public void trigger() {
        ActionManager.trigger(this);
    }
}
