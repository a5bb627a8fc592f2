// Stand-in for the display engine's virtual-channel SDK (Java side). It holds the listeners and
// hands clipboard text to the engine stand-in (libpcoip.vchan.plugins.so), which sets the
// desktop's clipboard; when the desktop copies, the engine calls onDesktopClipboard on a thread
// of its own, and the text reaches the registered ClipboardListener.
package com.drarovex.pcoip.vchan.plugins;

import com.drarovex.pcoip.common.jni.JNICallback;

public class PcoipVchanPluginsUtility {
    private static ClipboardListener sClipboardListener;

    public PcoipVchanPluginsUtility(ClipboardListener clipboardListener, KeyboardStatusListener keyboardStatusListener) {
        sClipboardListener = clipboardListener;
    }

    /** Only plain text crosses to the desktop. */
    public void sendClipboardData(ClipboardData data) {
        if (data instanceof ClipboardDataPlainText) {
            setDesktopClipboard(((ClipboardDataPlainText) data).data);
        }
    }

    private static native void setDesktopClipboard(String text);

    @JNICallback
    private static void onDesktopClipboard(String text) {
        ClipboardListener listener = sClipboardListener;
        if (listener != null) {
            if (text == null) {
                listener.onClipboardClear();
            } else {
                listener.onClipboardReceivedData(new ClipboardDataPlainText(text));
            }
        }
    }
}
