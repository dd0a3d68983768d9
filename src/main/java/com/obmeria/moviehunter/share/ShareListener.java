/*
 * Receives a share's outcome; AbstractShare passes its share type as the int.
 */
package com.obmeria.moviehunter.share;

public interface ShareListener {

    void onShareFailed(int shareType, String description);

    void onShareSuccess(int shareType);

}
