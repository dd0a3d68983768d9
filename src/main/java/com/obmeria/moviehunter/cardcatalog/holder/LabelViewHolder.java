/*
 * Shows one TagVideo. Its artwork loads through a Fresco controller, and a description view gets
 * the tag name with a "#" prefix, followed by a line of video count, directors and year. Tapping
 * the root opens the tag's detail screen. The views are looked up once in the constructor and
 * reused on every bind.
 */
package com.obmeria.moviehunter.cardcatalog.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.VideoDescView;
import com.obmeria.moviehunter.model.tag.TagVideo;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

public class LabelViewHolder {
	
	private View root;
	private CustomDraweeView imageView;
	private VideoDescView descView;
	
	public LabelViewHolder(View root) {
		this.root = root;
		imageView = (CustomDraweeView)root.findViewById(R.id.tag_img);
		descView = (VideoDescView)root.findViewById(R.id.tag_desc);
	}
	
	public void bind(final TagVideo video) {
		// artworks is parsed straight into a URI. Progressive rendering lets a progressive image
		// appear before it has fully loaded.
		final Uri uri = Uri.parse(video.artworks);
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
				.setProgressiveRenderingEnabled(true)
				.build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.build();
		imageView.setController(controller);
		
		if(!TextUtils.isEmpty(video.tagName)) {
			descView.setBigText("#" + video.tagName);
			
			int videoCount = video.videoCount;
			String dir = video.directors;
			String vc = null;
			// The small line is set only when the count is positive. Its parts come in the order
			// count, then directors if non-empty, then year if positive, so setSmallText gets one,
			// two or three arguments.
			if (videoCount > 0) {
				vc = CommonUtils.formatCount(videoCount) + " videos";
				int year = video.year;
				if(TextUtils.isEmpty(dir)) {
					if (year > 0) {
						descView.setSmallText(vc, String.valueOf(year));
					} else {
						descView.setSmallText(vc);
					}
				} else {
					if (year > 0) {
						descView.setSmallText(vc, dir, String.valueOf(year));
					} else {
						descView.setSmallText(vc, dir);
					}
				}
			}
		} else {
			descView.setVisibility(View.GONE);
		}
		
		// Each bind replaces the listener. The captured final video makes a tap use the tagId from
		// that bind.
		this.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LabelDetailActivity.start(root.getContext(), video.tagId);
			}
		});
	}
}
