/*
 * Keeps one session's username, password, refresh token and token expiry time in memory, in a
 * mutable holder. clear() nulls the three strings, after which isValid() reports false.
 * isRefreshTokenExpired() compares the stored expiry with the device clock at the time of the
 * call.
 */
package com.amazon.workspaces.reconnect;

import android.text.TextUtils;

import java.util.Date;

/**
 * Temporary storage of credentials from current session
 */

public final class CredentialSet {
    private String username;
    private String password;
    private String refreshToken;
    private Date refreshTokenExpiryTime;

    public CredentialSet(String username, String password, String refreshToken, Date refreshTokeExpiryTime) {
        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiryTime = refreshTokeExpiryTime;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }

    public void setRefreshTokenExpiryTime(Date refreshTokenExpiryTime) { this.refreshTokenExpiryTime = refreshTokenExpiryTime; }

    public void clear() {
        username = null;
        password = null;
        refreshToken = null;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this is false after clear() or whenever any
     * one of the three strings is missing.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
                 TextUtils.isEmpty(refreshToken));
    }

    public boolean isRefreshTokenExpired() {
        // The check uses a strict after(), so a current time equal to the expiry still counts as
        // not expired.
        if (refreshTokenExpiryTime != null) {
            Date curTime = new Date();
            return curTime.after(refreshTokenExpiryTime);
        } else {
            return true; // no known expiry time is treated as expired
        }
    }
}
