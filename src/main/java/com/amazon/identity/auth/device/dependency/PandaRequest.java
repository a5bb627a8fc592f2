/*
 * Base for requests whose subclasses supply a JSON body and a target URI, built with device
 * information looked up once at construction.
 */
package com.amazon.identity.auth.device.dependency;

import android.content.Context;

import com.amazon.identity.auth.device.framework.SSODeviceInfo;
import com.amazon.identity.auth.device.framework.ServiceWrappingContext;
import com.amazon.identity.auth.device.framework.Tracer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PandaRequest {
    private final SSODeviceInfo mDeviceInfo;
    private final ServiceWrappingContext mContext;

    public PandaRequest(final Context context) {
        mContext = ServiceWrappingContext.create(context);
        // Uses the wrapped context from the line above, so this order matters; a service of
        // another type would throw ClassCastException.
        mDeviceInfo = (SSODeviceInfo) mContext.getSystemService("dcp_device_info");
    }

    public ServiceWrappingContext getContext() {
        return mContext;
    }

    protected SSODeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * JSONException goes to the caller.
     */
    public abstract JSONObject getRequestJsonObject(Tracer tracer) throws JSONException;

    public abstract String getRequestUri();
}
