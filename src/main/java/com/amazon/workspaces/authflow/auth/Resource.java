/*
 * Immutable endpoint description like Client, but with no connect tag and no parceling.
 */
package com.amazon.workspaces.authflow.auth;

public class Resource {

    private String mIP;
    private String mHostname;
    private String mSNI;
    private int mPort;
    private String mSession;
    private String mStringifiedResource;

    public Resource (String ip, String hostname, String sni, int port, String session)
    {
        mIP = ip;
        mHostname = hostname;
        mSNI = sni;
        mPort = port;
        mSession = session;
        mStringifiedResource = "[ IP:" + mIP + ", HostName:" + mHostname + " , Port:" + mPort
                + ", SNI:" + mSNI + " , Session:" + mSession + " ]";
    }

    public String getIP() {
        return mIP;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getSNI() {
        return mSNI;
    }

    public int    getPort() {
        return mPort;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString()
    {
        return mStringifiedResource;
    }
}
