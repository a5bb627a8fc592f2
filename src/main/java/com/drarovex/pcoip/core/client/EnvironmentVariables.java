package com.drarovex.pcoip.core.client;

/**
 * Each constant carries the native configuration key that ConfigParameters.load passes to
 * setConfigParameterString or setConfigParameterInt. The value type in the parameter map decides
 * which of the two is used. The units in each comment are the ones that key expects.
 */
public enum EnvironmentVariables {
    /**
     * Carries no real key; if it is put in a parameter map, the literal "???" is sent to the
     * native layer as the key.
     */
    INVALID("???"),
    /**
     * Session timeout.  Server keep-alive timeout.  Seconds
     */
    SESSION_TIMEOUT("pcoip.session_timeout"),
    /**
     * Session reconnection timeout.  After a timeout detection, the
     * amount of time the client waits and relies on optimum recovery from lower layers before the full WAN
     * session restore is attempted.  Seconds.
     */
    SESSION_RETRY_TIMEOUT("pcoip.session_retry_timeout"),
    /**
     * Generic Client Bandwidth limit.  Bits per second.
     */
    MAX_LINK_RATE("pcoip.max_link_rate"),
    /**
     * Generic Client Bandwidth target.  Bits per second.
     */
    DEVICE_BANDWIDTH_TARGET("pcoip.device_bandwidth_target"),
    /**
     * Generic Client Bandwidth limit. Bits per second.
     */
    DEVICE_BANDWIDTH_LIMIT("pcoip.device_bandwidth_limit"),
    /**
     * Generic Client Bandwidth floor. Bits per second.
     */
    DEVICE_BANDWIDTH_FLOOR("pcoip.device_bandwidth_floor"),
    /**
     * Flag to enable periodic logging of PCoIP connection statistics.
     */
    API_STATS_LOG_UPDATES("pcoip.api_stats_log_updates"),
    /**
     * Unsigned integer value to introduce desired period between stats
     * updates to performance state listener.  milliseconds
     */
    API_STATS_SAMPLING_INTERVAL_MS("pcoip.api_stats_sampling_interval_ms"),
    /**
     * Unsigned integer value to use as threshold for round trip latency measurements when signaling potential
     * network issues.  milliseconds
     */
    API_STATS_RTT_THRESHOLD_MS("pcoip.api_stats_rtt_signal_threshold_ms"),
    /**
     * Unsigned integer value to use as threshold for packet loss statistics when signaling potential network issues
     */
    API_STATS_LOSS_THRESHOLD_PPM("pcoip.api_stats_packet_loss_signal_threshold_ppm"),

    /**
     * Determines the minimum image quality for all PCoIP sessions.
     */
    MINIMUM_IMAGE_QUALITY("pcoip.minimum_image_quality"),
    /**
     * Determines the maximum initial image quality for all PCoIP sessions.
     */
    MAXIMUM_INITIAL_IMAGE_QUALITY("pcoip.maximum_initial_image_quality"),
    /**
     * Determines the maximum allowed frame rate for all PCoIP sessions.
     */
    MAXIMUM_FRAME_RATE("pcoip.maximum_frame_rate"),
    /**
     * Controls whether active build to lossless should be enabled for this connection.
     */
    ENABLE_BUILD_TO_LOSSLESS("pcoip.enable_build_to_lossless"),
    /**
     * Sets the bias towards improving frame rate over building the image quality of changed
     * regions in between video frames.
     */
    FRAME_RATE_VS_QUALITY_FACTOR("pcoip.frame_rate_vs_quality_factor"),
    /**
     * Defines how to handle duplicate host events when they are received.
     */
    EVENT_FILTER_MODE("pcoip.event_filter_mode"),

    /**
     * These two have no documented type or unit; as map values they must still be String or
     * Integer for load() to accept them.
     */
    VCHAN_ANDROID_LIB_DIR("pcoip.android_lib_dir"),
    VCHAN_ANDROID_PLUGIN_LIST("pcoip.android_plugins");

    /**
     * Only this string reaches the native layer. Constant names can change freely, but editing a
     * key changes which setting is applied. Some keys differ from their constant names, e.g.
     * API_STATS_RTT_THRESHOLD_MS uses "pcoip.api_stats_rtt_signal_threshold_ms".
     */
    private final String key;
    private EnvironmentVariables(String key) {
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}
