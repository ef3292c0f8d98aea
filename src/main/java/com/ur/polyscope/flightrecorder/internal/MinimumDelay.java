package com.ur.polyscope.flightrecorder.internal;

import java.util.Date;

/**
 * Accepts a date only when it lies at least the minimum interval after the last accepted one.
 */
class MinimumDelay {

	private final long minimumDelayMS;
	private Date lastAccepted;

	MinimumDelay(final long minimumDelayMS) {
		this.minimumDelayMS = minimumDelayMS;
	}

	/**
	 * A rejected date is not remembered, so it does not push the next accepted date further out.
	 */
	synchronized boolean checkAndSet(final Date date) {
		if (lastAccepted != null && date.getTime() - lastAccepted.getTime() < minimumDelayMS) {
			return false;
		}
		lastAccepted = date;
		return true;
	}
}
