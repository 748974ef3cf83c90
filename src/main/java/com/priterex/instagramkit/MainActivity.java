package com.priterex.instagramkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's demo screen: one button shares a picture, the other a video, each from the app's
 * files dir with sticker.png from there as sticker.
 */
public class MainActivity extends Activity {

    InstagramKitHandler instagramKitHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As Unity's player activity does, so that the handler takes its context from here.
        UnityPlayer.currentActivity = this;
        instagramKitHandler = InstagramKitHandler.getInstance();

        // Only a path is built here, so sticker.png may be written after the screen exists, as the
        // tests do before clicking.
        String stickerPath = getFilesDir().getAbsolutePath() + "/sticker.png";
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Share image", new ShareImageClickListener(this, stickerPath)));
        layout.addView(button("Share video", new ShareVideoClickListener(this, stickerPath)));
        setContentView(layout);
    }

    private Button button(String text, Button.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
