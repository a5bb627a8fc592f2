package com.amazon.workspaces.connection;

/**
 * Represents the health state of the connection.
 */
public enum ConnectionHealth {
  /**
   * Reordering these constants changes their ordinal() and compareTo results.
   */
  GOOD,
  DEGRADED,
  RECONNECTING,
  UNKNOWN
}
