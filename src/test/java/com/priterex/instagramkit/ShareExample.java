/*
 * Runs as a JUnit test to drive one share by hand from system properties. It builds the demo
 * activity and registers the story target unless share.instagram is "absent". It then calls
 * shareAsStory directly, or copies the given files to the names a demo button reads and clicks
 * that button. Last, it prints availability, every Unity message and the fields of the started
 * intent. Its work is done by InstagramKitHandlerTest's static helpers.
 */
package com.priterex.instagramkit;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays Unity's and the phone's part around the plug-in. Run with
 * {@code mvn -q test -Dtest=ShareExample -Dshare.file=... [-Dshare.sticker=...] [-Dshare.url=...]
 * [-Dshare.video=true] [-Dshare.button=image|video] [-Dshare.instagram=absent]}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void share() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!"absent".equals(System.getProperty("share.instagram"))) {
            InstagramKitHandlerTest.installInstagram(activity);
        }
        // Printed before any share, so it shows only whether the target was installed.
        System.out.println("isAvailable: " + InstagramKitHandler.getInstance().isAvailable());

        String file = System.getProperty("share.file");
        String sticker = System.getProperty("share.sticker");
        String button = System.getProperty("share.button");
        if (button == null) {
            // Boolean.getBoolean is true only when share.video is set to "true" in any case; when
            // the property is unset it is false.
            InstagramKitHandler.getInstance().shareAsStory(file, sticker, System.getProperty("share.url"),
                    Boolean.getBoolean("share.video"));
        } else {
            // What a tester pushes to the phone before pressing the demo screen's button.
            String media = "image".equals(button) ? "picture.jpg" : "video.mp4";
            Files.copy(Paths.get(file), new File(activity.getFilesDir(), media).toPath());
            if (sticker != null) {
                // The sticker is saved as sticker.png whatever its source name, because that is
                // the name both buttons read.
                Files.copy(Paths.get(sticker), new File(activity.getFilesDir(), "sticker.png").toPath());
            }
            InstagramKitHandlerTest.click(activity, "Share " + button);
        }

        for (String message : InstagramKitHandlerTest.unityMessages()) {
            System.out.println("Unity received: " + message);
        }
        Intent intent = InstagramKitHandlerTest.sharedIntent(activity);
        if (intent == null) {
            System.out.println("Instagram was not started");
            return;
        }
        System.out.println("Instagram received: " + intent.getAction());
        Uri data = intent.getData();
        // The size is only queried when there is a data URI, so a share without data prints no
        // size.
        System.out.println("  data: " + data + (data == null ? "" : " (" + size(activity, data) + " bytes)"));
        System.out.println("  type: " + intent.getType());
        System.out.println("  interactive_asset_uri: " + intent.getParcelableExtra("interactive_asset_uri"));
        System.out.println("  content_url: " + intent.getStringExtra("content_url"));
    }

    /** The size of the file behind a content URI, as the FileProvider tells it. */
    static long size(MainActivity activity, Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            // SIZE is the only column requested, so after moving to the first row it is column 0.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
