/*
 * Decides whether to show a re-engagement notification and which kind, and tracks how the player
 * reacts to it. Player state (miss count, stuck answer, level, balance) and the show probability
 * live in static fields mirrored to player prefs; Init loads them and is meant to run before the
 * rest. shouldShowNotification gates on cooldown, network, the game not running and a daily random
 * roll; getNtfType picks a category, and showNtfOfType and getNotificationText turn it into
 * content. Ignoring a notification shrinks the probability, while a first action after launching
 * from one restores it to full.
 */
package com.fenvidor.puzzle.game.connect.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.fenvidor.puzzle.game.connect.MyApplication;
import com.fenvidor.puzzle.game.connect.R;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;
import com.fenvidor.puzzle.game.connect.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.notify.NotificationHelper;

import app.services.PrefsHelper;

public class UserNotificationManager {
    public static final int NTF_CATEGORY_DEFAULT_STATUS = 1;
    public static final int NTF_CATEGORY_NEAR_DAILY_CHALLENGE = 2;
    public static final int NTF_CATEGORY_BEYOND_35 = 4;
    public static final int NTF_CATEGORY_REWARD = 5;
    public static final int NTF_CATEGORY_ANSWER = 6;
    public static final int NTF_CATEGORY_UNFINISHED = 7;
    public static final int NTF_CATEGORY_NEW_MODE = 8;

    /**
     * Probability between 0.1 and 1.0 that a roll allows a notification; starts at 1.0 and
     * persists under notif_probability.
     */
    private static float sNextNotificationChance;
    private static boolean sIsFromNotification;
    private static int sMiss;
    private static String sAnswer;
    /**
     * One-shot flag set by launchFromNotification and cleared by shouldLaunchLuckySpin when read.
     */
    private static boolean sShouldLaunchLuckySpin;
    private static boolean sCalculatedProbability;
    private static int sBalance;
    private static int mCurLevel;
    /**
     * -1 means no mode was requested.
     */
    private static int mStartNewMode = -1;

    /**
     * Until this runs, the fields keep Java defaults: a chance of 0 and a null answer.
     */
    public static void Init() {
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        sNextNotificationChance = prefs.getFloat("notif_probability", 1.0f); // 默认 100%
        sIsFromNotification = false;
        sMiss = prefs.getInt("notif_miss_count", 0);
        mCurLevel = prefs.getInt("notif_cur_level", 0);
        sAnswer = prefs.getString("notif_miss_answer", "");
        sBalance = prefs.getInt("notif_balance", 0);
    }

    /**
     * Writes prefs and memory together, so the next Init sees the same values this process uses.
     */
    public static void recordCurrentMiss(int missCnt, String answer, int curLevel, int balance) {
        SharedPreferences.Editor editor = MyApplication.instance.getPlayerPrefs().edit();
        editor.putInt("notif_miss_count", missCnt);
        editor.putString("notif_miss_answer", answer);
        editor.putInt("notif_cur_level", curLevel);
        editor.putInt("notif_balance", balance);
        editor.apply();

        sMiss = missCnt;
        mCurLevel = curLevel;
        sAnswer = answer;
        sBalance = balance;
    }

    public static boolean isFromNotification() {
        return sIsFromNotification;
    }

    /**
     * Checks run in priority order. Three or more misses give the answer category. Otherwise sMiss
     * is below 3, so isLuckySpin returns true and a balance under 100 alone yields reward. Levels
     * 25 to 30 get the daily challenge. Then candidates are pooled and one is drawn uniformly: at
     * level 40 both beyond_35 and new_mode are in the pool, each with chance 1/2; at level 33 only
     * new_mode; below level 6 the pool is empty and default is returned.
     */
    public static int getNtfType() {
        if (sMiss >= 3) {
            return UserNotificationManager.NTF_CATEGORY_ANSWER;
        }
        if (sBalance < 100 && isLuckySpin()) {
            return UserNotificationManager.NTF_CATEGORY_REWARD;
        }
        if (mCurLevel > 24 && mCurLevel < 31) {
            return UserNotificationManager.NTF_CATEGORY_NEAR_DAILY_CHALLENGE;
        }
        List<Integer> nts = new ArrayList<>();
        if (mCurLevel > 35 && mCurLevel < 300) {
            nts.add(UserNotificationManager.NTF_CATEGORY_BEYOND_35);
        }
        if (mCurLevel >= 6) {
            nts.add(UserNotificationManager.NTF_CATEGORY_NEW_MODE);
        }
        if (nts.size() > 0) {
            return nts.get(new Random().nextInt(nts.size()));
        }
        return UserNotificationManager.NTF_CATEGORY_DEFAULT_STATUS;
    }

