package com.amazon.workspaces.keyboards.manager;

import android.view.KeyEvent;

import com.amazon.workspaces.enums.KeyboardInputModeType;
import com.amazon.workspaces.keyboards.JAKeyboard;
import com.amazon.workspaces.keyboards.KeyboardType;
import com.amazon.workspaces.keyboards.ScanCodesUtil;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;

/**
 * Class that implements sending the correct scan codes
 * for a key press with a Default keyboard type and
 * also handles unhandled keys
 */
public class DefaultKeyboardManager extends KeyboardManager {

    /**
     * Sends the scan code based on key board type
     *
     * @param coreClient     PCoIPCoreClient instance.
     * @param keyboardType   Type of the keyboard.
     * @param keyCode        Key code of the key.
     * @param event          KeyEvent instance.
     * @param keyboardLayout Keyboard layout used for localisation.
     * @return True key event is processed, False otherwise.
     */
    @Override
    public boolean onKeyUp(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event,
                           String keyboardLayout) {
        int scanCode;
        // getUnicodeChar gives 0 for a key with no character, so such keys take the control key
        // path.
        int keyUnicode = event.getUnicodeChar();
        if (isControlCharacter(keyUnicode)) {
            scanCode = ScanCodesUtil.getControlKeyScanCode(event.getKeyCode());
        } else {
            scanCode = ScanCodesUtil.getAlphaKeysScanCode(event, keyboardLayout);
        }

        // External keyboards try the Japanese special keys next. A control key still without a
        // scan code falls back to the hardware scan code.
        if (keyboardType == KeyboardType.EXTERNAL) {
            if (scanCode == 0) {
                scanCode = JAKeyboard.getSpecialJapaneseScanCodes(event);
            }

            if (scanCode == 0 && isControlCharacter(keyUnicode)) {
                scanCode = event.getScanCode();
            } else if (scanCode == 0) {

                // For external keyboard, if the key is not handled then process the key using Unicode.
                coreClient.keyboardSendUnicode((char) keyUnicode, false);
                // A printable key with no scan code is sent only as a unicode release, with no
                // modifier handling.
                return true;
            }
            coreClient.keyboardSendKey(scanCode, (char) 0);

        } else {
            // For the keys which need Unicode to be entered.
            if (scanCode == 0 || isSymbolKeyPressed(keyUnicode)) {
                // Symbols always go as unicode even when a scan code exists, e.g. '@' (64), '['
                // (91) or '{' (123). Space (32) is both control and symbol, so it also goes this
                // way.
                coreClient.keyboardSendUnicode((char) keyUnicode, false);
            } else {
                // The key is released first, then the modifiers in the reverse of the press order
                // in onKeyDown: shift, alt, control.
                coreClient.keyboardSendKey(scanCode, (char) 0);

                // Left shift
                if (event.isShiftPressed()) {
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_SHIFT, (char) 0);
                }

                // Left alt
                if (isAltPressed()) {
                    // Alt and control come from flags set on the manager, not from the event;
                    // shift comes from the event.
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_ALT, (char) 0);
                }

                // Left control
                if (isCtrlPressed()) {
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_CTRL, (char) 0);
                }
            }
        }
        return true;
    }

    /**
     * Sends the scan code based on key board type.
     *
     * @param coreClient     PCoIPCoreClient instance.
     * @param keyboardType   Type of the keyboard.
     * @param keyCode        Key code of the key.
     * @param event          KeyEvent instance.
     * @param keyboardLayout Keyboard layout used for localisation.
     * @return True key event is processed, False otherwise.
     */
    @Override
    public boolean onKeyDown(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event,
                             String keyboardLayout) {
        int scanCode;
        int keyUnicode = event.getUnicodeChar();
        if (isControlCharacter(keyUnicode)) {
            scanCode = ScanCodesUtil.getControlKeyScanCode(event.getKeyCode());
        } else {
            scanCode = ScanCodesUtil.getAlphaKeysScanCode(event, keyboardLayout);
        }

        if (keyboardType == KeyboardType.EXTERNAL) {
            if (scanCode == 0) {
                scanCode = JAKeyboard.getSpecialJapaneseScanCodes(event);
            }
            if (scanCode == 0 && isControlCharacter(keyUnicode)) {
                scanCode = event.getScanCode();
            } else if (scanCode == 0) {

                // For external keyboard, if the key is not handled then process the key using Unicode.
                coreClient.keyboardSendUnicode((char) keyUnicode, true);
                return true;
            }
            coreClient.keyboardSendKey(scanCode, (char) 1);

        } else {
            // For the keys which need Unicode to be entered.
            if (scanCode == 0 || isSymbolKeyPressed(keyUnicode)) {
                coreClient.keyboardSendUnicode((char) keyUnicode, true);
            } else {
                // Left control
                if (isCtrlPressed()) {
                    // Press order is control, alt, shift, then the key. For example, Shift+a sends
                    // 42 and then the key's scan code.
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_CTRL, (char) 1);
                }

                // Left alt
                if (isAltPressed()) {
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_ALT, (char) 1);
                }

                // Left shift
                if (event.isShiftPressed()) {
                    coreClient.keyboardSendKey(ScanCodesUtil.SCAN_LEFT_SHIFT, (char) 1);
                }
                coreClient.keyboardSendKey(scanCode, (char) 1);
            }
        }
        return true;
    }

    /**
     * Sends the Unicode of the key based on key board type.
     *
     * @param coreClient PCoIPCoreClient instance.
     * @param keyCode    Key code of the key.
     * @param repeat     Repeat count.
     * @param event      KeyEvent instance.
     * @return True key event is processed, False otherwise.
     */
    @Override
    public boolean onKeyMultiple(PCoIPCoreClient coreClient, int keyCode, int repeat, KeyEvent event) {
        return sendUnicodeKey(coreClient, event, KeyboardInputModeType.ON_KEY_MULITIPLE);
    }

    private boolean isControlCharacter(int keyUnicode) {
        // Treats 0-32 (the C0 range plus space) and 127-159 (DEL and the C1 range) as control
        // characters.
        return ((keyUnicode >= 0) && (keyUnicode <= 32)) || ((keyUnicode >= 127) && (keyUnicode <= 159));
    }

    private boolean isSymbolKeyPressed(int keyUnicode) {
        // Printable ASCII other than letters: 32-64 (space, digits, punctuation, '@'), 91-96 and
        // 123-126.
        return ((keyUnicode >= 32) && (keyUnicode <= 64)) || ((keyUnicode >= 91) && (keyUnicode <= 96)) || ((keyUnicode >= 123) && (keyUnicode <= 126));
    }
}
