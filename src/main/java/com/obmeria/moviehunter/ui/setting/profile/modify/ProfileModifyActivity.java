/*
 * Profile screen that shows the stored avatar and nickname and lets the user change them. It
 * switches between a view mode and a nickname edit mode that slide over each other; the editing
 * flag and the top bar setup decide what back and submit do. A new avatar goes through the photo
 * popup, the camera or gallery, and the crop into updateProfile via onActivityResult. A new
 * nickname goes from submit into the same method. updateProfile records requestType and enqueues a
 * ProfileUpdateTask, whose onSuccess or onFailure stores the server's values or shows an error.
 */
package com.obmeria.moviehunter.ui.setting.profile.modify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.http.core.Task;
import com.taldatec.http.task.NetworkManager;
import com.taldatec.http.task.TaskListener;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.widget.ClearEditText;
import com.obmeria.moviehunter.common.view.widget.CustomDialog;
import com.obmeria.moviehunter.common.view.widget.SnackBarView;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;

public class ProfileModifyActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TaskListener, TopNavigatorBar.NavigatorListener {

    private static final String TAG = ProfileModifyActivity.class.getSimpleName();

    /**
     * Values of requestType, telling onSuccess which returned field to store.
     */
    private static final int UPDATE_TYPE_NICKNAME = 1;
    private static final int UPDATE_TYPE_AVATAR = 2;

    /**
     * Matches neither invalid type, so showNicknameTip takes its neutral branch.
     */
    private static final int NICKNAME_TIP_INFO = 0;

    private ProfileImageHelper helper;

    private TopNavigatorBar topBar;
    private TopNavigatorBar.NavigatorConfig navigatorConfig;

    private View profileView;
    private RelativeLayout headPortraitRl;
    private RelativeLayout nicknameRl;
    private CustomDraweeView avatarView;
    private TextView nicknameText;

    private View nicknameView;
    private ClearEditText nicknameEdit;
    private TextView nicknameTip;
    private TextView submitText;

    /**
     * True between enterNicknameEdit and exitNicknameEdit. onBackPressed uses it to leave edit
     * mode instead of closing the screen.
     */
    private boolean editing = false;

    private Animation slideRightIn;
    private Animation slideRightOut;

    private Animation slideLeftIn;
    private Animation slideLeftOut;

    /**
     * Last task enqueued. onSuccess reads the server's name or avatar URL from it, and onDestroy
     * cancels it.
     */
    private ProfileUpdateTask updateTask;
    private CustomDialog loadingDialog;
    /**
     * Stored nickname as of the last showProfile; afterTextChanged compares the edit text with it.
     */
    private String nickname;

    /**
     * Set by updateProfile before the network check and read by onSuccess.
     */
    private int requestType = 0;

    /**
     * Uses request code 0. After a successful update the parent gets RESULT_OK with the boolean
     * extra "modify".
     */
    public static void start(Activity parent) {
        Intent i = new Intent(parent, ProfileModifyActivity.class);
        parent.startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_modify);

        // initHelpers must come first, because setupTopBar in initViews writes into
        // navigatorConfig and showProfile reads through helper.
        initHelpers();
        initViews();
        showProfile();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupTopBar(true, false);
        // snackBar is inherited from the base activity; showUpdateError writes its message.
        snackBar = (SnackBarView) findView(R.id.snack_bar);

        ViewStub stub = (ViewStub) findView(R.id.vs_profile_view);
        // The profile view is inflated now; the nickname view is inflated only on the first entry
        // to edit mode.
        profileView = stub.inflate();

