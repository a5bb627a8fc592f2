package com.amazon.workspaces.keyboards.manager;

import android.view.KeyEvent;

import com.amazon.workspaces.enums.KeyboardInputModeType;
import com.amazon.workspaces.keyboards.KeyboardType;
import com.amazon.workspaces.keyboards.ScanCodesUtil;
import com.amazon.workspaces.util.ScanCodes;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;

/**
 * Class that implements sending the correct scan codes
 * for a key press with a keyboard type of Chromebook
 * and also handles unhandled keys
 */
public class ChromeKeyboardManager extends KeyboardManager {

    /**
     * Handles the key up event for Chromebook keyboard.
     *
     * @param coreClient     PCoIPCoreClient instance
     * @param keyboardType   type of the keyboard
     * @param keyCode        key code of the key
     * @param event          KeyEvent instance
     * @param keyboardLayout keyboard layout used for localisation
     * @return True key event is processed, False otherwise
     */
    @Override
    public boolean onKeyUp(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event,
                           String keyboardLayout) {

        // The key code is read from the event; the keyCode parameter is not used by this method.
        int probableKeyCode = event.getKeyCode();

        // External Chromebook specific keyboard handling
        if (keyboardType == KeyboardType.EXTERNAL) {

            int scancode;

            // For KEYCODE_UNKNOWN, a key code is looked up from the event and layout, then mapped
            // to a scan code without passing the layout.
            if (probableKeyCode == (KeyEvent.KEYCODE_UNKNOWN)) {
                int keycodeLookUpFromKeyLayout;
                keycodeLookUpFromKeyLayout = ScanCodesUtil.getProbableKeyCode(event, keyboardLayout);
                scancode = ScanCodes.getLocalisedScanCode(keycodeLookUpFromKeyLayout, "");
            } else {

                // Get Alpha key numeric code
                scancode = ScanCodes.getLocalisedScanCode(probableKeyCode, keyboardLayout);
            }

            // A scan code of 0 means no mapping was found, so the hardware scan code from the
            // event is sent as it is.
            if (scancode == 0) {
                scancode = event.getScanCode();

                // Hardware scan code 20 without a unicode character is sent as the Caps Lock key
                if (event.getScanCode() == 20 && event.getUnicodeChar() == 0) {
                    scancode = ScanCodes.getLocalisedScanCode(KeyEvent.KEYCODE_CAPS_LOCK, keyboardLayout);
                }
            }
            // The second argument is 0 on key up and 1 on key down throughout these managers.
            coreClient.keyboardSendKey(scancode, (char) 0);
        } else {
            // Internal keyboard
            // Handle localization

            int scancode = ScanCodes.getLocalisedScanCode(event.getKeyCode(), keyboardLayout);
            // When no scan code maps, the event's characters are sent as unicode. If it carries
            // none, nothing is sent.
            if (scancode != 0) {
                coreClient.keyboardSendKey(scancode, (char) 0);

                // release left shift if shift is pressed
                if (event.isShiftPressed()) {
                    // Left shift (42) is released after the key, the reverse of the press order in
                    // onKeyDown.
                    coreClient.keyboardSendKey(ScanCodes.Scan_Left_Shift, (char) 0);
                }
            } else if (sendUnicodeKey(coreClient, event, KeyboardInputModeType.ON_KEY_UP)) {
                // No scan code is sent, the unicode characters were already sent to the server
            }
        }
        // Always true, even when nothing was sent, so the event is treated as consumed.
        return true;
    }

    /**
     * Handles the key down event for Chromebook keyboard.
     *
     * @param coreClient   PCoIPCoreClient instance
     * @param keyboardType type of the keyboard
     * @param keyCode      key code of the key
     * @param event        KeyEvent instance
     * @param locale       keyboard layout used for localisation
     * @return True key event is processed, False otherwise
     */
    @Override
    public boolean onKeyDown(PCoIPCoreClient coreClient, KeyboardType keyboardType, int keyCode, KeyEvent event,
                             String locale) {

        int probableKeyCode = event.getKeyCode();

        // External Chromebook specific keyboard handling
        if (keyboardType == KeyboardType.EXTERNAL) {
            int scancode;

            if (probableKeyCode == (KeyEvent.KEYCODE_UNKNOWN)) {
                int keycodeLookUpFromKeyLayout;
                keycodeLookUpFromKeyLayout = ScanCodesUtil.getProbableKeyCode(event, locale);
                scancode = ScanCodes.getLocalisedScanCode(keycodeLookUpFromKeyLayout, "");
            } else {
                // Get Alpha key numeric code
                scancode = ScanCodes.getLocalisedScanCode(probableKeyCode, locale);
            }

            if (scancode == 0) {
                scancode = event.getScanCode();

                // Hardware scan code 20 without a unicode character is sent as the Caps Lock key
                if (event.getScanCode() == 20 && event.getUnicodeChar() == 0) {
                    scancode = ScanCodes.getLocalisedScanCode(KeyEvent.KEYCODE_CAPS_LOCK, locale);
                }
            }
            coreClient.keyboardSendKey(scancode, (char) 1);
        } else {

            // Internal keyboard
            // Handle localization
            int scancode = ScanCodes.getLocalisedScanCode(event.getKeyCode(), locale);
            if (scancode != 0) {

                // press left shift if shift is pressed
                if (event.isShiftPressed()) {
                    // Shift (42) is pressed before the key so the server sees a shifted key.
                    // onKeyUp releases it after the key.
                    coreClient.keyboardSendKey(ScanCodes.Scan_Left_Shift, (char) 1);
                }

                coreClient.keyboardSendKey(scancode, (char) 1);
            } else if (sendUnicodeKey(coreClient, event, KeyboardInputModeType.ON_KEY_DOWN)) {
                // No scan code is sent, the unicode characters were already sent to the server
            }
        }
        return true;
    }

    /**
     * Sends the characters carried by the key event as unicode press and release.
     *
     * @param coreClient PCoIPCoreClient instance
     * @param keyCode    key code which is not localized
     * @param repeat     repeat count
     * @param event      Key event instance which carries the unicode information
     * @return True key event is processed, False otherwise
     */
    @Override
    public boolean onKeyMultiple(PCoIPCoreClient coreClient, int keyCode, int repeat, KeyEvent event) {
        // Each character is pressed and then released. Returns false when the event carries no
        // characters.
        return sendUnicodeKey(coreClient, event, KeyboardInputModeType.ON_KEY_MULITIPLE);
    }
}