    /**
     * Returns true at most once per launch request, then clears the flag so a later call does not
     * open the spin again.
     */
    public static boolean shouldLaunchLuckySpin() {
        if (sShouldLaunchLuckySpin) {
            sShouldLaunchLuckySpin = false;
            return true;
        }
        return false;
    }

    /**
     * Reads and resets, so the requested mode is handed out once and later calls get -1.
     */
    public static int shouldStartNewMode() {
        int newMode = mStartNewMode;
        mStartNewMode = -1;
        return newMode;
    }

    /**
     * Reward, answer and default categories all fall through to the status notification; the
     * new-mode case picks a mode from 1 to 7 uniformly, which getNewGameModeRes maps to resources.
     */
    public static void showNtfOfType(int type) {
        switch (type) {
            default:
                NotificationHelper.showStatusNotification(MyApplication.instance, type, mCurLevel, sBalance);
                break;
            case NTF_CATEGORY_NEAR_DAILY_CHALLENGE:
                NotificationHelper.showDailyChallengeNotification(MyApplication.instance, type, mCurLevel);
                break;
            case NTF_CATEGORY_BEYOND_35:
                NotificationHelper.showBeyondNotification(MyApplication.instance, type, mCurLevel);
                break;
            case NTF_CATEGORY_NEW_MODE:
                int mode = 1 + new Random().nextInt(7);
                NotificationHelper.showNewGameModeNotification(MyApplication.instance, type, mode);
                break;
        }
    }

    /**
     * Unknown types, including 7, map to the default name.
     */
    public static String getNtfNameOfType(int type) {
        switch (type) {
            case NTF_CATEGORY_DEFAULT_STATUS:
                return "default";
            case NTF_CATEGORY_NEAR_DAILY_CHALLENGE:
                return "daily_challenge";
            case NTF_CATEGORY_BEYOND_35:
                return "beyond_35";
            case NTF_CATEGORY_REWARD:
                return "reward";
            case NTF_CATEGORY_ANSWER:
                return "answer";
            case NTF_CATEGORY_NEW_MODE:
                return "new_mode";
            default:
                return "default";
        }
    }

    /**
     * Only the reward category uses the normal-user text; every other type gets the stuck-word
     * text built from the stored answer.
     */
    public static String getNotificationText(Context context, int type) {
        if (type == UserNotificationManager.NTF_CATEGORY_REWARD) {
            return getNormalText(context);
        }
        return getMissUserText(context);
    }

    private static String getNormalText(Context context) {
        int resId = R.array.notification_normal_user;
        String[] ntfText = context.getResources().getStringArray(resId);
        return ntfText[0];
    }

    /**
     * Picks a string array by answer length and formats its first entry with the answer. Answers
     * of four letters or more hide the last letter, so "apple" becomes "appl_"; shorter answers,
     * including an empty one, are inserted unchanged.
     */
    private static String getMissUserText(Context context) {
        String answer = sAnswer;
        int resId = 0;
        if (sAnswer.length() == 4) {
            resId = R.array.notification_stuck_word_four;
            answer = sAnswer.substring(0, sAnswer.length() - 1) + "_";
        } else if (sAnswer.length() >= 5) {
            resId = R.array.notification_stuck_word_long;
            answer = sAnswer.substring(0, sAnswer.length() - 1) + "_";
        } else {
            resId = R.array.notification_stuck_word_short;
        }
        String[] ntfText = context.getResources().getStringArray(resId);
        return String.format(ntfText[0], answer);
    }


    /**
     * Marks this process as started from a notification, which later lets recordFirstOperation
     * restore the full chance.
     */
    public static void launchFromNotification(boolean shouldMagicSpin, int startLevel, int startNewMode) {
        sIsFromNotification = true;
        sShouldLaunchLuckySpin = shouldMagicSpin;
        mStartNewMode = startNewMode;
    }

    public static void ignoreNotification() {
        reduceProbability();
    }

    /**
     * A player who acts after opening a notification resets the chance to 1.0; otherwise nothing
     * changes.
     */
    public static void recordFirstOperation() {
        if (sIsFromNotification) {
            sNextNotificationChance = 1.0f;
            SharedPreferences.Editor editor = MyApplication.instance.getPlayerPrefs().edit();
            editor.putFloat("notif_probability", sNextNotificationChance);
            editor.apply();
        }
    }

