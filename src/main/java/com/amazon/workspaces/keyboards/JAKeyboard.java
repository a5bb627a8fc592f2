package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.amazon.workspaces.util.ScanCodes;

/**
 * This is the Japanese keyboard scan code mapping table.
 */
public class JAKeyboard {

    /**
     * 41 equals ScanCodesUtil.SCAN_QUOTELEFT; the other five codes have no ScanCodesUtil
     * counterpart.
     */
    private static final int SCAN_ZENKAKU_HANKAKU = 41;
    private static final int SCAN_YEN = 125;
    private static final int SCAN_RO = 115;
    private static final int SCAN_KATAKANA_HIRAGANA = 112;
    private static final int SCAN_HENKAN = 121;
    private static final int SCAN_MUHENKAN = 123;

    // scan code mapping for Japanese keys.
    private static SparseIntArray jaUnicodeMapAndroid7 = new SparseIntArray() {{

        //upper row
        put('`', ScanCodesUtil.SCAN_QUOTELEFT);
        // Digits and letters use the same codes as the US table. Shifted symbols reuse their base
        // key's code, so '!' and '1' both give SCAN_1 (2).
        put('1', ScanCodesUtil.SCAN_1);
        put('2', ScanCodesUtil.SCAN_2);
        put('3', ScanCodesUtil.SCAN_3);
        put('4', ScanCodesUtil.SCAN_4);
        put('5', ScanCodesUtil.SCAN_5);
        put('6', ScanCodesUtil.SCAN_6);
        put('7', ScanCodesUtil.SCAN_7);
        put('8', ScanCodesUtil.SCAN_8);
        put('9', ScanCodesUtil.SCAN_9);
        put('0', ScanCodesUtil.SCAN_0);
        put('-', ScanCodesUtil.SCAN_UNDERSCORE);  // The '-' is based on the UNDERSCORE key
        put('=', ScanCodesUtil.SCAN_EQUAL);  // The '=' is based on the EQUALS key

        //second row
        put('q', ScanCodesUtil.SCAN_Q);
        put('w', ScanCodesUtil.SCAN_W);
        put('e', ScanCodesUtil.SCAN_E);
        put('r', ScanCodesUtil.SCAN_R);
        put('t', ScanCodesUtil.SCAN_T);
        put('y', ScanCodesUtil.SCAN_Y);
        put('u', ScanCodesUtil.SCAN_U);
        put('i', ScanCodesUtil.SCAN_I);
        put('o', ScanCodesUtil.SCAN_O);
        put('p', ScanCodesUtil.SCAN_P);
        // '@' and '[' sit on the US bracket positions (26 and 27), and ']' sits on the backslash
        // position (43).
        put('@', ScanCodesUtil.SCAN_BRACKET_LEFT);    // The '@' is based on the @ key.
        put('[', ScanCodesUtil.SCAN_BRACKET_RIGHT);   // The '[' is based on the [ key.

        //third row
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put(';', ScanCodesUtil.SCAN_SEMICOLON);  // The ';' is based on the SEMICOLON key.
        put('\'', ScanCodesUtil.SCAN_APOSTROPHE); // The ''' is based on the APOSTROPHE key.
        put(']', ScanCodesUtil.SCAN_BACKSLASH);

        //fourth row
        put('z', ScanCodesUtil.SCAN_Z);
        put('x', ScanCodesUtil.SCAN_X);
        put('c', ScanCodesUtil.SCAN_C);
        put('v', ScanCodesUtil.SCAN_V);
        put('b', ScanCodesUtil.SCAN_B);
        put('n', ScanCodesUtil.SCAN_N);
        put('m', ScanCodesUtil.SCAN_M);
        put(',', ScanCodesUtil.SCAN_COMMA);
        put('.', ScanCodesUtil.SCAN_PERIOD);
        put('/', ScanCodesUtil.SCAN_SLASH);

        put('~', SCAN_ZENKAKU_HANKAKU); // The '~' is based on the TILDE key.

        // Mapping for SHIFT key
        put('!', ScanCodesUtil.SCAN_1);
        put('`', ScanCodesUtil.SCAN_BRACKET_LEFT); // The '`' sign is based on the @ key
        put('#', ScanCodesUtil.SCAN_3); // The '#' sign is based on the 3 key
        put('$', ScanCodesUtil.SCAN_4); // The '$' sign is based on the 4 key
        put('%', ScanCodesUtil.SCAN_5); // The '%' sign is based on the 5 key
        put('^', ScanCodesUtil.SCAN_6); // The '^' is based on the 6 key
        put('&', ScanCodesUtil.SCAN_7); // The '&' sign is based on the 7 key
        put('*', ScanCodesUtil.SCAN_8); // The '*' sign is based on the 8 key
        put('(', ScanCodesUtil.SCAN_9); // The '(' sign is based on the 9 key
        put(')', ScanCodesUtil.SCAN_0); // The ')' sign is based on the 0 key
        put('_', ScanCodesUtil.SCAN_UNDERSCORE); // The '_' is based on the UNDERSCORE key
        put('+', ScanCodesUtil.SCAN_EQUAL); // The '+ sign is based on the + key
        put('{', ScanCodesUtil.SCAN_BRACKET_RIGHT); // The '{' sign is based on the '[' key.
        // '}' and '|' both give SCAN_BACKSLASH (43).
        put('}', ScanCodesUtil.SCAN_BACKSLASH);// The '}' sign is based on the ']' key.
        put('|', ScanCodesUtil.SCAN_BACKSLASH); // The '|' is based on the '\' key.
        put(':', ScanCodesUtil.SCAN_SEMICOLON); // The ':' sign is based on the SEMICOLON key.
        put('\"', ScanCodesUtil.SCAN_APOSTROPHE); // The \" is based on the APOSTROPHE key.
        put('<', ScanCodesUtil.SCAN_COMMA); // The LESS THAN ('<') is based on the COMMA key.
        put('>', ScanCodesUtil.SCAN_PERIOD); // The GREATER THAN ('>') is based on the PERIOD key.
        put('?', ScanCodesUtil.SCAN_SLASH); // The '?' is based on the SLASH key.
    }};

