/*
 * Builds styled text by appending strings and wrapping stretches of it in spans through a stack.
 * pushSpan records the current length, and popSpan applies the most recently pushed span from
 * there to the current end. build closes any still-open spans, innermost first, and returns the
 * builder itself, so later appends change the returned text unless clear is called.
 */
package com.garlevio.android.voicestorm;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;
import java.util.Deque;

public class Truss {

	public static final String NON_BREAKING_SPACE = Character.toString((char) 0xA0);

	public final SpannableStringBuilder builder = new SpannableStringBuilder();
	private final Deque<Span> openSpans = new ArrayDeque<Span>();

	public Truss append(String text) {
		builder.append(text);
		return this;
	}

	public Truss append(CharSequence text) {
		builder.append(text);
		return this;
	}

	public Truss pushSpan(Object span) {
		// INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but not at its end.
		int flags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
		return pushSpan(span, flags);
	}

	public Truss pushSpan(Object span, int flags) {
		Span info = new Span(builder.length(), span, flags);
		openSpans.addLast(info);
		return this;
	}

	public Truss popSpan() {
		// Calling this with no open span throws NoSuchElementException from the deque.
		Span info = openSpans.removeLast();
		builder.setSpan(info.span, info.start, builder.length(), info.flags);
		return this;
	}

	public Truss clear() {
		builder.clear();
		openSpans.clear();
		return this;
	}

	public CharSequence build() {
		while (!openSpans.isEmpty()) {
			popSpan();
		}
		return builder;
	}

	private static final class Span {
		final int start;
		final Object span;
		final int flags;

		public Span(int start, Object span, int flags) {
			super();
			this.start = start;
			this.span = span;
			this.flags = flags;
		}
	}
}
