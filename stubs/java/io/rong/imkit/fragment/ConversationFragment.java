// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.fragment.ConversationFragment: the stored messages of
// one conversation drawn by the registered templates (text and image as plain rows), a button per input-bar plug-in,
// and a text field that sends a TextMessage. The conversation comes from the uri rong://<package>/conversation/<type>?targetId=…
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Builds its whole layout in code from messages held by the stub RongIM, with one plain button per
 * plug-in and a text field in place of the SDK's RongExtension input bar.
 */
public class ConversationFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private Conversation.ConversationType type;
    private String targetId;

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    public BaseAdapter getMessageAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getArguments().getParcelable("uri");
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // 输入栏：注册的扩展模块为本会话类型给出的插件，各一个按钮
        LinearLayout plugins = new LinearLayout(context);
        final RongExtension extension = new RongExtension(type, targetId);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                Button button = new Button(context);
                button.setText(plugin.obtainTitle(context));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(ConversationFragment.this, extension);
                    }
                });
                plugins.addView(button);
            }
        }
        root.addView(plugins);

        LinearLayout input = new LinearLayout(context);
        final EditText text = new EditText(context);
        text.setId(android.R.id.edit);
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.length() > 0) {
                    // Sends with a null callback, so the stub RongIM skips the connection and
                    // refusal checks, and a row never shows a failed send. The SDK's fragment
                    // marks such sends as failed.
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text.getText().toString())), null, null, null);
                    text.setText("");
                }
            }
        });
        input.addView(send);
        root.addView(input);

        messages.clear();
        // Loads the conversation's whole stored history in one call and reverses it to oldest
        // first, rather than page by page as the SDK's fragment does. The stub RongIM answers
        // synchronously, so the list is full before the view is returned.
        RongIM.getInstance().getHistoryMessages(type, targetId, 0, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> history) {
                messages.addAll(history);
                Collections.reverse(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // 会话打开期间发出或收到的本会话消息
    public void onEventMainThread(Message message) {
        if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
            messages.add(message);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = messages.get(position);
        IContainerItemProvider.MessageProvider template = template(message);
        if (template != null) {
            template.onItemClick(view, position, message.getContent(), UIMessage.obtain(message));
        }
    }

    /** The template registered for the message's content class (ProviderTag.messageContent), or null. */
    private static IContainerItemProvider.MessageProvider template(Message message) {
        for (IContainerItemProvider.MessageProvider p : RongIM.getInstance().getMessageTemplates()) {
            if (p.getClass().getAnnotation(ProviderTag.class).messageContent() == message.getContent().getClass()) {
                return p;
            }
        }
        return null;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return RongIM.getInstance().getMessageTemplates().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return RongIM.getInstance().getMessageTemplates().indexOf(template(messages.get(position))) + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider template = template(message);
            if (template == null) {
                // 应用没有给文字和图片消息注册模板：纯文字行
                TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                row.setText(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "[图片]");
                return row;
            }
            View row = convertView != null ? convertView : template.newView(parent.getContext(), parent);
            template.bindView(row, position, UIMessage.obtain(message));
            return row;
        }
    }
}
