// Stand-in for the display engine's virtual-channel SDK (Java side): told of the desktop's clipboard.
package com.drarovex.pcoip.vchan.plugins;

public interface ClipboardListener {
    void onClipboardClear();

    void onClipboardReceivedData(ClipboardData data);
}
