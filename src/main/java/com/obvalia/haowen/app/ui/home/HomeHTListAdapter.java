/*
 * Draws a ranked list of topics from a shared DataBean list. Each row shows its 1-based rank, the
 * topic name and up to five user avatars loaded with Glide. Rows are recycled through a
 * ViewHolder1 kept as the view's tag, so getView sets every avatar's visibility and the rank color
 * on each bind. Tapping an avatar opens GeRenZhuYeActivity with that user's user_id as the "id"
 * extra.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;

import java.util.List;

public class HomeHTListAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference. Changes to it appear after notifyDataSetChanged.
     */
    private List<DataBean> list;
    /**
     * The activity, used as the Context for inflating rows, resolving colors, Glide loads and
     * starting activities.
     */
    private Context context;

    public HomeHTListAdapter(FragmentActivity activity, List<DataBean> hotsearch) {
        this.list = hotsearch;
        this.context = activity;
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
        // The position serves as the id, so an id follows the slot, not the topic, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1;
        // Views are looked up only when a row is first inflated; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder1 = new ViewHolder1();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_huati, null);
            holder1.img1 = convertView.findViewById(R.id.img1);
            holder1.img2 = convertView.findViewById(R.id.img2);
            holder1.img3 = convertView.findViewById(R.id.img3);
            holder1.img4 = convertView.findViewById(R.id.img4);
            holder1.img5 = convertView.findViewById(R.id.img5);
            holder1.number = convertView.findViewById(R.id.number);
            holder1.titler = convertView.findViewById(R.id.titler);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }
        DataBean dataBean = list.get(position);
        // The rank is position plus one, so position 0 shows "1".
        holder1.number.setText("" + (position + 1));
        // Positions 0 to 2, ranks 1 to 3, get color_FFB700 and all others get color_999999. Both
        // branches are needed because a recycled row keeps its last color.
        if (position <= 2) {
            holder1.number.setTextColor(context.getResources().getColor(R.color.color_FFB700));
        } else {
            holder1.number.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        // Only a non-empty topic_name is written; otherwise the TextView keeps whatever text it
        // had before.
        if (!TextUtils.isEmpty(dataBean.topic_name)) {
            holder1.titler.setText(dataBean.topic_name);
        }
        // A null or empty users list hides all five avatar slots.
        if (dataBean.users == null || dataBean.users.size() < 1) {
            holder1.img1.setVisibility(View.GONE);
            // a recycled row may still show avatars of another topic
            holder1.img2.setVisibility(View.GONE);
            holder1.img3.setVisibility(View.GONE);
            holder1.img4.setVisibility(View.GONE);
            holder1.img5.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(dataBean.users.get(0).headimgurl).into(holder1.img1);
            holder1.img1.setVisibility(View.VISIBLE);
            // Slot n is shown only when users.size() is greater than n-1, and otherwise hidden.
            // For example, three users fill img1 to img3 and hide img4 and img5.
            if (dataBean.users.size() >= 2) {
                Glide.with(context).load(dataBean.users.get(1).headimgurl).into(holder1.img2);
                holder1.img2.setVisibility(View.VISIBLE);
            } else {
                holder1.img2.setVisibility(View.GONE);
            }
            if (dataBean.users.size() >= 3) {
                Glide.with(context).load(dataBean.users.get(2).headimgurl).into(holder1.img3);
                holder1.img3.setVisibility(View.VISIBLE);
            } else {
                holder1.img3.setVisibility(View.GONE);
            }
            if (dataBean.users.size() >= 4) {
                Glide.with(context).load(dataBean.users.get(3).headimgurl).into(holder1.img4);
                holder1.img4.setVisibility(View.VISIBLE);
            } else {
                holder1.img4.setVisibility(View.GONE);
            }
            if (dataBean.users.size() >= 5) {
                Glide.with(context).load(dataBean.users.get(4).headimgurl).into(holder1.img5);
                holder1.img5.setVisibility(View.VISIBLE);
            } else {
                holder1.img5.setVisibility(View.GONE);
            }
        }

        // Listeners are attached again on each bind so they capture this row's dataBean. Slot n
        // reads users at index n-1 when tapped.
        holder1.img1.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", dataBean.users.get(0).user_id));
        });
        holder1.img2.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", dataBean.users.get(1).user_id));
        });
        holder1.img3.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", dataBean.users.get(2).user_id));
        });
        holder1.img4.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", dataBean.users.get(3).user_id));
        });
        holder1.img5.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", dataBean.users.get(4).user_id));
        });
        return convertView;
    }


    /**
     * Caches the five avatar views and the two text views of one row between binds.
     */
    class ViewHolder1 {
        ImageView img1, img2, img3, img4, img5;
        TextView number, titler;
    }
}
