/*
 * Collects strings in order through varargs append calls and copies them into a new array on
 * build; asArray just returns its varargs array.
 */
package com.garlevio.android.voicestorm;

import java.util.ArrayList;
import java.util.List;

public class StringArrayBuilder {

	private List<String> parts = new ArrayList<>();

	public static String[] asArray(String... args) {
		return args;
	}

	public static StringArrayBuilder of(String... parts) {
		return new StringArrayBuilder().append(parts);
	}

	public StringArrayBuilder append(String... parts) {
		for (String p : parts) {
			this.parts.add(p);
		}
		return this;
	}

	/**
	 * Returns a new array each call; later appends don't change it.
	 */
	public String[] build() {
		return parts.toArray(new String[parts.size()]);
	}

	@Override
	public String toString() {
		return parts.toString();
	}

}
