package com.amazon.workspaces.model;

/**
 * Workspace model object.
 */
public class Workspace {

    private String mName;
    /**
     * Boxed, so it may be null; unboxing a null value throws NullPointerException.
     */
    private Integer mLastLoginDaysAgo;

    /**
     * Constructor
     *
     * @param wsName             name of Workspace
     * @param wslastLoginDaysAgo number of days ago that user last logged into this Workspace
     */
    public Workspace(String wsName, Integer wslastLoginDaysAgo) {
        this.mName = wsName;
        this.mLastLoginDaysAgo = wslastLoginDaysAgo;
    }

    public String getName() {
        return mName;
    }

    public Integer getLastLoginDaysAgo() {
        return mLastLoginDaysAgo;
    }
}
