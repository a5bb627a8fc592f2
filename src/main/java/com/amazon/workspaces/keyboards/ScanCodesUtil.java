/*
 * Holds the numeric scan codes shared by the layout classes and routes key events to them. Control
 * keys are resolved from the Android key code through a fixed map. Printable keys go through
 * getAlphaKeysScanCode, which chooses a layout table from the input locale string and falls back
 * to the US table. getProbableKeyCode replaces the key code for two raw scan codes when the locale
 * is en_GB.
 */
package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.enums.Platform;
import com.amazon.workspaces.util.PlatformUtil;

/**
 * This class provides control scan codes for major keys and input locale specific scan codes for alphabets.
 */
public class ScanCodesUtil {
    // ASCII based Scan Codes
    public static final int SCAN_0 = 11;
    public static final int SCAN_1 = 2;
    public static final int SCAN_2 = 3;
    public static final int SCAN_3 = 4;
    public static final int SCAN_4 = 5;
    public static final int SCAN_5 = 6;
    public static final int SCAN_6 = 7;
    public static final int SCAN_7 = 8;
    public static final int SCAN_8 = 9;
    public static final int SCAN_9 = 10;
    public static final int SCAN_APOSTROPHE = 40;
    public static final int SCAN_A = 30;
    public static final int SCAN_BACKSLASH = 43;
    public static final int SCAN_B = 48;
    public static final int SCAN_C = 46;
    public static final int SCAN_COMMA = 51;
    public static final int SCAN_D = 32;
    public static final int SCAN_E = 18;
    public static final int SCAN_EQUAL = 13;
    public static final int SCAN_F = 33;
    public static final int SCAN_G = 34;
    public static final int SCAN_H = 35;
    public static final int SCAN_I = 23;
    public static final int SCAN_NUM_ENTER = 284;
    public static final int SCAN_J = 36;
    public static final int SCAN_K = 37;
    public static final int SCAN_L = 38;
    public static final int SCAN_LEFT_SHIFT = 42;
    public static final int SCAN_M = 50;
    public static final int SCAN_N = 49;
    public static final int SCAN_NUM_ADD = 78;
    public static final int SCAN_NUM_SUB = 74;
    public static final int SCAN_NUM_MUL = 55;
    /**
     * Has the same value, 53, as SCAN_SLASH, so the number alone does not tell numpad divide from
     * slash.
     */
    public static final int SCAN_NUM_DIVIDE = 53;
    public static final int SCAN_NUM_DOT = 83;
    public static final int SCAN_O = 24;
    public static final int SCAN_P = 25;
    public static final int SCAN_PERIOD = 52;
    public static final int SCAN_Q = 16;
    public static final int SCAN_R = 19;
    public static final int SCAN_RETURN = 28;
    public static final int SCAN_BACKSPACE = 14;
    public static final int SCAN_S = 31;
    public static final int SCAN_SEMICOLON = 39;
    public static final int SCAN_SPACE = 57;
    public static final int SCAN_T = 20;
    public static final int SCAN_TAB = 15;
    public static final int SCAN_U = 22;
    public static final int SCAN_V = 47;
    public static final int SCAN_W = 17;
    public static final int SCAN_X = 45;
    public static final int SCAN_Y = 21;
    public static final int SCAN_Z = 44;
    public static final int SCAN_QUOTELEFT = 41;
    public static final int SCAN_BRACKET_LEFT = 26;
    public static final int SCAN_BRACKET_RIGHT = 27;
    public static final int SCAN_UNDERSCORE = 12;
    public static final int SCAN_SLASH = 53;
    public static final int SCAN_LEFT_CTRL = 29;
    public static final int SCAN_RIGHT_CTRL = 285;
    public static final int SCAN_LEFT_ALT = 56;

    /**
     * Several of these codes are 256 above a main-block code defined here: SCAN_NUM_ENTER 284 is
     * SCAN_RETURN 28 + 256, SCAN_RIGHT_CTRL 285 is SCAN_LEFT_CTRL 29 + 256, and SCAN_RIGHT_ALT 312
     * is SCAN_LEFT_ALT 56 + 256.
     */
    public static final int SCAN_RIGHT_ALT = 312;

    // Function key scan codes
    private static final int SCAN_PAGE_UP = 329;
    private static final int SCAN_PAGE_DOWN = 337;
    private static final int SCAN_HOME = 327;
    private static final int SCAN_END = 335;
    public static final int SCAN_UP = 328;
    public static final int SCAN_LEFT = 331;
    public static final int SCAN_RIGHT = 333;
    public static final int SCAN_DOWN = 336;
    public static final int SCAN_RIGHT_SHIFT = 54;
    private static final int SCAN_INSERT = 338;
    private static final int SCAN_DELETE = 339;
    public static final int SCAN_MENU = 349;
    private static final int SCAN_CAPS_LOCK = 58;
    private static final int SCAN_BREAK = 256;

