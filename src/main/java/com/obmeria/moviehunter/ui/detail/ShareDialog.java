/*
 * Shows a full-screen bottom dialog with Facebook, Twitter and "more" share buttons, built from a
 * layout in the constructor. The dialog is the click listener of all three buttons and hands each
 * click, unchanged, to the listener it was given, so the caller tells the buttons apart by view
 * id. The share info passed in is only stored.
 */
package com.obmeria.moviehunter.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.FullScreenBottomDialog;
import com.obmeria.moviehunter.share.ShareInfo;

/**
 * 分享弹出框
 *
 */
public class ShareDialog extends FullScreenBottomDialog implements View.OnClickListener {
	private ShareInfo shareInfo;
	private View.OnClickListener clickListener;
	
	public ShareDialog(Context context, ShareInfo shareInfo, View.OnClickListener clickListener) {
		super(context);
		this.shareInfo = shareInfo;
		this.clickListener = clickListener;

		initView(context);
	}

	private void initView(Context context) {
		// The view is inflated without a parent and becomes the dialog's whole content, so the
		// three buttons must exist in this layout or the listener calls below would fail.
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_choose_share_way, null);
		setContentView(root); 

		View fb = root.findViewById(R.id.facebook_btn);
		View twitter = root.findViewById(R.id.twitter_btn);
		View more = root.findViewById(R.id.more_btn);

		fb.setOnClickListener(this);
		twitter.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) { 
		// handler click
		if (clickListener != null) {
			// With a null listener a click does nothing, and the dialog is not dismissed here in
			// either case.
			clickListener.onClick(v);
		}
	}

}
