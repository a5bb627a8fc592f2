/*
 * Maps Android key codes to fixed scan code values through one static lookup table, keyMap, which
 * is built once when the class is initialized. Several groups of entries (Escape, F keys, Ctrl and
 * Meta, the Insert/Delete/Home/End block and the numeric keypad) are added only when
 * DeviceUtil.isHoneycomb() returns true during that build. getLocalisedScanCode first rewrites a
 * few key codes for German and UK locale names and then passes the result to getScanCode, which
 * reads the table. Any key code without an entry gives 0.
 */
package com.amazon.workspaces.util;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * A class for holding Android key code -> scancode mappings.
 */
public class ScanCodes {

    /**
     * Every Scan_ constant is positive, so the 0 that getScanCode returns for an unmapped key
     * never matches a real code. Only the modifier and menu codes are public; the other constants
     * are reachable only through keyMap.
     */
    private static final int Scan_Escape = 1;
    public static final int Scan_Left_Control = 29;
    public static final int Scan_Left_Shift = 42;
    private static final int Scan_Return = 28;

    public static final int Scan_Left_Alt = 56;
    private static final int Scan_Delete = 339;

    public static final int Scan_Left_Win = 347;
    public static final int Scan_Menu = 349;
    public static final int Scan_Right_Win = 348;
    private static final int Scan_Right_Control = 285;
    private static final int Scan_Right_Shift = 54;
    private static final int Scan_Right_Alt = 312;

    private static final int Scan_Minus = 12;
    private static final int Scan_Equal = 13;
    private static final int Scan_Backspace = 14;
    private static final int Scan_Tab = 15;
    private static final int Scan_BracketLeft = 26;
    private static final int Scan_BracketRight = 27;
    private static final int Scan_Semicolon = 39;
    private static final int Scan_Apostrophe = 40;
    private static final int Scan_QuoteLeft = 41;
    /**
     * Scan_Plus and Scan_Backslash share the value 43, so any lookup that ends at either key code
     * produces the same scan code.
     */
    private static final int Scan_Plus = 43;
    private static final int Scan_Backslash = 43;
    private static final int Scan_Comma = 51;
    private static final int Scan_Period = 52;
    private static final int Scan_Slash = 53;
    private static final int Scan_Space = 57;
    private static final int Scan_Down = 336;
    private static final int Scan_End = 335;
    private static final int Scan_Right = 333;

    private static final int Scan_1 = 2;
    private static final int Scan_2 = 3;
    private static final int Scan_3 = 4;
    private static final int Scan_4 = 5;
    private static final int Scan_5 = 6;
    private static final int Scan_6 = 7;
    private static final int Scan_7 = 8;
    private static final int Scan_8 = 9;
    private static final int Scan_9 = 10;
    private static final int Scan_0 = 11;

    private static final int Scan_Q = 16;
    private static final int Scan_W = 17;
    private static final int Scan_E = 18;
    private static final int Scan_R = 19;
    private static final int Scan_T = 20;
    private static final int Scan_Y = 21;
    private static final int Scan_U = 22;
    private static final int Scan_I = 23;
    private static final int Scan_O = 24;
    private static final int Scan_P = 25;

    private static final int Scan_A = 30;
    private static final int Scan_S = 31;
    private static final int Scan_D = 32;
    private static final int Scan_F = 33;
    private static final int Scan_G = 34;
    private static final int Scan_H = 35;
    private static final int Scan_J = 36;
    private static final int Scan_K = 37;
    private static final int Scan_L = 38;

    private static final int Scan_Z = 44;
    private static final int Scan_X = 45;
    private static final int Scan_C = 46;
    private static final int Scan_V = 47;
    private static final int Scan_B = 48;
    private static final int Scan_N = 49;
    private static final int Scan_M = 50;

    private static final int Scan_CapsLock = 58;
    private static final int Scan_NumLock = 69;

    private static final int Scan_F1 = 59;
    private static final int Scan_F2 = 60;
    private static final int Scan_F3 = 61;
    private static final int Scan_F4 = 62;
    private static final int Scan_F5 = 63;
    private static final int Scan_F6 = 64;
    private static final int Scan_F7 = 65;
    private static final int Scan_F8 = 66;
    private static final int Scan_F9 = 67;
    private static final int Scan_F10 = 68;
    private static final int Scan_F11 = 87;
    private static final int Scan_F12 = 88;

    private static final int Scan_Insert = 338;

