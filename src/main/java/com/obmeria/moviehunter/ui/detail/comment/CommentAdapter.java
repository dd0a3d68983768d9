/*
 * List adapter for a video's comments. Position 0 is a header row and comment rows follow it, so
 * list position p shows comments index p - 1. Callers change the data through addComments,
 * insertComment and updateComment, which are synchronized on the adapter and do not call
 * notifyDataSetChanged. The header shows an extra image and hint only when it is the sole row,
 * which happens only when the list is empty and showEmptyState is set.
 */
package com.obmeria.moviehunter.ui.detail.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.ui.detail.response.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的适配器
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private int headerTextRes;
    private List<Comment> comments;
    /**
     * When false, an empty adapter reports zero rows, so not even the header is drawn.
     */
    private boolean showEmptyState;

    public CommentAdapter(Context context, int headerTextRes) {
        this(context, headerTextRes, false);
    }

    /**
     * @param showEmptyState 列表为空时,显示空状态
     */
    public CommentAdapter(Context context, int headerTextRes, boolean showEmptyState) {
        this.context = context;
        this.headerTextRes = headerTextRes;
        this.comments = new ArrayList<>();
        this.showEmptyState = showEmptyState;
    }

    private boolean isCommentListEmpty() {
        // The constructor always creates the list and nothing here reassigns it, so in practice
        // only the size check decides.
        return comments == null || comments.size() == 0;
    }

    public Comment getComment(int position) {
        // For example, list position 3 returns comments.get(2); an empty list returns null.
        return isCommentListEmpty() ? null : comments.get(position - 1);// 减去一个header
    }

    /**
     * Matches by id and copies fields into the existing object, so the list keeps its instances
     * and order. Null input, an empty list or an unknown id changes nothing.
     */
    public synchronized void updateComment(Comment updateComment) {
        if (isCommentListEmpty()) {
            return;
        }

        if (updateComment == null) {
            return;
        }

        for (Comment comment : comments) {
            if (comment.id.equals(updateComment.id)) {
                // Update item
                comment.copyFrom(updateComment);
                return;
            }
        }
    }

    /**
     * position indexes the comment list, not list rows, so 0 puts the comment right under the
     * header; ArrayList.add throws IndexOutOfBoundsException when position is greater than the
     * size.
     */
    public synchronized void insertComment(Comment comment, int position) {
        if (comment != null) {
            comments.add(position, comment);
        }
    }


    /**
     * Appends after the existing comments; null or empty input is ignored.
     */
    public synchronized void addComments(List<Comment> newData) {
        if (newData != null && newData.size() > 0) {
            comments.addAll(newData);
        }

    }

    @Override
    public int getCount() {
        if (isCommentListEmpty()) {
            // Empty adapter: one row, the header alone, when showEmptyState is set, otherwise
            // none.
            return showEmptyState ? 1 : 0;
        } else {
            // For example, 5 comments give 6 rows.
            return comments.size() + 1;// header
        }
    }

    @Override
    public Object getItem(int i) {
        return getComment(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1, comment rows are type 2.
        return position == 0 ? 1 : 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View result;
        if (i == 0) {
            // header
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_comment_header, null);
            TextView headerText = (TextView) view.findViewById(R.id.header_txt);
            headerText.setText(headerTextRes);
            headerText.setTextColor(context.getResources().getColor(R.color.comment_item_txt_main));

            View headerImg = view.findViewById(R.id.header_img);
            View headerHint = view.findViewById(R.id.header_hint);
            // A count of 1 means the header is the only row, which means the list is empty and
            // showEmptyState is true; the image and hint then act as the empty state.
            if (getCount() == 1) {
                headerImg.setVisibility(View.VISIBLE);
                headerHint.setVisibility(View.VISIBLE);
            } else {
                headerImg.setVisibility(View.GONE);
                headerHint.setVisibility(View.GONE);
            }

            result = view;
        } else {
            CommentItemView commentItemView;
            // Only a view that is already a CommentItemView is reused; the header layout is not
            // one, so a recycled header never becomes a comment row.
            if (view != null && view instanceof CommentItemView) {
                // 复用
                commentItemView = (CommentItemView) view;
            } else {
                commentItemView = new CommentItemView(context);
            }

            commentItemView.setData(getComment(i));
            result = commentItemView;
        }

        return result;
    }

}
