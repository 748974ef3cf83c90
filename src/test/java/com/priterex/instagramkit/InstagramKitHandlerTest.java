package com.priterex.instagramkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramKitHandlerTest {

    static final String AUTHORITY = "com.ixsalin.USFootball3DPlaybook.instagramkit.fileprovider";

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The handler keeps the first context it was built with; each test launches its own.
        Field instance = InstagramKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs a stand-in Instagram that takes the story intent for pictures and videos. */
    static void installInstagram(MainActivity activity) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        packageManager.installPackage(info);
        ComponentName story = new ComponentName("com.instagram.android", "com.instagram.StoryActivity");
        packageManager.addActivityIfNotPresent(story);
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(story, filter);
    }

    File filesFile(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Clicks the demo screen's button with this label. */
    static void click(MainActivity activity, String label) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + label);
    }

    Intent sharedIntent() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    byte[] cachedBytes(String name) throws Exception {
        return Files.readAllBytes(new File(activity.getCacheDir(), "instagram_kit_media/" + name).toPath());
    }

    @Test
    public void shareImageButtonSendsCachedPictureToInstagram() throws Exception {
        installInstagram(activity);
        filesFile("picture.jpg", "picture bytes");
        filesFile("sticker.png", "sticker bytes");

        click(activity, "Share image");

        Intent intent = sharedIntent();
        assertEquals("com.instagram.share.ADD_TO_STORY", intent.getAction());
        assertEquals(Uri.parse("content://" + AUTHORITY + "/instagram_kit_media/backgroundImage.jpg"), intent.getData());
        assertEquals("image/*", intent.getType());
        assertArrayEquals("picture bytes".getBytes(), cachedBytes("backgroundImage.jpg"));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)"), unityMessages());
    }
}