    /**
     * The keypad digit values do not follow digit order. They run in rows: 7-8-9 is 71-73, 4-5-6
     * is 75-77, 1-2-3 is 79-81, and 0 is 82, and the puts below are grouped the same way.
     */
    private static final int Scan_Numpad_0 = 82;
    private static final int Scan_Numpad_1 = 79;
    private static final int Scan_Numpad_2 = 80;
    private static final int Scan_Numpad_3 = 81;
    private static final int Scan_Numpad_4 = 75;
    private static final int Scan_Numpad_5 = 76;
    private static final int Scan_Numpad_6 = 77;
    private static final int Scan_Numpad_7 = 71;
    private static final int Scan_Numpad_8 = 72;
    private static final int Scan_Numpad_9 = 73;
    private static final int Scan_Numpad_Enter = 284;
    private static final int Scan_Numpad_Plus = 78;
    private static final int Scan_Numpad_Minus = 74;
    private static final int Scan_Numpad_Asterisk = 55;
    /**
     * Scan_Numpad_Enter (284) and Scan_Numpad_Divide (309) differ from Scan_Return (28) and
     * Scan_Slash (53), so the keypad keys stay distinct from the main-row keys.
     */
    private static final int Scan_Numpad_Divide = 309;
    private static final int Scan_Numpad_Period = 83;
    private static final int Scan_Home = 327;
    private static final int Scan_Left = 331;
    private static final int Scan_Pound = 86;
    private static final int Scan_PageDown = 337;
    private static final int Scan_PageUp = 329;
    private static final int Scan_Up = 328;

