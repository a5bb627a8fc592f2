package com.drarovex.pcoip.core.client;

/**
 * One touch point handed to the native layer by PCoIPCoreClient.touchSend.
 */
public class TouchEvent {
}
