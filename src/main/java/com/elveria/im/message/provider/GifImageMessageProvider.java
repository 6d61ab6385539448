/*
 * Renders GIF image messages in the chat list. newView inflates the item layout once and stores
 * its two views in a ViewHolder set as the view's tag. bindView reads that holder back to align
 * the bubble and load the image URL with Glide. Both getContentSummary overloads return the same
 * fixed label, and taps and long presses do nothing.
 */
package com.elveria.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elveria.im.R;
import com.elveria.im.message.GifImageMessage;
import com.elveria.im.utils.CommonUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The tag registers this provider for GifImageMessage content, so the kit routes those messages
 * here and shows their read state.
 */
@ProviderTag(messageContent = GifImageMessage.class, showReadState = true)
public class GifImageMessageProvider extends IContainerItemProvider.MessageProvider<GifImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null root, so the layout's root layout params are not resolved against
        // the list container here.
        View view = LayoutInflater.from(context).inflate(R.layout.tt_gifimage_item, null);
        ViewHolder holder = new ViewHolder();
        holder.content_layout = view.findViewById(R.id.content_layout);
        holder.iv_gif = view.findViewById(R.id.iv_gif);
        // bindView casts this tag back to ViewHolder, so views reaching bindView must come from
        // newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, final int position, final GifImageMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // With null content, a recycled view keeps whatever alignment and image it last showed.
        if (content != null) {
            String psdUrl = content.getImageUrl();   //获取网络url
            String fromid = CommonUtil.getString(content.getFromid());
            // A message counts as mine only when its sender id equals the logged-in user id; mine
            // is right-aligned and others left-aligned.
            boolean isMine = fromid.equals(RongIM.getInstance().getCurrentUserId());
            if (isMine) {
                viewHolder.content_layout.setGravity(Gravity.RIGHT);
            } else {
                viewHolder.content_layout.setGravity(Gravity.LEFT);
            }
            // Glide loads the URL asynchronously into the ImageView, bound to the view's context.
            Glide.with(v.getContext()).load(psdUrl).into(viewHolder.iv_gif);
        }
    }

    @Override
    public void onItemClick(View view, int position, GifImageMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, GifImageMessage content, UIMessage message) {

    }

    private static class ViewHolder {
        LinearLayout content_layout;
        ImageView iv_gif;
    }

    @Override
    public Spannable getContentSummary(GifImageMessage data) {
        return new SpannableString("[GIF动图]");
    }

    @Override
    public Spannable getContentSummary(Context context, GifImageMessage data) {
        return new SpannableString("[GIF动图]");
    }
}
