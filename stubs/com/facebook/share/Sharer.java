/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): the result type a share callback receives.
 */
package com.facebook.share;

public interface Sharer {
	/** A finished share; the stand-in posts nowhere, so it carries nothing more. */
	final class Result {
	}
}
