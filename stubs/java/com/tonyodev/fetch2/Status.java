// Stands in for Fetch2's com.tonyodev.fetch2.Status.
package com.tonyodev.fetch2;

public enum Status { QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, REMOVED, DELETED }
