package com.amazon.workspaces.model;

import android.text.TextUtils;

/**
 * Saved Registration model object.
 */
public class SavedRegistration {

    /**
     * mDomainName can change after construction and is not part of equality, so setting it does
     * not affect set membership.
     */
    private String mDomainName;
    private String mRegistrationCode;
    private String mOrgName;

    /**
     * Parameterized Constructor. Throws IllegalArgumentException if organization name is empty.
     *
     * @param orgName          Name of the organization.
     * @param registrationCode Registration code of the organization.
     */
    public SavedRegistration(String orgName, String registrationCode) {
        if (TextUtils.isEmpty(orgName)) {
            throw new IllegalArgumentException("Organization name cannot be empty");
        }
        this.mOrgName = orgName;
        this.mRegistrationCode = registrationCode;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public String getRegistrationCode() {
        return mRegistrationCode;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public void setDomainName(String domainName) {
        this.mDomainName = domainName;
    }

    /**
     * Hash and equality use only the registration code. It must be non-null once the object is
     * hashed or compared.
     */
    @Override
    public int hashCode() {
        return mRegistrationCode.hashCode();
    }

    /**
     * Equals method. On the basis of registration code.
     */
    @Override
    public boolean equals(Object otherSavedRegistration) {

        // Two entries with the same code but different organization names are equal.
        return (otherSavedRegistration == this)
                || (otherSavedRegistration instanceof SavedRegistration)
                && ((SavedRegistration) otherSavedRegistration).getRegistrationCode().equals(mRegistrationCode);
    }
}
