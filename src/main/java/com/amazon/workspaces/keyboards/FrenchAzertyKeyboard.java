package com.amazon.workspaces.keyboards;

import android.view.KeyEvent;

/**
 * This is the French AZERTY keyboard scan code mapping table.
 */
public class FrenchAzertyKeyboard {

    /**
     * Get scan code.
     *
     * @param keyEvent - {@linkplain KeyEvent}.
     * @return - scan code.
     */
    public static int getScanCode(final KeyEvent keyEvent) {
        // The device's raw scan code is returned unchanged; no lookup table applies here.
        return keyEvent.getScanCode();
    }
}
