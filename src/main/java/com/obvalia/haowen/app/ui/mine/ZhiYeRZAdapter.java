/*
 * Binds a list of Professions.DataBean entries to editable rows, each with a delete icon, an
 * industry text and two EditTexts for company and job. The adapter never changes the list itself.
 * Every row event goes to the single OnItemClickListener installed through
 * setOnXueLiClickListener: clicks on the industry text (onXLClick) and on the delete icon
 * (onXLDClick) pass the row position. Leaving focus on an edit field passes the position, a type
 * code (1 for company, 2 for job) and the current text. The owner applies these events to the list
 * and calls notifyDataSetChanged.
 */
package com.obvalia.haowen.app.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.Professions;

import java.util.ArrayList;

public class ZhiYeRZAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Professions.DataBean> list;
    private View view;


    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller's changes appear
     * after notifyDataSetChanged.
     */
    public ZhiYeRZAdapter(Activity context, ArrayList<Professions.DataBean> list, View view) {
        this.context = context;
        this.list = list;
        this.view = view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across inserts or
        // removals.
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zhiye_renzheng, null);
            viewHolder.delete = convertView.findViewById(R.id.delete);
            viewHolder.hangye = convertView.findViewById(R.id.hangye);
           viewHolder.name = convertView.findViewById(R.id.name);
           viewHolder.zhiwei = convertView.findViewById(R.id.zhiwei);
            // The tag stores the ViewHolder so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row may have been changed elsewhere.
        viewHolder.delete.setVisibility(View.VISIBLE);


        // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
        // prompt instead of a value.
        if (!TextUtils.isEmpty(list.get(position).getIndustry())) {
            viewHolder.hangye.setText(list.get(position).getIndustry());
        } else {
            viewHolder.hangye.setText("请选择行业");
        }
        if (!TextUtils.isEmpty(list.get(position).getCompany())) {
            viewHolder.name.setText(list.get(position).getCompany());
        } else {
            // The text is cleared before the hint is set because a recycled row may still show the
            // previous row's company, and a hint is only visible while the text is empty.
            viewHolder.name.setText("");
            viewHolder.name.setHint("请填写公司名称");
        }
        if (!TextUtils.isEmpty(list.get(position).getJob())) {
            viewHolder.zhiwei.setText(list.get(position).getJob());
        } else {
            viewHolder.zhiwei.setText("");
            viewHolder.zhiwei.setHint("请填写职位");
        }

        // Listeners are set again on every bind so the captured position always matches the row
        // now shown in this view.
        viewHolder.hangye.setOnClickListener( v -> {
                onItemClickListener.onXLClick(position);
        });
       // The listeners read the text from this holder at the moment focus leaves, not from the
       // bound data.
       final ViewHolder holder= viewHolder;
        viewHolder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reporting only on focus loss sends one event per edit. For example, typing
                // "Acme" in row 2 and tapping elsewhere calls onEditClick(2, 1, "Acme").
                if (!hasFocus){
                    onItemClickListener.onEditClick(position, 1, holder.name.getText().toString());
                }
            }
        });
        viewHolder.zhiwei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    onItemClickListener.onEditClick(position, 2, holder.zhiwei.getText().toString());
                }
            }
        });
        viewHolder.delete.setOnClickListener( v -> {
            onItemClickListener.onXLDClick(position);
        });
        return convertView;
    }



    class ViewHolder {
        ImageView delete;
        TextView hangye;
        EditText name, zhiwei;
    }

    /**
     * The listener must be set before any row is touched, because the handlers call it without a
     * null check.
     */
    OnItemClickListener onItemClickListener;
    interface OnItemClickListener {
        void onXLClick(int position);

        void onXLDClick(int position);
        void onEditClick(int position ,int type,String text);
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setOnXueLiClickListener(OnItemClickListener onXueLiClickListener) {
        this.onItemClickListener = onXueLiClickListener;
    }
}
