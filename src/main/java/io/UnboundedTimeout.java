/*
 * Okio Timeout that ignores every deadline or timeout set on it and never throws when checked, so
 * waits under it are unbounded.
 */
package io;

import java.util.concurrent.TimeUnit;

import okio.Timeout;

public final class UnboundedTimeout extends Timeout {
	@Override
	public final Timeout deadlineNanoTime(long j) {
		return this;
	}

	@Override
	public final void throwIfReached() {
	}

	@Override
	public final Timeout timeout(long j, TimeUnit timeUnit) {
		return this;
	}


}
