/*
 * Defers Fresco image loading until the view has a nonzero size, then loads the image decoded to
 * fit that size. setImageURI stores the Uri and caller context. If the view is still 0 wide or 0
 * high, it only marks a load as pending. onSizeChanged later calls reloadImage, which builds a
 * request with ResizeOptions from the current size and swaps in a new controller. Once the view is
 * sized, setImageURI goes straight to the stock Fresco path.
 */
package com.obmeria.moviehunter.common.image;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CustomDraweeView extends SimpleDraweeView {

    /**
     * Set when a Uri arrives before layout, and cleared in onSizeChanged as soon as the size is
     * valid, so the deferred load runs once.
     */
    private boolean loadPending;
    /**
     * While true, a Uri set on an unsized view waits for onSizeChanged instead of loading at full
     * size.
     */
    private boolean deferUntilSized = true;
    private Uri imageUri;
    private Object callerContext;

    public CustomDraweeView(Context context) {
        super(context);
    }

    public CustomDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    private void reloadImage() {
        if (imageUri != null) {
            // ResizeOptions take pixel width and height, so a 300x200 view asks the pipeline for a
            // decode near 300x200 rather than the full source size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setResizeOptions(new ResizeOptions(getWidth(), getHeight()))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setCallerContext(callerContext)
                    .setImageRequest(request)
                    .setOldController(getController())
                    .build();
            setController(controller);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both sides must be positive; a change to 300x0 keeps the load pending.
        if (loadPending && getHeight() > 0 && getWidth() > 0) {
            loadPending = false;
            reloadImage();
        }
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        this.imageUri = uri;
        this.callerContext = callerContext;
        boolean inValid = getHeight() == 0 || getWidth() == 0;
        if (deferUntilSized && inValid) {
            loadPending = true;
        } else {
            super.setImageURI(uri, callerContext);
        }
    }

    @Override
    public void setImageURI(String uriString) {
        // A null or empty string is dropped and the current image stays; any other string is
        // parsed and goes through the Uri overload.
        if (!TextUtils.isEmpty(uriString)) {
            setImageURI(Uri.parse(uriString));
        }
    }
}
