/*
 * Bottom dialog for writing and posting a comment on one video. On show it restores the saved
 * draft and raises the soft keyboard. While the user types, the TextWatcher callbacks cap the text
 * at maxLength characters and at the EditText's maximum line count, and keep the counter up to
 * date. The send button posts the trimmed text and disables itself until publishCallback runs.
 * That callback re-enables the button and dismisses the dialog; on success it also fills in the
 * current user's avatar and name, posts a CommentPostedEvent and clears the draft. Cancelling
 * saves the current text as the draft.
 */
package com.obmeria.moviehunter.ui.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.common.util.MainHandler;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.view.FullScreenBottomDialog;
import com.obmeria.moviehunter.ui.detail.RefreshEvent;
import com.obmeria.moviehunter.ui.detail.response.Comment;
import com.obmeria.moviehunter.ui.detail.response.CommentParserFactory;
import com.obmeria.moviehunter.user.UserInfoPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发表评论的dialog
 */
public class CommentDialog extends FullScreenBottomDialog implements DialogInterface.OnCancelListener, TextWatcher,
        View.OnClickListener {

    private static final String TAG = CommentDialog.class.getSimpleName();

    private EditText inputView;

    private TextView countText;
    private int maxLength;
    private int errorColor;
    private int normalColor;
    private View sendButton;
    private InputMethodManager inputMethodManager;
    private Activity activity;
    private String videoId;
    /**
     * Set by afterTextChanged when it rolls back a line overflow; the onTextChanged call triggered
     * by that rollback shows the line-limit message once and clears the flag.
     */
    private boolean overLimit;
    private AppPrefs appPrefs;

    /**
     * The last text that fitted within the line limit, used to roll back an edit that adds too
     * many lines.
     */
    private String lastText;

    public CommentDialog(Activity activity, String videoId) {
        super(activity);
        // initView runs before activity and appPrefs are assigned; it only uses views and
        // resources.
        initView(activity);
        this.activity = activity;
        this.videoId = videoId;
        appPrefs = AppPrefs.getInstance(activity);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_comment, null);
        setContentView(view);
        inputView = (EditText) findViewById(R.id.edit_input);
        inputView.addTextChangedListener(this);

        countText = (TextView) findViewById(R.id.input_count);

        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        setCancelable(true);
        setOnCancelListener(this);

        // 评论最大字数
        maxLength = 600;
        errorColor = getContext().getResources().getColor(R.color.input_error_color);
        normalColor = getContext().getResources().getColor(R.color.comment_input_hint);
    }


    /**
     * content has already been trimmed and length-checked in onClick.
     * CommentParserFactory.create() turns the response into a Comment, and publishCallback handles
     * it.
     */
    private void sendComment(String content) {
        StatCore.recordEvent("comment_publish_count");
        Requester requester = RequesterFactory.create(null);

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(activity, headers);
        LogHeaders.addReferer(headers);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("resid", videoId);
        params.put("resdata", content);

        String url = UrlUtils.buildUrlWithParams(
                ServerConfig.defaultApiBaseUrl, "/Video/Comment");
        LogUtil.logDebugTagged(TAG, "url:" + url);
        requester.executePost(url, headers, UrlUtils.encodeParams(params),
                CommentParserFactory.create(), publishCallback);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard and posts RefreshEvent on every dismiss, including the one
        // publishCallback performs after a send.
        super.dismiss();
        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

        // 发出刷新事件
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Since setCancelable(true) is set, the back key and touches outside the dialog end up here.
     * The text is saved as a draft only on cancel; a dismiss after sending does not save it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // 保存输入内容
        String draft = inputView.getText().toString();
        appPrefs.setCommentDraft(videoId, draft);
        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    @Override
    public void show() {
        super.show();
        // Posted to the main handler so the draft and keyboard are handled after show() has
        // returned.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                loadDraft();
                showKeyboard();
            }
        });

    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void loadDraft() {
        // The counter is first reset to the full allowance. Setting a non-empty draft then fires
        // onTextChanged, which recalculates it: for example, a 100-character draft shows 500.
        countText.setText(String.valueOf(maxLength));
        String comment = appPrefs.getCommentDraft(videoId);
        if (!TextUtils.isEmpty(comment)) {
            inputView.setText(comment);
            inputView.setSelection(comment.length());
        }
    }

    private void clearInput() {
        inputView.setText("");

        // The stored draft is overwritten with an empty string, and loadDraft skips empty drafts,
        // so the next show starts blank.
        appPrefs.setCommentDraft(videoId, "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With maxLength 600: 550 characters show 50 in normalColor; exactly 600 show the limit
        // message in errorColor; 601 or more are cut back to the first 600 with the cursor at the
        // end, and that setText runs this method again with length 600.
        int length = s.length();
        if (length < maxLength) {
            // Reached right after afterTextChanged rolled back a line overflow; the line-limit
            // message replaces the number for this one change.
            if (overLimit) {
                countText.setTextColor(errorColor);
                countText.setText(R.string.input_limit_lines);
                overLimit = false;
            } else {
                countText.setTextColor(normalColor);
                countText.setText(String.valueOf(maxLength - length));
            }

        } else if (length == maxLength) {
            countText.setTextColor(errorColor);
            countText.setText(R.string.input_limit);
        } else {
            // Setting the text from inside onTextChanged runs the watcher callbacks again before
            // this call returns.
            CharSequence str = s.subSequence(0, maxLength);
            inputView.setText(str);
            inputView.setSelection(maxLength);
        }
    }

    @Override
    public void onClick(View view) {
        // Leading and trailing whitespace is dropped, so input of only spaces shows the empty
        // message and sends nothing.
        String content = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            countText.setText(R.string.input_empty);
            countText.setTextColor(errorColor);
        } else if (content.length() <= maxLength) {
            sendComment(content);
            // Stays disabled until publishCallback runs, so the same text cannot be posted twice
            // while the request is in flight.
            sendButton.setClickable(false);
        }
    }


    private Requester.Callback publishCallback = new Requester.Callback() {

        @Override
        public void onResult(Response response) {
            sendButton.setClickable(true);// 还原按钮状态
            // The dialog closes after both success and failure, unless the activity is finishing.
            if (!activity.isFinishing()) {
                dismiss();
            }

            if (response.success) {
                LogUtil.logDebugTagged(TAG, "send comment Success");
                StatCore.recordEvent("comment_success_count");
                Comment comment = (Comment)response.data;
                // The parsed Comment gets the local user's avatar and name before the event is
                // posted, so receivers can show it as the user's own comment.
                comment.headPortrait = UserInfoPrefs.getInstance(getContext()).getUserAvatar();
                comment.name = UserInfoPrefs.getInstance(getContext()).getUserName();
                EventBus.getDefault().post(new CommentPostedEvent(comment));
                // Only a successful send clears the field and the stored draft; after a failure
                // the text stays in the field.
                clearInput();
            } else {
                LogUtil.logDebugTagged(TAG, "send comment Failed");
                // The failure reason is recorded as one comma-joined value: errorCode, retCode,
                // retMsg.
                StatCore.recordEventValue("comment_failed_reason", response.errorCode + "," + response.retCode + "," + response.retMsg);

                // The activity's snackbar is used when the activity is a BaseActivity that has
                // one; otherwise a toast is shown.
                if (activity instanceof BaseActivity) {
                    if (((BaseActivity) activity).getSnackBar() != null) {
                        ((BaseActivity) activity).getSnackBar().setMessage(activity.getString(R.string.send_comment_failed));
                        ((BaseActivity) activity).showSnackBar(3);
                    } else {
                        Toast.makeText(activity, R.string.send_comment_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.send_comment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // If the new text needs more lines than maxLines, it is replaced with lastText and
        // overLimit is set for the onTextChanged call that this setText triggers. Otherwise the
        // text becomes the new rollback point.
        int lines = inputView.getLineCount();
        if (lines > inputView.getMaxLines()) {
            // 超出范围
            overLimit = true;
            inputView.setText(lastText);
            inputView.setSelection(lastText.length());
        } else if (lines <= inputView.getMaxLines()) {
            // 在范围内记录
            lastText = s != null ? s.toString() : "";
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }
}
