/*
 * Immutable snapshot of connection quality holding an overall status, a round-trip-time status and
 * a packet-loss status. The only constructor is private and takes raw integers, each converted
 * through PerformanceStatus.from. A code outside 0 to 3 therefore makes construction fail with
 * IllegalArgumentException.
 */
package com.drarovex.pcoip.core.client;

public class PCoIPPerformanceStateData {

    public enum PerformanceStatus {
        /**
         * The connection performance status is unknown.
         */
        UNKNOWN(0),
        /**
         * The connection performance status is good.
         */
        GOOD(1),
        /**
         * The connection performance status is degraded.
         */
        DEGRADED(2),
        /**
         * The connection performance status is dead/disconnected.
         */
        DEAD(3);

        private final int value;

        private PerformanceStatus(final int value) {
            this.value = value;
        }

        /**
         * Maps each code to the constant with the same value, so 2 gives DEGRADED. Unknown codes
         * throw rather than fall back to UNKNOWN.
         */
        public static PerformanceStatus from(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return GOOD;
                case 2:
                    return DEGRADED;
                case 3:
                    return DEAD;
                default:
                    throw new IllegalArgumentException("Unsupported value: " + value);
            }
        }

        public int getValue() {
            return value;
        }

    }

    private final PerformanceStatus summary;
    private final PerformanceStatus rttSummary;
    private final PerformanceStatus packetLossSummary;

    /**
     * All three fields are set once here and never change afterwards.
     */
    private PCoIPPerformanceStateData(final int summary, final int rttSummary, final int packetLossSummary) {
        this.summary = PerformanceStatus.from(summary);
        this.rttSummary = PerformanceStatus.from(rttSummary);
        this.packetLossSummary = PerformanceStatus.from(packetLossSummary);
    }

    public PerformanceStatus getPacketLossSummary() {
        return packetLossSummary;
    }

    public PerformanceStatus getRttSummary() {
        return rttSummary;
    }

    public PerformanceStatus getSummary() {
        return summary;
    }

}
