/*
 * Collects a problem report or a suggestion, made of free text, a contact address and an optional
 * screenshot, and posts it through FeedbackRequest. The feedback type from the launching intent
 * picks the title, the hint and the statistics event names, and for the problem type it also makes
 * the contact mandatory. Submitting from the top bar checks content, then contact, then network,
 * and marks the first failure. Only when all three pass does it disable the submit button, show a
 * loading dialog and enqueue the request. onSuccess and onFailure close the dialog and report the
 * outcome, and onDestroy cancels a request that is still held.
 */
package com.obmeria.moviehunter.ui.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.common.file.FileUtils;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.MainHandler;
import com.taldatec.http.core.Task;
import com.taldatec.http.task.NetworkManager;
import com.taldatec.http.task.TaskListener;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.widget.CustomDialog;
import com.obmeria.moviehunter.common.view.widget.SnackBarView;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.user.UserInfoPrefs;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        TaskListener, TopNavigatorBar.NavigatorListener {
    private static final String logTag = FeedbackActivity.class.getSimpleName();

    private TopNavigatorBar topBar;
    private TextView submitButton;
    private EditText contentEdit;
    private TextView contentError;
    private EditText emailEdit;
    private TextView emailError;

    private CustomDraweeView screenshotView;
    private ImageView deleteImageButton;

    private FeedbackValidator validator;
    private InputMethodManager inputMethodManager;

    /**
     * 213 selects the problem wording and 214 the suggestion wording; other values get neither
     * title nor hint set.
     */
    private int feedbackType;
    /**
     * Absolute path of the chosen screenshot; empty or null means no attachment.
     */
    private String imagePath;

    private CustomDialog loadingDialog;
    private FeedbackRequest feedbackRequest;

    /**
     * The dialog is created on first use and reused for later submissions; it cannot be cancelled,
     * so it stays until onSuccess or onFailure dismisses it.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new CustomDialog(this, 2);
            loadingDialog.setTitle(R.string.loading_dialog_txt).setCancelable(false);
        }
        loadingDialog.show();
    }

    private void showErrorToast() {
        // snackBar is inherited from BaseActivity and assigned in initViews, so this must not run
        // before initViews.
        snackBar.setMessage(getResources().getString(R.string.feedback_error));
        showSnackBar(3);
    }

    /**
     * A type of zero or below starts nothing; any positive type is passed on, including values
     * other than 213 and 214.
     */
    public static void start(Context context, int type) {
        if(type > 0) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("type", type);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

    private void showImage(String path) {
        // The path is turned into a file URI for the image view, and the delete button is shown
        // only while imagePath is non-empty.
        screenshotView.setImageURI("file://" + path);

        if(TextUtils.isEmpty(imagePath)) {
            deleteImageButton.setVisibility(View.GONE);
        } else {
            deleteImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true marks the content field with the error background and message; false restores the plain
     * background and hides the message.
     */
    private void setContentBorder(boolean isShow) {
        if (isShow) {
            contentEdit.setBackground(getResources().getDrawable(R.drawable.feedback_edittext_bg));
            contentError.setVisibility(View.VISIBLE);
        } else {
            contentEdit.setBackgroundColor(getResources().getColor(R.color.edittext_bg));
            contentError.setVisibility(View.GONE);
        }
    }

    private void setEmailBorder(boolean isShow) {
        if (isShow) {
            emailEdit.setBackground(getResources().getDrawable(R.drawable.feedback_edittext_bg));
            emailError.setVisibility(View.VISIBLE);
        } else {
            emailEdit.setBackgroundColor(getResources().getColor(R.color.edittext_bg));
            emailError.setVisibility(View.GONE);
        }
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // A missing type key falls back to 213, the problem form; with no extras at all the
            // type stays 0.
            feedbackType = extras.getInt("type", 213);
        }
    }

    private void initValidator() {
        validator = new FeedbackValidator();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTopBar();
        snackBar = (SnackBarView)findView(R.id.snack_bar);

        TextView titleTxt = (TextView)findView(R.id.feedback_title);
        if(feedbackType == 213) {
            titleTxt.setText(getResources().getString(R.string.setting_problem));
        } else if(feedbackType == 214) {
            titleTxt.setText(getString(R.string.setting_suggestion));
        }

        screenshotView = (CustomDraweeView)findView(R.id.btn_add_image);
        deleteImageButton = (ImageView)findView(R.id.btn_delete_image);
        screenshotView.setOnClickListener(this);
        deleteImageButton.setOnClickListener(this);

        contentEdit = (EditText)findView(R.id.content_edittext);
        contentError = (TextView)findView(R.id.content_error_tv);
        if(feedbackType == 213) {
            contentEdit.setHint(getString(R.string.problem_content_hint));
        } else if(feedbackType == 214) {
            contentEdit.setHint(getString(R.string.suggestion_content_hint));
        }
        emailEdit = (EditText)findView(R.id.email_edittext);
        emailError = (TextView)findView(R.id.email_error_tv);

        // The watchers only clear an error once the text becomes valid; they never set one, which
        // is left to submitFeedback.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if(validator.isContentValid(s.toString())) {
                    setContentBorder(false);
                }
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if(validator.isContactValid(s.toString())) {
                    setEmailBorder(false);
                }
            }
        });
    }

    private void initTopBar() {
        topBar = (TopNavigatorBar)findView(R.id.feedback_top_bar);

        TopNavigatorBar.NavigatorConfig topBarCfg = new TopNavigatorBar.NavigatorConfig();
        topBarCfg.backVisible = true;
        topBarCfg.rightText = getString(R.string.submit);
        topBarCfg.showRightIcon = false;
        topBarCfg.listener = this;

        topBar.setupNavigator(topBarCfg);

        // The submit label is the bar's right-hand text view, kept so submitFeedback can disable
        // it while a request is running.
        submitButton = (TextView)topBar.findViewById(R.id.navigator_right_text);
    }

    private void fillSavedEmail() {
        // For a logged-in user with a stored email the contact field is prefilled; setText also
        // fires the email watcher, which needs the validator already built.
        if(SocialManager.isLoggedIn()) {
            String email = UserInfoPrefs.getInstance(this).getUserEmail();
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
            }
        }
    }

    private void pickImage() {
        // The result comes back to onActivityResult under the same request code 8889.
        FileUtils.pickImage(this, 8889);
    }

    private void clearImage() {
        if(!TextUtils.isEmpty(imagePath)) {
            // Resetting to an empty string makes showImage hide the delete button.
            imagePath = "";
            showImage(imagePath);
        }
    }

    private void hideKeyboard() {
        // The input method service is fetched once and cached.
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        }
        // Both fields are covered since either may hold focus.
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void submitFeedback() {
        hideKeyboard();

        // Trimmed text is both validated and sent, so leading or trailing spaces never reach the
        // server.
        String content = contentEdit.getText().toString().trim();
        String contact = emailEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure, so only one error is marked per tap;
        // for example, when both content and contact fail, only the content field is marked.
        if(!validator.isContentValid(content)) {
            setContentBorder(true);
            if(feedbackType == 213) {
                StatCore.onEventWithLabel("st_pb_sm_wrong", "words_limit");
            } else {
                StatCore.onEventWithLabel("st_sgt_sm_wrong", "words_limit");
            }
        } else if(feedbackType == 213 && !validator.isContactValid(contact)) {
            setEmailBorder(true);
            if(feedbackType == 213) {
                StatCore.onEventWithLabel("st_pb_sm_wrong", "no_contact");
            } else {
                StatCore.onEventWithLabel("st_sgt_sm_wrong", "no_contact");
            }
        } else if(!CommonUtils.isNetworkConnected(this)) {
            showErrorToast();
            if(feedbackType == 213) {
                StatCore.onEventWithLabel("st_pb_sm_wrong", "no_network");
            } else {
                StatCore.onEventWithLabel("st_sgt_sm_wrong", "no_network");
            }
        } else {
            // Disabling submit before enqueuing stops a second tap from sending the same feedback
            // again while the dialog is up.
            submitButton.setClickable(false);
            showLoading();
            NetworkManager networkManager = NetworkManager.getInstance();
            feedbackRequest = new FeedbackRequest(this,
                    feedbackType, content, imagePath, contact);
            // The Handler is bound to the looper of the main thread that runs this method.
            feedbackRequest.setHandler(new Handler());
            feedbackRequest.setListener(this);
            networkManager.enqueue(feedbackRequest);
        }
    }

    // ------------------------ TaskListener callbacks --------------------------

    @Override
    public void onCacheSuccess(Task httpTask) { }

    @Override
    public void onSuccess(Task httpTask) {
        LogUtil.logDebugTagged(logTag, "onSuccess httpTask===" + httpTask.getResult());

        // submitButton stays disabled here because the activity finishes 1500 ms later, after the
        // success message has been shown.
        loadingDialog.dismiss();

        snackBar.setMessage(getResources().getString(R.string.feedback_success_toast));
        showSnackBar(3);

        if(feedbackType == 213) {
            StatCore.onEvent("st_pb_sm_success");
        } else {
            StatCore.onEvent("st_sgt_sm_success");
        }

        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    public void onFailure(Task httpTask) {
        LogUtil.logDebugTagged(logTag, "onFailure httpTask===" + httpTask.getError());

        loadingDialog.dismiss();
        // Re-enabling submit lets the user retry, and the typed text and chosen image are kept.
        submitButton.setClickable(true);

        showErrorToast();
    }

    // ------------------------ NavigatorListener callbacks --------------------------

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onRightClicked() {
        // The click event is recorded after submitFeedback runs, whatever its outcome.
        submitFeedback();
        if(feedbackType == 213) {
            StatCore.onEvent("st_pb_sm_click");
        } else {
            StatCore.onEvent("st_sgt_sm_click");
        }
    }

    // ------------------------ OnClickListener callbacks --------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only a successful pick with request code 8889 is handled; a cancelled picker leaves the
        // previous image in place.
        if(requestCode == 8889 && resultCode == RESULT_OK) {
            imagePath = FileUtils.getPathFromUri(this, imageReturnedIntent.getData());
            if(!TextUtils.isEmpty(imagePath)) {
                // Decoding the file checks that it is a readable image; if decoding fails the path
                // is cleared, so no attachment is sent.
                Drawable drawable = Drawable.createFromPath(imagePath);
                if (drawable == null) {
                    imagePath = "";
                } else {
                    showImage(imagePath);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_image:
                pickImage();
                break;
            case R.id.btn_delete_image:
                clearImage();
                break;
        }
    }

    // ------------------------ Life cycle --------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        // readExtras must come before initViews, which reads feedbackType for title and hint;
        // initValidator must come before any text change, and fillSavedEmail needs emailEdit from
        // initViews.
        readExtras();
        initValidator();
        initViews();
        fillSavedEmail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(feedbackRequest != null) {
            feedbackRequest.cancel();
            feedbackRequest = null;
        }
    }

}
