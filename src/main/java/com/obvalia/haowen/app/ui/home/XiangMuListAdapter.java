/*
 * Adapter that shows DataBean.ConsultBean entries as numbered rows from item_tiezi_xiangmu. Each
 * row has a "topic N:" label, the topic name, the description and the price. Views are cached in a
 * ViewHolder1 tag so that recycled rows skip the lookups.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;

import java.util.List;

public class XiangMuListAdapter extends BaseAdapter {

    private Context context;
    private List<DataBean.ConsultBean> list;



    public XiangMuListAdapter(Context context, List<DataBean.ConsultBean> consult) {
        this.context = context;
        this.list = consult;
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
        ViewHolder1 view1;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_xiangmu,null);
            view1 = new ViewHolder1();
            view1.ll = convertView.findViewById(R.id.ll);
            view1.tv1 = convertView.findViewById(R.id.tv1);
            view1.tv2 = convertView.findViewById(R.id.tv2);
            view1.tv3 = convertView.findViewById(R.id.tv3);
            view1.price = convertView.findViewById(R.id.price);
            convertView.setTag(view1);
        }else{
            view1 = (ViewHolder1) convertView.getTag();
        }

        DataBean.ConsultBean consultBean = list.get(position);
        // The text is set only when describe is non-empty, otherwise tv3 keeps what it last
        // showed; three ideographic spaces (U+3000) are put in front to indent the first line.
        if(!TextUtils.isEmpty(consultBean.describe)){
            view1.tv3.setText("\u3000\u3000\u3000"+consultBean.describe);
        }
        if(!TextUtils.isEmpty(consultBean.topic_name)){
            view1.tv2.setText(consultBean.topic_name);
        }
        // The label is always set from the position, so position 0 shows "topic 1:".
        view1.tv1.setText("topic "+(position+1)+":");
        // Price is prefixed with the fullwidth yen sign U+FFE5; for example "30" shows as ￥30, and
        // an empty price leaves the view unchanged.
        if(!TextUtils.isEmpty(consultBean.price)){
            view1.price.setText("\uffe5"+consultBean.price);
        }

        return convertView;
    }

    class ViewHolder1 {
        LinearLayout ll;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView price;
    }
}
