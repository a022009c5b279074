// Stand-in for Universal Image Loader's DisplayImageOptions and its Builder under their minified
// names: hands on to the real ones.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 extends DisplayImageOptions.Builder {
        public a_2 a(int imageRes) {
            return (a_2) showImageOnLoading(imageRes);
        }

        public a_2 b(int imageRes) {
            return (a_2) showImageOnFail(imageRes);
        }

        public a_2 a(boolean cacheInMemory) {
            return (a_2) cacheInMemory(cacheInMemory);
        }

        public a_2 b(boolean cacheOnDisk) {
            return (a_2) cacheOnDisk(cacheOnDisk);
        }

        public a_2 c(boolean considerExifParams) {
            return (a_2) considerExifParams(considerExifParams);
        }

        public a_2 a(BitmapDisplayer displayer) {
            return (a_2) displayer(displayer);
        }

        public c_2 a() {
            return new c_2(build());
        }
    }
}
