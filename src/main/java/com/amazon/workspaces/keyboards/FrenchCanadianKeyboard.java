package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * This is the French Canadian keyboard scan code mapping table for US keys.
 */
public class FrenchCanadianKeyboard {
    /**
     * These values match ScanCodesUtil positions: 41 is SCAN_QUOTELEFT, 43 is SCAN_BACKSLASH and
     * 53 is SCAN_SLASH, so they name physical keys rather than characters.
     */
    public static final int SCAN_POUND = 41;
    public static final int SCAN_LESS_THAN = 43;
    public static final int SCAN_ACCENTUATED_E = 53;

    /**
     * Keys are lower-case or unshifted characters. Shifted symbols reuse their base key's code,
     * e.g. '!' and '1' both give SCAN_1 (2), so the code alone does not carry Shift.
     */
    private static SparseIntArray frcanUnicodeScanCodeMap = new SparseIntArray() {{
        put('#', SCAN_POUND); // The '#' sign is based on the POUND key.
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
        put('-', ScanCodesUtil.SCAN_UNDERSCORE); // The '-' is based on the UNDERSCORE key.
        put('=', ScanCodesUtil.SCAN_EQUAL);  // The '=' sign is based on the EQUALS key.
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
        put('^', ScanCodesUtil.SCAN_BRACKET_LEFT); // The '^' is based on the BRACKET LEFT key.
        put('¸', ScanCodesUtil.SCAN_BRACKET_RIGHT); // The '¸' sign is based on the CEDILLA key
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put(';', ScanCodesUtil.SCAN_SEMICOLON); // The ';' is based on the SEMICOLON key.
        put('`', ScanCodesUtil.SCAN_QUOTELEFT); // The '`' sign is based on the GRAVE ACCENT AND TILDE key.
        put('<', SCAN_LESS_THAN); // The '<' sign is based on the LESS THAN key.
        put('z', ScanCodesUtil.SCAN_Z);
        put('x', ScanCodesUtil.SCAN_X);
        put('c', ScanCodesUtil.SCAN_C);
        put('v', ScanCodesUtil.SCAN_V);
        put('b', ScanCodesUtil.SCAN_B);
        put('n', ScanCodesUtil.SCAN_N);
        put('m', ScanCodesUtil.SCAN_M);
        put(',', ScanCodesUtil.SCAN_COMMA);
        put('.', ScanCodesUtil.SCAN_PERIOD); // The '.' based on the PERIOD key.
        put('é', SCAN_ACCENTUATED_E); // The 'é based on the accentuated E key.
        put('|', SCAN_POUND); // The '|' sign is based on the POUND key.

        // Mapping for SHIFT
        put('!', ScanCodesUtil.SCAN_1);
        put('@', ScanCodesUtil.SCAN_2);
        put('\"', ScanCodesUtil.SCAN_2); // The '"' sign is based on the 2 key
        put('/', ScanCodesUtil.SCAN_3); // The '/' sign is based on the 3 key
        put('$', ScanCodesUtil.SCAN_4); // The '$' sign is based on the 4 key
        put('%', ScanCodesUtil.SCAN_5); // The '%' sign is based on the 5 key
        put('?', ScanCodesUtil.SCAN_6); // The '?' is based on the 6 key
        put('&', ScanCodesUtil.SCAN_7); // The '&' sign is based on the 7 key
        put('*', ScanCodesUtil.SCAN_8); // The '*' sign is based on the 8 key
        put('(', ScanCodesUtil.SCAN_9); // The '(' sign is based on the 9 key
        put(')', ScanCodesUtil.SCAN_0); // The ')' sign is based on the 0 key
        put('_', ScanCodesUtil.SCAN_UNDERSCORE); // The '_' is based on the UNDERSCORE key
        put('+', ScanCodesUtil.SCAN_EQUAL); // The '+' sign is based on the EQUALS key
        put('¨', ScanCodesUtil.SCAN_BRACKET_RIGHT); // The '¨' is based on the CEDILLA key.
        put(':', ScanCodesUtil.SCAN_SEMICOLON); // The ':' sign is based on the SEMICOLON key.
        put('>', SCAN_LESS_THAN); // The '>' sign is based on the LESS THAN key.
        put('\'', ScanCodesUtil.SCAN_COMMA); // The ''' sign is based on the COMMA key.
        put('´', SCAN_ACCENTUATED_E); // The '´' is based on the accentuated E key.
    }};

    /**
     * Get scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {

        // getUnicodeChar gives 0 for keys that produce no character, and 0 has no entry, so the
        // result is then 0.
        int keyCode = keyEvent.getUnicodeChar();

        // Convert unicode for char and 'É' into lower case starting at 'a'.
        if ((keyCode >= (int) 'A' && keyCode <= (int) 'Z') || keyCode == (int) 'É') {
            // The offset of 32 also holds for 'É': 0xC9 - 0x41 + 0x61 = 0xE9, which is 'é', the
            // form stored in the table; 'Q' (81) becomes 'q' (113).
            keyCode = keyCode - (int) 'A' + (int) 'a';
        }

        // SparseIntArray.get returns 0 for a missing key, so any character outside the table
        // yields 0.
        return frcanUnicodeScanCodeMap.get(keyCode);
    }
}
