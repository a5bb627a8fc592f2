/*
 * Stand-in for the display engine's clipboard plug-in (libpcoip_vchan_clipboard.so). The app loads
 * it by name; the clipboard's work is done in the virtual-channel stand-in (vchan.c).
 */
int pcoip_vchan_clipboard_present = 1;
