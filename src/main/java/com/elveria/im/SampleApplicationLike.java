/*
 * Runs the app's start-up work from the patch framework's onCreate. The chat SDK is initialised
 * first, then the shared image loader, then three custom message types with their templates and an
 * input-bar extension. Last come the app-wide message listener and the local data manager. The
 * display options built here stay in a static field so other code can reuse them through
 * getOptions.
 */
package com.elveria.im;

import android.app.Application;
import android.content.Intent;

import com.elveria.im.message.GifImageMessage;
import com.elveria.im.message.RedPackageMessage;
import com.elveria.im.message.TransAccountMessage;
import com.elveria.im.message.module.RedPackageModule;
import com.elveria.im.message.module.TransferAccountsModule;
import com.elveria.im.message.provider.GifImageMessageProvider;
import com.elveria.im.message.provider.RedPackageMessageProvider;
import com.elveria.im.message.provider.TransAccountMessageProvider;
import com.tencent.tinker.entry.DefaultApplicationLike;

import java.util.ArrayList;
import java.util.List;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.ImageLoaderConfiguration;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * Tinker 代理的应用入口: 初始化聊天SDK、图片加载、消息类型与插件、本地数据库
 */
public class SampleApplicationLike extends DefaultApplicationLike {

    /**
     * Shared image display options; null until onCreate has run, so getOptions returns null before
     * that.
     */
    private static DisplayImageOptions options;

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        // The SDK is initialised before any message type, template or extension is registered with
        // it.
        RongIM.init(app);

        // Memory and disk caching are both on, and these become the loader's defaults, so any
        // display call without its own options caches too.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .defaultDisplayImageOptions(options)
                .build());

        RongIM.registerMessageType(RedPackageMessage.class);
        RongIM.registerMessageType(TransAccountMessage.class);
        RongIM.registerMessageType(GifImageMessage.class);
        RongIM.registerMessageTemplate(new RedPackageMessageProvider());
        RongIM.registerMessageTemplate(new TransAccountMessageProvider());
        RongIM.registerMessageTemplate(new GifImageMessageProvider());

        // 单聊和群聊的输入栏加上红包、转账插件
        RongExtensionManager.getInstance().registerExtensionModule(new IExtensionModule() {
            // Called per conversation type: private and group chats get the red-package and
            // transfer plugins in that order, and every other type gets an empty list.
            @Override
            public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
                List<IPluginModule> list = new ArrayList<>();
                if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.GROUP) {
                    list.add(new RedPackageModule());
                    list.add(new TransferAccountsModule());
                }
                return list;
            }
        });

        // SealAppContext registers the receive listener, whose handler calls
        // SealUserInfoManager.getInstance(), which is set by the next line.
        SealAppContext.init(app);
        SealUserInfoManager.init(app);
    }

    public static DisplayImageOptions getOptions() {
        return options;
    }
}
