package com.amazon.workspaces.interfaces;

/**
 * Notifies that the user has clicked on any of the in-session menu options.
 */
public interface InSessionInterface {

    void onSendKey(char c);

    void onHideKeyboard();

    void onShowKeyboard();

    void onLogout();

    void onLeftClick();

    void onRightClick();

    /**
     * No range or encoding for direction and speed is fixed by this interface.
     */
    void onMoveMouse(int direction, int speed);

    void onToggleScroll();
}
