/*
 * Button handler that shares video.mp4 from the activity's files directory as a video story, with
 * the given sticker and a fixed content URL.
 */
package com.priterex.instagramkit;

import android.view.View;

class ShareVideoClickListener implements View.OnClickListener {

    final MainActivity mainActivity;
    final String stickerPath;

    ShareVideoClickListener(MainActivity activity, String stickerPath ) {
        mainActivity = activity;
        this.stickerPath = stickerPath;
    }

    @Override
    public void onClick(View view)
    {
        String mediaPath = mainActivity.getFilesDir().getAbsolutePath() + "/video.mp4";
        mainActivity.instagramKitHandler.getInstance().shareAsStory(mediaPath, stickerPath, "http://www.google.com", true);
    }
}
