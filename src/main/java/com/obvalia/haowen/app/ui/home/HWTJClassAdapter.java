/*
 * Adapts a list of strings to a grid, one text cell per string, reusing recycled cells through a
 * ViewHolder kept in the view's tag. It keeps the caller's list reference, so callers append to
 * that list and then call notifyDataSetChanged.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.haowen.app.R;

import java.util.List;

public class HWTJClassAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public HWTJClassAdapter(FragmentActivity activity, List<String> list) {
        context = activity;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so any layout params on the item layout's root are not
            // applied from a parent here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_class, null);
            viewHolder.name = convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell carries its holder in the tag, which saves a findViewById on each
            // bind.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView name;

    }
}
