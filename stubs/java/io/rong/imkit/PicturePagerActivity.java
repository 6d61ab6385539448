// Stand-in for the chat SDK's (RongCloud IMKit) picture pager; only its ImageInfo type is referenced.
package io.rong.imkit;

import android.app.Activity;

public class PicturePagerActivity extends Activity {
    public static class ImageInfo {
    }
}
