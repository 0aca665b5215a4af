/*
 * Builds ACTION_SEND intents and opens the system chooser, so the user picks an app to share plain
 * text, or text plus a link with an optional image. Both methods start the chooser straight from
 * the given context, so that context must be able to start activities.
 */
package com.quarilia.sanyatourism.total.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 用系统的分享面板分享
 */
public class SystemShareUtil {

    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 分享链接和文字，图片文件存在时一起分享
     */
    public static void showShare(Context context, String url, String text, String imagePath, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The link goes after the text with one space between them; text "Beach" and url "x"
        // become "Beach x".
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        File image = imagePath == null ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            intent.setType("image/*");
            // The image is sent as a content URI from the FileProvider whose authority is the
            // package name plus ".fileProvider". The read-grant flag is what lets the chosen app
            // open that URI.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(intent, appName));
    }
}
