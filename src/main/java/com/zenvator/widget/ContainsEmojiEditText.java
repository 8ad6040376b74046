/*
 * Appends one InputFilter to the filters the EditText already has, so typed or pasted text is
 * screened code point by code point. Code points that isEmoji accepts, and any character in the
 * string given to setFilter, are dropped; the rest is kept in order.
 */
package com.zenvator.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji, and also the characters given to setFilter.
 */
public class ContainsEmojiEditText extends EditText {

    private String blocked = "";

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        InputFilter[] filters = getFilters();
        // Copying the existing filters keeps limits such as a maxLength set in XML.
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                int i = start;
                while (i < end) {
                    // Stepping by code points keeps surrogate pairs together, so characters above
                    // U+FFFF are tested whole.
                    int cp = Character.codePointAt(source, i);
                    int len = Character.charCount(cp);
                    if (isEmoji(cp) || blocked.indexOf(cp) >= 0) {
                        changed = true;
                    } else {
                        kept.append(source, i, i + len);
                    }
                    i += len;
                }
                // null tells the framework to accept the source as it is; the StringBuilder is
                // returned only when something was dropped.
                return changed ? kept : null;
            }
        };
        setFilters(all);
    }

    /** Characters refused besides emoji ("" = emoji only). */
    public void setFilter(String chars) {
        // Read on every filter call, so a new set applies to later input only, not to text already
        // entered.
        blocked = chars;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0xFE0F;
    }
}
