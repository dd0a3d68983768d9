/*
 * One row of the comment list: it shows a Comment's avatar, name, time, text and like count, and
 * handles taps on the like count. A tap flips the comment's own like state and count at once,
 * sends the matching vote or unvote request, redraws the count, and posts a CommentLikeEvent
 * carrying the same Comment object. The view keeps the Comment last given to setData, so the
 * change lands in that shared instance. The request result is only logged.
 */
package com.obmeria.moviehunter.ui.detail.comment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;
import com.obmeria.moviehunter.ui.detail.response.Comment;
import com.obmeria.moviehunter.ui.detail.response.ResponseHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 评论item对应的view
 */
public class CommentItemView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = CommentItemView.class.getSimpleName();

    private SimpleDraweeView avatar;
    private TextView userName;
    private TextView commentTime;
    private TextView commentContent;
    private TextView likeCount;

    /**
     * The Comment last passed to setData; like taps change its isVoter and count fields in place.
     */
    private Comment comment;

    public CommentItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.listview_item_comment, this);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        userName = (TextView) findViewById(R.id.user_name);
        commentTime = (TextView) findViewById(R.id.comment_time);
        commentContent = (TextView) findViewById(R.id.comment_content);
        likeCount = (TextView) findViewById(R.id.like_count);

        likeCount.setOnClickListener(this);

        // The fourth value, the bottom padding, is read from comment_item_padding_left.
        setPadding(getResources().getDimensionPixelSize(R.dimen.comment_item_padding_left),
                getResources().getDimensionPixelSize(R.dimen.comment_item_padding_top),
                getResources().getDimensionPixelSize(R.dimen.comment_item_padding_right),
                getResources().getDimensionPixelSize(R.dimen.comment_item_padding_left));
    }


    /**
     * Runs after onClick has already flipped isVoter. True means the user just liked the comment,
     * so VoteComment is called; false means the like was withdrawn, so DeleteVoteComment is
     * called. The stats event name follows the same new state.
     */
    private void voteComment() {
        // 发送请求
        StatCore.recordEvent(comment.isVoter ? "comment_like_count" : "comment_dislike_count");
        Requester requester = RequesterFactory.create(null);
        String url = comment.isVoter ? "/Video/VoteComment"
                : "/Video/DeleteVoteComment";

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(getContext(), headers);
        LogHeaders.addReferer(headers);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("resid", comment.id);

        // Until here url holds only the path; it is now joined to the API base URL.
        url = UrlUtils.buildUrlWithParams(
                ServerConfig.defaultApiBaseUrl, url);
        Log.d(TAG, "url:" + url);
        requester.executePost(url, headers, UrlUtils.encodeParams(params),
                ResponseHelper.successParser(), likeCallback);// 发送失败也不作任何提示
    }

    /**
     * A count of 0 or less shows an empty label instead of a number, and the selected state
     * mirrors isVoter; for example, count 3 while liked shows "3" selected.
     */
    public void updateLikeCount() {
        if (comment.count > 0) {
            likeCount.setText(String.valueOf(comment.count));
        } else {
            likeCount.setText("");
        }

        // 更改状态
        likeCount.setSelected(comment.isVoter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.like_count:
                // Inside VideoDetailActivity, needLogin() returning true stops the tap and leaves
                // the like state unchanged; in any other context the like goes ahead without that
                // check.
                if (getContext() instanceof VideoDetailActivity) {
                    if (((VideoDetailActivity) getContext()).needLogin()) {
                        break;
                    }
                }

                // 维护点赞状态
                if (comment.isVoter) {
                    comment.isVoter = false;
                    comment.count--;
                } else {
                    comment.isVoter = true;
                    comment.count++;
                }

                // The local change comes first, so voteComment chooses the endpoint from the new
                // state. likeCallback only logs and leaves these values as set, so liking a
                // comment with count 4 shows 5 whatever the server answers.
                voteComment();
                updateLikeCount();

                // The event carries the same Comment instance that was just changed, so receivers
                // see the updated isVoter and count.
                EventBus.getDefault().post(new CommentLikeEvent(comment));
                break;

        }
    }

    public void setData(Comment comment) {
        // A null comment only logs; the view keeps showing its previous content and keeps its
        // previous Comment reference.
        if (comment == null) {
            CommonUtils.logMessage("data is null");
        } else {
            this.comment = comment;
            avatar.setImageURI(comment.headPortrait);
            commentContent.setText(comment.resData);
            commentTime.setText(comment.createTime);
            userName.setText(comment.name);
            updateLikeCount();
        }
    }

    /**
     * Handles the result of voteComment. Success and failure are both only logged, and the action
     * in the log is named from isVoter as it stands when the response arrives.
     */
    private Requester.Callback likeCallback = new Requester.Callback() {

        @Override
        public void onResult(Response response) {
            if (response.success) {
                LogUtil.logDebugTagged(TAG, (comment.isVoter ?  "like" : "cancel like") + " comment success : " + comment.id);
            } else {
                LogUtil.logDebugTagged(TAG, (comment.isVoter ?  "like" : "cancel like") + "comment failed : " + comment.id);

            }
        }
    };

}
