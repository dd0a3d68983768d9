/*
 * Base class for push notifications that loads the message's icon and picture through Fresco's
 * image pipeline and then posts the notification with NotificationHelper. Each subclass supplies
 * the tap and dismiss PendingIntents. loadBitmaps is the entry point: it fetches the icon first
 * and then the picture, each callback storing its bitmap in a field. Every success and failure
 * callback ends in showNotification, so the push is posted with whatever images arrived. Results
 * are delivered with the caller-thread executor, so the callbacks and the posting run on the
 * thread where the pipeline reports them.
 */
package com.obmeria.moviehunter.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.push.message.NotificationMessage;
import com.obmeria.moviehunter.ui.notification.NotificationHelper;

public abstract class PushNotification
{
    /**
     * Supplies the title, content, msgId, icon URL, picture URL and show-time recording used
     * below.
     */
    protected final NotificationMessage message;
    protected Context context;
    /**
     * Set only by loadBitmaps' callbacks; both stay null when their fetch fails, and the null is
     * passed on to NotificationHelper.
     */
    protected Bitmap appIcon;
    protected Bitmap picture;

    public PushNotification(Context context, NotificationMessage message)
    {
        this.context = context;
        this.message = message;
    }

    /**
     * Returning null makes showNotification drop the push.
     */
    public abstract PendingIntent buildContentIntent();
    
    public abstract PendingIntent buildDeleteIntent();
    
    private void showNotification()
    {
        //without content or content intent, just drop this push.
        PendingIntent contentIntent = buildContentIntent();
        // Both intents are built before the content check, so a subclass's builders run even for a
        // push that is then dropped.
        PendingIntent deleteIntent = buildDeleteIntent();
        // The push is dropped when its content is empty or there is no content intent. The show
        // time is recorded only when the helper reports the notification was posted.
        if (!TextUtils.isEmpty(message.content)
                && contentIntent != null
                && NotificationHelper.showPushNotification(context, message.msgId, 
                        message.title, message.content, appIcon, picture, contentIntent, deleteIntent))
        {
            // Reached only when content is non-empty, a content intent exists and the helper
            // returned true.
            message.recordShowTime(context);
        }
    }

    /**
     * Scales to a square of the notification_appicon_size dimension without keeping the aspect
     * ratio, so a 200x100 icon with a 64px size becomes 64x64, with filtering on.
     */
    protected Bitmap scaleAppIcon(Bitmap appIcon)
    {
        int size = context.getResources().getDimensionPixelSize(R.dimen.notification_appicon_size);
        return Bitmap.createScaledBitmap(appIcon, size, size, true);
    }

    protected void fetchBitmap(String url, BaseBitmapDataSubscriber subscriber)
    {
        ImageRequest req = ImageRequestBuilder
        .newBuilderWithSource(Uri.parse(url))
        .setProgressiveRenderingEnabled(true)
        .build();
        ImagePipeline pipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchDecodedImage(req, context);
        // CallerThreadExecutor runs the subscriber's callbacks on the thread that delivers the
        // result rather than a separate executor.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * The picture fetch appears in both branches, so a failed icon does not stop the picture from
     * loading.
     */
    public void loadBitmaps()
    {
        fetchBitmap(message.icon, new BaseBitmapDataSubscriber()
        {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
            {
                //app icon failed, draw notification without app icon
                fetchBitmap(message.picture, new BaseBitmapDataSubscriber()
                {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                    {
                        //load big picture failed also, draw notification whithout big picture
                        showNotification();
                    }

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap)
                    {
                        if (bitmap != null)
                        {
                            picture = bitmap;
                        }
                        showNotification();
                    }
                });
            }

            @Override
            protected void onNewResultImpl(Bitmap bitmap)
            {
                // Stored before the null check so a null result leaves the field null instead of
                // being passed to createScaledBitmap.
                appIcon = bitmap;
                if (appIcon != null)
                {
                    appIcon = scaleAppIcon(appIcon);
                }
                fetchBitmap(message.picture, new BaseBitmapDataSubscriber()
                {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                    {
                        //load big picture failed, draw notification whithout big picture
                        showNotification();
                    }

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap)
                    {
                        // A null result keeps picture null, and the notification is still shown.
                        if (bitmap != null)
                        {
                            picture = bitmap;
                        }
                        showNotification();
                    }
                });
            }
        });
    }

}
