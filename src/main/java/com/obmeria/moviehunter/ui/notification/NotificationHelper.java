/*
 * Posts a push notification with a custom RemoteViews layout, choosing that layout by sampling the
 * text color of the system's default notification title. To sample it, a throwaway default
 * notification is built and its content view is inflated or applied. The title TextView is then
 * found by the platform title id, by the largest text size, or by a marker title string. The
 * sampled color is compared with black by RGB distance, and the result picks between two layout
 * families. The marker search writes the static titleColor field, and the method reads it back
 * afterwards.
 */
package com.obmeria.moviehunter.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationHelper {
/**
 * Returns true only when the notification was posted; any throwable raised while sampling colors,
 * building or posting is printed and gives false.
 */
public static boolean showPushNotification(Context context, int channel, CharSequence title, CharSequence content, Bitmap smallBitmap, Bitmap largeBitmap, PendingIntent contentIntent, PendingIntent deleteIntent) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean result = false;
        try {
        int icon = R.mipmap.ic_launcher;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The 24-hour time of posting goes into the layout's time field.
        String timeStamp = format.format(new Date());
        // There are four layouts: the first pair is used when the sampled title color is far from
        // black and the second otherwise, and within each pair the single-content layout is taken
        // when the title is empty.
        int layoutId = isLightTheme(context) ? TextUtils.isEmpty(title) ? R.layout.view_custom_notification_single_content : R.layout.view_custom_notification : TextUtils.isEmpty(title) ? R.layout.view_custom_while_notification_single_content : R.layout.view_custom_while_notification;
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
        BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // An empty title sets neither the title text nor the ticker.
        if (!TextUtils.isEmpty(title)) {
        view.setTextViewText(R.id.tv_custom_title, title);
        notificationCompat.setTicker(title.toString());
        }

        view.setTextViewText(R.id.tv_custom_content, content);
        view.setTextViewText(R.id.tv_custom_time, timeStamp);

        notificationCompat.setContent(view);
        notificationCompat.setSmallIcon(icon);
        notificationCompat.setAutoCancel(true);
        notificationCompat.setContentIntent(contentIntent);
        notificationCompat.setDeleteIntent(deleteIntent);
        notificationCompat.setPriority(Integer.MAX_VALUE);
        notificationCompat.setVibrate(new long[0]);
        // The big-picture expanded style needs API 16 and a large bitmap; without either, the
        // notification shows only the custom view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && largeBitmap != null) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        if (!TextUtils.isEmpty(title)) {
        bigPictureStyle.setBigContentTitle(title);
        }

        bigPictureStyle.setSummaryText(content);
        bigPictureStyle.bigPicture(largeBitmap);
        notificationCompat.setStyle(bigPictureStyle);
        }

        Notification notification = notificationCompat.build();
        // Every call uses the same id, so a new push replaces the one still showing.
        notificationMgr.notify(436345, notification);
        LogUtil.logDebugTagged("Notification", "showPushMessageNotification title=" + title);
        StatCore.onEvent("notif_push_show");
        // The second event carries the channel, so channel 3 logs notif_push_show_3.
        StatCore.onEvent("notif_push_show_" + channel);
                result = true;
        } catch (Throwable t) {
        t.printStackTrace();
        }

        return result;
        }

