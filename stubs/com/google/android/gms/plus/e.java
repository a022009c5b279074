// Stand-in for Google+'s PlusShare: its builder makes a share intent (ACTION_SEND) with the text, link and image.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class e {
    public static class a_2 {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri contentUrl;

        public a_2(Activity activity) {
        }

        public a_2 a(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_2 a(String type) {
            intent.setType(type);
            return this;
        }

        public a_2 b(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return this;
        }

        public a_2 c(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent a() {
            return intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
        }
    }
}
