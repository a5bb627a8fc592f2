/*
 * Turns the resource, health and provision state strings reported for a Workspace into one
 * WorkspaceState, held by a single shared instance. Callers get that instance from getInstance,
 * pass strings to setWorkspaceState or setWorkspaceStateFromProvision, and read the result through
 * getWorkspaceState, isRetriable and isLoginBlocker. Both setters write the same field, so the
 * last call that assigns wins, and reset returns it to UNKNOWN. The three string enums only supply
 * the exact texts that incoming strings are compared against.
 */
package com.amazon.workspaces.util;

import com.amazon.workspaces.R;

public class WorkspaceStateInfo {

    /**
     * Provision states of Workspace.
     */
    public enum ProvisionState {
        /**
         * Values are matched with equals, so incoming text must match exactly, case included.
         * GENERIC_FAILURE is defined, but setWorkspaceStateFromProvision does not act on it.
         */
        WORKSPACE_STATE_UNREACHABLE("WORKSPACE_UNREACHABLE"),
        WORKSPACE_STATE_INOPERABLE("WORKSPACE_INOPERABLE"),
        WORKSPACE_STATE_GENERIC_FAILURE("GENERIC_FAILURE");

        private String provisionState;

        ProvisionState(String state) {
            provisionState = state;
        }

        public String getValue() {
            return provisionState;
        }
    }

    /**
     * Health states of Workspace server This reports at a higher level only and general situation where a server can become
     * unhealthy.
     */
    public enum HealthState {
        WORKSPACE_HEALTH_STATE_HEALTHY("HEALTHY"),
        WORKSPACE_HEALTH_STATE_IMPAIRED("IMPAIRED"),
        WORKSPACE_HEALTH_STATE_INOPERABLE("INOPERABLE"),
        WORKSPACE_HEALTH_STATE_IN_MAINTENANCE("IN_MAINTENANCE"),
        /**
         * setWorkspaceState compares this value against the resource state string, not the health
         * string.
         */
        WORKSPACE_HEALTH_STATE_NO_ENTITLEMENT("LIST_FAILED_NO_ENTITLEMENT");

        private String healthState;

        HealthState(String state) {
            healthState = state;
        }

        public String getValue() {
            return healthState;
        }
    }

    /**
     * Resource states of Workspace server
     * <p/>
     * Possible resource states of a workspace.
     */
    public enum ResourceState {
        WORKSPACE_RESOURCE_STATE_RESUMING("RESUMING"),
        WORKSPACE_RESOURCE_STATE_POWERING_ON("POWERING_ON"),
        WORKSPACE_RESOURCE_STATE_POWERED_ON("POWERED_ON"),
        WORKSPACE_RESOURCE_STATE_SUSPENDED("SUSPENDED"),
        WORKSPACE_RESOURCE_STATE_SUSPENDING("SUSPENDING"),
        WORKSPACE_RESOURCE_STATE_POWERING_OFF("POWERING_OFF"),
        WORKSPACE_RESOURCE_STATE_POWERED_OFF("POWERED_OFF");

        private String resourceState;

        ResourceState(String state) {
            resourceState = state;
        }

        public String getValue() {
            return resourceState;
        }
    }

    /**
     * The state of the Workspace as shown to the user, derived from its resource and health states.
     */
    public enum WorkspaceState {
        /**
         * Each constant pairs a fixed English label, returned by getState, with a string resource
         * id, returned by getStateDescriptionId. No method in this class assigns
         * SUSPENDED_ALLOC_FAIL, SUSPENDING or REBUILDING.
         */
        WORKSPACE_STATE_UNKNOWN("Unknown", R.string.workspace_state_unknown),
        WORKSPACE_STATE_REBOOTING("Restarting", R.string.workspace_state_restarting),
        WORKSPACE_STATE_HEALTHY("Healthy", R.string.workspace_state_healthy),
        WORKSPACE_STATE_UNHEALTHY("Unhealthy", R.string.workspace_state_unhealthy),
        WORKSPACE_STATE_SUSPENDED("Imaging", R.string.workspace_state_suspended),             // Display "Imaging"
        WORKSPACE_STATE_TERMINATED("Powering Off", R.string.workspace_state_terminated),      // Display "Powering Off"
        WORKSPACE_STATE_REBUILDING("Rebuilding", R.string.workspace_state_rebuilding),
        WORKSPACE_STATE_UNAVAILABLE("Unavailable", R.string.workspace_state_unavailable),
        WORKSPACE_STATE_SUSPENDED_ALLOC_FAIL("Resuming", R.string.workspace_restoring_text),
        WORKSPACE_STATE_SUSPENDING("Stopping", R.string.suspending_state_text),
        WORKSPACE_STATE_MAINTENANCE("In Maintenance", R.string.in_maintenance_state_text);

        private String workspaceState;
        private int    stateDescId;

        WorkspaceState(String state, int id) {
            workspaceState = state;
            stateDescId = id;
        }

        public String getState() {
            return workspaceState;
        }

        public int getStateDescriptionId() {
            return stateDescId;
        }
    }

