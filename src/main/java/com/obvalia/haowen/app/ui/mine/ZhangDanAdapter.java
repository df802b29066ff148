/*
 * Shows account statement entries, one row per record, with a description, a time, a signed amount
 * and a payment-method label. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.obvalia.haowen.app.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.YuEBean;

import java.util.ArrayList;

public class ZhangDanAdapter extends BaseAdapter {

    private ArrayList<YuEBean.DataBean> list;
    private Context context;

    public ZhangDanAdapter(Activity context, ArrayList<YuEBean.DataBean> list) {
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

    /**
     * Caches the four text views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView titler, time, price, paytype;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_zhangdan, null);
            holder.paytype = view.findViewById(R.id.paytype);
            holder.time = view.findViewById(R.id.time);
            holder.titler = view.findViewById(R.id.titler);
            holder.price = view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        YuEBean.DataBean dataBean = list.get(position);

        // Title and time are written only when the record has a value.
        if (!TextUtils.isEmpty(dataBean.getExplain())) {
            holder.titler.setText(dataBean.getExplain());
        }
        if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
            holder.time.setText(dataBean.getCreate_time());
        }

        // Type 1 is shown with a plus sign and every other type with a minus sign; for example,
        // money 12.50 shows + ¥12.50 for type 1 and - ¥12.50 for type 2. Nothing is written when
        // money is empty.
        if (dataBean.getType() == 1) {
            if (!TextUtils.isEmpty(dataBean.getMoney())) {
                holder.price.setText("+ ¥" + dataBean.getMoney());
            }

        } else {
            if (!TextUtils.isEmpty(dataBean.getMoney())) {
                holder.price.setText("- ¥" + dataBean.getMoney());

            }

        }

        // Pay types 1, 2 and 3 each get their own label; any other value, including 0, falls
        // through to the last label.
        if (dataBean.getPay_type() == 1) {
            holder.paytype.setText("支付方式：支付宝");
        } else if (dataBean.getPay_type() == 2) {
            holder.paytype.setText("支付方式：微信");

        } else if (dataBean.getPay_type() == 3) {
            holder.paytype.setText("支付方式：余额");

        } else {
            holder.paytype.setText("支付方式：苹果内购");
        }

        return view;
    }
}