    /** A mapping of Android key code -> scan code. */
    @SuppressLint("InlinedApi")
    private static SparseIntArray keyMap = new SparseIntArray()
    {{
        // The table is filled by the instance initializer of an anonymous SparseIntArray subclass,
        // so each put runs once, at class initialization. Entries inside an isHoneycomb() block
        // exist only if that call returned true at that moment, and a key code left out reads back
        // as 0 later.
        if (DeviceUtil.isHoneycomb()) {
            put(KeyEvent.KEYCODE_ESCAPE, Scan_Escape);

            // F keys
            put(KeyEvent.KEYCODE_F1, Scan_F1);
            put(KeyEvent.KEYCODE_F2, Scan_F2);
            put(KeyEvent.KEYCODE_F3, Scan_F3);
            put(KeyEvent.KEYCODE_F4, Scan_F4);
            put(KeyEvent.KEYCODE_F5, Scan_F5);
            put(KeyEvent.KEYCODE_F6, Scan_F6);
            put(KeyEvent.KEYCODE_F7, Scan_F7);
            put(KeyEvent.KEYCODE_F8, Scan_F8);
            put(KeyEvent.KEYCODE_F9, Scan_F9);
            put(KeyEvent.KEYCODE_F10, Scan_F10);
            put(KeyEvent.KEYCODE_F11, Scan_F11);
            put(KeyEvent.KEYCODE_F12, Scan_F12);
        }

        // KEYCODE_GRAVE is the key that the en_GB branch rewrites to KEYCODE_APOSTROPHE before it
        // reaches this table.
        put(KeyEvent.KEYCODE_GRAVE, Scan_QuoteLeft);

        put(KeyEvent.KEYCODE_1, Scan_1);
        put(KeyEvent.KEYCODE_2, Scan_2);
        put(KeyEvent.KEYCODE_3, Scan_3);
        put(KeyEvent.KEYCODE_4, Scan_4);
        put(KeyEvent.KEYCODE_5, Scan_5);
        put(KeyEvent.KEYCODE_6, Scan_6);
        put(KeyEvent.KEYCODE_7, Scan_7);
        put(KeyEvent.KEYCODE_8, Scan_8);
        put(KeyEvent.KEYCODE_9, Scan_9);
        put(KeyEvent.KEYCODE_0, Scan_0);
        put(KeyEvent.KEYCODE_MINUS, Scan_Minus);
        // Outside "de" locales, KEYCODE_PLUS resolves here to 43, the same value as backslash. For
        // "de" locales it is rewritten to KEYCODE_POUND first, so this entry is never reached.
        put(KeyEvent.KEYCODE_PLUS, Scan_Plus);
        put(KeyEvent.KEYCODE_EQUALS, Scan_Equal);
        put(KeyEvent.KEYCODE_DEL, Scan_Backspace);
        put(KeyEvent.KEYCODE_TAB, Scan_Tab);

        put(KeyEvent.KEYCODE_Q, Scan_Q);
        put(KeyEvent.KEYCODE_W, Scan_W);
        put(KeyEvent.KEYCODE_E, Scan_E);
        put(KeyEvent.KEYCODE_R, Scan_R);
        put(KeyEvent.KEYCODE_T, Scan_T);
        put(KeyEvent.KEYCODE_Y, Scan_Y);
        put(KeyEvent.KEYCODE_U, Scan_U);
        put(KeyEvent.KEYCODE_I, Scan_I);
        put(KeyEvent.KEYCODE_O, Scan_O);
        put(KeyEvent.KEYCODE_P, Scan_P);
        put(KeyEvent.KEYCODE_LEFT_BRACKET, Scan_BracketLeft);
        put(KeyEvent.KEYCODE_RIGHT_BRACKET, Scan_BracketRight);
        put(KeyEvent.KEYCODE_BACKSLASH, Scan_Backslash);

        put(KeyEvent.KEYCODE_CAPS_LOCK, Scan_CapsLock);

        put(KeyEvent.KEYCODE_A, Scan_A);
        put(KeyEvent.KEYCODE_S, Scan_S);
        put(KeyEvent.KEYCODE_D, Scan_D);
        put(KeyEvent.KEYCODE_F, Scan_F);
        put(KeyEvent.KEYCODE_G, Scan_G);
        put(KeyEvent.KEYCODE_H, Scan_H);
        put(KeyEvent.KEYCODE_J, Scan_J);
        put(KeyEvent.KEYCODE_K, Scan_K);
        put(KeyEvent.KEYCODE_L, Scan_L);
        put(KeyEvent.KEYCODE_SEMICOLON, Scan_Semicolon);
        put(KeyEvent.KEYCODE_APOSTROPHE, Scan_Apostrophe);

        // Scan_Pound (86) is where both the "de" plus remap and the en_GB backslash remap end up.
        put(KeyEvent.KEYCODE_POUND, Scan_Pound);
        put(KeyEvent.KEYCODE_ENTER, Scan_Return);

        put(KeyEvent.KEYCODE_SHIFT_LEFT, Scan_Left_Shift);
        put(KeyEvent.KEYCODE_Z, Scan_Z);
        put(KeyEvent.KEYCODE_X, Scan_X);
        put(KeyEvent.KEYCODE_C, Scan_C);
        put(KeyEvent.KEYCODE_V, Scan_V);
        put(KeyEvent.KEYCODE_B, Scan_B);
        put(KeyEvent.KEYCODE_N, Scan_N);
        put(KeyEvent.KEYCODE_M, Scan_M);
        put(KeyEvent.KEYCODE_COMMA, Scan_Comma);
        put(KeyEvent.KEYCODE_PERIOD, Scan_Period);
        put(KeyEvent.KEYCODE_SLASH, Scan_Slash);
        put(KeyEvent.KEYCODE_SHIFT_RIGHT, Scan_Right_Shift);

        // Ctrl and Meta are behind the same check. Without it, a Ctrl press returns 0 while Shift
        // and Alt, which are always mapped, still resolve.
        if (DeviceUtil.isHoneycomb()) {
            put(KeyEvent.KEYCODE_CTRL_LEFT, Scan_Left_Control);
            put(KeyEvent.KEYCODE_META_LEFT, Scan_Left_Win);
            put(KeyEvent.KEYCODE_META_RIGHT, Scan_Right_Win);
            put(KeyEvent.KEYCODE_CTRL_RIGHT, Scan_Right_Control);
        }

        put(KeyEvent.KEYCODE_ALT_LEFT, Scan_Left_Alt);
        put(KeyEvent.KEYCODE_SPACE, Scan_Space);
        put(KeyEvent.KEYCODE_MENU, Scan_Menu);
        put(KeyEvent.KEYCODE_ALT_RIGHT, Scan_Right_Alt);

        // Insert, forward delete, Home and End are conditional, whereas Page Up, Page Down and the
        // arrow keys below are always present.
        if (DeviceUtil.isHoneycomb()) {
            put(KeyEvent.KEYCODE_INSERT, Scan_Insert);
            put(KeyEvent.KEYCODE_FORWARD_DEL, Scan_Delete);
            put(KeyEvent.KEYCODE_MOVE_HOME, Scan_Home);
            put(KeyEvent.KEYCODE_MOVE_END, Scan_End);
        }
        put(KeyEvent.KEYCODE_PAGE_UP, Scan_PageUp);
        put(KeyEvent.KEYCODE_PAGE_DOWN, Scan_PageDown);

        // The D-pad direction key codes supply the arrow-key scan codes.
        put(KeyEvent.KEYCODE_DPAD_LEFT, Scan_Left);
        put(KeyEvent.KEYCODE_DPAD_RIGHT, Scan_Right);
        put(KeyEvent.KEYCODE_DPAD_UP, Scan_Up);
        put(KeyEvent.KEYCODE_DPAD_DOWN, Scan_Down);

        // The whole keypad, Num Lock included, is conditional. When it is absent, keypad keys
        // return 0 and do not fall back to the main-row digit codes.
        if (DeviceUtil.isHoneycomb()) {
            put(KeyEvent.KEYCODE_NUM_LOCK, Scan_NumLock);
            put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, Scan_Numpad_Divide);
            put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, Scan_Numpad_Asterisk);
            put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, Scan_Numpad_Minus);
            put(KeyEvent.KEYCODE_NUMPAD_ADD, Scan_Numpad_Plus);
            put(KeyEvent.KEYCODE_NUMPAD_ENTER, Scan_Numpad_Enter);

