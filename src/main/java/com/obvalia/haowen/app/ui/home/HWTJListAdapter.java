/*
 * Binds DataBean posts to item_tiezi_for rows for a ListView, reading straight from the List given
 * to the constructor, so the owner changes that list and then calls notifyDataSetChanged. getView
 * reuses rows through ViewHolder1 and resets each view it touches. It fills in author, title,
 * time, content, image and counts, and highlights the search keyword sousuo through setTextColors.
 * The follow button flips its own label on tap and reports the new state with the post's user_id
 * to an optional OnGuanZhuLitener. When no token is stored, the tap opens LoginActivity instead.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

import java.util.List;

public class HWTJListAdapter extends BaseAdapter {
    private Context context;
    private List<DataBean> list;


    public void setSouSuo(String msg) {
        sousuo = msg;
    }

    /**
     * Defaults to the empty string, which every string contains, so by default each non-empty text
     * goes through setTextColors with a zero-length span and shows as plain text.
     */
    private String sousuo = "";

    public HWTJListAdapter(FragmentActivity activity, List<DataBean> list) {
        this.context = activity;
        // The list is kept by reference, so getCount and getView always see the owner's current
        // contents.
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
        // The id is just the position, not a value taken from the bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder1 holder1;
        // The holder is made once per inflated row and stored as its tag, so a recycled row gets
        // its child views back without another findViewById.
        if (convertView == null) {
            holder1 = new ViewHolder1();
            view = LayoutInflater.from(context).inflate(R.layout.item_tiezi_for, null);
            holder1.ll = view.findViewById(R.id.ll);
            holder1.rl = view.findViewById(R.id.rl);
            holder1.user = view.findViewById(R.id.user);
            holder1.img = view.findViewById(R.id.img);
            holder1.userimg = view.findViewById(R.id.userimg);
            holder1.renzhen = view.findViewById(R.id.renzhen);
            holder1.xingbie = view.findViewById(R.id.xingbie);
            holder1.name = view.findViewById(R.id.name);
            holder1.jineng = view.findViewById(R.id.jineng);
            holder1.titler = view.findViewById(R.id.titler);
            holder1.time = view.findViewById(R.id.time);
            holder1.time2 = view.findViewById(R.id.time2);
            holder1.content = view.findViewById(R.id.content);
            holder1.guanzhu = view.findViewById(R.id.guanzhu);
            view.setTag(holder1);
        } else {
            view = convertView;
            holder1 = (ViewHolder1) view.getTag();
        }
        // A recycled row may still carry the last bind's state, so these visibilities are set
        // again on every bind.
        holder1.guanzhu.setVisibility(View.VISIBLE);
        holder1.rl.setVisibility(View.GONE);
        DataBean bean = list.get(position);
        // When there is no avatar URL, Glide clears the view so a reused row does not keep the
        // previous author's picture.
        if (!TextUtils.isEmpty(bean.userinfo.headimgurl)) {
            Glide.with(context).load(bean.userinfo.headimgurl).into(holder1.userimg);
        } else {
            Glide.with(context).clear(holder1.userimg);
        }
        // Each text field follows one rule: empty gives "", text containing sousuo is highlighted,
        // and anything else is set as plain text; the explicit "" overwrites old text on reused
        // rows.
        if (!TextUtils.isEmpty(bean.userinfo.nickname)) {
            if (bean.userinfo.nickname.contains(sousuo)) {
                setTextColors(bean.userinfo.nickname, holder1.name);
            } else {
                holder1.name.setText(bean.userinfo.nickname);
            }
        } else {
            holder1.name.setText("");
        }
        if (!TextUtils.isEmpty(bean.userinfo.signature)) {
            if (bean.userinfo.signature.contains(sousuo)) {
                setTextColors(bean.userinfo.signature, holder1.jineng);
            } else {
                holder1.jineng.setText(bean.userinfo.signature);
            }
        } else {
            holder1.jineng.setText("");
        }
        if (bean.userinfo.is_auth == 1) {
            holder1.renzhen.setVisibility(View.VISIBLE);
        } else {
            holder1.renzhen.setVisibility(View.GONE);
        }
        // Only sex 1 gets the first icon; every other value, 0 included, gets the second.
        if (bean.userinfo.sex == 1) {
            holder1.xingbie.setImageResource(R.mipmap.ic_user_nan);
        } else {
            holder1.xingbie.setImageResource(R.mipmap.ic_user_nv);
        }
        // The follow state comes only from whether attention is non-null, not from its contents.
        if (bean.userinfo.attention != null) {
            holder1.guanzhu.setText("已关注");
            holder1.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
            holder1.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder1.guanzhu.setText("+关注");
            holder1.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
            holder1.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
        }
        if (!TextUtils.isEmpty(bean.title)) {
            if (bean.title.contains(sousuo)) {
                setTextColors(bean.title, holder1.titler);
            } else {
                holder1.titler.setText(bean.title);
            }
        } else {
            holder1.titler.setText("");
        }
        if (!TextUtils.isEmpty(bean.create_time)) {
            holder1.time2.setText(bean.create_time);
        } else {
            holder1.time2.setText("");
        }
        if (!TextUtils.isEmpty(bean.content)) {
            if (bean.content.contains(sousuo)) {
                setTextColors(bean.content, holder1.content);
            } else {
                holder1.content.setText(bean.content);
            }
        } else {
            holder1.content.setText("");
        }
        if (!TextUtils.isEmpty(bean.img01)) {
            Glide.with(context).load(bean.img01).into(holder1.img);
            holder1.img.setVisibility(View.VISIBLE);
        } else {
            holder1.img.setVisibility(View.GONE);
        }

        // For example, browse_num 12, praise_num 3 and collect_num 1 give "12阅读 3赞 1收藏 ".
        holder1.time.setText(bean.browse_num + "阅读 " + bean.praise_num + "赞 " + bean.collect_num + "收藏 ");

        // The listener is set again on every bind so that the captured holder1 and bean belong to
        // the post shown at this position now, not to the one the row showed before.
        holder1.guanzhu.setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            // The current label decides the direction: "已关注" means already followed, so the tap
            // reports false (unfollow) and switches to "+关注".
            if (holder1.guanzhu.getText().toString().equals("已关注")) {
                // The callback runs before the relabel, and the label changes whether or not a
                // listener is set and whatever the server later replies.
                if (onGuanZhuLitener != null) {
                    onGuanZhuLitener.onGuanZhu(false, bean.user_id);
                }
                holder1.guanzhu.setText("+关注");
                holder1.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                holder1.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
            } else {
                if (onGuanZhuLitener != null) {
                    onGuanZhuLitener.onGuanZhu(true, bean.user_id);
                }
                holder1.guanzhu.setText("已关注");
                holder1.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                holder1.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            }
        });
        return view;
    }

    /**
     * May stay unset; clicks then only change the button's label.
     */
    public void setOnGuanZhuLitener(OnGuanZhuLitener onGuanZhuLitener) {
        this.onGuanZhuLitener = onGuanZhuLitener;
    }

    interface OnGuanZhuLitener {
        /**
         * isGuanZhu true asks to follow and false asks to unfollow; id is the post's user_id.
         */
        void onGuanZhu(boolean isGuanZhu, String id);
    }

    private OnGuanZhuLitener onGuanZhuLitener;

    // Highlights the first occurrence of the search keyword in the text
    private void setTextColors(String text, TextView textView) {
        if (text == null && text.length() <= 0) {
            return;
        }
        // This is only reached after a contains check, so start is at least 0. For example, text
        // "abcde" with sousuo "cd" gives start 2 and colors indices 2 to 3.
        int start = text.indexOf(sousuo);
        SpannableString spannableString = new SpannableString(text);
        // The span covers sousuo.length() characters from start, in color_FFD04F, the same color
        // as the unfollowed button's text.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FFD04F)), start, start + sousuo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Cached child views of one row, kept as the row's tag.
     */
    class ViewHolder1 {
        LinearLayout ll;
        RelativeLayout rl;
        RelativeLayout user;
        ImageView img;
        ImageView userimg;
        ImageView renzhen;
        ImageView xingbie;
        TextView name, jineng, titler, time, time2, content, guanzhu;
    }
}
