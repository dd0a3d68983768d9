/*
 * Event posted on the EventBus after a like toggle, carrying the changed Comment.
 */
package com.obmeria.moviehunter.ui.detail.comment;

import com.obmeria.moviehunter.ui.detail.response.Comment;

/**
 *
 * 评论点赞
 */
public class CommentLikeEvent {

    public Comment comment;

    public CommentLikeEvent(Comment comment) {
        this.comment = comment;
    }
}