    /**
     * Each ignore multiplies the chance by 0.7 with a floor of 0.1: 1.0, 0.7, 0.49, 0.343, 0.24,
     * 0.168, 0.118, and on the seventh ignore 0.082 is raised to 0.1.
     */
    public static void reduceProbability() {
        sNextNotificationChance *= 0.7f;
        if (sNextNotificationChance < 0.1f) {
            sNextNotificationChance = 0.1f;
        }
        SharedPreferences.Editor editor = MyApplication.instance.getPlayerPrefs().edit();
        editor.putFloat("notif_probability", sNextNotificationChance);
        editor.apply();
    }

    /**
     * True when the player has fewer than four misses or no stored answer.
     */
    public static boolean isLuckySpin() {
        if (sMiss < 4 || sAnswer == null || sAnswer.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * phase, earlyCd and lateCd are in hours and only apply when all three are positive; otherwise
     * the cooldown is 12 hours. With phase 10, earlyCd 6 and lateCd 24, a player on level 5 waits
     * 6 h (21,600,000 ms) after last_play_time, and one on level 12 waits 24 h. The 60L factor
     * makes the product a long.
     */
    public static boolean shouldShowNotification(Context context, int phase, int earlyCd, int lateCd) {
        long lastPlayTime = MyApplication.instance.getPlayerPrefs().getLong("last_play_time", 0l);
        long cdMs = 12l * 60 * 60 * 1000;
        if (phase > 0 && earlyCd > 0 && lateCd > 0) {
            if (mCurLevel < phase) {
                cdMs = earlyCd * 60L * 60 * 1000;
            } else {
                cdMs = lateCd * 60L * 60 * 1000;
            }

        }
        // A notification is considered only while the game activity is not running, the cooldown
        // has passed and the network is up.
        if (!UnityPlayerActivity.mIsRunning &&
                System.currentTimeMillis() - lastPlayTime > cdMs &&
                Utility.isNetworkAvailable(context)) {
            // Allows at most one roll per calendar day per process. sCalculatedProbability is not
            // persisted, so after a restart the first check rolls again even on the same day.
            if (sCalculatedProbability  &&
                    Utility.isSameDay(PrefsHelper.getLong(context, "last_calc_probability"), System.currentTimeMillis())) {
                return false;
            }
            // The roll time is saved even when the roll fails, so a failed roll still uses up the
            // day's roll.
            sCalculatedProbability = true;
            PrefsHelper.putLong(context, "last_calc_probability", System.currentTimeMillis());
            Random r = new Random();
            float f = r.nextFloat();
            // With the chance at 0.49, about half of all rolls pass.
            if (f < sNextNotificationChance) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mapping of mode to resources is not in numeric order (1→4, 2→1, 3→2, 4→3). Any value
     * outside 1..7 falls back to icon1/title1.
     */
    public static Pair<String, Integer> getNewGameModeRes(Context context, int mode) {
        int newGameIcon = R.drawable.new_mode_ntf_icon1;
        String title = context.getString(R.string.new_mode_notify_title1);
        switch (mode) {
            case 1:
                newGameIcon = R.drawable.new_mode_ntf_icon4;
                title = context.getString(R.string.new_mode_notify_title4);
                break;
            case 2:
                newGameIcon = R.drawable.new_mode_ntf_icon1;
                title = context.getString(R.string.new_mode_notify_title1);
                break;
            case 3:
                newGameIcon = R.drawable.new_mode_ntf_icon2;
                title = context.getString(R.string.new_mode_notify_title2);
                break;
            case 4:
                newGameIcon = R.drawable.new_mode_ntf_icon3;
                title = context.getString(R.string.new_mode_notify_title3);
                break;
            case 5:
                newGameIcon = R.drawable.new_mode_ntf_icon5;
                title = context.getString(R.string.new_mode_notify_title5);
                break;
            case 6:
                newGameIcon = R.drawable.new_mode_ntf_icon6;
                title = context.getString(R.string.new_mode_notify_title6);
                break;
            case 7:
                newGameIcon = R.drawable.new_mode_ntf_icon7;
                title = context.getString(R.string.new_mode_notify_title7);
                break;
        }
        return new Pair<>(title, newGameIcon);
    }
}
