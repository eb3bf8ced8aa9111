/*
 * Checks the notification schedule started by MyApplication. Each test starts the activity, then
 * moves the default time zone to set the local hour, back-dates last_play_time and advances the
 * main looper's clock. It then reads notification 211 and the prefs and analytics events the
 * schedule records. Tapping is checked by relaunching with the saved content intent. Dismissing is
 * checked by delivering the cancel intent to NotificationBroadcastReceiver. The default zone is
 * restored after each test because setHour changes it for the whole JVM.
 */
package com.fenvidor.puzzle.game.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvidor.puzzle.game.connect.notification.NotificationBroadcastReceiver;
import com.fenvidor.puzzle.game.connect.notification.UserNotificationManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.services.PrefsHelper;
import de.greenrobot.event.EventBus;
import events.NotificationEvent;
import gameserver.GameServer;

/** The notification schedule started by MyApplication, what it shows, and the taps and dismissals. */
public class NotificationsTest extends AppTest {
    /**
     * Saved before any test changes the default zone, so restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<UnityPlayerActivity> controller;
    private NotificationManager manager;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local hour the given one. */
    private static void setHour(int hour) {
        // Example: at 20 UTC, asking for 12 gives ((12 - 20) % 24 + 24) % 24 = 16; since 16 > 12
        // the zone becomes GMT-8, which is 12 there.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
    }

    /** The player left the game some hours ago. */
    private void leftHoursAgo(int hours) {
        // Pauses the activity, then sets the last play time the given hours back; 13 hours is
        // 46,800,000 ms.
        controller.pause();
        MyApplication.instance.getPlayerPrefs().edit()
                .putLong("last_play_time", System.currentTimeMillis() - hours * 3600 * 1000L).commit();
    }

    private void minutesPass(int minutes) {
        // idleFor moves the paused main looper's clock forward and runs every post that falls due
        // in that span, including the schedule's delayed checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private Notification posted() {
        // Null until a notification with id 211 has been posted.
        return shadowOf(manager).getNotification(211);
    }

    @Test
    public void theScheduleShowsTheChosenNotificationAndTappingItOpensTheGame() {
        setHour(12);
        leftHoursAgo(13);
        // 61 minutes lets the schedule's check within the coming hour run at local noon.
        minutesPass(61);
        Notification notification = posted();
        assertEquals(R.layout.notify_status_info, notification.contentView.getLayoutId());
        assertTrue(PrefsHelper.getLong(controller.get(), "ntf_shown") > 0);
        assertTrue(settle(() -> GameServer.start().received("stat/event").stream()
                .anyMatch(e -> e.contains("\"category\":\"ntf\",\"action\":\"5\",\"num\":\"show\""))));

        // The saved intent is the one a tap would start; relaunching with it marks the start as
        // coming from a notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        assertTrue(UnityPlayerActivity.mIsFromNtf);
        assertTrue(UserNotificationManager.isFromNotification());
        assertTrue(UserNotificationManager.shouldLaunchLuckySpin());
        assertEquals(-1, UserNotificationManager.shouldStartNewMode());
        assertTrue(PrefsHelper.getLong(controller.get(), "last_click_ntf_reword") > 0);
    }

    @Test
    public void quietHoursAndTheCooldownSkipTheCheck() {
        // At 3 local time no notification is posted and ntf_skipped is recorded; at noon, two
        // hours after leaving still gives none.
        setHour(3);
        leftHoursAgo(13);
        minutesPass(61);
        assertNull(posted());
        assertTrue(PrefsHelper.getLong(controller.get(), "ntf_skipped") > 0);
        setHour(12);
        leftHoursAgo(2);
        minutesPass(61);
        assertNull(posted());
    }

    @Test
    public void aCheckWithoutScheduleInfoTakesTheDefaultCooldown() {
        leftHoursAgo(13);
        // Posting the event with null schedule info starts a check at once, outside the timer.
        EventBus.getDefault().post(new NotificationEvent(null));
        assertNotNull(posted());
    }

    @Test
    public void eachKindOfNotificationHasItsLayout() {
        Context context = controller.get();
        // Level 27 picks the unlock layout, level 320 the new-mode layout, whose tap intent
        // carries a game mode above 0.
        UserNotificationManager.recordCurrentMiss(0, "", 27, 200);
        UserNotificationManager.showNtfOfType(UserNotificationManager.getNtfType());
        assertEquals(R.layout.notify_unlock, posted().contentView.getLayoutId());
        UserNotificationManager.recordCurrentMiss(0, "", 320, 200);
        UserNotificationManager.showNtfOfType(UserNotificationManager.getNtfType());
        assertEquals(R.layout.notify_layout_new_mode, posted().contentView.getLayoutId());
        assertTrue(shadowOf(posted().contentIntent).getSavedIntent().getIntExtra(UnityPlayerActivity.EXTRA_FROM_GAME_MODE, -1) > 0);
        UserNotificationManager.showNtfOfType(UserNotificationManager.NTF_CATEGORY_BEYOND_35);
        assertEquals(R.layout.notify_beyond, posted().contentView.getLayoutId());
        UserNotificationManager.recordCurrentMiss(3, "WORD", 40, 0);
        assertEquals(UserNotificationManager.NTF_CATEGORY_ANSWER, UserNotificationManager.getNtfType());
        // The word's last letter is hidden: WORD becomes WOR_.
        assertEquals("Still stuck? The word is WOR_", UserNotificationManager.getNotificationText(context, UserNotificationManager.NTF_CATEGORY_ANSWER));
    }

    @Test
    public void theUnfinishedGameIsShownOnlyWhenNotPlaying() {
        // The activity is still resumed, so after 181 minutes the unfinished-game notification is
        // skipped and only unfinished_skipped is set.
        minutesPass(181);
        assertNull(posted());
        assertTrue(PrefsHelper.getLong(controller.get(), "unfinished_skipped") > 0);
        leftHoursAgo(1);
        minutesPass(181);
        assertEquals(controller.get().getString(R.string.daily_unfinished_desc),
                posted().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(PrefsHelper.getLong(controller.get(), "unfinished_shown") > 0);
    }

    @Test
    public void dismissingLowersTheChanceOfTheNext() {
        Intent cancel = shadowOf(NotificationBroadcastReceiver.getCancelPendingIntent(controller.get(), 7)).getSavedIntent();
        // Two dismissals bring notif_probability from its default of 1 down to 0.49.
        new NotificationBroadcastReceiver().onReceive(controller.get(), cancel);
        new NotificationBroadcastReceiver().onReceive(controller.get(), cancel);
        assertEquals(0.49f, MyApplication.instance.getPlayerPrefs().getFloat("notif_probability", 1f), 0.001f);
    }
}
