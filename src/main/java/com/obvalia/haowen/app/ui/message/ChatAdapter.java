/*
 * Binds instant-messaging messages to chat rows in a ListView. getView inflates item_chat only for
 * rows the list cannot recycle and caches the three child views in a ViewHolder kept as the row's
 * tag. Every bind then aligns the row by message direction and shows either the image thumbnail or
 * the text. The list is kept by reference, not copied.
 */
package com.obvalia.haowen.app.ui.message;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;

import java.io.File;
import java.util.List;

/**
 * Binds chat messages into item_chat rows: mine on the right, the other side's on the left.
 */
public class ChatAdapter extends BaseAdapter {

    private Context context;
    private List<Message> list;

    public ChatAdapter(Context context, List<Message> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only when there is no old row to reuse, so the inflate and the view
        // lookups happen once per row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat, null);
            holder.ll = convertView.findViewById(R.id.ll);
            holder.content = convertView.findViewById(R.id.content);
            holder.img = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = list.get(position);
        // Sent messages go to the end side, received ones to the start side.
        holder.ll.setGravity(message.getDirect() == MessageDirect.send ? Gravity.END : Gravity.START);
        if (message.getContent() instanceof ImageContent) {
            // Both visibilities are set in each branch because a recycled row may still show the
            // other kind of content.
            holder.content.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
            // Only the locally stored thumbnail file is loaded, not the full image.
            Glide.with(context).load(new File(((ImageContent) message.getContent()).getLocalThumbnailPath())).into(holder.img);
        } else {
            holder.img.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(((TextContent) message.getContent()).getText());
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll;
        TextView content;
        ImageView img;
    }
}
