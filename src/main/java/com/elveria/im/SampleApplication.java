/*
 * Sets up the application entry point for hot patching: the Tinker base class does the start-up
 * work and hands over to a delegate class.
 */
package com.elveria.im;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        // The mask enables patches for dex code, native libraries and resources. The delegate is
        // given by name so that it is loaded through the Tinker loader, after any patch is
        // applied.
        super(ShareConstants.TINKER_DEX_MASK | ShareConstants.TINKER_NATIVE_LIBRARY_MASK | ShareConstants.TINKER_RESOURCE_MASK,
                "com.elveria.im.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
