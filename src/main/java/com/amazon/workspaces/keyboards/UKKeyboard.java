package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * This is the UK keyboard scan code mapping table.
 */
public class UKKeyboard {

    /**
     * 43 is ScanCodesUtil.SCAN_BACKSLASH's position; 86 has no ScanCodesUtil counterpart and is
     * the same value GermanKeyboard uses for '<'.
     */
    public static final int SCAN_POUND = 43;
    public static final int SCAN_BACK_SLASH = 86;

    /**
     * Holds lower-case letters and both unshifted and shifted symbols; each symbol returns its
     * key's code, so '3' and '£' both give SCAN_3 (4).
     */
    private static SparseIntArray ukUnicodeScanCodeMap = new SparseIntArray() {{
        put('`', ScanCodesUtil.SCAN_QUOTELEFT);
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
        put('-', ScanCodesUtil.SCAN_UNDERSCORE);  // The '-' is based on the UNDERSCORE key.
        put('=', ScanCodesUtil.SCAN_EQUAL);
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
        put('[', ScanCodesUtil.SCAN_BRACKET_LEFT);
        put(']', ScanCodesUtil.SCAN_BRACKET_RIGHT);
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put(';', ScanCodesUtil.SCAN_SEMICOLON);
        put('\'', ScanCodesUtil.SCAN_APOSTROPHE);
        put('#', SCAN_POUND); // The '#' is based on the SCAN_POUND key.
        put('\\', SCAN_BACK_SLASH); // The '\' is based on the SCAN_BACK_SLASH.
        put('z', SCAN_POUND);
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
        // '`' and '¬' share SCAN_QUOTELEFT (41), so the code alone cannot tell them apart.
        put('¬', ScanCodesUtil.SCAN_QUOTELEFT); // The '¬' sign is based on the ` key.

        // Mapping for SHIFT key
        put('!', ScanCodesUtil.SCAN_1);
        put('\"', ScanCodesUtil.SCAN_2); // The '"' sign is based on the 2 key.
        put('£', ScanCodesUtil.SCAN_3); // The '£' is based on the 3 key.
        put('$', ScanCodesUtil.SCAN_4); // The "$" sign is based on the 4 key.
        put('%', ScanCodesUtil.SCAN_5); // The "%" sign is based on the 5 key.
        put('^', ScanCodesUtil.SCAN_6); // The '^' is based on the 6 key.
        put('&', ScanCodesUtil.SCAN_7); // The '&' sign is based on the 7 key.
        put('*', ScanCodesUtil.SCAN_8); // The '*' sign is based on the 8 key.
        put('(', ScanCodesUtil.SCAN_9); // The '(' sign is based on the 9 key.
        put(')', ScanCodesUtil.SCAN_0); // The ')' is based on the 0 key.
        put('_', ScanCodesUtil.SCAN_UNDERSCORE); // The '_' is based on the - key.
        put('+', ScanCodesUtil.SCAN_EQUAL); // The '+' sign is based on the = key.
        put('{', ScanCodesUtil.SCAN_BRACKET_LEFT); // The '{' is based on the '[{' key.
        put('}', ScanCodesUtil.SCAN_BRACKET_RIGHT);// The '}' is based on the ']}' key.
        put(':', ScanCodesUtil.SCAN_SEMICOLON); // The ':' sign is based on the ; key.
        // '@' and '"' swap places against the US table: '@' is on the apostrophe key (40) and '"'
        // on 2 (3).
        put('@', ScanCodesUtil.SCAN_APOSTROPHE); // The '@' sign is based on the ' key.
        put('~', SCAN_POUND); // The '~' sign is based on the pound key.
        put('|', SCAN_BACK_SLASH); // The '|' sign is based on the back slash key.
        put('<', ScanCodesUtil.SCAN_COMMA);
        put('>', ScanCodesUtil.SCAN_PERIOD);
        put('?', ScanCodesUtil.SCAN_SLASH);
    }};

    /**
     * Get scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {

        // getUnicodeChar gives 0 for keys that produce no character, and 0 has no entry.
        int keyCode = keyEvent.getUnicodeChar();

        // Convert unicode for char into lower case starting at 'a'.
        if (keyCode >= (int) 'A' && keyCode <= (int) 'Z') {
            // 'Z' (90) becomes 'z' (122) before the lookup, since only lower case is stored.
            keyCode = keyCode - (int) 'A' + (int) 'a';
        }
        // Characters outside the table return 0, SparseIntArray's default.
        return ukUnicodeScanCodeMap.get(keyCode);
    }
}
