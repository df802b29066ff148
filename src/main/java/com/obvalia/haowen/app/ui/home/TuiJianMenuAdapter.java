/*
 * Adapter that shows each XueLiBean.DataBean as a row from item_tuijian_menu with the topic icon
 * loaded by Glide and the topic name. Views are looked up once per inflated row and cached in a
 * ViewHolder1 tag. The list is kept by reference, so changes the caller makes appear after the
 * adapter is refreshed.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.XueLiBean;

import java.util.List;

public class TuiJianMenuAdapter extends BaseAdapter {

    private Context context;
    private List<XueLiBean.DataBean> list;

    public TuiJianMenuAdapter(FragmentActivity context, List<XueLiBean.DataBean> data) {
        this.context = context;
        this.list = data;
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder1 holder1;
        // A null view means nothing can be recycled, so a row is inflated and its views are cached
        // in the tag; a recycled row reuses them.
        if (view == null) {
            holder1 = new ViewHolder1();
            view = LayoutInflater.from(context).inflate(R.layout.item_tuijian_menu, null);
            holder1.img = view.findViewById(R.id.img);
            holder1.name = view.findViewById(R.id.name);
            view.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) view.getTag();
        }
        // Name and icon are rebound on every call because a recycled row still shows the previous
        // item.
        holder1.name.setText(list.get(position).getTopic_name());
        Glide.with(context).load(list.get(position).getTopic_icon()).into(holder1.img);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes order.
        return position;
    }

    class ViewHolder1 {
        ImageView img;
        TextView name;
    }
}