            put(KeyEvent.KEYCODE_NUMPAD_7, Scan_Numpad_7);
            put(KeyEvent.KEYCODE_NUMPAD_8, Scan_Numpad_8);
            put(KeyEvent.KEYCODE_NUMPAD_9, Scan_Numpad_9);

            put(KeyEvent.KEYCODE_NUMPAD_4, Scan_Numpad_4);
            put(KeyEvent.KEYCODE_NUMPAD_5, Scan_Numpad_5);
            put(KeyEvent.KEYCODE_NUMPAD_6, Scan_Numpad_6);

            put(KeyEvent.KEYCODE_NUMPAD_1, Scan_Numpad_1);
            put(KeyEvent.KEYCODE_NUMPAD_2, Scan_Numpad_2);
            put(KeyEvent.KEYCODE_NUMPAD_3, Scan_Numpad_3);

            put(KeyEvent.KEYCODE_NUMPAD_0, Scan_Numpad_0);
            put(KeyEvent.KEYCODE_NUMPAD_DOT, Scan_Numpad_Period);
        }
    }};

    /**
     * Returns the scancode localised to the given locale name.
     * @param keyCode The keycode to lookup
     * @param localeName The name of the locale used to remap the keycode before lookup.
     */
    public static int getLocalisedScanCode(int keyCode, String localeName) {

        // The "de" test is case-sensitive on the raw name, so "de_DE" matches and "DE_de" does
        // not. The en_GB test lower-cases first, so it accepts "en_GB" or "EN_gb". A null
        // localeName throws NullPointerException here.
        if (localeName.startsWith("de")) {
            // Each case rewrites keyCode once and breaks, so a swapped value is not swapped back.
            // For example, "de_DE" with KEYCODE_Y becomes KEYCODE_Z and returns Scan_Z (44), while
            // KEYCODE_Z returns Scan_Y (21).
            switch (keyCode) {
                // Swap Y and Z
                case KeyEvent.KEYCODE_Y:
                    keyCode = KeyEvent.KEYCODE_Z;
                    break;
                case KeyEvent.KEYCODE_Z:
                    keyCode = KeyEvent.KEYCODE_Y;
                    break;

                // Swap minus and slash
                case KeyEvent.KEYCODE_MINUS:
                    keyCode = KeyEvent.KEYCODE_SLASH;
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    keyCode = KeyEvent.KEYCODE_MINUS;
                    break;

                // Plus is sent as pound
                case KeyEvent.KEYCODE_PLUS:
                    // The result is Scan_Pound (86) instead of the 43 that KEYCODE_PLUS maps to
                    // directly.
                    keyCode = KeyEvent.KEYCODE_POUND;
                    break;
            }
        } else if (localeName.toLowerCase().startsWith("en_gb")) {
            // Traced for "en_GB": KEYCODE_BACKSLASH becomes POUND and returns 86, KEYCODE_GRAVE
            // becomes APOSTROPHE and returns 40, and KEYCODE_APOSTROPHE becomes BACKSLASH and
            // returns 43, the same value pound now gives.
            switch (keyCode) {
                // Swap pound and backslash
                case KeyEvent.KEYCODE_POUND:
                    keyCode = KeyEvent.KEYCODE_BACKSLASH;
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    keyCode = KeyEvent.KEYCODE_POUND;
                    break;

                // Grave is sent as apostrophe, apostrophe as backslash
                case KeyEvent.KEYCODE_GRAVE:
                    keyCode = KeyEvent.KEYCODE_APOSTROPHE;
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    keyCode = KeyEvent.KEYCODE_BACKSLASH;
                    break;
            }
        }
        // Key codes that match no case, and every locale name other than these two, reach the
        // table unchanged.
        return getScanCode(keyCode);
    }

    /**
     * Returns the scancode for the given key code, or 0 if no such mapping exists.
     * @param keyCode The key code to look up.
     */
    public static int getScanCode(int keyCode) {
        // SparseIntArray.get(int) returns 0 when the key is missing, so unmapped key codes and
        // skipped conditional entries both come back as 0.
        return keyMap.get(keyCode);
    }


}
