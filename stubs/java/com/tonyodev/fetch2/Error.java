// Stands in for Fetch2's com.tonyodev.fetch2.Error.
package com.tonyodev.fetch2;

/**
 * Fetch2's enum has many more values.
 */
public enum Error { NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, FILE_NOT_CREATED }
