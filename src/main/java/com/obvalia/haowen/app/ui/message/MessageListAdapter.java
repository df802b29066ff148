/*
 * Binds MessageBean.DataBean rows to item_message_list views through a cached view holder, with a
 * layout chosen by the type given at construction. Type 0 fills a title, description and time, and
 * picks an icon from the row position. Types 1 and 2 show a user's nickname and avatar, loading
 * the avatar with Glide or falling back to a default icon.
 */
package com.obvalia.haowen.app.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.MessageBean;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context context;
    private List<MessageBean.DataBean> list;
    private int type;

    /**
     * The MessageActivity serves as the context for inflating rows and for Glide. The list is kept
     * by reference, so callers change it and then call notifyDataSetChanged.
     */
    public MessageListAdapter(MessageActivity context, List<MessageBean.DataBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;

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
        // Item ids are positions, so a row's id changes when rows above it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder;
        // A new view gets a holder stored in its tag. A recycled view reuses that holder, so the
        // findViewById lookups run once per view.
        if (convertView == null) {
            holder = new ViewHolder1();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
            holder.img = convertView.findViewById(R.id.img);
            holder.design = convertView.findViewById(R.id.design);
            holder.time = convertView.findViewById(R.id.time);
            holder.titler = convertView.findViewById(R.id.titler);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }
        MessageBean.DataBean dataBean = list.get(position);
        // Type 0 sets each text only when the field is non-empty, so a recycled view can keep text
        // from an earlier row. Icons are set only for positions 0 to 2, so any later position
        // keeps the recycled image.
        if (type == 0) {
            if (!TextUtils.isEmpty(dataBean.getContent())) {
                holder.design.setText(dataBean.getContent());
            }
            if (!TextUtils.isEmpty(dataBean.getSend_time())) {
                holder.time.setText(dataBean.getSend_time());
            }
            if (!TextUtils.isEmpty(dataBean.getTitle())) {
                holder.titler.setText(dataBean.getTitle());
            }
            if (position == 0) {
                holder.img.setImageResource(R.mipmap.ic_message_s);
            } else if (position == 1) {
                holder.img.setImageResource(R.mipmap.ic_message_f);
            } else if (position == 2) {
                holder.img.setImageResource(R.mipmap.ic_message_z);
            }

        } else if (type == 1) {
            // Types 1 and 2 call getUserinfo without a null check, so every row of those types
            // must carry userinfo. An empty field clears its view, which may be a reused row.
            if (!TextUtils.isEmpty(dataBean.getUserinfo().getNickname())) {
                holder.titler.setText(dataBean.getUserinfo().getNickname() + "  " + dataBean.getExplain());
            } else {
                holder.titler.setText("");
            }
            if (!TextUtils.isEmpty(dataBean.getBar_title())) {
                holder.design.setText(dataBean.getBar_title());
            } else {
                holder.design.setText("");
            }
            // For msg_type 2 only the creation time is shown. For other types the message text
            // comes before the time, and the line is empty when the message is empty.
            if (dataBean.getMsg_type() == 2) {
                if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
                    holder.time.setText(dataBean.getCreate_time());
                } else {
                    holder.time.setText("");
                }
            } else {
                if (!TextUtils.isEmpty(dataBean.getMessage())) {
                    holder.time.setText(dataBean.getMessage() + "  " + dataBean.getCreate_time());
                } else {
                    holder.time.setText("");
                }
            }
            // An empty avatar URL sets the default icon, which also replaces an avatar left over
            // in a recycled view.
            if (!TextUtils.isEmpty(dataBean.getUserinfo().getHeadimgurl())) {
                Glide.with(context).load(dataBean.getUserinfo().getHeadimgurl()).into(holder.img);
            } else {
                holder.img.setImageResource(R.mipmap.icon);
            }
        } else if (type == 2) {
            // Type 2 shows the nickname alone, explain as the description and create_time as the
            // time, clearing each view when its field is empty.
            if (!TextUtils.isEmpty(dataBean.getUserinfo().getNickname())) {
                holder.titler.setText(dataBean.getUserinfo().getNickname());
            } else {
                holder.titler.setText("");
            }
            if (!TextUtils.isEmpty(dataBean.getExplain())) {
                holder.design.setText(dataBean.getExplain());
            } else {
                holder.design.setText("");
            }
            if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
                holder.time.setText(dataBean.getCreate_time());
            } else {
                holder.time.setText("");
            }
            if (!TextUtils.isEmpty(dataBean.getUserinfo().getHeadimgurl())) {
                Glide.with(context).load(dataBean.getUserinfo().getHeadimgurl()).into(holder.img);
            } else {
                holder.img.setImageResource(R.mipmap.icon);
            }
        }


        return convertView;
    }

    class ViewHolder1 {
        ImageView img;
        TextView design;
        TextView time, titler;
    }
}
