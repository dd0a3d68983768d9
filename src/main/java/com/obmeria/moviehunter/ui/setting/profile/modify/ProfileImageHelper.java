/*
 * Connects the photo popup to the camera, gallery and crop activities, and gives the profile
 * screen access to the stored nickname and avatar values. showPopup registers this object as the
 * popup's listener. onTakePhoto and onPickAlbum start activities with the REQUEST_TYPE codes, and
 * the calling activity's onActivityResult then passes the image to startCrop. startCrop asks for
 * the crop in avatar_crop.jpg, which is read back through getCropFilePath. Camera photos and
 * copied gallery images share avatar.jpg in external storage. The context must be an Activity,
 * because every start casts it to one.
 */
package com.obmeria.moviehunter.ui.setting.profile.modify;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Window;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.moviehunter.user.UserInfoPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileImageHelper implements PhotoPickPopup.PhotoPickListener {

    private static final String TAG = ProfileImageHelper.class.getSimpleName();

    public static final int REQUEST_TYPE_TAKE = 1000;
    public static final int REQUEST_TYPE_PICK = 1001;
    public static final int REQUEST_TYPE_CROP = 1003;

    /**
     * Width and height in pixels of the square crop output, so the cropped avatar is 200 by 200.
     */
    private static final int AVATAR_IMAGE_SIZE = 200;
    private static final String HEAD_PORTRAIT_FILE = "avatar.jpg";
    public static final int NICKNAME_LENGTH_MAX = 30;
    public static final int NICKNAME_TIP_INVALID_LENGTH = 1;
    public static final int NICKNAME_TIP_INVALID_CHARSET = 2;

    /**
     * Action of the last gallery intent started: ACTION_PICK, or ACTION_GET_CONTENT when starting
     * ACTION_PICK threw. The result handler reads it to choose how to reach the image.
     */
    public String pickAction;


    private Context context;

    /**
     * Any number of ASCII digits, letters, spaces and underscores. With matches() the whole string
     * must fit, so "neo_1" and the empty string pass and "neo!" fails.
     */
    private Pattern nicknamePattern = Pattern.compile("[0-9A-Za-z _]*");

    public ProfileImageHelper(Context context) {
        this.context = context;
    }

    /**
     * Streams the content into the file in 1024-byte chunks and returns true only when the stream
     * reached its end. A null stream or an IOException gives false, and both streams are closed in
     * finally either way.
     */
    private boolean copyUriToFile(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        boolean ret = false;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    public boolean isValidNickname(String nickname) {
        Matcher matcher = nicknamePattern.matcher(nickname);
        return matcher.matches();
    }

    /**
     * Returns null when the picked image could not be copied.
     */
    public Uri copyToAvatarFile(Uri uri) {
        // The copy overwrites avatar.jpg, the same file the camera writes, so both sources reach
        // the crop through one shared URI.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + HEAD_PORTRAIT_FILE);
        return copyUriToFile(uri, file) ? toSharedUri(file) : null;
    }

    /** A content URI of the manifest's FileProvider: other apps may not be handed file URIs. */
    private Uri toSharedUri(File file) {
        // The authority must match the provider declared for this package, and the file's
        // directory must be in its paths; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public void showPopup(Window window) {
        // A new popup is built on each call. The listener is set after show, but before any tap
        // can be delivered.
        PhotoPickPopup popup = new PhotoPickPopup(context, window);
        popup.show();
        popup.setListener(this);
    }

    public String getNickname() {
        // Nickname and avatar URL are read from and written to the UserInfoPrefs singleton on
        // every call; nothing is kept here.
        return UserInfoPrefs.getInstance(context).getUserName();
    }

    public void setNickname(String name) {
        UserInfoPrefs.getInstance(context).setUserName(name);
    }

    public String getAvatarUrl() {
        return UserInfoPrefs.getInstance(context).getUserAvatar();
    }

    public void setAvatarUrl(String url) {
        UserInfoPrefs.getInstance(context).setUserAvatar(url);
    }

    private Intent buildCropIntent(Uri src, Uri dest) {
        // Only apps that register for this action handle it. When none does, the start throws and
        // startCrop returns false.
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(src, "image/*");
        putOutputExtras(i, dest);
        putCropExtras(i);
        return i;
    }

    /**
     * Asks for a 1:1 crop scaled to 200 by 200 and saved as JPEG to the output URI, instead of
     * being returned in the result intent (return-data false).
     */
    private void putCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_IMAGE_SIZE);
        intent.putExtra("outputY", AVATAR_IMAGE_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
    }

    /**
     * The grant flags cover an intent's data and ClipData URIs. Putting dest in ClipData therefore
     * lets the target write to the output URI, which otherwise travels only in an extra.
     */
    private void putOutputExtras(Intent intent, Uri dest) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, dest));
    }

    /**
     * Output always goes to avatar_crop.jpg; a failed start is logged and reported as false.
     */
    public boolean startCrop(Uri src) {
        Intent i = buildCropIntent(src, getCropFileUri());
        boolean success = false;

        try {
            ((Activity) context).startActivityForResult(i, REQUEST_TYPE_CROP);
            success = true;
        } catch (Exception e) {
            LogUtil.logException(TAG, "Cannot crop image", e);
        }

        return success;
    }

    @Override
    public void onTakePhoto() {
        // The camera writes the photo into avatar.jpg, and the result handler crops that same URI
        // rather than anything in the returned intent.
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        putOutputExtras(takePicIntent, getAvatarFileUri());
        ((Activity) context).startActivityForResult(takePicIntent, REQUEST_TYPE_TAKE);
    }

    @Override
    public void onPickAlbum() {
        try {
            // pickAction is set before each start, so it ends up naming whichever intent actually
            // started; the fallback carries no output extras.
            pickAction = Intent.ACTION_PICK;
            Intent pickIntent = new Intent(pickAction, null);
            pickIntent.setType("image/*");
            putOutputExtras(pickIntent, getAvatarFileUri());
            ((Activity) context).startActivityForResult(pickIntent, REQUEST_TYPE_PICK);
        } catch (Exception activityNotFoundException) {
            pickAction = Intent.ACTION_GET_CONTENT;
            Intent pickIntent = new Intent(pickAction, null);
            pickIntent.setType("image/*");

            ((Activity) context).startActivityForResult(pickIntent, REQUEST_TYPE_PICK);
        }
    }

    public Uri getAvatarFileUri() {

        return toSharedUri(new File(Environment.getExternalStorageDirectory() + "/" + HEAD_PORTRAIT_FILE));
    }

    public Uri getCropFileUri() {
        return toSharedUri(new File(getCropFilePath()));
    }

    /**
     * Returned as a plain path because the upload task opens it as a File; getCropFileUri wraps
     * the same path for the crop app.
     */
    public String getCropFilePath() {
        return Environment.getExternalStorageDirectory() + "/avatar_crop.jpg";
    }



}
