/*
 * Fills a ListView with JiaJiaoBean.DataBean tutoring entries, all in item_jiajiao, and switches
 * the visible parts by the constructor's type. Type 1 shows the follow button, the rl block and
 * the price field. Every other type hides these, shows price2 and labels phase and discipline on
 * separate lines. Each bind reads the nested userinfo for avatar, name, signature, badge and sex
 * icon, then sets or clears every text field, so recycled rows carry nothing over. Follow taps
 * only report to the listener from setOnGuanZhuLitener, and the button keeps its look until the
 * row is bound again with new attention data.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.JiaJiaoBean;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.app.ui.shop.ShopPingLunActivity;

import java.util.List;

public class JiaJIaoAdapter extends BaseAdapter {
    private List<JiaJiaoBean.DataBean> list;
    private Context context;
    /**
     * 1 selects the follow-and-price layout and every other value the price2 layout; fixed for the
     * adapter's life.
     */
    private int type;
    private OnGuanZhuLitener onGuanZhuLitener;

    public JiaJIaoAdapter(FragmentActivity activity, List<JiaJiaoBean.DataBean> list, int type) {
        this.context = activity;
        this.list = list;
        this.type = type;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder2 vh2 = null;
        // Holder pattern: views are looked up once per inflated row and then reused through the
        // tag.
        if (view == null) {
            vh2 = new ViewHolder2();
            view = LayoutInflater.from(context).inflate(R.layout.item_jiajiao, null);

            vh2.ll = view.findViewById(R.id.ll);
            vh2.rl = view.findViewById(R.id.rl);
            vh2.img = view.findViewById(R.id.img);
            vh2.plimg = view.findViewById(R.id.plimg);//评论图标
            vh2.pfimg = view.findViewById(R.id.pfimg);//评分图标
            vh2.renzhen = view.findViewById(R.id.renzhen);
            vh2.xingbie = view.findViewById(R.id.xingbie);
            vh2.guanzhu = view.findViewById(R.id.guanzhu);
            vh2.name = view.findViewById(R.id.name);
            vh2.jineng = view.findViewById(R.id.jineng);
            vh2.price = view.findViewById(R.id.price);
            vh2.price2 = view.findViewById(R.id.price2);
            vh2.tv1 = view.findViewById(R.id.tv1);
            vh2.tv2 = view.findViewById(R.id.tv2);
            vh2.tv3 = view.findViewById(R.id.tv3);
            vh2.tv4 = view.findViewById(R.id.tv4);
            vh2.tv5 = view.findViewById(R.id.tv5);
            vh2.plnum = view.findViewById(R.id.plnum);//评论数
            vh2.pfnum = view.findViewById(R.id.pfnum);//评分数
            view.setTag(vh2);
        } else vh2 = (ViewHolder2) view.getTag();

        JiaJiaoBean.DataBean data = list.get(i);
        // Every entry needs a non-null getUserinfo(), since each bind dereferences it several
        // times.
        if (!TextUtils.isEmpty(data.getUserinfo().headimgurl)) Glide.with(context).load(data.getUserinfo().headimgurl).into(vh2.img);
        else Glide.with(context).clear(vh2.img);
        if (!TextUtils.isEmpty(data.getUserinfo().nickname)) vh2.name.setText(data.getUserinfo().nickname);
        else vh2.name.setText("");
        if (!TextUtils.isEmpty(data.getUserinfo().signature)) vh2.jineng.setText(data.getUserinfo().signature);
        else vh2.jineng.setText("");
        if (data.getUserinfo().is_auth == 1) vh2.renzhen.setVisibility(View.VISIBLE);
        else vh2.renzhen.setVisibility(View.GONE);
        // sex 1 gets ic_user_nan; every other value gets ic_user_nv.
        if (data.getUserinfo().sex == 1) vh2.xingbie.setImageResource(R.mipmap.ic_user_nan);
        else vh2.xingbie.setImageResource(R.mipmap.ic_user_nv);
        // The visibility calls run on every bind, but type never changes, so all rows show the
        // same set of views.
        if (type == 1) {
            vh2.guanzhu.setVisibility(View.VISIBLE);
            vh2.rl.setVisibility(View.VISIBLE);
            vh2.price2.setVisibility(View.GONE);

            if (data.getUserinfo().attention != null) {
                vh2.guanzhu.setText("已关注");
                vh2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                vh2.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                vh2.guanzhu.setText("+关注");
                vh2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                vh2.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
            }
            // Education and the subject line are filled only when education is present, and
            // emptied otherwise. The subject is the phase name and discipline name joined with no
            // separator.
            if (data.getEducation() != null) {
                vh2.tv1.setText("学历：" + data.getEducation());
                vh2.tv2.setText("学科：" + data.getPhases_name() + data.getDisciplines_name());
            } else {
                vh2.tv1.setText("");
                vh2.tv2.setText("");
            }
            if (!TextUtils.isEmpty(data.getDescribe())) vh2.tv3.setText("描述：" + data.getDescribe());
            else vh2.tv3.setText("");
            if (!TextUtils.isEmpty(data.getMethod_type())) vh2.tv4.setText("授课方式：" + data.getMethod_type());
            else vh2.tv4.setText("");
            // For example, a price of 80 shows 收费标准：80元/h.
            if (!TextUtils.isEmpty(data.getPrice())) vh2.tv5.setText("收费标准：" + data.getPrice() + "元/h");
            else vh2.tv5.setText("");

            // For example, a consult price of 30 shows ￥30咨询; an empty value blanks the field.
            if (!TextUtils.isEmpty(data.getConsult_price())) vh2.price.setText("￥" + data.getConsult_price() + "咨询");
            else vh2.price.setText("");
            // Comment count and score are shown as received, e.g. 5评论 and 4.5评分.
            vh2.plnum.setText(data.getComment_num() + "评论");
            vh2.pfnum.setText(data.getScore() + "评分");
        } else {
            vh2.guanzhu.setVisibility(View.GONE);
            vh2.rl.setVisibility(View.GONE);
            vh2.price2.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(data.getPhases_name())) vh2.tv1.setText("阶段：" + data.getPhases_name());
            else vh2.tv1.setText("");
            if (!TextUtils.isEmpty(data.getDisciplines_name())) vh2.tv2.setText("学科：" + data.getDisciplines_name());
            else vh2.tv2.setText("");
            if (!TextUtils.isEmpty(data.getDescribe())) vh2.tv3.setText("描述：" + data.getDescribe());
            else vh2.tv3.setText("");
            if (!TextUtils.isEmpty(data.getMethod_type())) vh2.tv4.setText("授课方式：" + data.getMethod_type());
            else vh2.tv4.setText("");
            // Same per-hour line as type 1, but with a different label word.
            if (!TextUtils.isEmpty(data.getPrice())) vh2.tv5.setText("付费标准：" + data.getPrice() + "元/h");
            else vh2.tv5.setText("");

            if (!TextUtils.isEmpty(data.getConsult_price())) vh2.price2.setText("￥" + data.getConsult_price() + "咨询");
            else vh2.price2.setText("");
        }
        // The review screen gets laiyuan "jiajiao", the phase and discipline names joined as in
        // tv2, the score and the entry id.
        vh2.plnum.setOnClickListener(view12 -> context.startActivity(
                new Intent(context, ShopPingLunActivity.class).putExtra("laiyuan", "jiajiao").putExtra("name", data.getPhases_name() + data.getDisciplines_name()).putExtra("score", data.getScore()).putExtra("id", data.getId())
        ));
        // Direction comes from userinfo.attention at tap time: followed sends false, not followed
        // sends true. The button is not restyled here, and the listener must be set before any
        // tap.
        vh2.guanzhu.setOnClickListener(view1 -> {
            if (data.getUserinfo().attention != null) {//已关注
                onGuanZhuLitener.onGuanZhu(false, data.getUser_id());
            } else//未关注
                onGuanZhuLitener.onGuanZhu(true, data.getUser_id());
        });
        // The avatar opens the profile page for this entry's user id.
        vh2.img.setOnClickListener(view13 -> context.startActivity(
                new Intent(context, GeRenZhuYeActivity.class).putExtra("id", data.getUser_id())
        ));
        return view;
    }

    /**
     * Row views, looked up once at inflation and kept in the row's tag.
     */
    class ViewHolder2 {
        ImageView img, plimg, pfimg, renzhen, xingbie;
        TextView guanzhu;
        RelativeLayout rl;
        LinearLayout ll;
        TextView name, jineng, tv1, tv2, tv3, tv4, tv5, price, plnum, pfnum, price2;
    }

    public void setOnGuanZhuLitener(OnGuanZhuLitener onGuanZhuLitener) {
        this.onGuanZhuLitener = onGuanZhuLitener;
    }

    /**
     * isGuanZhu is true to follow userid and false to unfollow, matching the attention check in
     * getView.
     */
    interface OnGuanZhuLitener {
        void onGuanZhu(boolean isGuanZhu, String userid);
    }
}
