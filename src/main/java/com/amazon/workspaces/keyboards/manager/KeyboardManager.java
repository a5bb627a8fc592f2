package com.amazon.workspaces.keyboards.manager;

import android.view.KeyEvent;

import com.amazon.workspaces.enums.KeyboardInputModeType;
import com.amazon.workspaces.keyboards.KeyboardType;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;

/**
 * Abstract class which handles key event based on key board type.
 */
public abstract class KeyboardManager {

    /**
     * Control and alt state is set by callers and persists across events until it is set again.
     * Shift, by contrast, is read from each event.
     */
    private boolean ctrlPressed;
    private boolean altPressed;

    public void setCtrlPressed(boolean ctrlPressed) {
        this.ctrlPressed = ctrlPressed;
    }

    public void setAltPressed(boolean altPressed) {
        this.altPressed = altPressed;
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    /**
     * Handles the key up event for keyboard manager.
     *
     * @param coreClient     PCoIPCoreClient instance.
     * @param keyboardType   Type of the keyboard.
     * @param keyCode        Key code of the key.
     * @param event          KeyEvent instance.
     * @param keyboardLayout Keyboard layout used for localisation.
     * @return True key event is processed, False otherwise.
     */
    public abstract boolean onKeyUp(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event, String keyboardLayout);

    /**
     * Handles the key down event for keyboard manager.
     *
     * @param coreClient     PCoIPCoreClient instance.
     * @param keyboardType   Type of the keyboard.
     * @param keyCode        Key code of the key.
     * @param event          KeyEvent instance.
     * @param keyboardLayout Keyboard layout used for localisation.
     * @return True key event is processed, False otherwise.
     */
    public abstract boolean onKeyDown(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event, String keyboardLayout);

    /**
     * Handles a key event which carries multiple characters.
     *
     * @param coreClient PCoIPCoreClient instance.
     * @param keyCode    Key code of the key.
     * @param repeat     Repeat count.
     * @param event      KeyEvent instance which carries the unicode information.
     * @return True key event is processed, False otherwise.
     */
    public abstract boolean onKeyMultiple(PCoIPCoreClient coreClient, int keyCode, int repeat, KeyEvent event);

    /**
     * Handles unhandled keys.
     *
     * @param coreClient   PCoIPCoreClient instance
     * @param event        KeyEvent instance.
     * @param type         Keyboard input mode.
     * @return true if the event carried characters and they were sent, false otherwise.
     */
    protected boolean sendUnicodeKey(PCoIPCoreClient coreClient, KeyEvent event, KeyboardInputModeType type) {
        boolean sent = false;
        String input = event.getCharacters();
        // Only events that carry a character sequence return non-null characters.
        if (input != null) {
            // Each UTF-16 unit is sent separately, so a character outside the BMP goes as two
            // surrogate units.
            char[] characters = input.toCharArray();
            for (char curr : characters) {
                if (type == KeyboardInputModeType.ON_KEY_DOWN) {
                    coreClient.keyboardSendUnicode(curr, true);
                } else if (type == KeyboardInputModeType.ON_KEY_UP) {
                    coreClient.keyboardSendUnicode(curr, false);
                } else if (type == KeyboardInputModeType.ON_KEY_MULITIPLE) {
                    // For key multiple events, each character is pressed and released at once.
                    coreClient.keyboardSendUnicode(curr, true);
                    coreClient.keyboardSendUnicode(curr, false);
                }
            }
            // True whenever characters exist, even if the string is empty or the type matches none
            // of the three modes.
            sent = true;
        }
        return sent;
    }
}
