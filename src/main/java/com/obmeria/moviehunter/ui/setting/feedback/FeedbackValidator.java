package com.obmeria.moviehunter.ui.setting.feedback;

import android.text.TextUtils;

/**
 * Rules of the feedback form: the content must be given; the contact must be given
 * (FeedbackActivity asks for it only on a problem report).
 */
public class FeedbackValidator {

    public boolean isContentValid(String content) {
        return content != null && !TextUtils.isEmpty(content.trim());
    }

    public boolean isContactValid(String contact) {
        return contact != null && !TextUtils.isEmpty(contact.trim());
    }
}
