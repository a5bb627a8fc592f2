/*
 * Receives feature states or a reset from FeatureUtil and supplies its Context.
 */
package com.amazon.workspaces.util;

import android.content.Context;

public interface FeatureUtilListener {
    public void setFeatureState(String featureName, boolean newState);
    public void resetAllFeatures();
    public Context retrieveContext();
}
