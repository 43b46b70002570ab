package com.solsavo.gc;

import java.util.Date;

/**
 * Issue and expiry times of the JWT that ReadPemFile signs.
 */
public class GenerateDateTime {

	/**
	 * A null dateTime throws NullPointerException when it is unboxed; the value is epoch
	 * milliseconds.
	 */
	public Date getIssueDate(Long dateTime) {
		return new Date(dateTime);
	}

	/** The expiry lies validity milliseconds after dateTime. */
	public Date getExpirationDate(Long dateTime, int validity) {
		// validity is in milliseconds, so 3600000 gives an expiry one hour after dateTime; being
		// an int, it can reach only about 24.8 days.
		return new Date(dateTime + validity);
	}
}
