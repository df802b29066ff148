/*
 * Shows one row per GRZYXLBean entry in a ListView, each row with up to three text lines. A line
 * is shown with its text when the matching field is non-empty and removed from the layout
 * otherwise. Row views are reused through a ViewHolder stored in the view tag.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.GRZYXLBean;

import java.util.List;

public class GRZYXLAdapter extends BaseAdapter {

    private Context context;
    private List<GRZYXLBean> list;

    public GRZYXLAdapter(GeRenZhuYeActivity context, List<GRZYXLBean> list) {
        this.context = context;
        // Stores the reference it is given, so changes made to that list show after
        // notifyDataSetChanged.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Only a fresh row is inflated and searched; recycled rows reuse the holder from their
        // tag.
        if (convertView==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_grzy_xl, null);
            holder.tv1 = view.findViewById(R.id.tv1);
            holder.tv2 = view.findViewById(R.id.tv2);
            holder.tv3 = view.findViewById(R.id.tv3);
            view.setTag(holder);
        }else{
             holder = (ViewHolder) convertView.getTag();
             view = convertView;
        }

        //字段信息不存在时隐藏控件
        if (!TextUtils.isEmpty(list.get(position).getTv1())){
            holder.tv1.setText(list.get(position).getTv1());
            // Visibility is set in both branches because a recycled row may have hidden this line
            // for an earlier entry. For example, an entry with only tv1 set shows one line and
            // collapses the other two.
            holder.tv1.setVisibility(View.VISIBLE);
        }else{
            holder.tv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(list.get(position).getTv2())){
            holder.tv2.setText(list.get(position).getTv2());
            holder.tv2.setVisibility(View.VISIBLE);
        }else{
            holder.tv2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(list.get(position).getTv3())){
            holder.tv3.setText(list.get(position).getTv3());
            holder.tv3.setVisibility(View.VISIBLE);
        }else{
            holder.tv3.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder{
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;

    }

}
