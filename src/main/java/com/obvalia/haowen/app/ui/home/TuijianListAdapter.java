/*
 * Adapter for one of three row styles chosen by the type given at construction. Type 1 shows
 * ranked rows that open TieZiContentActivity, type 2 shows user cards whose avatar opens
 * GeRenZhuYeActivity, and type 3 inflates item_tiezi_three. Each branch inflates its own layout
 * and caches the views in its own holder class. Because type never changes for an instance, a
 * recycled view always carries the holder class its branch expects.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.jingyan.TieZiContentActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;

import java.util.List;

public class TuijianListAdapter extends BaseAdapter {
    private Context context;
    private List<DataBean> list;
    /**
     * Selects the layout and binding branch in getView; it is fixed for the life of the adapter.
     */
    private int type;

    public TuijianListAdapter(FragmentActivity context, List<DataBean> dataBeans, int type) {
        this.context = context;
        this.list = dataBeans;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (type == 1) {
            ViewHolder1 view1;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_one, null);
                view1 = new ViewHolder1();
                view1.ll = convertView.findViewById(R.id.ll);
                view1.img = convertView.findViewById(R.id.img);
                view1.number = convertView.findViewById(R.id.number);
                view1.time = convertView.findViewById(R.id.time);
                view1.content = convertView.findViewById(R.id.content);
                convertView.setTag(view1);
            } else {
                view1 = (ViewHolder1) convertView.getTag();
            }

            // The rank is position plus one, so the first row shows 1.
            view1.number.setText((position + 1) + "");
            // Positions 0 to 2, the first three ranks, use color_FFB700 and all others use
            // color_999999; both branches set a color because a recycled row keeps its old one.
            if (position <= 2) {
                view1.number.setTextColor(context.getResources().getColor(R.color.color_FFB700));
            } else {
                view1.number.setTextColor(context.getResources().getColor(R.color.color_999999));
            }

            // The listener is replaced on each bind, so it opens the current row's item, passing
            // its id and laiyuan 0.
            view1.ll.setOnClickListener(v -> context.startActivity(new Intent(context, TieZiContentActivity.class).putExtra("id", list.get(position).id).putExtra("laiyuan", 0)));

            return convertView;
        } else if (type == 2) {
            ViewHolder2 viewHolder2;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_two, null);
                viewHolder2 = new ViewHolder2();
                viewHolder2.ll = convertView.findViewById(R.id.ll);
                viewHolder2.img = convertView.findViewById(R.id.img);
                viewHolder2.dakai = convertView.findViewById(R.id.dakai);
                viewHolder2.renzhen = convertView.findViewById(R.id.renzhen);
                viewHolder2.xingbie = convertView.findViewById(R.id.xingbie);
                viewHolder2.guanzhu = convertView.findViewById(R.id.guanzhu);
                viewHolder2.name = convertView.findViewById(R.id.name);
                viewHolder2.listview = convertView.findViewById(R.id.listview);
                viewHolder2.jineng = convertView.findViewById(R.id.jineng);
                viewHolder2.pingfen = convertView.findViewById(R.id.pingfen);
                viewHolder2.school = convertView.findViewById(R.id.school);
                viewHolder2.price = convertView.findViewById(R.id.price);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            // Every field is either set or cleared, so a recycled card never keeps the previous
            // user's avatar, name or tag.
            DataBean dataBean = list.get(position);
            if (!TextUtils.isEmpty(dataBean.headimgurl)) {
                Glide.with(context).load(dataBean.headimgurl).into(viewHolder2.img);
            } else {
                // Clearing cancels any pending load into this view and removes the old avatar.
                Glide.with(context).clear(viewHolder2.img);
            }
            if(!TextUtils.isEmpty(dataBean.nickname)){
                viewHolder2.name.setText(dataBean.nickname);
            }else {
                viewHolder2.name.setText("");
            }
            if(!TextUtils.isEmpty(dataBean.topic_tab)){
                viewHolder2.jineng.setText(dataBean.topic_tab);
            }else {
                viewHolder2.jineng.setText("");
            }
            // Only is_auth equal to 1 shows the badge; any other value hides it.
            if (dataBean.is_auth == 1) {
                viewHolder2.renzhen.setVisibility(View.VISIBLE);
            } else {
                viewHolder2.renzhen.setVisibility(View.GONE);
            }
            // sex 1 shows ic_user_nan; every other value, 0 included, shows ic_user_nv.
            if (dataBean.sex == 1) {
                viewHolder2.xingbie.setImageResource(R.mipmap.ic_user_nan);
            } else {
                viewHolder2.xingbie.setImageResource(R.mipmap.ic_user_nv);
            }

            // Tapping the avatar opens the profile of this row's user_id.
            viewHolder2.img.setOnClickListener(v -> context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", list.get(position).user_id)));

            return convertView;
        } else if (type == 3) {
            ViewHolder3 holder3;
            // Views for the type 3 layout are looked up once and cached in a ViewHolder3 tag.
            if (convertView == null) {
                holder3 = new ViewHolder3();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_three, null);
                holder3.ll = convertView.findViewById(R.id.ll);
                holder3.img = convertView.findViewById(R.id.img);
                holder3.detail1 = convertView.findViewById(R.id.detail1);
                holder3.name = convertView.findViewById(R.id.name);
                holder3.detail2 = convertView.findViewById(R.id.detail2);
                holder3.jineng = convertView.findViewById(R.id.jineng);
                holder3.school = convertView.findViewById(R.id.school);
                holder3.price = convertView.findViewById(R.id.price);
                convertView.setTag(holder3);
            } else {
                holder3 = (ViewHolder3) convertView.getTag();
            }

            holder3.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        return convertView;
    }
    /**
     * Cached views of an item_tiezi_three row.
     */
    class ViewHolder3 {
        LinearLayout ll;
        ImageView img;
        TextView detail1;
        TextView name;
        TextView detail2;
        TextView jineng;
        TextView school;
        TextView price;
    }

    /**
     * Cached views of an item_tiezi_two row.
     */
    class ViewHolder2 {
        LinearLayout ll;
        ImageView img;
        ImageView dakai;
        ImageView renzhen;
        ImageView xingbie;
        TextView guanzhu;
        TextView name;
        ListView listview;
        TextView jineng;
        TextView pingfen;
        TextView school;
        TextView price;
    }

    /**
     * Cached views of an item_tiezi_one row.
     */
    class ViewHolder1 {
        LinearLayout ll;
        ImageView img;
        TextView number;
        TextView time;
        TextView content;
    }
}
