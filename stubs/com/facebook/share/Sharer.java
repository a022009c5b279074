// Stand-in for Facebook's Sharer: the result of a finished share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
