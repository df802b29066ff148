/*
 * Adapts a list of topic rows for a grid, showing each row's topic name in an item_tiezi_class
 * cell. The list is held by reference, so the owner changes it and then calls notifyDataSetChanged
 * to redraw.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.XueLiBean;

import java.util.List;

public class TieZiClassAdapter extends BaseAdapter {

    private Context context;
    private List<XueLiBean.DataBean> list;
    public TieZiClassAdapter(FragmentActivity context, List<XueLiBean.DataBean> list) {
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
        // The id is the position itself, so an id matches the same row only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder ;
        // A recycled cell reuses the ViewHolder1 kept in its tag, which avoids another inflate and
        // lookup. Only the text is reset for each position.
        if(convertView == null){
            holder = new ViewHolder1();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_class,null);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder1) convertView.getTag();
        }
        holder.name.setText(list.get(position).getTopic_name());
        return convertView;
    }

    class ViewHolder1 {
        TextView name;
    }
}
