/*
 * Turns the Unicode character of a key event into a scan code using a static table that holds only
 * digits and lowercase letters. getScanCode reads the character, folds capitals to lowercase, and
 * looks the result up, so a shifted letter gets the same code as the unshifted one.
 */
package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * This is the Portuguese for Brazil keyboard scan code mapping table.
 */
public class PortugueseBrazilKeyboard {

    /**
     * Holds only '0'-'9' and 'a'-'z' mapped to the shared ScanCodesUtil codes. Any punctuation or
     * accented character has no entry, and a lookup for it returns 0.
     */
    private static SparseIntArray ptbrazUnicodeScanCodeMap = new SparseIntArray() {{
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
        put('a', ScanCodesUtil.SCAN_A);
        put('s', ScanCodesUtil.SCAN_S);
        put('d', ScanCodesUtil.SCAN_D);
        put('f', ScanCodesUtil.SCAN_F);
        put('g', ScanCodesUtil.SCAN_G);
        put('h', ScanCodesUtil.SCAN_H);
        put('j', ScanCodesUtil.SCAN_J);
        put('k', ScanCodesUtil.SCAN_K);
        put('l', ScanCodesUtil.SCAN_L);
        put('z', ScanCodesUtil.SCAN_Z);
        put('x', ScanCodesUtil.SCAN_X);
        put('c', ScanCodesUtil.SCAN_C);
        put('v', ScanCodesUtil.SCAN_V);
        put('b', ScanCodesUtil.SCAN_B);
        put('n', ScanCodesUtil.SCAN_N);
        put('m', ScanCodesUtil.SCAN_M);
    }};

    /**
     * Get scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {
        // getUnicodeChar gives 0 when the key produces no character, and 0 has no entry in the
        // table.
        int keyCode = keyEvent.getUnicodeChar();

        // Convert unicode for char into lower case starting at 'a'.
        if (keyCode >= (int) 'A' && keyCode <= (int) 'Z') {
            // Shifts an uppercase letter into the lowercase range so one entry serves both cases:
            // 'K' (75) becomes 75 - 65 + 97 = 107, which is 'k', and that maps to SCAN_K, 37.
            keyCode = keyCode - (int) 'A' + (int) 'a';
        }
        // SparseIntArray.get returns 0 for a missing key, so callers receive 0 for any unmapped
        // character.
        return ptbrazUnicodeScanCodeMap.get(keyCode);
    }
}
