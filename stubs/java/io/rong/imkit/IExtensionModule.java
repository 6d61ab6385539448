// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.IExtensionModule.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * The SDK interface declares more methods than this one.
 */
public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