    // A map of control key scan codes.
    private static SparseIntArray controlKeyScanCodeMap = new SparseIntArray() {{
        put(KeyEvent.KEYCODE_DEL, ScanCodesUtil.SCAN_BACKSPACE);
        put(KeyEvent.KEYCODE_FORWARD_DEL, SCAN_DELETE);
        put(KeyEvent.KEYCODE_TAB, ScanCodesUtil.SCAN_TAB);
        put(KeyEvent.KEYCODE_ENTER, ScanCodesUtil.SCAN_RETURN);
        put(KeyEvent.KEYCODE_CAPS_LOCK, SCAN_CAPS_LOCK);
        put(KeyEvent.KEYCODE_SHIFT_LEFT, ScanCodesUtil.SCAN_LEFT_SHIFT);
        put(KeyEvent.KEYCODE_SHIFT_RIGHT, ScanCodesUtil.SCAN_RIGHT_SHIFT);
        put(KeyEvent.KEYCODE_CTRL_LEFT, ScanCodesUtil.SCAN_LEFT_CTRL);
        put(KeyEvent.KEYCODE_CTRL_RIGHT, SCAN_RIGHT_CTRL);
        put(KeyEvent.KEYCODE_ALT_LEFT, ScanCodesUtil.SCAN_LEFT_ALT);
        put(KeyEvent.KEYCODE_ALT_RIGHT, SCAN_RIGHT_ALT);
        put(KeyEvent.KEYCODE_SPACE, ScanCodesUtil.SCAN_SPACE);
        put(KeyEvent.KEYCODE_PAGE_UP, SCAN_PAGE_UP);
        put(KeyEvent.KEYCODE_PAGE_DOWN, SCAN_PAGE_DOWN);
        put(KeyEvent.KEYCODE_INSERT, SCAN_INSERT);
        // KEYCODE_FORWARD_DEL was already put above with the same value, so this put leaves the
        // map unchanged.
        put(KeyEvent.KEYCODE_FORWARD_DEL, SCAN_DELETE);
        put(KeyEvent.KEYCODE_MOVE_HOME, SCAN_HOME);
        put(KeyEvent.KEYCODE_MOVE_END, SCAN_END);
        put(KeyEvent.KEYCODE_BREAK, SCAN_BREAK);

        put(KeyEvent.KEYCODE_DPAD_LEFT, SCAN_LEFT);
        put(KeyEvent.KEYCODE_DPAD_RIGHT, SCAN_RIGHT);
        put(KeyEvent.KEYCODE_DPAD_UP, SCAN_UP);
        put(KeyEvent.KEYCODE_DPAD_DOWN, SCAN_DOWN);

        //MENU
        put(KeyEvent.KEYCODE_MENU, SCAN_MENU);

        // Numpad Enter is also handled in the key-code switches of USKeyboard and JAKeyboard, so
        // it resolves to 284 by either route.
        put(KeyEvent.KEYCODE_NUMPAD_ENTER, SCAN_NUM_ENTER); //NUMPAD ENTER
    }};

    /**
     * This method returns scan code for control key that user has pressed.
     *
     * @param keyCode of the key
     * @return scan code.
     */
    public static int getControlKeyScanCode(final int keyCode) {
        // Returns 0 for any key code without an entry, so a zero result means the key is not one
        // of the mapped control keys.
        return controlKeyScanCodeMap.get(keyCode);
    }

    /**
     * If a-z or A-Z is pressed, get scan code according to input locale.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @param locale   - the current input locale. Ex: en_US.
     * @return scan code.
     */
    public static int getAlphaKeysScanCode(final KeyEvent keyEvent, String locale) {
        // Assumes a locale of at least two characters, because a shorter string makes substring
        // throw. The country is the last two characters, so "fr_CA" gives lang "fr" and country
        // "CA".
        String lang = locale.substring(0, 2);
        String country = locale.substring(locale.length() - 2);

        int keyCode;
        // Checked first and by prefix only, so every German-language locale, for example "de_AT"
        // or "de_CH", uses the German table whatever its country part.
        if (locale.startsWith("de")) {
            keyCode = GermanKeyboard.getScanCode(keyEvent);
        } else if (lang.equals("fr") && country.equals("CA")) {
            keyCode = FrenchCanadianKeyboard.getScanCode(keyEvent);
        } else if (lang.equals("fr") && country.equals("FR")) {
            keyCode = FrenchAzertyKeyboard.getScanCode(keyEvent);
        } else if (lang.equals("en") && country.equals("GB")) {
            keyCode = UKKeyboard.getScanCode(keyEvent);
        } else if (lang.equals("pt") && country.equals("BR")) {
            keyCode = PortugueseBrazilKeyboard.getScanCode(keyEvent);
        } else if (lang.equals("ja") && country.equals("JP")) {
            // Looks the platform up on every call. Only a Chromebook uses JAKeyboard, which works
            // from the Android key code. Every other platform uses the US Unicode table.
            Platform platform = PlatformUtil.getCurrentPlatform(WorkspacesApplication.getApplication());
            if (platform == Platform.CHROMEBOOK) {
                keyCode = JAKeyboard.getScanCode(keyEvent);
            } else {
                // Whenever Japanese Locale comes USKeyboard.getScanCode(keyEvent) used for all other platforms.
                keyCode = USKeyboard.getScanCode(keyEvent);
            }
        } else {
            // Default to the US layout.
            keyCode = USKeyboard.getScanCode(keyEvent);
        }
        // Holds a scan code despite its name, and it is 0 when the chosen table has no entry for
        // the character.
        return keyCode;
    }

    /**
     * Gets the probable key code for the key event, mapping scan codes 226 and 223 on en_GB keyboards.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @param locale   - the current input locale.
     * @return right keyCode.
     */
    public static int getProbableKeyCode(final KeyEvent keyEvent, String locale) {
        // Lowercases the locale before the test, so "en_GB" and "en_gb" both match. Other English
        // locales, such as "en_US", skip the remapping.
        if (locale.toLowerCase().startsWith("en_gb")) {
            // Tests the raw hardware scan code, not the Android key code. 226 becomes
            // KEYCODE_POUND and 223 becomes KEYCODE_GRAVE.
            if (keyEvent.getScanCode() == 226) {
                return KeyEvent.KEYCODE_POUND;
            } else if (keyEvent.getScanCode() == 223) {
                return KeyEvent.KEYCODE_GRAVE;
            }
        }
        // For every other scan code, and for every non-en_GB locale, the event's own key code is
        // returned unchanged.
        return keyEvent.getKeyCode();
    }
}
