/*
 * Shares a local photo or video to Instagram Stories, reporting each outcome to Unity.
 * shareAsStory copies the background media and the optional sticker into an app cache folder
 * through getCachedFileUri, which turns each copy into a content URI with FileProvider. It then
 * fires the Instagram add-to-story intent. Every exit path sends "ShareFinished" with "true" or
 * "false" through Helper.SendMessage. The single instance keeps the Unity activity that was
 * current when it was first created, and shareAsStory relies on that context being an Activity.
 */
package com.priterex.instagramkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.priterex.instagramkit.utils.FileUtils;
import com.priterex.instagramkit.utils.Helper;

import java.io.File;
import java.io.IOException;

public class InstagramKitHandler {

    /**
     * Created on the first getInstance call and reused after that, so every share goes through the
     * same captured context.
     */
    private static InstagramKitHandler INSTANCE;
    private Context mContext;

    public static InstagramKitHandler getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new InstagramKitHandler();
        }

        return INSTANCE;
    }

    private InstagramKitHandler() {
        // The context is captured only once, so later shares keep using the activity that was
        // current at first use.
        mContext = Helper.getCurrentContext();
    }

    public boolean isAvailable() {
        // Checks only that the package is installed; whether it can handle the story action is
        // checked separately in shareAsStory.
        return Helper.isPackageInstalled("com.instagram.android");
    }

    public void shareAsStory(String filePath, String stickerPath, String attachmentUrl, boolean isVideoSharing) {

        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        // The cast is needed for grantUriPermission and startActivityForResult.
        Activity activity = (Activity) mContext;

        // Set requested data.
        if (null != filePath && !filePath.isEmpty()) {

            if (!isVideoSharing) {
                // Set photo
                Uri contentUri = getCachedFileUri(filePath, "backgroundImage");
                // contentUri is null if the copy failed; that is reported below.
                intent.setDataAndType(contentUri, "image/*");

            } else {
                // Set video.
                Uri contentUri = getCachedFileUri(filePath, "backgroundVideo");
                intent.setDataAndType(contentUri, "video/*");
            }
            // Both branches above set data, so a null here means the cache copy failed and the
            // share is abandoned.
            if (null == intent.getData()) {
                Helper.SendMessage("ShareFinished", "false");
                return;
            }

        } else {
            // A null or empty media path leaves nothing to share.
            Helper.SendMessage("ShareFinished", "false");
            return;
        }

        // Set Optional sticker data.
        if (null != stickerPath && !stickerPath.isEmpty()) {

            // Use a file provider in order to get the URI
            Uri imageUri = getCachedFileUri(stickerPath, "stickerImage");
            if (null == imageUri) {
                Helper.SendMessage("ShareFinished", "false");
                return;
            }
            // The sticker travels as an extra, so unlike the data URI it gets its read access
            // through the explicit grant below.
            intent.putExtra("interactive_asset_uri", imageUri);

            // Need to grant URI permissions
            activity.grantUriPermission("com.instagram.android", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Set optional links.
        if (null != attachmentUrl && !attachmentUrl.isEmpty()) {
            intent.putExtra("content_url", attachmentUrl);
        }

        // Share media
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null result means no installed activity handles the story action, so failure is
        // reported instead of launching.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0);
            // "true" only means the intent was launched, not that a story was posted.
            Helper.SendMessage("ShareFinished", "true");
        } else {
            Helper.SendMessage("ShareFinished", "false");
        }
    }

    /**
     * Writes to a fixed name per role plus whatever FileUtils.getExtension returns, so each call
     * overwrites the previous copy for that role.
     */
    private Uri getCachedFileUri(String filePath, String fileName) {

        File cachePath = new File(mContext.getCacheDir() + "/instagram_kit_media");

        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        File cacheFile = new File(cachePath.getAbsolutePath() +
                "/" + fileName + FileUtils.getExtension(new File(filePath)));

        Uri fileUri = null;
        try {
            FileUtils.copy(new File(filePath), cacheFile);
            fileUri = FileProvider.getUriForFile(mContext, Helper.getFileProviderAuthoityName(), cacheFile);
        } catch (IOException e) {
            // The exception is only printed, so the caller sees a null URI.
            e.printStackTrace();
        }
        // Null when the copy or URI lookup throws an IOException.
        return fileUri;
    }
}
