// Stand-in for Twitter Kit's TweetComposer: its builder makes a share intent (ACTION_SEND) with the text and link.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class o {
    public static class a_2 {
        private String text = "";
        private URL url;

        public a_2(Context context) {
        }

        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        public a_2 a(URL url) {
            this.url = url;
            return this;
        }

        public Intent a() {
            String message = url == null ? text : text + " " + url;
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
        }
    }
}
