package com.elveria.im;

import com.tencent.tinker.loader.app.TinkerApplication;

public class SampleApplication extends TinkerApplication {

    /**
     * The loader and application-like classes are passed by name, so renaming either class breaks
     * startup without a compile error.
     */
    public SampleApplication() {
        // 7: enable dex, native library and resource patching
        super(7, "com.elveria.im.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