    // Scan code mapping for Japanese keys on Android 9.
    private static SparseIntArray jaUnicodeMapAndroid9 = new SparseIntArray() {{
        /* Alphabets, numbers, braces, shift keys */
        put('1', ScanCodesUtil.SCAN_1);
        put('2', ScanCodesUtil.SCAN_2);
        put('3', ScanCodesUtil.SCAN_3);
        put('4', ScanCodesUtil.SCAN_4);
        put('5', ScanCodesUtil.SCAN_5);
        put('6', ScanCodesUtil.SCAN_6);
        put('7', ScanCodesUtil.SCAN_7);
        put('8', ScanCodesUtil.SCAN_8);
        put('9', ScanCodesUtil.SCAN_9);
        put('0', ScanCodesUtil.SCAN_0);
        put('-', ScanCodesUtil.SCAN_UNDERSCORE);  // The '-' is based on the UNDERSCORE key
        // '^' takes the US '=' position (13), and ':' below takes the apostrophe position (40).
        put('^', ScanCodesUtil.SCAN_EQUAL);  // The '^' is based on the EQUALS key
        put('q', ScanCodesUtil.SCAN_Q);
        put('w', ScanCodesUtil.SCAN_W);
        put('e', ScanCodesUtil.SCAN_E);
        put('r', ScanCodesUtil.SCAN_R);
        put('t', ScanCodesUtil.SCAN_T);
        put('y', ScanCodesUtil.SCAN_Y);
        put('u', ScanCodesUtil.SCAN_U);
        put('i', ScanCodesUtil.SCAN_I);
        put('o', ScanCodesUtil.SCAN_O);
        put('p', ScanCodesUtil.SCAN_P);
        put('@', ScanCodesUtil.SCAN_BRACKET_LEFT);    // The '@' is based on the @ key.
        put('[', ScanCodesUtil.SCAN_BRACKET_RIGHT);   // The '[' is based on the [ key.
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put(';', ScanCodesUtil.SCAN_SEMICOLON);  // The ';' is based on the SEMICOLON key.
        put(':', ScanCodesUtil.SCAN_APOSTROPHE); // The ':' is based on the APOSTROPHE key.
        put(']', ScanCodesUtil.SCAN_BACKSLASH);
        put('z', ScanCodesUtil.SCAN_Z);
        put('x', ScanCodesUtil.SCAN_X);
        put('c', ScanCodesUtil.SCAN_C);
        put('v', ScanCodesUtil.SCAN_V);
        put('b', ScanCodesUtil.SCAN_B);
        put('n', ScanCodesUtil.SCAN_N);
        put('m', ScanCodesUtil.SCAN_M);
        put(',', ScanCodesUtil.SCAN_COMMA);
        put('.', ScanCodesUtil.SCAN_PERIOD);
        put('/', ScanCodesUtil.SCAN_SLASH);

        // Mapping for SHIFT key
        put('!', ScanCodesUtil.SCAN_1);
        put('\"', ScanCodesUtil.SCAN_2); // The '"' sign is based on the 2 key
        put('#', ScanCodesUtil.SCAN_3); // The '#' sign is based on the 3 key
        put('$', ScanCodesUtil.SCAN_4); // The '$' sign is based on the 4 key
        put('%', ScanCodesUtil.SCAN_5); // The '%' sign is based on the 5 key
        put('&', ScanCodesUtil.SCAN_6); // The '&' sign is based on the 6 key
        put('\'', ScanCodesUtil.SCAN_7); // The ''' sign is based on the 7 key
        put('(', ScanCodesUtil.SCAN_8); // The '(' sign is based on the 8 key
        put(')', ScanCodesUtil.SCAN_9); // The ')' sign is based on the 9 key
        put('=', ScanCodesUtil.SCAN_UNDERSCORE); // The '=' sign is based on the '-' key
        put('~', ScanCodesUtil.SCAN_EQUAL); // The '~' sign is based on the EQUALS key
        // Together with '_' below, these are the only entries using Japanese-only codes: YEN is
        // 125 and RO is 115.
        put('|', SCAN_YEN); // The '|' is based on the YEN key.
        put('`', ScanCodesUtil.SCAN_BRACKET_LEFT); // The '`' is based on the @ key.
        put('{', ScanCodesUtil.SCAN_BRACKET_RIGHT); // The '{' is based on the '[{' key.
        put('}', ScanCodesUtil.SCAN_BACKSLASH); // The '}' is based on the ']}' key.
        put('+', ScanCodesUtil.SCAN_SEMICOLON); // The '+' sign is based on the SEMICOLON key.
        put('*', ScanCodesUtil.SCAN_APOSTROPHE); // The "*" is based on the APOSTROPHE key.
        put('<', ScanCodesUtil.SCAN_COMMA); // The "<" sign is based on the COMMA key.
        put('>', ScanCodesUtil.SCAN_PERIOD); // The ">" sign is based on the PERIOD key.
        put('?', ScanCodesUtil.SCAN_SLASH); // The "?" sign is based on the SLASH key.
        put('_', SCAN_RO); // The '_' is based on the RO key.
    }};