    /**
     * A single instance is created eagerly at class initialization, and the private constructor
     * keeps it the only one.
     */
    private static final WorkspaceStateInfo mWorkspaceStateInfo = new WorkspaceStateInfo();
    /**
     * The field starts as null, so getWorkspaceState returns null and both predicates return false
     * until a setter assigns a value or reset runs.
     */
    private WorkspaceState mWorkspaceState = null;

    private WorkspaceStateInfo() {
    }

    public static WorkspaceStateInfo getInstance() {
        return mWorkspaceStateInfo;
    }

    /**
     * Intialize the WorkspaceState based on the intermediate states
     *
     * @param resourceState resource state of the workspace
     * @param healthState health state of the workspace
     */
    public void setWorkspaceState(String resourceState, String healthState) {

        // The resource state decides first, and health is ignored here: ("SUSPENDING", anything)
        // gives SUSPENDED. Each test calls equals on the constant, so a null resourceState does
        // not throw and ends in UNKNOWN.
        if (ResourceState.WORKSPACE_RESOURCE_STATE_RESUMING.getValue().equals(resourceState) ||
                ResourceState.WORKSPACE_RESOURCE_STATE_POWERING_ON.getValue().equals(resourceState)) {
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_REBOOTING;                 // Restarting
        } else if (ResourceState.WORKSPACE_RESOURCE_STATE_SUSPENDED.getValue().equals(resourceState) ||
                ResourceState.WORKSPACE_RESOURCE_STATE_SUSPENDING.getValue().equals(resourceState)) {
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_SUSPENDED;                 // Imaging
        } else if (ResourceState.WORKSPACE_RESOURCE_STATE_POWERING_OFF.getValue().equals(resourceState) ||
                ResourceState.WORKSPACE_RESOURCE_STATE_POWERED_OFF.getValue().equals(resourceState)) {
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_TERMINATED;                // Powering Off
        } else if (ResourceState.WORKSPACE_RESOURCE_STATE_POWERED_ON.getValue().equals(resourceState)) {
            // Health is consulted only for POWERED_ON. ("POWERED_ON", "IMPAIRED") gives UNHEALTHY
            // and ("POWERED_ON", null) gives UNKNOWN.
            if (HealthState.WORKSPACE_HEALTH_STATE_HEALTHY.getValue().equals(healthState)) {
                mWorkspaceState = WorkspaceState.WORKSPACE_STATE_HEALTHY;               // Healthy
            } else if (HealthState.WORKSPACE_HEALTH_STATE_IMPAIRED.getValue().equals(healthState) ||
                    HealthState.WORKSPACE_HEALTH_STATE_INOPERABLE.getValue().equals(healthState)) {
                mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNHEALTHY;             // Unhealthy
            } else if (HealthState.WORKSPACE_HEALTH_STATE_IN_MAINTENANCE.getValue().equals(healthState)) {
                mWorkspaceState = WorkspaceState.WORKSPACE_STATE_MAINTENANCE;           // In Maintenance
            } else {
                // Null and unrecognized health land here.
                mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNKNOWN;               // Unknowns
            }
        } else if (HealthState.WORKSPACE_HEALTH_STATE_NO_ENTITLEMENT.getValue().equals(resourceState)) {
            // A resource string of "LIST_FAILED_NO_ENTITLEMENT" gives UNAVAILABLE whatever the
            // health string is.
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNAVAILABLE;               // Unavailable
        } else {
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNKNOWN;                   // Unknowns
        }
    }

    public void setWorkspaceStateFromProvision(String provisionState) {
        // Only UNREACHABLE and INOPERABLE change the state. "GENERIC_FAILURE", null or any other
        // text leaves the previous value in place, so the order of calls relative to
        // setWorkspaceState decides the outcome.
        if (ProvisionState.WORKSPACE_STATE_UNREACHABLE.getValue().equals(provisionState) ||
                ProvisionState.WORKSPACE_STATE_INOPERABLE.getValue().equals(provisionState)) {
            // Unhealthy
            mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNHEALTHY;
        }
    }

    public WorkspaceState getWorkspaceState() {
        return mWorkspaceState;
    }

    /**
     * Returns true only for REBOOTING, HEALTHY and UNHEALTHY, and false while the state is still
     * null.
     */
    public boolean isRetriable() {
        return mWorkspaceState == WorkspaceState.WORKSPACE_STATE_REBOOTING ||
                mWorkspaceState == WorkspaceState.WORKSPACE_STATE_HEALTHY ||
                mWorkspaceState == WorkspaceState.WORKSPACE_STATE_UNHEALTHY;
    }

    /**
     * REBOOTING counts for both this method and isRetriable. UNKNOWN, MAINTENANCE and UNAVAILABLE
     * count for neither.
     */
    public boolean isLoginBlocker() {
        return mWorkspaceState == WorkspaceState.WORKSPACE_STATE_REBOOTING ||
                mWorkspaceState == WorkspaceState.WORKSPACE_STATE_SUSPENDED ||
                mWorkspaceState == WorkspaceState.WORKSPACE_STATE_TERMINATED;
    }

    /**
     * reset assigns UNKNOWN rather than null. Since no setter assigns null, getWorkspaceState no
     * longer returns null after a reset.
     */
    public void reset() {
        mWorkspaceState = WorkspaceState.WORKSPACE_STATE_UNKNOWN;
    }
}
