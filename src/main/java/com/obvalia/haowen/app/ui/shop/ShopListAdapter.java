/*
 * Renders a list of DataBean shop items for a ListView in one of two row layouts, chosen by the
 * type fixed at construction. Types 1 and 3 use item_shop_one, and type 3 also shows its rl block.
 * Type 2 uses item_shop_two, which adds the poster's avatar, name, signature, badge and follow
 * button. Title, description and, for type 2, nickname and signature highlight the first match of
 * the search text through setTextColors. Delete, follow and row taps go to the
 * OnItemClickListener, while comment, copy and avatar taps act directly. setSouSuo and setDelete
 * only change fields that getView reads, so rows show them once they are bound again.
 */
package com.obvalia.haowen.app.ui.shop;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    /**
     * Used for inflation, Glide, resources, the clipboard and startActivity; the constructor takes
     * an Activity, so starting activities from it needs no new-task flag.
     */
    private Context context;
    /**
     * Held by reference, not copied: getCount, getItem and getView read the caller's list, so its
     * changes appear on the next rebind.
     */
    private List<DataBean> list;
    /**
     * Stays null until setOnItemClickListener; delete, follow and row clicks call it with no null
     * check, so it must be set before rows can be tapped.
     */
    private OnItemClickListener onItemClickListener;
    private boolean showDelete = false;
    /**
     * Search text for highlighting; a null value would make the contains checks in getView throw,
     * so setSouSuo needs a non-null string.
     */
    private String sousuo = "";
    /**
     * Fixed for the adapter's lifetime; any value other than 1, 2 or 3 matches no case, binds
     * nothing and returns convertView as passed.
     */
    private int type;

    public ShopListAdapter(Activity context, List<DataBean> list, int type) {

        this.context = context;
        this.list = list;
        this.type = type;

    }

    /**
     * Stores the text that getView highlights; rows already on screen keep their old highlighting
     * until rebound.
     */
    public void setSouSuo(String s) {
        sousuo = s;
    }

    /**
     * Read only by type 1 and 3 rows, where it toggles the delete icon on each bind.
     */
    public void setDelete(boolean showDelete) {
        this.showDelete = showDelete;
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
        // The id is the position itself, so it does not follow an item when the list is reordered.
        return position;
    }

    /**
     * Builds or reuses a row with the view-holder pattern: a new view gets its child views looked
     * up once and stored as the tag. Because type never changes, a recycled view always carries
     * the holder class its case expects.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching type is filled; the other stays null.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        switch (type) {
            case 1:
            case 3:
                if (convertView == null) {
                    holder1 = new ViewHolder1();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_one, null);

                    holder1.bookimg = convertView.findViewById(R.id.bookimg);
                    holder1.plimg = convertView.findViewById(R.id.plimg);
                    holder1.scimg = convertView.findViewById(R.id.scimg);

                    holder1.jineng = convertView.findViewById(R.id.jineng);
                    holder1.miaoshu = convertView.findViewById(R.id.miaoshu);
                    holder1.plnum = convertView.findViewById(R.id.plnum);
                    holder1.scnum = convertView.findViewById(R.id.scnum);
                    holder1.price = convertView.findViewById(R.id.price);
                    holder1.rl = convertView.findViewById(R.id.rl);
                    holder1.lianjie = convertView.findViewById(R.id.lianjie);
                    holder1.fz = convertView.findViewById(R.id.fz);

                    holder1.delete = convertView.findViewById(R.id.delete);


                    convertView.setTag(holder1);
                } else {
                    holder1 = (ViewHolder1) convertView.getTag();
                }
                // Captured by the listeners below; they are set again on every bind, so a recycled
                // row acts on the item it now shows.
                DataBean o = list.get(position);
                // Both branches set visibility, so a recycled row never keeps the previous item's
                // delete state.
                if (showDelete) {
                    holder1.delete.setVisibility(View.VISIBLE);
                } else {
                    holder1.delete.setVisibility(View.GONE);
                }

                // The rl block appears only for type 3; type 1 shares the layout but hides it.
                if (type == 3) {
                    holder1.rl.setVisibility(View.VISIBLE);
                } else {
                    holder1.rl.setVisibility(View.GONE);
                }

                // When the title contains the search text, setTextColors sets the text with the
                // first match coloured; otherwise plain text is set. Empty titles clear the view.
                if (!TextUtils.isEmpty(o.topic_name)) {
                    if (o.topic_name.contains(sousuo)) {
                        setTextColors(o.topic_name, holder1.jineng);
                    } else {
                        holder1.jineng.setText(o.topic_name);
                    }
                } else {
                    holder1.jineng.setText("");
                }

                if (!TextUtils.isEmpty(o.content)) {
                    if (o.content.contains(sousuo)) {
                        // The prefix is part of the string searched, so span offsets include it:
                        // content "红楼梦" with search "楼" gives "描述：红楼梦", where the match starts at
                        // index 4 and the span covers 4 to 5.
                        setTextColors("描述：" + o.content, holder1.miaoshu);
                    } else {
                        holder1.miaoshu.setText("描述：" + o.content);
                    }
                } else {
                    holder1.miaoshu.setText("");
                }

                // An empty cover hides the image view instead of loading.
                if (!TextUtils.isEmpty(o.cover_img01)) {
                    Glide.with(context).load(o.cover_img01).into(holder1.bookimg);
                    holder1.bookimg.setVisibility(View.VISIBLE);
                } else {
                    holder1.bookimg.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(o.price)) {
                    // Price gets a ¥ prefix, and score gets "评分" appended below; an empty value
                    // clears the text.
                    holder1.price.setText("¥" + o.price);
                } else {
                    holder1.price.setText("");
                }

                // The score icon is shown only when there is a score to display beside it.
                if (!TextUtils.isEmpty(o.score)) {
                    holder1.scnum.setText(o.score + "评分");
                    holder1.scimg.setVisibility(View.VISIBLE);
                } else {
                    holder1.scnum.setText("");
                    holder1.scimg.setVisibility(View.GONE);
                }

                // Set on every bind with no empty check, unlike the neighbouring fields.
                holder1.plnum.setText(o.comment_num + "评论");
                if (!TextUtils.isEmpty(o.link)) {
                    holder1.lianjie.setText(o.link);
                } else {
                    holder1.lianjie.setText("");
                }

                holder1.delete.setOnClickListener(v -> {
                    // Passes the item's id, not its position, to the owner.
                    onItemClickListener.onDeleteClick(o.id);
                });

                // Copies link as plain text, the same link the label above shows (empty when link
                // is empty).
                holder1.fz.setOnClickListener(v -> {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("yym", o.link);
                    cmb.setPrimaryClip(mClipData);
                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                });

                // Opens the comment screen with source "shop", the item's topic_name, score and
                // id.
                holder1.plimg.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, ShopPingLunActivity.class)
                            .putExtra("laiyuan", "shop")
                            .putExtra("name", o.topic_name)
                            .putExtra("score", o.score)
                            .putExtra("id", o.id));

                });

                // Same intent as the comment icon, so tapping either the icon or the count opens
                // comments.
                holder1.plnum.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, ShopPingLunActivity.class)
                            .putExtra("laiyuan", "shop")
                            .putExtra("name", o.topic_name)
                            .putExtra("score", o.score)
                            .putExtra("id", o.id));

                });

                break;
            case 2:
                // Type 2 row: same lookup-or-reuse pattern as above, with ViewHolder2.
                if (convertView == null) {
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_two, null);

                    holder2.ll = convertView.findViewById(R.id.ll);

                    holder2.img = convertView.findViewById(R.id.img);
                    holder2.bookimg = convertView.findViewById(R.id.bookimg);
                    holder2.plimg = convertView.findViewById(R.id.plimg);
                    holder2.scimg = convertView.findViewById(R.id.scimg);
                    holder2.renzhen = convertView.findViewById(R.id.renzhen);
                    holder2.xingbie = convertView.findViewById(R.id.xingbie);

                    holder2.name = convertView.findViewById(R.id.name);
                    holder2.shengfen = convertView.findViewById(R.id.shengfen);
                    holder2.guanzhu = convertView.findViewById(R.id.guanzhu);
                    holder2.jineng = convertView.findViewById(R.id.jineng);
                    holder2.miaoshu = convertView.findViewById(R.id.miaoshu);
                    holder2.plnum = convertView.findViewById(R.id.plnum);
                    holder2.scnum = convertView.findViewById(R.id.scnum);
                    holder2.price = convertView.findViewById(R.id.price);

                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }

                DataBean o2 = list.get(position);
                // A reused row starts as the layout does (default avatar and gender icon, no name,
                // signature or badge, unfollowed), so an item without userinfo, or without one of
                // its fields, shows nothing of the previous item's poster.
                Glide.with(context).clear(holder2.img);
                holder2.img.setImageResource(R.mipmap.icon);
                holder2.xingbie.setImageResource(R.mipmap.ic_user_nv);
                holder2.name.setText("");
                holder2.shengfen.setText("");
                holder2.renzhen.setVisibility(View.GONE);
                holder2.guanzhu.setText("+关注");
                holder2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                holder2.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                // Without userinfo, the defaults set above stay in place.
                if (o2.userinfo != null) {

                    if (!TextUtils.isEmpty(o2.userinfo.headimgurl)) {
                        // Only starts a load when a URL exists; otherwise the default icon set
                        // above remains.
                        Glide.with(context).load(o2.userinfo.headimgurl).into(holder2.img);
                    }

                    // The first setText is always replaced by one of the two branches below, which
                    // pick highlighted or plain text.
                    if (!TextUtils.isEmpty(o2.userinfo.nickname)) {
                        holder2.name.setText(o2.userinfo.nickname);
                        if (o2.userinfo.nickname.contains(sousuo)) {
                            setTextColors(o2.userinfo.nickname, holder2.name);
                        } else {
                            holder2.name.setText(o2.userinfo.nickname);
                        }
                    }
                    if (!TextUtils.isEmpty(o2.userinfo.signature)) {
                        holder2.shengfen.setText(o2.userinfo.signature);
                        if (o2.userinfo.signature.contains(sousuo)) {
                            setTextColors(o2.userinfo.signature, holder2.shengfen);
                        } else {
                            holder2.shengfen.setText(o2.userinfo.signature);
                        }
                    }

                    // Only is_auth 1 shows the badge; every other value hides it.
                    if (o2.userinfo.is_auth == 1) {
                        holder2.renzhen.setVisibility(View.VISIBLE);
                    } else {
                        holder2.renzhen.setVisibility(View.GONE);
                    }

                    // sex 1 selects ic_user_nan; any other value, including 0, selects ic_user_nv.
                    if (o2.userinfo.sex == 1) {
                        holder2.xingbie.setImageResource(R.mipmap.ic_user_nan);
                    } else {
                        holder2.xingbie.setImageResource(R.mipmap.ic_user_nv);
                    }

                    // Any non-null attention counts as followed, whatever it contains.
                    if (o2.userinfo.attention != null) {
                        holder2.guanzhu.setText("已关注");
                        holder2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                        holder2.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        holder2.guanzhu.setText("+关注");
                        holder2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                        holder2.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                    }

                }

                if (!TextUtils.isEmpty(o2.topic_name)) {
                    if (o2.topic_name.contains(sousuo)) {
                        setTextColors(o2.topic_name, holder2.jineng);
                    } else {
                        holder2.jineng.setText(o2.topic_name);
                    }
                } else {
                    holder2.jineng.setText("");
                }
                if (!TextUtils.isEmpty(o2.content)) {
                    if (o2.content.contains(sousuo)) {
                        setTextColors("描述：" + o2.content, holder2.miaoshu);
                    } else {
                        holder2.miaoshu.setText("描述：" + o2.content);
                    }
                } else {
                    holder2.miaoshu.setText("");
                }
                if (!TextUtils.isEmpty(o2.cover_img01)) {
                    Glide.with(context).load(o2.cover_img01).into(holder2.bookimg);
                    holder2.bookimg.setVisibility(View.VISIBLE);
                } else {
                    holder2.bookimg.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(o2.price)) {
                    holder2.price.setText("¥" + o2.price);
                } else {
                    holder2.price.setText("");
                }

                if (!TextUtils.isEmpty(o2.score)) {
                    holder2.scnum.setText(o2.score + "评分");
                    holder2.scimg.setVisibility(View.VISIBLE);
                } else {
                    holder2.scnum.setText("");
                    holder2.scimg.setVisibility(View.GONE);
                }
                holder2.plnum.setText(o2.comment_num + "评论");

                // The avatar opens the poster's page with user_id as the id extra.
                holder2.img.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, GeRenZhuYeActivity.class)
                            .putExtra("id", o2.user_id));
                });

                // holder2 is reassigned in this method, so the lambda needs this effectively final
                // copy. The click reads the button's current label: "已关注" sends follow=false,
                // anything else sends follow=true. The label changes only when the row is rebound
                // with updated attention data.
                ViewHolder2 finalHolder2 = holder2;
                holder2.guanzhu.setOnClickListener(v -> {
                    if (finalHolder2.guanzhu.getText().toString().equals("已关注")) {
                        onItemClickListener.onGZClick(false, o2.user_id);
                    } else {
                        onItemClickListener.onGZClick(true, o2.user_id);
                    }
                });

                holder2.ll.setOnClickListener(v -> {
                    // Hands back the bound position, not an id; the owner looks the item up in its
                    // own list.
                    onItemClickListener.onItemClick(position);
                });

                // Unlike types 1 and 3, the name extra here comes from userinfo.topic_tab; an item
                // without userinfo sends no name.
                holder2.plimg.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, ShopPingLunActivity.class)
                            .putExtra("laiyuan", "shop")
                            .putExtra("name", o2.userinfo == null ? null : o2.userinfo.topic_tab)
                            .putExtra("score", o2.score)
                            .putExtra("id", o2.id));

                });

                // Same intent as the comment icon above, including the topic_tab name.
                holder2.plnum.setOnClickListener(v -> {
                    context.startActivity(new Intent(context, ShopPingLunActivity.class)
                            .putExtra("laiyuan", "shop")
                            .putExtra("name", o2.userinfo == null ? null : o2.userinfo.topic_tab)
                            .putExtra("score", o2.score)
                            .putExtra("id", o2.id));

                });

                break;
        }


        // The row inflated or reused above, now bound to this position's item.
        return convertView;
    }

    /**
     * Sets s on textView with the first occurrence of sousuo coloured color_FFD04F. Empty or null
     * s returns without touching the view. indexOf finds only the first match: s "三国演义" with
     * search "演义" gives start 2 and a span from 2 to 4. Every caller checks contains first, which
     * keeps start non-negative as setSpan requires.
     */
    private void setTextColors(String s, TextView textView) {
        if (s == null || s.length() <= 0) {
            return;
        }
        int start = s.indexOf(sousuo);
        //定义一个SpannableString对象
        SpannableString spannableString = new SpannableString(s);
        //设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FFD04F)),
                start, start + sousuo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        textView.setText(spannableString);
    }

    /**
     * Must be called before any row's delete, follow or body is tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Child views of item_shop_two, looked up once per inflated row.
     */
    class ViewHolder2 {
        LinearLayout ll;
        ImageView img, bookimg, plimg, scimg, renzhen, xingbie;
        TextView name, shengfen, guanzhu, jineng, miaoshu, plnum, scnum, price;
    }

    /**
     * Child views of item_shop_one; fz is a TextView that acts as the copy-link button.
     */
    class ViewHolder1 {
        ImageView bookimg, plimg, scimg, delete;
        TextView jineng, miaoshu, plnum, scnum, price, lianjie, fz;
        RelativeLayout rl;
    }

    /**
     * Callbacks for actions the adapter leaves to its owner; all three run on the UI thread from
     * click handlers.
     */
    public interface OnItemClickListener {
        /**
         * Receives DataBean.id of the row whose delete icon was tapped, only possible while
         * setDelete(true) is in effect.
         */
        public void onDeleteClick(String id);

        /**
         * follow is true to follow and false to unfollow. id is the item's user_id.
         */
        public void onGZClick(boolean follow, String id);

        /**
         * Receives the adapter position of a tapped type 2 row body.
         */
        public void onItemClick(int position);
    }
}
