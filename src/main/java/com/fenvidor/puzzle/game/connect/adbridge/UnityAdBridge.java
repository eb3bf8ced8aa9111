/*
 * Connects the Unity game to the ad loader in three ways. Query methods return AdLoader's answer
 * directly on the calling thread. Load and show requests are posted to the player activity's UI
 * thread. Callback methods forward ad events to one Unity object. Every callback sends typeFrom as
 * a decimal string to "GameMaster(Clone)/AndroidAdBridge", so the Unity side tells ad kinds apart
 * only by that value.
 */
package com.fenvidor.puzzle.game.connect.adbridge;

import app.ads.AdLoader;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;

public class UnityAdBridge {

    /**
     * Runs on whatever thread Unity calls from, with no UI-thread hop, unlike loadAd and showAd.
     */
    public static boolean isAdLoaded(int typeFrom) {
        return AdLoader.isAdReady(typeFrom);
    }

    public static boolean isAdLoadedWhenShow(int typeFrom) {
        return AdLoader.canShowAd(typeFrom);
    }

    public static boolean isLoadAdOnVideoClose(int typeFrom) {
        return AdLoader.isValidAdType(typeFrom);
    }

    public static void logMsg(final String msg) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The load request is silently dropped when no player activity is set, because
     * runSafelyOnUiThread returns early.
     */
    public static void loadAd(final int typeFrom) {
        runSafelyOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdLoader.loadAd(typeFrom);
            }
        });
    }

    public static void onAdClicked(final int typeFrom) {
        // UnitySendMessage takes a scene object path, a method name on it and one string argument,
        // so these method names must match methods on that Unity object.
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/AndroidAdBridge",
                "OnAdClicked", String.valueOf(typeFrom));
    }

    public static void onAdClosed(final int typeFrom) {
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/AndroidAdBridge",
                "OnAdClosed", String.valueOf(typeFrom));
    }

    public static void onAdFailure(final int typeFrom) {
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/AndroidAdBridge",
                "OnAdFailure", String.valueOf(typeFrom));
    }

    public static void onAdLoaded(final int typeFrom) {
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/AndroidAdBridge",
                "OnAdLoaded", String.valueOf(typeFrom));
    }

    public static void onAdRewarded(final int typeFrom) {
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/AndroidAdBridge",
                "OnAdRewarded", String.valueOf(typeFrom));
    }

    /**
     * The null check is made when posting, while the wrapped work runs later on the UI thread.
     * Exceptions thrown by that work are printed and swallowed, so a failing ad call cannot crash
     * the UI thread, but Errors are not caught.
     */
    private static void runSafelyOnUiThread(final Runnable runnable) {
        if (UnityPlayerActivity.sPlayerActivity == null) return;
        UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Showing goes through AdLoader.checkAdAvailable on the UI thread rather than through a direct
     * show call.
     */
    public static void showAd(final int typeFrom) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdLoader.checkAdAvailable(typeFrom);
            }
        });
    }

    public static String getTransferFlowAds() {
        return "";
    }
}
