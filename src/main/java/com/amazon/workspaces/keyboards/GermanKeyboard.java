package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * This is the German keyboard scan code mapping table.
 */
public class GermanKeyboard {
    /**
     * These values are positions in the ScanCodesUtil numbering: 53 is SCAN_SLASH's key, 12 is
     * SCAN_UNDERSCORE's and 13 is SCAN_EQUAL's.
     */
    public static final int SCAN_UNDERSCORE = 53;
    public static final int SCAN_DOUBLE_S = 12;
    public static final int SCAN_PRIME = 13;
    public static final int SCAN_UMLAUTED_U = 26;
    public static final int SCAN_UMLAUTED_O = 39;
    public static final int SCAN_UMLAUTED_A = 40;
    public static final int SCAN_POUND = 43;
    public static final int SCAN_LESS_THAN = 86;
    /**
     * Y and Z trade places against the US table: 'y' gets 44 (US SCAN_Z) and 'z' gets 21 (US
     * SCAN_Y).
     */
    public static final int SCAN_Y = 44;
    public static final int SCAN_Z = 21;
    public static final int SCAN_UMLAUTED_PLUS = 27;
    public static final int SCAN_CARET = 41;

    /**
     * Holds lower-case letters and both unshifted and shifted symbols; a shifted symbol yields its
     * base key's code, e.g. '§' and '3' both give 4.
     */
    private static SparseIntArray germanUnicodeScanCodeMap = new SparseIntArray() {{
        put('^', SCAN_CARET); // The '^' sign is based on the CARET key.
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
        put('ß', SCAN_DOUBLE_S); // The ß sign is based on the double S key.
        put('´', SCAN_PRIME); // The '´' sign is based on the PRIME key.
        put('q', ScanCodesUtil.SCAN_Q);
        put('w', ScanCodesUtil.SCAN_W);
        put('e', ScanCodesUtil.SCAN_E);
        put('r', ScanCodesUtil.SCAN_R);
        put('t', ScanCodesUtil.SCAN_T);
        put('z', SCAN_Z); // The 'z' key is based on the Z key.
        put('u', ScanCodesUtil.SCAN_U);
        put('i', ScanCodesUtil.SCAN_I);
        put('o', ScanCodesUtil.SCAN_O);
        put('p', ScanCodesUtil.SCAN_P);
        put('ü', SCAN_UMLAUTED_U); // The 'ü' is based on the Ü key.
        put('+', SCAN_UMLAUTED_PLUS); // The '+' is based on the + key.
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put('ö', SCAN_UMLAUTED_O); // The ö is based on the Ö key.
        put('ä', SCAN_UMLAUTED_A); // The ä is based on the Ä key.
        put('#', SCAN_POUND); // The '#' sign is based on the # BACKSLASH key.
        put('<', SCAN_LESS_THAN); // The '<' sign is based on the <> key.
        put('y', SCAN_Y); // The 'y' key is based on the Y key
        put('x', ScanCodesUtil.SCAN_X);
        put('c', ScanCodesUtil.SCAN_C);
        put('v', ScanCodesUtil.SCAN_V);
        put('b', ScanCodesUtil.SCAN_B);
        put('n', ScanCodesUtil.SCAN_N);
        put('m', ScanCodesUtil.SCAN_M);
        put(',', ScanCodesUtil.SCAN_COMMA);
        put('.', ScanCodesUtil.SCAN_PERIOD);
        put('-', SCAN_UNDERSCORE); // The '-' sign is based on the UNDERSCORE key.
        // '°' and '^' both return SCAN_CARET (41), so the code alone cannot tell them apart.
        put('°', SCAN_CARET); // The '°' sign is based on the CARET key.

        // Mapping for SHIFT key
        put('!', ScanCodesUtil.SCAN_1);
        put('\"', ScanCodesUtil.SCAN_2); // The '"' sign is based on the 2 key
        put('§', ScanCodesUtil.SCAN_3); // The '§' sign is based on the 3 key
        put('$', ScanCodesUtil.SCAN_4); // The '$' sign is based on the 4 key
        put('%', ScanCodesUtil.SCAN_5); // The '%' sign is based on the 5 key
        put('&', ScanCodesUtil.SCAN_6); // The '&' sign is based on the 6 key
        put('/', ScanCodesUtil.SCAN_7); // The '/' sign is based on the 7 key
        put('(', ScanCodesUtil.SCAN_8); // The '(' sign is based on the 8 key
        put(')', ScanCodesUtil.SCAN_9); // The ')' sign is based on the 9 key
        put('=', ScanCodesUtil.SCAN_0); // The '=' sign is based on the 0 key
        put('?', SCAN_DOUBLE_S); // The '?' sign is based on the double S key.
        put('`', SCAN_PRIME); // The '`' sign is based on the PRIME key.
        put('*', SCAN_UMLAUTED_PLUS); // The '*' is based on SHIFT + + key.
        put('\'', SCAN_POUND); // The ''' sign is based on the # BACKSLASH key.
        put('>', SCAN_LESS_THAN); // The '>' sign is based on the <> key.
        put(';', ScanCodesUtil.SCAN_COMMA); // The ';' sign is based on the COMMA key.
        put(':', ScanCodesUtil.SCAN_PERIOD); // The ':' sign is based on the PERIOD key.
        put('_', SCAN_UNDERSCORE); // The '_' sign is based on the UNDERSCORE key.
    }};

    /**
     * Get scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {

        // getUnicodeChar gives 0 for keys that produce no character, which maps to 0 here.
        int keyCode = keyEvent.getUnicodeChar();

        // Convert unicode for char and 'Ö', 'Ä', 'Ü' into lower case starting at 'a'.
        if ((keyCode >= (int) 'A' && keyCode <= (int) 'Z') || keyCode == (int) 'Ä' || keyCode == (int) 'Ö'
                || keyCode == (int) 'Ü') {
            // Umlauts sit 32 above their capitals just as ASCII letters do: 'Ä' 0xC4 becomes 'ä'
            // 0xE4, 'Ö' 0xD6 becomes 'ö' 0xF6, and 'Ü' 0xDC becomes 'ü' 0xFC.
            keyCode = keyCode - (int) 'A' + (int) 'a';
        }
        // Any character outside the table returns 0, SparseIntArray's default.
        return germanUnicodeScanCodeMap.get(keyCode);
    }
}
