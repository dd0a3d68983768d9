/*
 * Checks the two feedback form fields and treats a null field as empty.
 */
package com.obmeria.moviehunter.ui.setting.feedback;

import android.text.TextUtils;

/**
 * Rules of the feedback form: the content must be given and keep within the words limit that
 * FeedbackActivity reports as "words_limit"; the contact must be given (FeedbackActivity asks for
 * it only on a problem report).
 */
public class FeedbackValidator {

    public static final int MAX_CONTENT_LENGTH = 500;

    public boolean isContentValid(String content) {
        // Trimming comes first, so "  hi  " counts as 2 characters and an entry of only spaces
        // fails whatever its length.
        String text = content == null ? "" : content.trim();
        return !TextUtils.isEmpty(text) && text.length() <= MAX_CONTENT_LENGTH;
    }

    public boolean isContactValid(String contact) {
        // A contact made only of whitespace fails; the contact has no length cap.
        return contact != null && !TextUtils.isEmpty(contact.trim());
    }
}
