/*
 * Binds comment rows for a ListView. Each row shows the author's avatar (loaded with Glide),
 * nickname, verified badge and sex icon, then the comment text and its praise count, all taken
 * from DataBean. Rows are recycled through a ViewHolder1 stored as the view's tag, so every field
 * is set again on each bind, defaults included. Taps on the praise icon or the count go to
 * OnDianZanClickLitener with the row's current praise state and position. The adapter itself never
 * changes the list.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;

import java.util.List;

public class PingLunAdapter extends BaseAdapter {


    /**
     * Used to inflate rows and as the Glide context. The constructor accepts only an Activity.
     */
    private Context context;
    /**
     * Read directly on every call, so a change made by the caller shows after it notifies the
     * adapter.
     */
    private List<DataBean> list;
    public PingLunAdapter(Activity context, List<DataBean> list){
        this.context = context;
        this.list = list;
    }
    //点赞
    private boolean praised = true;
    public void setZan(boolean praised) {
        this.praised = praised;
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
        // The id is the position, so ids are not stable when rows are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder1 viewHolder1;
        View view;
        // A new row inflates item_pinglun and stores its views in a ViewHolder1 tag. A recycled
        // row reuses that tag, which is why each view below is set on every bind, so it does not
        // keep another row's values.
        if (convertView == null) {
            viewHolder1 = new ViewHolder1();
            view = LayoutInflater.from(context).inflate(R.layout.item_pinglun, null);
            viewHolder1.ll = view.findViewById(R.id.ll);
            viewHolder1.user = view.findViewById(R.id.user);
            viewHolder1.userimg = view.findViewById(R.id.userimg);
            viewHolder1.renzhen = view.findViewById(R.id.renzhen);
            viewHolder1.xingbie = view.findViewById(R.id.xingbie);
            viewHolder1.name = view.findViewById(R.id.name);
            viewHolder1.content = view.findViewById(R.id.content);
            viewHolder1.zan = view.findViewById(R.id.zan);
            viewHolder1.number = view.findViewById(R.id.number);

            view.setTag(viewHolder1);
        } else {
            view = convertView;
            viewHolder1 = (ViewHolder1) view.getTag();
        }
        DataBean dataBean = list.get(position);
        // When userinfo is null, the avatar, name, badge and icon go back to the layout's defaults.
        if (dataBean.userinfo != null){
            if (!TextUtils.isEmpty(dataBean.userinfo.headimgurl)) {
                Glide.with(context).load(dataBean.userinfo.headimgurl).into(viewHolder1.userimg);
            }else {
                // Cancels a load still running for the row's previous user before the default goes in.
                Glide.with(context).clear(viewHolder1.userimg);
                viewHolder1.userimg.setImageResource(R.mipmap.icon);
            }
            // An empty nickname clears the text, so a recycled row does not show the previous
            // author's name.
            if (!TextUtils.isEmpty(dataBean.userinfo.nickname)) {
                viewHolder1.name.setText(dataBean.userinfo.nickname);
            }else {
                viewHolder1.name.setText("");
            }
            // The badge shows only when is_auth is 1. Sex 1 gets the male icon, and any other
            // value gets the female icon.
            if (dataBean.userinfo.is_auth == 1){
                viewHolder1.renzhen.setVisibility(View.VISIBLE);
            }else {
                viewHolder1.renzhen.setVisibility(View.GONE);
            }
            if (dataBean.userinfo.sex == 1){
                viewHolder1.xingbie.setImageResource(R.mipmap.ic_user_nan);
            }else {
                viewHolder1.xingbie.setImageResource(R.mipmap.ic_user_nv);
            }
        }else {
            Glide.with(context).clear(viewHolder1.userimg);
            viewHolder1.userimg.setImageResource(R.mipmap.icon);
            viewHolder1.name.setText("");
            viewHolder1.renzhen.setVisibility(View.GONE);
            viewHolder1.xingbie.setImageResource(R.mipmap.ic_user_nv);
        }
        if (!TextUtils.isEmpty(dataBean.comment_content)) {
            viewHolder1.content.setText(dataBean.comment_content);
        }else {
            viewHolder1.content.setText("");
        }
        viewHolder1.number.setText(dataBean.praise_num+"");

        // A non-null praise picks ic_dianzan2 and a null one picks ic_dianzan1. The same test sets
        // the flag passed on a tap.
        if(dataBean.praise!=null){
            viewHolder1.zan.setImageResource(R.mipmap.ic_dianzan2);
        }else {
            viewHolder1.zan.setImageResource(R.mipmap.ic_dianzan1);
        }

        // The icon and the count call the listener with the same arguments. Both listeners are
        // replaced on every bind, so they use the current row's dataBean and position. A listener
        // must be set before the first tap, because it is called without a check.
        viewHolder1.zan.setOnClickListener(view1 -> {
            if (dataBean.praise!=null) {
                onDianZanClickLitener.onDianZanClick(true, position);
            }else {
                onDianZanClickLitener.onDianZanClick(false, position);
            }
        });
        viewHolder1.number.setOnClickListener(view1 -> {
            if (dataBean.praise!=null) {
                onDianZanClickLitener.onDianZanClick(true, position);
            }else {
                onDianZanClickLitener.onDianZanClick(false, position);
            }
        });
        return view;
    }

    private OnDianZanClickLitener onDianZanClickLitener;

    public void setOnDianZanClickLitener(OnDianZanClickLitener onDianZanClickLitener) {
        this.onDianZanClickLitener = onDianZanClickLitener;
    }

    class ViewHolder1 {
        LinearLayout ll;
        RelativeLayout user;
        ImageView userimg;
        ImageView renzhen;
        ImageView xingbie;
        TextView name;
        TextView content;
        ImageView zan;
        TextView number;
    }

    public interface OnDianZanClickLitener {
        /**
         * praised is true when the row's praise is non-null. position is the adapter position captured
         * at bind time.
         */
        void onDianZanClick(boolean praised, int position);
    }

}