private static String dummyTitle = "DUMMY_TITLE";
    private static int titleColor;

    private interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Both colors get full alpha first so that only RGB counts, and a Euclidean distance below 180
     * means similar. For example, 0x606060 against black gives sqrt(3·96²) ≈ 166.3, which is
     * similar, while 0x808080 gives ≈ 221.7, which is not.
     */
    public static boolean isSimilarColor(int baseColor, int color) {
        int simpleBaseColor = baseColor | -16777216;
        int simpleColor = color | -16777216;
        int baseRed = Color.red(simpleBaseColor);
        int baseGreen = Color.green(simpleBaseColor);
        int baseBlue = Color.blue(simpleBaseColor);
        int red = Color.red(simpleColor);
        int green = Color.green(simpleColor);
        int blue = Color.blue(simpleColor);
        double distance = Math.sqrt((baseRed - red) * (baseRed - red) + (baseGreen - green) * (baseGreen - green) + (baseBlue - blue) * (baseBlue - blue));
        return distance < 180.0D;
    }

    /**
     * Contexts that are AppCompatActivity instances sample by inflating the layout; any other
     * context applies the RemoteViews.
     */
    private static int getTitleColor(Context context) {
        // Both paths return a sampled title text color.
        return context instanceof AppCompatActivity ? getTitleColorFromCustom(context) : getTitleColorFromDefault(context);
    }

    /**
     * Calls the visitor on the view and then, depth-first, on every descendant in child order; a
     * null view or visitor does nothing.
     */
    private static void visitViews(View view, NotificationHelper.ViewVisitor visitor) {
        if (view != null && visitor != null) {
            visitor.visit(view);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int size = viewGroup.getChildCount();

                for (int i = 0; i < size; ++i) {
                    visitViews(viewGroup.getChildAt(i), visitor);
                }
            }
        }

    }

    /**
     * Inflates the layout that the default content view names, with no parent, and prefers the
     * platform title view; failing that, it collects every TextView and takes the color of the one
     * with the largest text size, with the first winning a tie.
     */
    private static int getTitleColorFromCustom(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        int layoutId = getContentView(context, notification).getLayoutId();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        TextView viewTitle = (TextView) root.findViewById(android.R.id.title);
        if (viewTitle != null) {
            return viewTitle.getCurrentTextColor();
        }
        final List<TextView> views = new ArrayList<TextView>();
        visitViews(root, new NotificationHelper.ViewVisitor() {
            public void visit(View view) {
                if (view instanceof TextView) {
                    views.add((TextView) view);
                }
            }
        });
        // the text with the largest size is taken as the title
        float maxSize = Integer.MIN_VALUE;
        int maxIndex = 0;
        int size = views.size();
        for (int index = 0; index < size; index++) {
            float textSize = views.get(index).getTextSize();
            if (textSize > maxSize) {
                maxSize = textSize;
                maxIndex = index;
            }
        }
        return views.get(maxIndex).getCurrentTextColor();
    }

    /**
     * Applies the content view of a notification titled with the marker string, so the title view
     * is filled in; if the platform title id is absent, it finds the TextView showing the marker
     * text.
     */
    private static int getTitleColorFromDefault(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(dummyTitle);
        Notification notification = builder.build();
        ViewGroup root = (ViewGroup) getContentView(context, notification).apply(context, new FrameLayout(context));
        TextView viewTitle = (TextView) root.findViewById(android.R.id.title);
        if (viewTitle != null) {
            return viewTitle.getCurrentTextColor();
        }
        visitViews(root, new NotificationHelper.ViewVisitor() {
            public void visit(View view) {
                if (view instanceof TextView) {
                    TextView textView = (TextView)view;
                    // Each match overwrites the static titleColor, so with several matches the
                    // last in depth-first order wins; with none, the method returns whatever the
                    // field last held.
                    if(NotificationHelper.dummyTitle.equals(textView.getText().toString())) {
                        titleColor = textView.getCurrentTextColor();
                    }
                }

            }
        });
        return titleColor;
    }

    /**
     * From API 24, build() leaves contentView null for apps targeting 24 or later; the builder
     * recovered from the notification still makes it.
     */
    private static RemoteViews getContentView(Context context, Notification notification) {
        if (notification.contentView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Notification.Builder.recoverBuilder(context, notification).createContentView();
        }
        return notification.contentView;
    }

    /**
     * True when the sampled title color is not within distance 180 of black.
     */
    private static boolean isLightTheme(Context context) {
        return !isSimilarColor(Color.BLACK, getTitleColor(context));
    }
}
