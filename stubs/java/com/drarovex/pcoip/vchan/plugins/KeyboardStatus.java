// Stand-in for the display engine's virtual-channel SDK (Java side): the desktop's soft keyboard request.
package com.drarovex.pcoip.vchan.plugins;

public enum KeyboardStatus {
    HIDE, SHOW
}
