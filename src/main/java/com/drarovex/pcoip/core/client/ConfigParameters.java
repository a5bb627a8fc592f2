/*
 * Keeps the most recently registered core client and parameter map in one static slot, so a static
 * callback can push each map entry into that client's native configuration setters. Each call to
 * set replaces the slot. String values go to the string setter and Integer values go to the int
 * setter.
 */
package com.drarovex.pcoip.core.client;

import java.util.Map;

/**
 * Singleton class for native layer configurations.
 *
 */
class ConfigParameters {
    private final PCoIPCoreClient core;
    private final Map<EnvironmentVariables, Object> configMap;
    /**
     * A second set call discards the earlier client and map, so only the latest pair is ever
     * loaded.
     */
    private static ConfigParameters instance;
    static void set(PCoIPCoreClient core, Map<EnvironmentVariables, Object> configMap) {
        instance = new ConfigParameters(core, configMap);
    }
    private ConfigParameters(PCoIPCoreClient core, Map<EnvironmentVariables, Object> configMap) {
        this.core = core;
        this.configMap = configMap;
    }
    // Invoked from the native layer to push the stored parameters.
    @SuppressWarnings("unused")
    private static void load() {
        // Without a prior set call, or with a null map, load does nothing.
        if ((instance != null) && (instance.configMap != null)) {
            for (Map.Entry<EnvironmentVariables, Object> entry : instance.configMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    instance.core.setConfigParameterString(entry.getKey().getKey(), (String) value);
                }
                else if (value instanceof Integer) {
                    instance.core.setConfigParameterInt(entry.getKey().getKey(), ((Integer) value).intValue());
                }
                else {
                    // The exception stops the loop partway, so entries already visited stay
                    // applied; a Long such as 5L is rejected here.
                    throw new IllegalArgumentException("Unsupported argument type: " + value.getClass().getSimpleName());
                }
            }
        }
    }
}
