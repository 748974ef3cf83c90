/*
 * Drives the share handler under Robolectric, mostly through the demo activity. Each test resets
 * the handler's singleton and FileProvider's path cache, then launches a new MainActivity whose
 * onCreate binds the handler to it. A test may register an app for the story action, writes its
 * input files into the activity's files dir, and shares by clicking a demo button or calling
 * shareAsStory directly. It then checks three outputs: the intent started for a result, the copies
 * under the cache dir's instagram_kit_media folder, and the messages logged under UnityPlayer's
 * tag. The static helpers are reused by ShareExample.
 */
package com.priterex.instagramkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.Button;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstagramKitHandlerTest {

    /** Where the provider's authority shows the cached copies. */
    static final String MEDIA = "content://com.ixsalin.USFootball3DPlaybook.instagramkit.fileprovider/instagram_kit_media/";

    /**
     * Rebuilt in every setUp, so each test gets its own files and cache dirs for the helpers below
     * to write and read.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The handler keeps the first context it was built with; each test launches its own.
        Field instance = InstagramKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // This must come before the activity is built, because MainActivity.onCreate calls
        // getInstance and would otherwise get the previous test's handler and context.
        instance.set(null, null);
        // The support library caches each authority's paths, but each test has its own cache dir.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // setup() runs create, start and resume, so onCreate has set UnityPlayer.currentActivity
        // before any test code runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs a stand-in Instagram that takes the story intent for pictures and videos. */
    static void installInstagram(MainActivity activity) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        // Installing the package is what makes isAvailable turn true, as the availability test
        // checks before and after this call.
        info.packageName = "com.instagram.android";
        packageManager.installPackage(info);
        ComponentName story = new ComponentName("com.instagram.android", "com.instagram.StoryActivity");
        packageManager.addActivityIfNotPresent(story);
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        // Implicit activity starts only resolve to filters that carry the default category, so
        // without it the share would find no target.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // Both MIME patterns go on one activity, so the same target answers picture and video
        // shares.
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
        // UnitySendMessage logs "object.method(message)", so each item reads like
        // "InstagramKitInternal.ShareFinished(true)"; items logged under other tags are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Clicks the demo screen's button with this label. */
    static void click(MainActivity activity, String label) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the vertical layout that MainActivity passes to
        // setContentView, and its children are the buttons.
        ViewGroup buttons = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // The label is compared with contentEquals because getText returns a CharSequence and
            // not a String.
            if (label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // An unknown label, such as "Share gif", fails here rather than letting the test go on
        // without a click.
        throw new IllegalArgumentException("no button " + label);
    }

    /** The intent that the activity started for a result, or null. */
    static Intent sharedIntent(MainActivity activity) {
        // Each call takes the next recorded entry off the list, so a second call after the only
        // share returns null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    byte[] cachedBytes(String name) throws Exception {
        // Copies land in the cache dir's instagram_kit_media folder, the folder that the MEDIA
        // URIs point to.
        return Files.readAllBytes(new File(activity.getCacheDir(), "instagram_kit_media/" + name).toPath());
    }

    @Test
    public void shareImageButtonSendsCachedPictureToInstagram() throws Exception {
        installInstagram(activity);
        filesFile("picture.jpg", "picture bytes");
        filesFile("sticker.png", "sticker bytes");

        click(activity, "Share image");

        Intent intent = sharedIntent(activity);
        assertEquals("com.instagram.share.ADD_TO_STORY", intent.getAction());
        // picture.jpg is cached as backgroundImage.jpg: the base name is fixed and the source's
        // extension is kept.
        assertEquals(Uri.parse(MEDIA + "backgroundImage.jpg"), intent.getData());
        assertEquals("image/*", intent.getType());
        assertArrayEquals("picture bytes".getBytes(), cachedBytes("backgroundImage.jpg"));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)"), unityMessages());
    }

    @Test
    public void isAvailableTellsWhetherInstagramIsInstalled() throws Exception {
        // Nothing is installed yet; the same instance is returned both times because setUp reset
        // it only once.
        assertFalse(InstagramKitHandler.getInstance().isAvailable());
        installInstagram(activity);
        assertTrue(InstagramKitHandler.getInstance().isAvailable());
    }

    @Test
    public void pictureWithStickerAndLinkIsSharedAsStory() throws Exception {
        installInstagram(activity);
        File picture = filesFile("photo.png", "png bytes");
        File sticker = filesFile("sticker.webp", "sticker bytes");

        InstagramKitHandler.getInstance().shareAsStory(picture.getPath(), sticker.getPath(), "https://example.org", false);

        Intent intent = sharedIntent(activity);
        assertEquals(Uri.parse(MEDIA + "backgroundImage.png"), intent.getData());
        assertEquals("image/*", intent.getType());
        // The sticker travels as a parcelable Uri extra and the link as a string extra.
        assertEquals(Uri.parse(MEDIA + "stickerImage.webp"), intent.getParcelableExtra("interactive_asset_uri"));
        assertEquals("https://example.org", intent.getStringExtra("content_url"));
        assertArrayEquals("png bytes".getBytes(), cachedBytes("backgroundImage.png"));
        assertArrayEquals("sticker bytes".getBytes(), cachedBytes("stickerImage.webp"));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)"), unityMessages());

        // A sticker that can't be copied has no URI to grant: nothing is shared.
        InstagramKitHandler.getInstance().shareAsStory(picture.getPath(), sticker.getPath() + ".gone", null, false);
        assertNull(sharedIntent(activity));
        // Log items build up across the test, so the earlier true comes before the new false.
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)", "InstagramKitInternal.ShareFinished(false)"), unityMessages());
    }

    @Test
    public void videoIsSharedAsStory() throws Exception {
        installInstagram(activity);
        File video = filesFile("clip.mp4", "video bytes");

        InstagramKitHandler.getInstance().shareAsStory(video.getPath(), null, null, true);

        Intent intent = sharedIntent(activity);
        assertEquals(Uri.parse(MEDIA + "backgroundVideo.mp4"), intent.getData());
        assertEquals("video/*", intent.getType());
        assertFalse(intent.hasExtra("interactive_asset_uri") || intent.hasExtra("content_url"));
        assertArrayEquals("video bytes".getBytes(), cachedBytes("backgroundVideo.mp4"));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)"), unityMessages());
    }

    @Test
    public void shareVideoButtonSendsCachedVideoWithSticker() throws Exception {
        installInstagram(activity);
        // The video button reads video.mp4 from the files dir, the same name ShareExample copies
        // to.
        filesFile("video.mp4", "video bytes");
        filesFile("sticker.png", "sticker bytes");

        click(activity, "Share video");

        Intent intent = sharedIntent(activity);
        assertEquals(Uri.parse(MEDIA + "backgroundVideo.mp4"), intent.getData());
        assertEquals("video/*", intent.getType());
        assertEquals(Uri.parse(MEDIA + "stickerImage.png"), intent.getParcelableExtra("interactive_asset_uri"));
        // The button sends its own fixed link, not one from the test.
        assertEquals("http://www.google.com", intent.getStringExtra("content_url"));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(true)"), unityMessages());
    }

    @Test
    public void withoutInstagramNothingStartsAndUnityHearsFalse() throws Exception {
        File picture = filesFile("picture.jpg", "picture bytes");

        // installInstagram is not called here, so no activity resolves the story intent.
        InstagramKitHandler.getInstance().shareAsStory(picture.getPath(), null, null, false);

        assertNull(sharedIntent(activity));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(false)"), unityMessages());
    }

    @Test
    public void emptyPathReportsFalseOnceAndSharesNothing() throws Exception {
        installInstagram(activity);

        // The empty path yields one false message, even though a link is given.
        InstagramKitHandler.getInstance().shareAsStory("", null, "https://example.org", false);

        assertNull(sharedIntent(activity));
        assertEquals(List.of("InstagramKitInternal.ShareFinished(false)"), unityMessages());
    }
}
