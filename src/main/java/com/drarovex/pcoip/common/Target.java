package com.drarovex.pcoip.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Target implements Parcelable {
    public static final String TARGET_PARCEL_NAME = "target-parcel";

    public Target(String targetIpAddr, String targetHostname, String targetSni,
                  String targetPort, String targetSessionId, String targetConnectTag) {
        ipAddr = targetIpAddr;
        hostname = targetHostname;
        sni = targetSni;
        port = targetPort;
        sessionId = targetSessionId;
        connectTag = targetConnectTag;
    }

    /**
     * Reads six strings in the order writeToParcel writes them. Adding or reordering a field means
     * changing both places and this array size.
     */
    public Target(Parcel src) {
        String[] data = new String[6];
        src.readStringArray(data);
        ipAddr = data[0];
        hostname = data[1];
        sni = data[2];
        port = data[3];
        sessionId = data[4];
        connectTag = data[5];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Positions 0 to 5 here must line up with the indexes read in the Parcel constructor.
        dest.writeStringArray(new String[]{ipAddr, hostname, sni, port, sessionId, connectTag});
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild Target instances from a Parcel.
     */
    public static final Creator<Target> CREATOR =
            new Creator<Target>() {
                public Target createFromParcel(Parcel source) {
                    return new Target(source);
                }

                public Target[] newArray(int size) {
                    return new Target[size];
                }
            };

    /**
     * Return the session ip address from a Target object.
     */
    public String getIpAddress() {
        return ipAddr;
    }

    /**
     * Return the session host name from a Target object.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Return the session SNI from a Target object.
     */
    public String getSni() {
        return sni;
    }

    /**
     * Return the session port from a Target object.
     */
    public String getPort() {
        return port;
    }

    /**
     * Return the session id from a Target object.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Return the connect tag from a Target object.
     */
    public String getConnectTag() {
        return connectTag;
    }

    private final String ipAddr;
    private final String hostname;
    private final String sni;
    private final String port;
    private final String sessionId;
    private final String connectTag;

    @Override
    public String toString() {
        // sessionId and connectTag are always printed as ??? so this string never carries their
        // values.
        return "Target [ipAddr=" + ipAddr + ", hostname=" + hostname + ", sni=" + sni + ", port=" + port + ", sessionId=???, connectTag=???]";
    }

}
