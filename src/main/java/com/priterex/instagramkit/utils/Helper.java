/*
 * Static helpers that tie the kit to Unity: the current Unity activity serves as the Android
 * context, and messages go to a named Unity game object. Package lookups and the FileProvider
 * authority are both derived from that activity.
 */
package com.priterex.instagramkit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class Helper {

    /**
     * The Unity game object that receives every SendMessage call; the scene needs an object with
     * this name for messages to arrive.
     */
    static final String NativeGameObjectName = "InstagramKitInternal";

    public static Context getCurrentContext() {
        return UnityPlayer.currentActivity;
    }

    public static PackageManager getPackageManager() {
        return getCurrentContext().getPackageManager();
    }

    public static void SendMessage(String type, String message){
        UnityPlayer.UnitySendMessage(NativeGameObjectName, type, message);
    }

    public static String getPackageName(){
        return getCurrentContext().getPackageName();
    }

    public static String getFileProviderAuthoityName() {
        // Must match the authority the FileProvider is registered under, or getUriForFile in the
        // handler cannot resolve the cached files.
        return getPackageName() + ".instagramkit.fileprovider";
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = Helper.getPackageManager();
        boolean isInstalled = false;
        try {
            packageManager.getPackageInfo(packagename, 0);
            // Reached only if getPackageInfo did not throw; a missing package throws
            // NameNotFoundException and leaves the result false.
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isInstalled;
    }
}
