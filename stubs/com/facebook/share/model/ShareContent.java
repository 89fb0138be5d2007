/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): what a dialog can show; asBundle() describes it as the extras of the share screen.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	public abstract Bundle asBundle();
}
