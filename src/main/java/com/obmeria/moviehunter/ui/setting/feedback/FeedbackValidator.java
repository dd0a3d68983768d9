package com.obmeria.moviehunter.ui.setting.feedback;

import android.text.TextUtils;

/**
 * Rules of the feedback form: the content must be given and stay within the length limit; the
 * contact must be given (FeedbackActivity asks for it only on a problem report).
 */
public class FeedbackValidator {
    public static final int CONTENT_LENGTH_MAX = 500;

    public boolean isContentValid(String content) {
        return content != null && !TextUtils.isEmpty(content.trim())
                && content.trim().length() <= CONTENT_LENGTH_MAX;
    }

    public boolean isContactValid(String contact) {
        return contact != null && !TextUtils.isEmpty(contact.trim());
    }
}
