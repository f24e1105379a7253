package com.belnovel.pms.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Spanny is a rich text builder. Wrapping around {@link SpannableStringBuilder}, typesetting characters can be
 * more dramatically simplified.
 */
public class Spanny extends SpannableStringBuilder {

    private int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    /**
     * Initialize a Spanny with some text.
     *
     * @param text text
     */
    public Spanny(CharSequence text) {
        super(text);
    }

    /**
     * Initialize a Spanny with text and a span.
     *
     * @param text text
     * @param span span
     */
    public Spanny(CharSequence text, Object span) {
        super(text);
        setSpan(span, 0, text.length());
    }

    /**
     * Initialize a Spanny with text and multiple spans.
     *
     * @param text  text
     * @param spans spans
     */
    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            setSpan(span, 0, length());
        }
    }

    /**
     * Append text to the spanny using the spans provided.
     *
     * @param text  text
     * @param spans spans
     * @return Updatable Spanny which has the span appended to it.
     */
    public Spanny append(CharSequence text, Object... spans) {
        append(text);
        for (Object span : spans) {
            setSpan(span, length() - text.length(), length());
        }
        return this;
    }

    /**
     * Append text to the spanny with the span provided.
     *
     * @param text text
     * @param span span
     * @return Updatable Spanny which has the span appended to it.
     */
    public Spanny append(CharSequence text, Object span) {
        append(text);
        setSpan(span, length() - text.length(), length());
        return this;
    }

    /**
     * Append text to the spanny with the span provided.
     *
     * @param text      text
     * @param imageSpan ImageSpan
     * @return Updatable Spanny which has the span appended to it.
     */
    public Spanny append(CharSequence text, ImageSpan imageSpan) {
        text = "." + text;
        append(text);
        setSpan(imageSpan, length() - text.length(), length() - text.length() + 1);
        return this;
    }

    /**
     * Appends to spanny another CharSequence.
     *
     * @param text text
     * @return Updatable Spanny which has the text appended to it.
     */
    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends to spanny another CharSequence.
     *
     * @param text text
     * @return Updatable Spanny which has the text appended to it.
     * @deprecated Use {@link #append(CharSequence)} instead.
     */
    @Deprecated
    public Spanny appendText(CharSequence text) {
        append(text);
        return this;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setSpan(Object span, int start, int end) {
        setSpan(span, start, end, flag);
    }


    public interface GetSpan {
        Object getSpan();
    }

    /**
     * Searches the spanny for all occurrences of the text and the spans parameters, whenever the text is found
     * the spans parameter is applied.
     *
     * @param text          text to be searched
     * @param spanProvider span provider
     * @return Updatable Spanny with rich text.
     */
    public Spanny findAndSpan(CharSequence text, GetSpan spanProvider) {
        int fromIndex = 0;
        while (fromIndex != -1) {
            fromIndex = toString().indexOf(text.toString(), fromIndex);
            if (fromIndex != -1) {
                setSpan(spanProvider.getSpan(), fromIndex, fromIndex + text.length());
                fromIndex += text.length();
            }
        }
        return this;
    }

    /**
     * Build a Spannable instance with the text and the spans provided.
     *
     * @param text  text
     * @param spans spans
     * @return Rich text using the spans provided.
     */
    public static SpannableString spanText(CharSequence text, Object... spans) {
        SpannableString spannableString = new SpannableString(text);
        for (Object span : spans) {
            spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Provides a Spannable with some text and a span.
     *
     * @param text  text
     * @param spans span
     * @return Rich text using the spans provided.
     */
    public static SpannableString spanText(CharSequence text, Object spans) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(spans, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
