/*
 * Read-only record of a desktop's ID, resource state and health state; the no-argument constructor
 * fills all three with empty strings rather than null.
 */
package com.amazon.workspaces.authflow.auth;

public class Desktop {

    private final String EMPTY_STRING = "";
    private String mID = null;
    private String mResourceState = null;
    private String mHealthState = null;

    public Desktop()
    {
        mID = EMPTY_STRING;
        mResourceState = EMPTY_STRING;
        mHealthState = EMPTY_STRING;
    }

    /**
     * Stores the values as given, so nulls are possible through this constructor.
     */
    public Desktop(String ID, String resourceState, String healthState) {
        mID = ID;
        mResourceState = resourceState;
        mHealthState = healthState;
    }

    public String getID() {
        return mID;
    }

    public String getResourceState() {
        return mResourceState;
    }

    public String getHealthState() {
        return mHealthState;
    }

}
