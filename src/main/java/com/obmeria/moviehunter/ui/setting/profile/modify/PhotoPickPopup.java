/*
 * Shows a bottom popup offering take photo, pick from album or cancel, and forwards the first two
 * choices to a PhotoPickListener. show inflates the layout, dims the host window to 0.7 alpha and
 * wires the buttons and the back key. Every way of closing goes through dismissPopup, which
 * restores alpha 1 and drops the popup. The popup field and the host window's attributes are the
 * state that show and dismissPopup share. setListener must run before a photo button is tapped,
 * because onClick calls the listener directly.
 */
package com.obmeria.moviehunter.ui.setting.profile.modify;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obmeria.moviehunter.R;

// 照片选择方式的弹框
public class PhotoPickPopup implements View.OnClickListener {

    /**
     * Receives the two photo choices. Cancel has no callback, and the popup closes right after
     * either callback returns.
     */
    public interface PhotoPickListener {


        void onTakePhoto();

        void onPickAlbum();
    }

    /**
     * Null until show builds it; dismissPopup sets it back to null only when it was still showing.
     */
    private PopupWindow popup = null;
    private Context context;
    private PhotoPickListener listener = null;
    private Window window;

    public PhotoPickPopup(Context context, Window window) {
        this.context = context;
        this.window = window;
    }

    // 恢复背景透明度并关闭弹框
    private void dismissPopup() {
        // Alpha is reset before the showing check, so this also restores the window when the
        // platform has already closed the popup and only the dismiss listener calls in.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }

    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 设置弹出view到弹出 popup
        View view = inflater.inflate(R.layout.setting_select_pic_popup_view,
                null);
        //设置popup 后面背景颜色
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.7f;
        //设置窗口透明度
        window.setAttributes(lp);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, which the back-key listener below relies on.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.anim_slide_in_out);
        // Replaces the WRAP_CONTENT height passed to the constructor with a fixed dimension
        // resource.
        popup.setHeight(
                (int) context.getResources().getDimension(R.dimen.select_pic_popup_view_height));
        // The popup's own view is not attached yet; the host window's decor view has the token.
        View parentView = window.getDecorView();
        popup.showAtLocation(parentView, Gravity.BOTTOM
                | Gravity.RIGHT, 0, 0);
        // The platform closes a focusable popup itself on back or an outside tap; alpha is reset
        // then too.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
        //设置点击返回键消失
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of back closes the popup, so one press closes it once.
                // Returning true for every key keeps all keys from reaching the host.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissPopup();
                    }
                    return true;
                }
                return true;
            }
        });

        Button takePhoto = (Button) view.findViewById(R.id.take_photo);
        Button selectAlbum = (Button) view.findViewById(R.id.select_alum);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        takePhoto.setOnClickListener(this);
        selectAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }


    public void setListener(PhotoPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each choice's callback runs before dismissPopup; ids other than the three buttons are
        // ignored.
        switch (view.getId()) {
            //拍照
            case R.id.take_photo: {
                listener.onTakePhoto();
                dismissPopup();
                break;
            }
            //从相册中选择
            case R.id.select_alum: {
                listener.onPickAlbum();
                dismissPopup();
                break;
            }
            //取消
            case R.id.cancel: {
                dismissPopup();
                break;
            }

        }
    }
}
