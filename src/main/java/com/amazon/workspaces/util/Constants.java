/*
 * Shared constants: a bundle key, a topology scale and a colon-separated list of virtual channel
 * libraries.
 */
package com.amazon.workspaces.util;

public class Constants {
	public static final String BUNDLE_CLIENT_KEY = "client";
	
	public static final float TOPOLOGY_SCALE = 1.0f;
	public static final String VCHAN_LIBS_LIST = "libpcoip_vchan_mobile.so:libpcoip_vchan_clipboard.so:";

}
