/*
 * Binds a list of `KTFFZXBean.DataBean` rows to an editable list row with three fields: biaoqian,
 * jiage and miaoshu. Each field shows placeholder text when its value is empty. Taps on biaoqian
 * and jiage, and loss of focus on miaoshu, are forwarded with the row position to the
 * `OnItemClickLisener` that the owner registers. The listeners call that callback directly, so
 * `setOnItemClickLisener` has to run before the user touches a row.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.KTFFZXBean;

import java.util.ArrayList;

public class KTFFZXAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<KTFFZXBean.DataBean> list;
    private View view;
    private OnItemClickLisener onItemClickLisener;

    /**
     * The list is kept by reference, so rows the caller adds to it show up after it calls
     * `notifyDataSetChanged()`.
     */
    public KTFFZXAdapter(KTFFZXActivity context, ArrayList<KTFFZXBean.DataBean> list, View view) {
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
        // The row id is simply the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the `ListView` offers no recycled view. The holder is kept
        // in the view's tag so that later binds skip `findViewById`.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ktsfzx, null);
            holder.biaoqian = convertView.findViewById(R.id.biaoqian);
            holder.jiage = convertView.findViewById(R.id.jiage);
            holder.miaoshu = convertView.findViewById(R.id.miaoshu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // `TextUtils.isEmpty` treats null and "" alike, so a missing value also gets the
        // placeholder.
        if (!TextUtils.isEmpty(list.get(position).getTopic_name())) {
            holder.biaoqian.setText(list.get(position).getTopic_name());
        } else {
            holder.biaoqian.setText("选择话题");
        }
        if (!TextUtils.isEmpty(list.get(position).getPrice())) {
            holder.jiage.setText(list.get(position).getPrice());
        } else {
            holder.jiage.setText("选择价格");
        }
        if (!TextUtils.isEmpty(list.get(position).getDescribe())) {
            holder.miaoshu.setText(list.get(position).getDescribe());
        } else {
            // Clearing the text is required because a recycled row may still hold the previous
            // row's description, and the hint only shows while the field is empty.
            holder.miaoshu.setText("");
            holder.miaoshu.setHint("经历（经验/教训）：描述：");
        }
        // The listeners are set again on every bind, so a recycled view always reports the
        // position it currently shows.
        holder.biaoqian.setOnClickListener(view1 -> {
            onItemClickLisener.onHuaTi(position);
        });
        holder.jiage.setOnClickListener(view1 -> {
            onItemClickLisener.onJiage(position);
        });
        // `holder` is assigned in two branches and so is not effectively final. This copy lets the
        // anonymous listener read it.
        ViewHolder finalHolder = holder;
        holder.miaoshu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The text is reported once, when the field loses focus, rather than on every
                // keystroke. The callback gets the whole current text.
                if (!hasFocus) {
                    onItemClickLisener.onMiaoSu(position, finalHolder.miaoshu.getText().toString());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView biaoqian;
        TextView jiage;
        EditText miaoshu;
    }

    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    interface OnItemClickLisener {
        void onHuaTi(int position);

        void onJiage(int position);

        void onMiaoSu(int position, String s);
    }
}
