// Stand-in for the display engine's virtual-channel SDK (Java side): one clipboard item.
package com.drarovex.pcoip.vchan.plugins;

public abstract class ClipboardData {
}
