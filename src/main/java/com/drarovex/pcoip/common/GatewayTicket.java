/*
 * Holds an immutable gateway ticket (a validity flag plus data, creation-time and expiry-time
 * strings) and lets it pass through an Android Parcel. writeToParcel writes the flag as a boxed
 * value and then a three-string array. The Parcel constructor, reached through CREATOR, reads them
 * back in the same order. The time strings are kept as given, never parsed or checked.
 */
package com.drarovex.pcoip.common;

import android.os.Parcel;
import android.os.Parcelable;

public class GatewayTicket implements Parcelable {

    public static final String GATEWAY_TICKET_PARCEL_NAME = "gateway-ticket-parcel";

    public GatewayTicket(final boolean valid, final String data, final String creationTime, final String expiryTime) {
        this.valid = valid;
        this.data = data;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
    }

    public GatewayTicket(Parcel src) {
        // Must be read before the string array, mirroring the write order in writeToParcel.
        valid = (Boolean) src.readValue(null);
        // Length 3 must match the array written by writeToParcel, since readStringArray rejects a
        // length mismatch.
        String[] inData = new String[3];
        src.readStringArray(inData);
        data = inData[0];
        creationTime = inData[1];
        expiryTime = inData[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(valid);
        dest.writeStringArray(new String[]{data, creationTime, expiryTime});
    }

    @Override
    public int describeContents() {
        // Returns zero because the ticket holds only a flag and strings, with no file descriptors.
        return 0;
    }

    public static final Creator<GatewayTicket> CREATOR =
            new Creator<GatewayTicket>() {
                public GatewayTicket createFromParcel(Parcel source) {
                    return new GatewayTicket(source);
                }

                public GatewayTicket[] newArray(int size) {
                    return new GatewayTicket[size];
                }
            };


    /**
     * Return if this GatewayTicket object is valid.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Return data of this GatewayTicket object.
     */
    public String getData() {
        return data;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    private final boolean valid;
    private final String data;

    @Override
    public String toString() {
        return "GatewayTicket [valid=" + valid + ", data=" + data + ", creationTime=" + creationTime + ", expiryTime="
                + expiryTime + "]";
    }

    private final String creationTime;
    private final String expiryTime;
}
