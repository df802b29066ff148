/*
 * Renders one order per row in a ListView, with the variant fixed at construction by an int (0, 1
 * or 2) that decides the section label and where the title, price and image come from. The list is
 * held by reference, so its owner can add or clear items and call notifyDataSetChanged to refresh
 * the rows. getView inflates item_order for each row that has no recycled view, caches its six
 * child views in a ViewHolder through the view tag, and then fills them from the DataBean at that
 * position.
 */
package com.obvalia.haowen.app.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.OrderListBean;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderListBean.DataBean> list;
    /**
     * Selects the row variant; with any value other than 0, 1 or 2 getView sets no field, so a row
     * keeps its inflated state or whatever a recycled row last showed.
     */
    private int type;

    public OrderListAdapter(Activity context, List<OrderListBean.DataBean> list, int type) {
        this.context = context;
        // The caller's list instance is stored directly, so getCount and getView read its current
        // contents on every call.
        this.list = list;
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
        // The row position doubles as the id, so an id follows the slot and not the order once the
        // list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing null as the parent inflates the row without attaching it; the ListView
            // attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            holder.type = convertView.findViewById(R.id.type);
            holder.zhuantai = convertView.findViewById(R.id.zhuantai);
            holder.titler = convertView.findViewById(R.id.titler);
            holder.price = convertView.findViewById(R.id.price);
            holder.pingjia = convertView.findViewById(R.id.pingjia);
            holder.img = convertView.findViewById(R.id.img);
            // The holder rides on the view's tag so a recycled convertView skips the six
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderListBean.DataBean dataBean = list.get(position);

        if (type == 0) {
            holder.type.setText("付费咨询");
            // pay_status picks the status text: 0 and 2 hide the pingjia icon, 1 shows it, using
            // ic_pingjia2 when a comment object exists and ic_pingjia1 when getComment() is null;
            // the same branch repeats for every variant.
            if (dataBean.getPay_status() == 0) {
                holder.zhuantai.setText("未支付");
                holder.pingjia.setVisibility(View.GONE);
            } else if (dataBean.getPay_status() == 1) {
                holder.zhuantai.setText("已支付");
                holder.pingjia.setVisibility(View.VISIBLE);
                if (dataBean.getComment() != null) {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia2);
                } else {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia1);
                }
            } else if (dataBean.getPay_status() == 2) {
                holder.zhuantai.setText("已退款");
                holder.pingjia.setVisibility(View.GONE);
            }
            // Title and price are written only when non-empty; for example a price of "30" becomes
            // "￥30/h".
            if (!TextUtils.isEmpty(dataBean.getTopic_name())) {
                holder.titler.setText(dataBean.getTopic_name());
            }
            if (!TextUtils.isEmpty(dataBean.getPrice())) {
                holder.price.setText("￥" + dataBean.getPrice() + "/h");
            }
            // Variants 0 and 1 have no cover image, so the image view is hidden.
            holder.img.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.type.setText("家教辅导");
            if (dataBean.getPay_status() == 0) {
                holder.zhuantai.setText("未支付");
                holder.pingjia.setVisibility(View.GONE);
            } else if (dataBean.getPay_status() == 1) {
                holder.zhuantai.setText("已支付");
                holder.pingjia.setVisibility(View.VISIBLE);
                if (dataBean.getComment() != null) {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia2);
                } else {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia1);
                }
            } else if (dataBean.getPay_status() == 2) {
                holder.zhuantai.setText("已退款");
                holder.pingjia.setVisibility(View.GONE);
            }
            // Title and price come from the nested teach object here rather than from the order
            // itself.
            if (!TextUtils.isEmpty(dataBean.getTeach().getDisciplines_name())) {
                holder.titler.setText(dataBean.getTeach().getDisciplines_name());
            }
            if (!TextUtils.isEmpty(dataBean.getTeach().getPrice())) {
                holder.price.setText("￥" + dataBean.getTeach().getPrice() + "/h");
            }
            holder.img.setVisibility(View.GONE);
        } else if (type == 2) {
            holder.type.setText("橱窗商品");
            if (dataBean.getPay_status() == 0) {
                holder.zhuantai.setText("未支付");
                holder.pingjia.setVisibility(View.GONE);
            } else if (dataBean.getPay_status() == 1) {
                holder.zhuantai.setText("已支付");
                holder.pingjia.setVisibility(View.VISIBLE);
                if (dataBean.getComment() != null) {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia2);
                } else {
                    holder.pingjia.setImageResource(R.mipmap.ic_pingjia1);
                }
            } else if (dataBean.getPay_status() == 2) {
                holder.zhuantai.setText("已退款");
                holder.pingjia.setVisibility(View.GONE);
            }

            // Goods rows take content, price and cover_img01 from the nested goods object; the
            // price still gets the same per-hour suffix.
            if (!TextUtils.isEmpty(dataBean.getGoods().getContent())) {
                holder.titler.setText(dataBean.getGoods().getContent());
            }
            if (!TextUtils.isEmpty(dataBean.getGoods().getPrice())) {
                holder.price.setText("￥" + dataBean.getGoods().getPrice() + "/h");
            }
            // The image is shown and loaded through Glide only when a cover URL is present;
            // otherwise it is hidden so a recycled row's earlier picture does not appear.
            if (!TextUtils.isEmpty(dataBean.getGoods().getCover_img01())) {
                holder.img.setVisibility(View.VISIBLE);
                Glide.with(context).load(dataBean.getGoods().getCover_img01()).into(holder.img);
            } else {
                holder.img.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row; each field carries the name of the view id it was
     * looked up by.
     */
    class ViewHolder {
        TextView type;
        TextView zhuantai;
        TextView titler;
        TextView price;
        ImageView pingjia;
        ImageView img;
    }
}
