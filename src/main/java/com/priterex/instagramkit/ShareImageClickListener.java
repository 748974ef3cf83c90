/*
 * Button handler that shares picture.jpg from the activity's files directory as a photo story,
 * with the given sticker and a fixed content URL.
 */
package com.priterex.instagramkit;

import android.view.View;

class ShareImageClickListener implements View.OnClickListener {

    final MainActivity mainActivity;
    final String stickerPath;

    ShareImageClickListener(MainActivity activity, String stickerPath ) {
        mainActivity = activity;
        this.stickerPath = stickerPath;
    }

    @Override
    public void onClick(View view)
    {
        String mediaPath = mainActivity.getFilesDir().getAbsolutePath() + "/picture.jpg";
        // getInstance is static, so the field used to reach it plays no part in the call.
        mainActivity.instagramKitHandler.getInstance().shareAsStory(mediaPath, stickerPath, "http://www.google.com", false);
    }
}