        headPortraitRl = (RelativeLayout) findView(R.id.head_portrait_rl);
        nicknameRl = (RelativeLayout) findView(R.id.nickname_rl);
        headPortraitRl.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);


        avatarView = (CustomDraweeView) findView(R.id.head_portrait);
        nicknameText  = (TextView) findView(R.id.tv_nickname);

        // Loaded once and reused on every switch: the right pair moves the nickname view and the
        // left pair moves the profile view.
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_out);
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_out);
    }


    private void initHelpers() {
        helper = new ProfileImageHelper(this);
        navigatorConfig = new TopNavigatorBar.NavigatorConfig();
    }

    /**
     * The back button is always visible; showback picks its label and submit adds the right text.
     * submitText is looked up only when submit is true, so it stays null until the first nickname
     * edit.
     */
    private void setupTopBar(boolean showback, boolean submit) {
        topBar = (TopNavigatorBar) findView(R.id.profile_top_bar);

        navigatorConfig.backVisible = true;
        if (showback){
            navigatorConfig.backText = getResources().getString(R.string.setting_profile);
        }else {
            navigatorConfig.backText = "";
        }
        navigatorConfig.showRightIcon = false;
        if (submit){
            navigatorConfig.rightText = getResources().getString(R.string.submit);
            submitText = (TextView) topBar.findViewById(R.id.navigator_right_text);
        }else {
            navigatorConfig.rightText = "";
        }
        navigatorConfig.listener = this;

        topBar.setupNavigator(navigatorConfig);
    }
    /**
     * A failed crop start is only logged, and the avatar flow stops there.
     */
    private void cropImage(Uri src) {
        if (!helper.startCrop(src)) {
            LogUtil.logDebugTagged(TAG, "crop fail");
        }
    }

    private void showProfile() {
        nickname = helper.getNickname();
        nicknameText.setText(nickname);
        avatarView.setImageURI(helper.getAvatarUrl());
    }

    // edit 阶段设置
    private void enterNicknameEdit() {
        editing = true;

        // Inflated and wired once; later entries reuse the view, so the text watcher is never
        // added twice.
        if (nicknameView == null) {
            ViewStub stub = (ViewStub) findView(R.id.vs_nickname_view);
            nicknameView = stub.inflate();

            nicknameEdit = (ClearEditText) findView(R.id.et_nickname);
            nicknameEdit.requestFocus();
            nicknameEdit.addTextChangedListener(this);

            nicknameTip = (TextView) findView(R.id.nickname_tip);
        }

        // Setting the stored nickname fires afterTextChanged, which finds the text unchanged and
        // leaves submit dimmed until the user edits.
        nicknameEdit.setText(helper.getNickname());
        nicknameEdit.setSelection(nicknameEdit.length());

        nicknameView.startAnimation(slideRightIn);
        nicknameView.setVisibility(View.VISIBLE);

        profileView.startAnimation(slideLeftOut);
        profileView.setVisibility(View.GONE);

        showKeyboard();
    }


    // 点击back键退出edit阶段，回到查看界面
    private void exitNicknameEdit() {
        editing = false;

        profileView.startAnimation(slideLeftIn);
        profileView.setVisibility(View.VISIBLE);

        nicknameView.startAnimation(slideRightOut);
        nicknameView.setVisibility(View.GONE);

    }


    /**
     * Every branch dims submit to 0.26 alpha and disables it; only the last branch of
     * afterTextChanged turns it back on.
     */
    private void showNicknameTip(int type) {
        if (type == ProfileImageHelper.NICKNAME_TIP_INVALID_LENGTH) {
            nicknameTip.setText(getString(R.string.modify_nickname_length));
            nicknameTip.setTextColor(getResources().getColor(R.color.feedback_error_text));
        } else if (type == ProfileImageHelper.NICKNAME_TIP_INVALID_CHARSET) {
            nicknameTip.setText(getString(R.string.modify_nickname_valid));
            nicknameTip.setTextColor(getResources().getColor(R.color.feedback_error_text));
        } else {
            nicknameTip.setText(getString(R.string.modify_nickname_tip));
            nicknameTip.setTextColor(getResources().getColor(R.color.modify_name_tip));
        }
        submitText.setAlpha(0.26f);
        submitText.setClickable(false);
    }


    /**
     * Offline, only the error snack bar shows and no task is enqueued. Otherwise the loading
     * dialog stays up until a callback arrives, and new Handler() binds to the looper of the
     * calling main thread.
     */
    private void updateProfile(String name, String avatar, int type) {
        requestType = type;
        if (!CommonUtils.isNetworkConnected(this)) {
            showUpdateError();
        } else {
            showLoading();
            NetworkManager manager = NetworkManager.getInstance();
            updateTask = new ProfileUpdateTask(this, name, avatar);
            updateTask.setHandler(new Handler());
            updateTask.setListener(this);
            manager.enqueue(updateTask);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            // Built once and reused. It cannot be cancelled, so it stays up until onSuccess,
            // onFailure or onDestroy dismisses it.
            loadingDialog = new CustomDialog(this, 2);
            loadingDialog.setTitle(R.string.loading_dialog_txt).setCancelable(false);
        }
        loadingDialog.show();
    }

    private void showUpdateError() {
        snackBar.setMessage(getString(R.string.modify_error));
        showSnackBar(3);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nicknameEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
    }

    @Override
    public void onCacheSuccess(Task httpTask) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Checks run in order: more than 30 characters, then the charset, then unchanged or empty. A
     * 31-character name containing "!" shows the length tip. With "neo" stored, typing "neo" or
     * clearing the field keeps submit off, while "neo2" enables it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.toString().length();
        if (length > ProfileImageHelper.NICKNAME_LENGTH_MAX) {
            showNicknameTip(ProfileImageHelper.NICKNAME_TIP_INVALID_LENGTH);
        } else if (!helper.isValidNickname(editable.toString())) {
            showNicknameTip(ProfileImageHelper.NICKNAME_TIP_INVALID_CHARSET);
        } else if(nickname != null && nickname.equals(editable.toString()) || editable.length() == 0){
            showNicknameTip(NICKNAME_TIP_INFO);
        } else {
            showNicknameTip(NICKNAME_TIP_INFO);
            submitText.setAlpha(1.0f);
            submitText.setClickable(true);
        }
    }


    /**
     * requestType picks the branch. In both cases the dialog closes and RESULT_OK is set for the
     * parent, which sees it only when this screen finishes.
     */
    @Override
    public void onSuccess(Task httpTask) {
        LogUtil.logDebugTagged(TAG, "onSuccess httpTask===" + httpTask.getTag());
        StatCore.trackEvent("st_pf_mdf");
        switch (requestType) {
            case UPDATE_TYPE_NICKNAME:
                helper.setNickname(updateTask.mName);
                // editing is still true after a nickname submit, so this only leaves edit mode;
                // showProfile then reloads the new name.
                onBackPressed();
                showProfile();
                break;
            case UPDATE_TYPE_AVATAR:
                // The displayed avatar uses the URL the server returned, not the local crop file.
                avatarView.setImageURI(updateTask.mAvatarUrl);
                helper.setAvatarUrl(updateTask.mAvatarUrl);
                break;
        }
        loadingDialog.dismiss();
        Intent i = new Intent();
        i.putExtra("modify", true);
        setResult(RESULT_OK, i);
    }

    /**
     * The screen stays as it was, in edit mode if it was there, so the user can submit again.
     */
    @Override
    public void onFailure(Task httpTask) {
        LogUtil.logDebugTagged(TAG, "onFailure httpTask===" + httpTask.getErrorMessage());
        loadingDialog.dismiss();
        showUpdateError();
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onRightClicked() {
        // The trimmed text is sent with no avatar, so the task posts only a name part.
        updateProfile(nicknameEdit.getText().toString().trim(), null, UPDATE_TYPE_NICKNAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ProfileImageHelper.REQUEST_TYPE_PICK:

                    // After ACTION_PICK the returned URI is cropped directly. After the
                    // ACTION_GET_CONTENT fallback, the content is first copied into avatar.jpg,
                    // and a failed copy ends the flow without a message.
                    if (helper.pickAction == Intent.ACTION_PICK) {
                        cropImage(data.getData());
                    } else {
                        Uri avatar = helper.copyToAvatarFile(data.getData());
                        if (avatar != null) {
                            cropImage(avatar);
                        }
                    }
                    break;
                case ProfileImageHelper.REQUEST_TYPE_TAKE:
                    // The camera wrote into avatar.jpg, so the crop reads that file's URI; data is
                    // not used.
                    cropImage(helper.getAvatarFileUri());
                    break;

                case ProfileImageHelper.REQUEST_TYPE_CROP:
                    // The crop app wrote avatar_crop.jpg, and its path becomes the avatar file
                    // uploaded with no name.
                    updateProfile(null, helper.getCropFilePath(), UPDATE_TYPE_AVATAR);
                    break;
            }
        }
    }


    /**
     * In edit mode, back restores the viewing top bar, slides the profile back and hides the
     * keyboard instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            setupTopBar(true, false);
            exitNicknameEdit();
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_portrait_rl: {
                helper.showPopup(getWindow());
            }
                break;
            case R.id.nickname_rl: {
                // setupTopBar(false, true) comes first, so submitText exists before the setText in
                // enterNicknameEdit triggers afterTextChanged, which uses it.
                setupTopBar(false, true);
                enterNicknameEdit();
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any update still running when the screen is destroyed, and closes its loading
        // dialog.
        if(updateTask != null) {
            // loadingDialog is never null here, since showLoading always runs before a task is
            // created.
            updateTask.cancel();
            updateTask = null;
            loadingDialog.dismiss();
        }
    }
}
