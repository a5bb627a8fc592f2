package com.amazon.workspaces.keyboards;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * This is the US keyboard scan code mapping table.
 */
public class USKeyboard {

    /**
     * Holds lower-case letters and both unshifted and shifted symbols; shifted ones reuse their
     * key's code, e.g. '?' and '/' both give SCAN_SLASH (53).
     */
    private static SparseIntArray usUnicodeScanCodeMap = new SparseIntArray() {{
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
        put('-', ScanCodesUtil.SCAN_UNDERSCORE);  // The '-' based on the UNDERSCORE key.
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
        put('\\', ScanCodesUtil.SCAN_BACKSLASH);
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
        put('~', ScanCodesUtil.SCAN_QUOTELEFT); // The '~' sign is based on the ~ key.

        // Mapping for SHIFT key
        put('!', ScanCodesUtil.SCAN_1);
        put('@', ScanCodesUtil.SCAN_2); // The '@' sign is based on the SHIFT + 2 key.
        put('#', ScanCodesUtil.SCAN_3); // The '#' sign is based on the SHIFT + 3 key.
        put('$', ScanCodesUtil.SCAN_4); // The '$' sign is based on the SHIFT + 4 key.
        put('%', ScanCodesUtil.SCAN_5); // The '%' sign is based on the SHIFT + 5 key.
        put('^', ScanCodesUtil.SCAN_6); // The '^' is based on the SHIFT + 6 flag.
        put('&', ScanCodesUtil.SCAN_7); // The '&' sign is based on the SHIFT + 7 key.
        put('*', ScanCodesUtil.SCAN_8); // The '*' sign is based on the SHIFT + 8 key.
        put('(', ScanCodesUtil.SCAN_9); // The '(' sign is based on the SHIFT + 9 key.
        put(')', ScanCodesUtil.SCAN_0); // The ')' is based on the SHIFT + 0 key.
        put('_', ScanCodesUtil.SCAN_UNDERSCORE); // The '_' is based on the SHIFT + - key.
        put('+', ScanCodesUtil.SCAN_EQUAL); // The '+' sign is based on the SHIFT + = key.
        put('{', ScanCodesUtil.SCAN_BRACKET_LEFT); // The '{' is based on the '[{' key.
        put('}', ScanCodesUtil.SCAN_BRACKET_RIGHT); // The '}' is based on the ']}' key.
        put('|', ScanCodesUtil.SCAN_BACKSLASH); // The '|' sign is based on the SHIFT + \ flag.
        put(':', ScanCodesUtil.SCAN_SEMICOLON); // The ':' sign is based on the SHIFT + ; key.
        put('\"', ScanCodesUtil.SCAN_APOSTROPHE); // The '"' sign is based on the SHIFT + ' key.
        put('<', ScanCodesUtil.SCAN_COMMA); // The '<' sign is based on the SHIFT + , key.
        put('>', ScanCodesUtil.SCAN_PERIOD); // The '>' sign is based on the SHIFT + . key.
        put('?', ScanCodesUtil.SCAN_SLASH); // The '?' sign is based on the SHIFT + / key.
    }};

    /**
     * Get US scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {
        // Read before the switch but used only in the default branch; keys that produce no
        // character give 0.
        int keyCode = keyEvent.getUnicodeChar();
        int scanCode;

        // Keypad keys are matched by key code first because their characters would hit main-row
        // entries: keypad '+' would give SCAN_EQUAL (13), not SCAN_NUM_ADD (78).
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                scanCode = ScanCodesUtil.SCAN_NUM_ADD;
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                scanCode = ScanCodesUtil.SCAN_NUM_SUB;
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                scanCode = ScanCodesUtil.SCAN_NUM_MUL;
                break;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                scanCode = ScanCodesUtil.SCAN_NUM_DIVIDE;
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                scanCode = ScanCodesUtil.SCAN_NUM_DOT;
                break;
            // NUMPAD_ENTER gives 284 here, while the main Enter key's character is not in the
            // table, so it yields 0.
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                scanCode = ScanCodesUtil.SCAN_NUM_ENTER;
                break;
            default:
                // Convert unicode for char into lower case starting at 'a'.
                if (keyCode >= (int) 'A' && keyCode <= (int) 'Z') {
                    // 'A' (65) becomes 'a' (97), because the table holds only lower case.
                    keyCode = keyCode - (int) 'A' + (int) 'a';
                }
                // Any character not listed, including letters outside a to z, returns 0.
                scanCode = usUnicodeScanCodeMap.get(keyCode);
                break;
        }
        return scanCode;
    }
}
