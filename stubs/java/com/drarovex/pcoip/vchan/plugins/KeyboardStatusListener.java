// Stand-in for the display engine's virtual-channel SDK (Java side): told when the desktop asks for
// the soft keyboard.
package com.drarovex.pcoip.vchan.plugins;

public interface KeyboardStatusListener {
    void onKeyboardStatusChange(KeyboardStatus status, int visibleX, int visibleY, boolean autoSubmit);
}
