// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): keeps the alias and tags the app registers.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * No push service runs here: the alias and tags are kept in memory and readable by tests.
 */
public class JPushInterface {

	private static String sAlias;
	private static Set<String> sTags = Collections.emptySet();

	/** There is no push service to connect to, so there is nothing to start. */
	public static void init(Context context) {
	}

	/**
	 * Stored at once and the sequence ignored, whereas JPush sets the alias asynchronously on its
	 * server.
	 */
	public static void setAlias(Context context, int sequence, String alias) {
		sAlias = alias;
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
		sTags = tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
