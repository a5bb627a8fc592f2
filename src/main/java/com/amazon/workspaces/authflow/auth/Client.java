/*
 * Describes a connection endpoint: IP, hostname, SNI name, port, session and connect tag. It
 * cannot be changed after construction and is Parcelable, so it can be passed between Android
 * components, for example inside an Intent or Bundle.
 */
package com.amazon.workspaces.authflow.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class Client implements Parcelable {

    private String mIP;
    private String mHostname;
    private String mSNI;
    private int mPort;
    private String mSession;
    private String mConnectTag;

    public Client (String ip, String hostname, String sni, int port, String session, String connectTag)
    {
        mIP = ip;
        mHostname = hostname;
        mSNI = sni;
        mPort = port;
        mSession = session;
        mConnectTag = connectTag;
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

    public String getConnectTag() {
        return mConnectTag;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    private Client(Parcel parcel)
    {
        mIP = parcel.readString();
        mHostname = parcel.readString();
        mSNI = parcel.readString();
        mPort = parcel.readInt();
        mSession = parcel.readString();
        mConnectTag = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(mIP);
        parcel.writeString(mHostname);
        parcel.writeString(mSNI);
        parcel.writeInt(mPort);
        parcel.writeString(mSession);
        parcel.writeString(mConnectTag);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Client from a Parcel.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {

        @Override
        public Client createFromParcel(Parcel parcel) {
            return new Client(parcel);
        }

        @Override
        public Client[] newArray(int i) {
            return new Client[i];
        }
    };
}
