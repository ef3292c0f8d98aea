package com.ur.util;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host's utility library: waits for a condition by polling it.
 */
public final class Waiting {
	private static final long POLL_INTERVAL_MS = 50;

	private Waiting() {
	}

	public interface ItHappens {
		boolean itHappened();
	}

	/**
	 * True as soon as the condition holds; false when the time is up or the thread is interrupted.
	 */
	public static boolean until(final ItHappens condition, final long timeout, final TimeUnit unit) {
		final long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (!condition.itHappened()) {
			if (System.nanoTime() - deadline >= 0) {
				return false;
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
