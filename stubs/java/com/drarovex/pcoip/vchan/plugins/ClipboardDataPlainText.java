// Stand-in for the display engine's virtual-channel SDK (Java side): a plain-text clipboard item.
package com.drarovex.pcoip.vchan.plugins;

public class ClipboardDataPlainText extends ClipboardData {
    public String data;

    public ClipboardDataPlainText(String data) {
        this.data = data;
    }
}
