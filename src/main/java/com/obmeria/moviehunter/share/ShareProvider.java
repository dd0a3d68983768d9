/*
 * One share implementation, identified by its ShareUtils type and started with the dialog
 * controller's context.
 */
package com.obmeria.moviehunter.share;

import android.app.Activity;

interface ShareProvider {

    int getShareType();

    void start(Activity activity, ShareInfo info, SocialManager manager, ShareListener listener);

}
