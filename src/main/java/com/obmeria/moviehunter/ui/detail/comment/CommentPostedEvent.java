/*
 * Event carrying a newly posted Comment, with the user's avatar and name filled in.
 */
package com.obmeria.moviehunter.ui.detail.comment;

import com.obmeria.moviehunter.ui.detail.response.Comment;

public class CommentPostedEvent {

    public Comment comment;

    public CommentPostedEvent(Comment comment) {
        this.comment = comment;
    }
}
