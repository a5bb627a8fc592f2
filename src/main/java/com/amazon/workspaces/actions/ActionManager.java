/*
 * Keeps a fixed set of menu actions, each a name paired with a drawable, and routes a triggered
 * action to one registered listener. The actions are built once as static fields and indexed by
 * name in a map. A subset is also placed in a list that callers read for display.
 * MenuAction.trigger calls back into trigger here, which matches the action's name against the
 * constants and calls the listener method for it. Nothing is dispatched until setListener has
 * supplied a listener.
 */
package com.amazon.workspaces.actions;

import com.amazon.workspaces.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionManager {

    /**
     * One listener is shared by every action; each setListener call replaces the previous one, and
     * while it is null trigger does nothing.
     */
    private static ActionListener sListener;

    private static List<MenuAction> sMenuActions = new ArrayList<>();

    /**
     * Returns the list itself rather than a copy, so a caller that changes it changes the menu for
     * every other reader.
     */
    public static List<MenuAction> getMenuActions() {
        return sMenuActions;
    }

    /**
     * These names serve both as keys in sMap and as the values trigger compares, so changing one
     * affects lookup and dispatch together.
     */
    public static final String ACTION_CONN_HEALTH = "Connection Health";
    public static final String ACTION_DIRECT = "Direct";
    public static final String ACTION_TRACKPAD = "Trackpad Mode";
    public static final String ACTION_KEYBOARD = "Show Keyboard";
    public static final String ACTION_WINDOWS = "Windows Menu";
    public static final String ACTION_LEFT_CLICK = "Left Click";
    public static final String ACTION_RIGHT_CLICK = "Right Click";
    public static final String ACTION_DISCONNECT = "Disconnect";
    public static final String ACTION_HELP = "Help";
    public static final String ACTION_SETTINGS = "Settings";

    private static final MenuAction sConnHealth = new MenuAction(ACTION_CONN_HEALTH, R.drawable.ic_connection_health);
    private static final MenuAction sDirect = new MenuAction(ACTION_DIRECT, R.drawable.ic_direct_input);
    private static final MenuAction sOffset = new MenuAction(ACTION_TRACKPAD, R.drawable.ic_offset_input);
    private static final MenuAction sKeyboard = new MenuAction(ACTION_KEYBOARD, R.drawable.ic_keyboard);
    private static final MenuAction sWindows = new MenuAction(ACTION_WINDOWS, R.drawable.ic_windows);
    private static final MenuAction sLeftClick = new MenuAction(ACTION_LEFT_CLICK, R.drawable.ic_click_left);
    private static final MenuAction sRightClick = new MenuAction(ACTION_RIGHT_CLICK, R.drawable.ic_click_right);
    private static final MenuAction sLogout = new MenuAction(ACTION_DISCONNECT, R.drawable.ic_end_session);
    private static final MenuAction sHelp = new MenuAction(ACTION_HELP, R.drawable.ic_help);
    private static final MenuAction sSettings = new MenuAction(ACTION_SETTINGS, R.drawable.settings);

    /**
     * Holds all ten actions, including Direct, both clicks and Help, which never enter the menu
     * list but can still be fetched through getAction.
     */
    private static final HashMap<String, MenuAction> sMap = new HashMap<String, MenuAction>() {
        {
            put(ACTION_CONN_HEALTH, sConnHealth);
            put(ACTION_DIRECT, sDirect);
            put(ACTION_TRACKPAD, sOffset);
            put(ACTION_KEYBOARD, sKeyboard);
            put(ACTION_WINDOWS, sWindows);
            put(ACTION_LEFT_CLICK, sLeftClick);
            put(ACTION_RIGHT_CLICK, sRightClick);
            put(ACTION_DISCONNECT, sLogout);
            put(ACTION_HELP, sHelp);
            put(ACTION_SETTINGS, sSettings);
        }
    };

    static {
        // The menu shows actions in the order added here; static initializers run in text order,
        // so the MenuAction fields above already exist.
        sMenuActions.add(sOffset);
        sMenuActions.add(sKeyboard);
        sMenuActions.add(sSettings);
        sMenuActions.add(sConnHealth);
        sMenuActions.add(sWindows);
        sMenuActions.add(sLogout);
    }

    public static void setListener(ActionListener listener) {
        sListener = listener;
    }

    public static MenuAction getAction(String name) {
        // Returns null for a name that matches none of the constants.
        return sMap.get(name);
    }

    /**
     * Matches on the name string, not on the object, so any MenuAction named like a constant
     * dispatches the same way. An unknown name calls nothing, and a null action is dereferenced
     * only when a listener is set.
     */
    public static void trigger(MenuAction action) {
        if(sListener != null) {
            if(action.getName().equals(ACTION_CONN_HEALTH)) {
                sListener.onConnectionHealthAction();
            } else if(action.getName().equals(ACTION_DIRECT)) {
                sListener.onDirectAction();
            } else if(action.getName().equals(ACTION_TRACKPAD)) {
                sListener.onTrackpadModeEnabled();
            } else if(action.getName().equals(ACTION_KEYBOARD)) {
                sListener.onKeyboardAction();
            } else if(action.getName().equals(ACTION_WINDOWS)) {
                sListener.onWindowsClickAction();
            } else if(action.getName().equals(ACTION_LEFT_CLICK)) {
                sListener.onLeftClickAction();
            } else if(action.getName().equals(ACTION_RIGHT_CLICK)) {
                sListener.onRightClickAction();
            } else if(action.getName().equals(ACTION_DISCONNECT)) {
                sListener.onDisconnect();
            } else if(action.getName().equals(ACTION_HELP)) {
                sListener.onHelpClickAction();
            } else if(action.getName().equals(ACTION_SETTINGS)) {
                sListener.onSettingsClickAction();
            }
        }
    }

    public interface ActionListener {
        void onConnectionHealthAction();

        void onDirectAction();

        void onTrackpadModeEnabled();

        void onKeyboardAction();

        void onWindowsClickAction();

        void onLeftClickAction();

        void onRightClickAction();

        void onDisconnect();

        void onHelpClickAction();

        void onSettingsClickAction();
    }
}