    /**
     * Get keyboard layout specific scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {
        // Goes by the Android key code, not by getUnicodeChar as the other tables do, so the
        // character the layout produces plays no part here.
        int keyCode = keyEvent.getKeyCode();
        int scanCode;
        // The six keypad keys get fixed codes here, before the general ScanCodes lookup; e.g.
        // KEYCODE_NUMPAD_ADD gives 78 and NUMPAD_ENTER gives 284.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                scanCode = ScanCodesUtil.SCAN_NUM_DIVIDE;
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                scanCode = ScanCodesUtil.SCAN_NUM_MUL;
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                scanCode = ScanCodesUtil.SCAN_NUM_SUB;
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                scanCode = ScanCodesUtil.SCAN_NUM_ADD;
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                scanCode = ScanCodesUtil.SCAN_NUM_DOT;
                break;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                scanCode = ScanCodesUtil.SCAN_NUM_ENTER;
                break;
            default:
                // Every other key code goes to ScanCodes, and its result is returned as is.
                scanCode = ScanCodes.getScanCode(keyCode);
                break;
        }
        return scanCode;
    }

    /**
     * Get Special Japanese scan codes.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return return scan code.
     */
    public static int getSpecialJapaneseScanCodes(KeyEvent keyEvent) {
        // Reads only the key code; modifier state and the produced character play no part.
        int keyCode = keyEvent.getKeyCode();
        // Stays 0 for any key outside the six cases, so 0 tells the caller the key is not one of
        // them.
        int scanCode = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
                scanCode = SCAN_ZENKAKU_HANKAKU;
                break;
            case KeyEvent.KEYCODE_YEN:
                scanCode = SCAN_YEN;
                break;
            case KeyEvent.KEYCODE_RO:
                scanCode = SCAN_RO;
                break;
            case KeyEvent.KEYCODE_KATAKANA_HIRAGANA:
                scanCode = SCAN_KATAKANA_HIRAGANA;
                break;
            case KeyEvent.KEYCODE_HENKAN:
                scanCode = SCAN_HENKAN;
                break;
            case KeyEvent.KEYCODE_MUHENKAN:
                scanCode = SCAN_MUHENKAN;
                break;
        }
        return scanCode;
    }
}
