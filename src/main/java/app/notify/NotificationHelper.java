/*
 * Builds and posts the game's local notifications: a text notification for an unfinished game, and
 * custom-layout notifications for level progress, status, the daily challenge and a new game mode.
 * Each public show method fills a RemoteViews layout or a description. It then routes to a
 * channel-based builder on Android O and later, or a channel-less builder before O. Every path
 * posts with notification id 211, so a new notification replaces whatever this class showed
 * before. Tap intents all come from createIntentFromNtf, wrapped in an immutable PendingIntent
 * with request code 0.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;
import com.fenvidor.puzzle.game.connect.notification.NotificationBroadcastReceiver;
import com.fenvidor.puzzle.game.connect.notification.UserNotificationManager;

public class NotificationHelper {

    /**
     * Channel-based text variant, called only on Android O and later. The early return covers
     * older versions, where NotificationChannel does not exist.
     */
    private static void showNotification(Context context, String channelId, String description,
                                         Bitmap largeIcon, int notifyId, int level, PendingIntent deleteIntent){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Notification notification;
        // The app name serves as ticker, title and channel name.
        String notifyName = context.getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(notifyName);
        builder.setContentTitle(notifyName);
        // An empty or null description leaves the body text unset instead of setting a blank line.
        if (!TextUtils.isEmpty(description)) {
            builder.setContentText(description);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId,
                notifyName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(notifyName);
        // Creating a channel whose id already exists does not fail, so this runs safely on every
        // call.
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(channelId);

        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setSmallIcon(com.fenvidor.puzzle.game.connect.R.drawable.ic_sbar_daily_challenge);
        builder.setLargeIcon(largeIcon);

        // notifyId and level are forwarded into the launch intent; the unfinished-game caller
        // passes -1 as level.
        Intent intent = UnityPlayerActivity.createIntentFromNtf(context, notifyId, level);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent matches
        // an earlier one reuses the same PendingIntent. Its extras are overwritten with the newest
        // ones.
        builder
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if(deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        // DEFAULT_ALL requests the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        notification = builder.build();
        notification.priority = Notification.PRIORITY_MAX;

        // Id 211 is shared with every other method here, so this replaces any notification the
        // class already posted.
        notificationManager.notify(211, notification);
    }


    /**
     * Pre-O text variant with no channel. Unlike showNotification, it sets the content text even
     * when description is empty.
     */
    private static void showPlainNotification(Context context, int notifyId, int level,
                                              Bitmap largeIcon, String description,
                                              PendingIntent deleteIntent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(com.fenvidor.puzzle.game.connect.R.drawable.ic_sbar_daily_challenge);
        builder.setLargeIcon(largeIcon);

        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(description);


        Intent intent =UnityPlayerActivity.createIntentFromNtf(context, notifyId, level);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if(deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        Notification notification = builder.build();
        // The lights flag is OR-ed into the existing flags, so the auto-cancel flag the builder
        // set is kept.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.priority = Notification.PRIORITY_MAX;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(211, notification);
    }

    /**
     * The shown level is five ahead of curLevel, and the percentage falls along a cubic curve:
     * next = curLevel + 5, tcoeff = (300 - next) / 260, medal = 10 * tcoeff^3 + 1. For curLevel
     * 35, next is 40, tcoeff is 1 and medal is 11. For curLevel 135, next is 140, tcoeff is about
     * 0.615 and medal about 3.33. When next is 300, medal is exactly 1.
     */
    public static void showBeyondNotification(Context context, int notifyId, int curLevel) {
        int next = curLevel + 5;
        float tcoeff = (300.0f - next) / 260;
        float t2 = tcoeff * tcoeff * tcoeff;
        float medal = 10 * t2 + 1;
        String medalStr;
        // Values below 9.5 keep one decimal, so 3.33 becomes "3.3". Larger values are rounded to a
        // whole number, so 11.0 becomes "11".
        if (medal < 9.5f)
            medalStr = String.format("%.1f", medal);
        else
            medalStr = String.format("%.0f", medal);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.fenvidor.puzzle.game.connect.R.layout.notify_beyond);
        remoteViews.setTextViewText(com.fenvidor.puzzle.game.connect.R.id.text_notify_percent,
                context.getString(com.fenvidor.puzzle.game.connect.R.string.text_notify_percent, medalStr + "%"));
        remoteViews.setTextViewText(com.fenvidor.puzzle.game.connect.R.id.text_notify_level_num,
                context.getString(com.fenvidor.puzzle.game.connect.R.string.text_notify_level_num, next));
        // Both branches pass -1 as level to the launch intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context,
                    "BEYOND_35", "Beyond 35", "Beyond 35",
                    remoteViews, notifyId, -1);
        } else {
            showRemoteNotification(context, remoteViews, notifyId, -1);
        }
    }

    /**
     * Pre-O path for custom layouts, with no channel. The delete intent is built here from
     * NotificationBroadcastReceiver for the same notifyId, whereas in the text variants the caller
     * supplies it.
     */
    private static void showRemoteNotification(Context context, RemoteViews remoteViews,
                                               int notifyId, int level) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(com.fenvidor.puzzle.game.connect.R.drawable.ic_sbar_daily_challenge);

        builder.setAutoCancel(true);

        // setContent makes the RemoteViews the collapsed layout; no title or text is set on this
        // builder.
        builder.setContent(remoteViews);


        Intent intent = UnityPlayerActivity.createIntentFromNtf(context, notifyId, level);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(NotificationBroadcastReceiver.getCancelPendingIntent(context, notifyId));

        Notification notification = builder.build();

        notification.priority = Notification.PRIORITY_MAX;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(211, notification);
    }

    /**
     * achieveLevel is formatted into the title resource and run through Html.fromHtml, so markup
     * in that string is rendered as styling.
     */
    public static void showStatusNotification(Context context, int notifyId, int achieveLevel, int medal) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.fenvidor.puzzle.game.connect.R.layout.notify_status_info);

        remoteViews.setTextViewText(R.id.title,
                Html.fromHtml(context.getString(com.fenvidor.puzzle.game.connect.R.string.text_notify_normal_status_title,
                        String.valueOf(achieveLevel))));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, "default",
                    "Notification", "Notification",
                    remoteViews, notifyId, -1);
        } else {
            showRemoteNotification(context, remoteViews, notifyId, -1);
        }
    }

    /**
     * Path for custom layouts on O and later. It creates or refreshes the channel for channelId,
     * then builds against it. channelName and description are what system settings show, and every
     * caller passes the same text for both.
     */
    private static void showChannelNotification(Context context, String channelId,
                                                String channelName, String description,
                                                RemoteViews contentView, int notifyId, int level) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(com.fenvidor.puzzle.game.connect.R.drawable.ic_sbar_daily_challenge);

            builder.setAutoCancel(true);
            builder.setContent(contentView);
            Intent intent = UnityPlayerActivity.createIntentFromNtf(context, notifyId, level);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Dismissing the notification fires the receiver's cancel intent for notifyId.
            builder.setDeleteIntent(NotificationBroadcastReceiver.getCancelPendingIntent(context, notifyId));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            notificationManager.notify(211, notification);
        }
    }

    /**
     * The progress bar has a fixed maximum of 30 with level as progress, so level 12 fills 12/30
     * of the bar. The same level also fills the unlock text template.
     */
    public static void showDailyChallengeNotification(Context context, int notifyId, int level) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.fenvidor.puzzle.game.connect.R.layout.notify_unlock);

        remoteViews.setProgressBar(com.fenvidor.puzzle.game.connect.R.id.progress_level, 30, level, false);
        remoteViews.setTextViewText(com.fenvidor.puzzle.game.connect.R.id.text_level,
                context.getString(com.fenvidor.puzzle.game.connect.R.string.text_notify_unlock_level, level));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, "DailyChallenge",
                    "DAILY CHALLENGE", "DAILY CHALLENGE", remoteViews, notifyId, -1);
        } else {
            showRemoteNotification(context, remoteViews, notifyId, -1);
        }
    }

    public static void showNewGameModeNotification(Context context, int notificationId, int level) {
        // Looks up a label and a drawable resource id for the level: first goes to the text view,
        // second to the icon.
        Pair<String, Integer> modePair = UserNotificationManager.getNewGameModeRes(context, level);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.fenvidor.puzzle.game.connect.R.layout.notify_layout_new_mode);
        remoteViews.setTextViewText(com.fenvidor.puzzle.game.connect.R.id.daily_text, modePair.first);
        remoteViews.setImageViewResource(R.id.icon, modePair.second);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, "new_mode",
                    "New Game Mode", "New Game Mode",
                    remoteViews, notificationId, level);
        } else {
            showRemoteNotification(context, remoteViews, notificationId, level);
        }

        // Sent after posting on both API branches, with the level as a string in the last
        // argument.
        AnalyticsHelper.getInstance(context).sendEvent("new_mode_ntf",  "show", String.valueOf(level));
    }

    /**
     * Posts the unfinished-game text notification with the launcher icon as its large icon, then
     * logs a show event.
     */
    public static void showUnfinishedGameNotification(Context context) {
        String description = context.getString(com.fenvidor.puzzle.game.connect.R.string.daily_unfinished_desc);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                com.fenvidor.puzzle.game.connect.R.mipmap.ic_launcher);
        // Built for NTF_CATEGORY_UNFINISHED, the same notifyId passed below. The pre-O branch passes
        // null instead, so dismissing there does not reach the receiver.
        PendingIntent deleteIntent = NotificationBroadcastReceiver.getCancelPendingIntent(context, UserNotificationManager.NTF_CATEGORY_UNFINISHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.showNotification(context,
                    "unfinished", description, largeIcon,
                    UserNotificationManager.NTF_CATEGORY_UNFINISHED, -1, deleteIntent);
        } else {
            NotificationHelper.showPlainNotification(context, UserNotificationManager.NTF_CATEGORY_UNFINISHED, -1,
                    largeIcon, description, null);
        }
        // Logged once per call, on both API branches.
        AnalyticsHelper.getInstance(context).sendEvent("unfinished_game", "notification", "show");
    }
}
