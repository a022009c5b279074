// Stand-in for Google+'s PlusShare: its builder makes a share intent (ACTION_SEND) with the text, link and image.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri contentUrl;

        /**
         * The activity is ignored; the real builder uses it to target the Google+ app with its
         * share intent.
         */
        public Builder(Activity activity) {
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder addStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            return intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
        }
    }
}
