/*
 * Builds one share intent from a Builder's settings and opens the system chooser on the Builder's
 * activity. One MIME type and the read-URI grant apply to all modes.
 */
package com.belraria.videodownloader.thirdpackage.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shares text, one file or several files through the system chooser. Built with Share2.Builder.
 */
public class Share2 {
    /**
     * The Share2 keeps the Builder itself, not a copy, so setter calls made after build change
     * what shareBySystem sends.
     */
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Several file URIs win over one file URI, which wins over the text.
     */
    public void shareBySystem() {
        Intent intent = new Intent();
        // A non-null list (even an empty one) selects ACTION_SEND_MULTIPLE, and then shareFileUri
        // and textContent are ignored.
        if (mBuilder.shareFileUris != null) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mBuilder.shareFileUris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            if (mBuilder.shareFileUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mBuilder.shareFileUri);
            } else {
                // Text is sent only when neither kind of file URI is set.
                intent.putExtra(Intent.EXTRA_TEXT, mBuilder.textContent);
            }
        }
        intent.setType(mBuilder.contentType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser title is mBuilder.title; if it was never set, the title is null.
        mBuilder.activity.startActivity(Intent.createChooser(intent, mBuilder.title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String title;
        private String textContent;
        private Uri shareFileUri;
        private ArrayList<Uri> shareFileUris;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setShareFileUris(ArrayList<Uri> shareFileUris) {
            this.shareFileUris = shareFileUris;
            return this;
        }

        /**
         * No checks are made here; shareBySystem uses whatever has been set by then.
         */
        public Share2 build() {
            return new Share2(this);
        }
    }
}
