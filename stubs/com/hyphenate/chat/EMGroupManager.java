// Stand-in for the Hyphenate IM client SDK, which no registry serves: the groups the user
// is in, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	EMGroupManager() {
	}

	/** Everything is already in memory, so there is nothing to load. */
	public void loadAllGroups() {
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}
}
