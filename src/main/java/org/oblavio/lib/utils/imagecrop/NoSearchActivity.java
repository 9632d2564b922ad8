/*
 * Activity whose search key does nothing: search requests are always refused.
 */
package org.oblavio.lib.utils.imagecrop;

import android.app.Activity;

public class NoSearchActivity extends Activity {
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
