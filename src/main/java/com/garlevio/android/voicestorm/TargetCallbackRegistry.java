/*
 * Holds callback targets in registration order without duplicates, using equals for membership,
 * and exposes them for for-each iteration by dispatchers.
 */
package com.garlevio.android.voicestorm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TargetCallbackRegistry implements Iterable<Object> {

	private List<Object> targets = new ArrayList<>();

	/**
	 * Register <code>target</code> unless it's already registered.
	 */
	public void register(Object target) {
		// The contains check keeps a target from being registered, and so invoked, twice.
		if (!targets.contains(target)) {
			targets.add(target);
		}
	}

	public void unregister(Object target) {
		targets.remove(target);
	}

	public boolean isRegistered(Object target) {
		return targets.contains(target);
	}

	// Iterable implementation. Enables for-each support.

	public Iterator<Object> iterator() {
		return targets.iterator();
	}

}
