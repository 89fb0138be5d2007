/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): the error a failed share reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
