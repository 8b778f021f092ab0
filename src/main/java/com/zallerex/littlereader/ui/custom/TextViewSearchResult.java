/*
 * A TextView that highlights, in yellow, each case-insensitive, non-overlapping occurrence of a
 * search term.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSearchResult extends TextView {

	public TextViewSearchResult(Context context) {
		super(context);
	}

	public TextViewSearchResult(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewSearchResult(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void prepareWithText(String text, String searchText) {
		// A null or empty term shows the text without highlights.
		if(searchText == null || searchText.isEmpty()) {
			this.setText(text);
			return;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		int idx = -1;
		searchText = searchText.toLowerCase();
		int searchedTextLength = searchText.length();

		// Each pass appends the text up to and including the next match, highlighting the match,
		// then continues after it. For example, "abcab" with "ab" appends a highlighted "ab", then
		// "cab" with its last two letters highlighted, then the empty remainder.
		do {
			// Indexes found in the lowercased copy are used on the original text, which assumes
			// lowercasing keeps the length.
			idx = text.toLowerCase().indexOf(searchText);
			if (idx > -1) {
				SpannableString itemSpan = new SpannableString(text.substring(0, idx + searchText.length()));
				BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
				itemSpan.setSpan(span, idx, idx + searchedTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				builder.append(itemSpan);
				text = text.substring(idx + searchedTextLength, text.length());
			} else {
				builder.append(text);
			}
		} while (idx != -1);
		this.setText(builder);
	}

}
