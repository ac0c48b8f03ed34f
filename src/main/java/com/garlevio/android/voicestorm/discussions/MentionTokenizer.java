package com.garlevio.android.voicestorm.discussions;

import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextUtils;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;

/**
 * Tokens start at '@' and end at a period, space, newline or carriage return.
 */
class MentionTokenizer implements Tokenizer {

	/**
	 * Find start location of current token.
	 *
	 * @param text   current spanned EditText value
	 * @param cursor current cursor position
	 * @return index of the token start character, or the cursor if none was found
	 */
	@Override
	public int findTokenStart(@NonNull Spanned text, int cursor) {
		/*
		 * Local limit means the furthest we should search back
		 * from the cursor: the end of the last mention before it.
		 */
		int localLimit = findLastMentionEnd(text, cursor);
		// Scans from cursor - 1 down to localLimit inclusive. Example: cursor 5 and limit 2 check
		// indexes 4, 3 and 2, so text inside an earlier mention is never searched.
		int i = cursor;
		while (i-- > localLimit) {
			char c = text.charAt(i);
			if (isExplicitChar(c)) { // found mention start '@'
				return i;
			} else if (isWordBreakingChar(c)) {
				// A terminator before any '@' means the cursor is not inside a mention token.
				break;
			}
		}
		// no start char found, return cursor
		return cursor;
	}

	private int findLastMentionEnd(CharSequence text, int cursor) {
		if (text instanceof Spanned) {
			int start = 0;
			Spanned spanned = (Spanned) text;
			// The last span in the returned array sets the limit. With no span, the search may go
			// back to index 0.
			MentionSpan[] spans = spanned.getSpans(start, cursor, MentionSpan.class);
			if (spans.length > 0) {
				MentionSpan lastSpan = spans[spans.length - 1];
				int spannedEnd = spanned.getSpanEnd(lastSpan);
				return spannedEnd;
			}
		}
		return 0; // first position
	}

	/**
	 * Find the end location of the current token.
	 *
	 * @param text   current spanned EditText value
	 * @param cursor current cursor position
	 * @return index of the token end character, or the search limit if none was found
	 */
	@Override
	public int findTokenEnd(@NonNull Spanned text, int cursor) {
		/*
		 * Local limit means the furthest we should search forward
		 * from the cursor: the start of the first mention after it.
		 */
		int localLimit = findFirstMentionStart(text, cursor);
		// Scans forward up to the next mention start. '@' never ends a token, and reaching the
		// limit returns the limit.
		for (int i = cursor; i < localLimit; i++) {
			char c = text.charAt(i);
			if (isExplicitChar(c)) {
				continue;
			} else if (isWordBreakingChar(c)) {
				return i;
			}
		}
		// no term char found, return the limit, or the cursor when a mention ends at or holds it
		return Math.max(cursor, localLimit);
	}

	private int findFirstMentionStart(CharSequence text, int cursor) {
		int end = text.length();
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			MentionSpan[] spans = spanned.getSpans(cursor, text.length(), MentionSpan.class);
			if (spans.length > 0) {
				MentionSpan firstSpan = spans[0];
				int spannedStart = spanned.getSpanStart(firstSpan);
				return spannedStart;
			}
		}
		return end; // last position
	}

	/**
	 * Validate whether the current token is still valid.
	 *
	 * @param text  current spanned EditText value
	 * @param start location of the start of the token region
	 * @param end   location of the end of the token region
	 * @return true if the current token is still valid, false otherwise
	 */
	@Override
	public boolean isValidMention(@NonNull Spanned text, int start, int end) {
		// Valid when the region fits in the text, spans at least 2 characters and starts with '@'.
		// Example: "@a" from 0 to 2 passes; a lone "@" does not.
		if (!TextUtils.isEmpty(text) &&
				text.length() >= end &&
				2 <= end - start &&
				isExplicitChar(text.charAt(start))) {
			return true;
		}
		return false;
	}

	/**
	 * A token needs no terminating text.
	 */
	@Override
	public Spanned terminateToken(@NonNull Spanned text) {
		return text;
	}

	@Override
	public boolean isExplicitChar(char c) {
		return (c == '@');
	}

	@Override
	public boolean isWordBreakingChar(char c) {
		return (". \n\r".indexOf(c) != -1);
	}
}
