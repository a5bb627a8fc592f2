package com.amazon.workspaces.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to store saved registrations.
 */
public class SavedRegistrationBag {

    private final static int MAX_ENTRIES = 10;

    /**
     * An insertion-ordered set capped at 10, so adding an 11th entry evicts the oldest. Re-adding
     * an equal entry neither moves nor replaces it.
     */
    private final Set<SavedRegistration> mSavedRegistrationSet = Collections.newSetFromMap(new LinkedHashMap<SavedRegistration, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<SavedRegistration, Boolean> eldest) {
            return size() > MAX_ENTRIES;
        }
    });

    /**
     * Adds Saved Registration to the bag.
     *
     * @param savedRegistration Saved registration instance to add to bag.
     * @return True if saved registration added, false otherwise.
     */
    public boolean addSavedRegistration(SavedRegistration savedRegistration) {
        // Returns false for a duplicate registration code; the stored entry is kept.
        return mSavedRegistrationSet.add(savedRegistration);
    }

    /**
     * An existing equal entry is moved to the front; otherwise the new entry is added there. With
     * 10 stored, the last one is dropped. Always returns true.
     */
    public boolean addSavedRegistrationAtBeginning(SavedRegistration savedRegistration) {
        LinkedHashSet<SavedRegistration> list = new LinkedHashSet<SavedRegistration>(mSavedRegistrationSet);
        mSavedRegistrationSet.clear();
        mSavedRegistrationSet.add(savedRegistration);
        // Stop at the limit so the new first entry is not evicted as the eldest one
        for (SavedRegistration existing : list) {
            if (mSavedRegistrationSet.size() >= MAX_ENTRIES) {
                break;
            }
            mSavedRegistrationSet.add(existing);
        }
        return true;
    }

    /**
     * @return SavedRegistration Set from SavedRegistration Bag.
     */
    public Set<SavedRegistration> getSavedRegistrationsAsSet() {
        // Returns the live backing set, so changes made through it alter the bag.
        return mSavedRegistrationSet;
    }

    /**
     * Adds a list of saved registrations to the bag, appending them
     * to the existing saved registration set.
     *
     * @param savedRegistrationList Saved registration list.
     */
    public void addSavedRegistrationList(List<SavedRegistration> savedRegistrationList) {
        if (savedRegistrationList != null) {
            for (SavedRegistration savedRegistration : savedRegistrationList) {
                // Duplicates are skipped. Past 10 entries, the oldest ones are evicted as the list
                // is appended.
                mSavedRegistrationSet.add(savedRegistration);
            }
        }
    }

    /**
     * Removes saved registration instance from savedRegistrationBag.
     *
     * @param savedRegistration Saved Registration instance to delete.
     * @return True if saved registration is deleted, false otherwise.
     */
    public boolean removeSavedRegistration(SavedRegistration savedRegistration) {
        return savedRegistration != null ? mSavedRegistrationSet.remove(savedRegistration) : false;
    }

    /**
     * @return SavedRegistration List from SavedRegistration Bag.
     */
    public List<SavedRegistration> getSavedRegistrationsAsList() {
        List<SavedRegistration> result = new ArrayList<SavedRegistration>();
        // A copy in insertion order; changing the list does not alter the bag.
        result.addAll(mSavedRegistrationSet);
        return result;
    }

    /**
     * Clears the saved registrations.
     */
    public void clearAllRegistrationCodes() {

        mSavedRegistrationSet.clear();
    }

    /**
     * Checks whether set is empty or not.
     *
     * @return True if set is empty, false otherwise.
     */
    public boolean isEmpty() {

        return mSavedRegistrationSet.isEmpty();
    }

    /**
     * Checks if the passed registration code is present in the saved registration set.
     *
     * @param regCode Registration code.
     * @return True if the registration code is available in the saved registration set, false otherwise.
     */
    public boolean containsRegCode(String regCode) {
        // A null or empty code is never reported as present.
        if (!TextUtils.isEmpty(regCode)) {
            for (SavedRegistration savedRegistration : mSavedRegistrationSet) {
                if (savedRegistration.getRegistrationCode().equals(regCode)) {
                    return true;
                }
            }
        }
        return false;
    }
}
