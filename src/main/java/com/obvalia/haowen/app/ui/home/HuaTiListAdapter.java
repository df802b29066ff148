/*
 * Fills a ListView with DataBean rows in one of two layouts, chosen once by the constructor's
 * type. Type 1 binds posts into item_tiezi_one. Type 2 binds users into item_tiezi_two, with a
 * nested XiangMuListAdapter of their consult items. getView reads the search text from setSouSuo
 * at bind time, and setTextColors colors it in matching names, signatures, titles and content, so
 * it must be set before rows are drawn or be followed by a redraw. Row taps start other
 * activities, and follow taps in user rows restyle the button at once and report the new state to
 * the OnGuanZhuLitener given by setOnGuanZhuLitener.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.jingyan.TieZiContentActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HuaTiListAdapter extends BaseAdapter {
    private Context context;
    private List<DataBean> list;
    private OnUpDataListener onUpDataListener;
    private OnGuanZhuLitener onGuanZhuLitener;
    /**
     * Fixed at construction, so every row of one adapter uses the same layout: 1 for posts, 2 for
     * users.
     */
    private int type;
    /**
     * Search term to highlight; getView reads it on each bind, so a change only shows on rows
     * bound afterwards.
     */
    private String sousuo = "";

    public HuaTiListAdapter(FragmentActivity activity, List<DataBean> list, int type) {
        this.context = activity;
        this.list = list;
        this.type = type;
    }

    public void setSouSuo(String sousuo) {
        this.sousuo = sousuo;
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder1 vh1 = null;
        ViewHolder2 vh2 = null;
        if (type == 1) {
            if (view == null) {
                vh1 = new ViewHolder1();
                // Inflated without a parent, so the ListView supplies the row's layout params
                // rather than the XML root.
                view = LayoutInflater.from(context).inflate(R.layout.item_tiezi_one, null);
                vh1.ll = view.findViewById(R.id.ll);
                vh1.img = view.findViewById(R.id.img);
                vh1.userimg = view.findViewById(R.id.userimg);
                vh1.renzhen = view.findViewById(R.id.renzhen);
                vh1.xingbie = view.findViewById(R.id.xingbie);
                vh1.name = view.findViewById(R.id.name);
                vh1.jineng = view.findViewById(R.id.jineng);
                vh1.titler = view.findViewById(R.id.titler);
                vh1.time = view.findViewById(R.id.time);
                vh1.content = view.findViewById(R.id.content);
                view.setTag(vh1);
            } else {
                vh1 = (ViewHolder1) view.getTag();
            }
            DataBean data = list.get(i);
            // A reused row starts with no avatar, name, signature, title or content, so a post
            // without them shows none of the previous post's.
            Glide.with(context).clear(vh1.userimg);
            vh1.name.setText("");
            vh1.jineng.setText("");
            vh1.titler.setText("");
            vh1.content.setText("");
            // Post rows carry the author in a nested userinfo. When it is absent, the author
            // fields stay empty.
            if (data.userinfo != null) {
                if (!TextUtils.isEmpty(data.userinfo.headimgurl)) Glide.with(context).load(data.userinfo.headimgurl).into(vh1.userimg);
                if (!TextUtils.isEmpty(data.userinfo.nickname)) {
                    // A field goes through setTextColors only when it contains the search term,
                    // which guarantees that indexOf there finds a match.
                    if (data.userinfo.nickname.contains(sousuo)) setTextColors(data.userinfo.nickname, vh1.name);
                    else vh1.name.setText(data.userinfo.nickname);
                }
                if (!TextUtils.isEmpty(data.userinfo.signature)) {
                    if (data.userinfo.signature.contains(sousuo)) setTextColors(data.userinfo.signature, vh1.jineng);
                    else vh1.jineng.setText(data.userinfo.signature);
                }
                // Visibility is set both ways because a recycled row may still show the previous
                // author's badge.
                if (data.userinfo.is_auth == 1) vh1.renzhen.setVisibility(View.VISIBLE);
                else vh1.renzhen.setVisibility(View.GONE);
                // sex 1 gets ic_user_nan; every other value gets ic_user_nv.
                if (data.userinfo.sex == 1) vh1.xingbie.setImageResource(R.mipmap.ic_user_nan);
                else vh1.xingbie.setImageResource(R.mipmap.ic_user_nv);
            }
            // The post image is hidden when img01 is empty, so the row collapses instead of
            // keeping a recycled image.
            if (!TextUtils.isEmpty(data.img01)) {
                Glide.with(context).load(data.img01).into(vh1.img);
                vh1.img.setVisibility(View.VISIBLE);
            }
            else vh1.img.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.title)) {
                if (data.title.contains(sousuo)) setTextColors(data.title, vh1.titler);
                else vh1.titler.setText(data.title);
            }
            if (!TextUtils.isEmpty(data.content)) {
                if (data.content.contains(sousuo)) setTextColors(data.content, vh1.content);
                else vh1.content.setText(data.content);
            }
            // Counts of views, likes and favourites, e.g. 12, 3 and 1 give 12浏览 3赞 1收藏.
            vh1.time.setText(data.browse_num + "浏览 " + data.praise_num + "赞 " + data.collect_num + "收藏");
            // The lambda captures this position's data, and each rebind replaces it, so a recycled
            // row opens the post it now shows; laiyuan is always sent as "0".
            vh1.ll.setOnClickListener(view1 -> context.startActivity(
                    new Intent(context, TieZiContentActivity.class).putExtra("id", data.id).putExtra("laiyuan", "0")
            ));
            vh1.userimg.setOnClickListener(view1 -> context.startActivity(
                    new Intent(context, GeRenZhuYeActivity.class).putExtra("id", data.user_id)
            ));
        } else if (type == 2) {
            if (view == null) {
                vh2 = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.item_tiezi_two, null);
                vh2.ll = view.findViewById(R.id.ll);
                vh2.img = view.findViewById(R.id.img);
                vh2.dakai = view.findViewById(R.id.dakai);
                vh2.renzhen = view.findViewById(R.id.renzhen);
                vh2.xingbie = view.findViewById(R.id.xingbie);
                vh2.guanzhu = view.findViewById(R.id.guanzhu);
                vh2.name = view.findViewById(R.id.name);
                vh2.jineng = view.findViewById(R.id.jineng);
                vh2.listview = view.findViewById(R.id.listview);
                vh2.pingfen = view.findViewById(R.id.pingfen);
                vh2.school = view.findViewById(R.id.school);
                vh2.price = view.findViewById(R.id.price);
                view.setTag(vh2);
            } else {
                vh2 = (ViewHolder2) view.getTag();
            }
            DataBean data = list.get(i);
            // User rows carry the person's fields directly on DataBean, not in a nested userinfo
            // as post rows do.
            if (!TextUtils.isEmpty(data.headimgurl)) Glide.with(context).load(data.headimgurl).into(vh2.img);
            else Glide.with(context).clear(vh2.img);
            if (!TextUtils.isEmpty(data.nickname)) vh2.name.setText(data.nickname);
            else vh2.name.setText("");
            // For example, 4 questions, 10 followers, 2 posts and score 4.5 read 4问答  10关注  发帖2
            // 评分4.5.
            vh2.pingfen.setText(data.quiz_num + "问答  " + data.attent_num + "关注  发帖" + data.bar_num + "  评分" + data.score);
            if (data.is_auth == 1) vh2.renzhen.setVisibility(View.VISIBLE);
            else vh2.renzhen.setVisibility(View.GONE);
            if (data.sex == 1) vh2.xingbie.setImageResource(R.mipmap.ic_user_nan);
            else vh2.xingbie.setImageResource(R.mipmap.ic_user_nv);
            // Any non-null attention counts as followed; the two branches restyle the button fully
            // so recycling carries no state over.
            if (data.attention != null) {
                vh2.guanzhu.setText("已关注");
                vh2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                vh2.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                vh2.guanzhu.setText("+关注");
                vh2.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                vh2.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
            }
            // A reused row starts with empty signature, price and school, so a user without them
            // shows none of the previous user's.
            vh2.jineng.setText("");
            vh2.price.setText("");
            vh2.school.setText("");
            if (!TextUtils.isEmpty(data.signature)) vh2.jineng.setText(data.signature);
            // The collapsed price comes from the first consult item only, while the nested list
            // gets all of them. A user without items gets no nested list, so a reused row keeps
            // none of the previous user's to show or tap.
            if (data.consult != null && data.consult.size() >= 1) {
                // The yuan sign is prepended, so a price of 20 shows ￥20; an empty price leaves
                // the field blank.
                if (!TextUtils.isEmpty(data.consult.get(0).price)) vh2.price.setText("￥" + data.consult.get(0).price);
                // A new nested adapter is built on every bind from this user's own consult list.
                XiangMuListAdapter adapter = new XiangMuListAdapter(context, data.consult);
                vh2.listview.setAdapter(adapter);
            } else {
                vh2.listview.setAdapter(null);
            }
            if (data.education != null && data.education.size() >= 1) {
                // Only the first education entry is used, shown as school, two spaces, then
                // specialty, and only when its school is non-empty.
                if (!TextUtils.isEmpty(data.education.get(0).school)) vh2.school.setText(data.education.get(0).school + "  " + data.education.get(0).specialty);
            }
            // The review screen gets the user id plus each consult item's id and topic_name as two
            // lists in the same order, so index k in one matches index k in the other; with no
            // items a short toast says there are no reviews yet.
            vh2.pingfen.setOnClickListener(view1 -> {//评论页
                if (data.consult != null && data.consult.size() >= 1) {
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    for (int j = 0; j < data.consult.size(); j++) {
                        ids.add(data.consult.get(j).id);
                        names.add(data.consult.get(j).topic_name);
                    }
                    context.startActivity(new Intent(context, HTPingLunActivity.class).putExtra("id", data.id).putStringArrayListExtra("ids", ids).putStringArrayListExtra("names", names));
                } else ToastUtil.showShortToast(context, "暂无评论");
            });
            // The position is captured and the user id is read from the list when the avatar is
            // tapped.
            vh2.img.setOnClickListener(view1 -> context.startActivity(
                    new Intent(context, GeRenZhuYeActivity.class).putExtra("id", list.get(i).user_id)
            ));
            // Effectively-final copy so that the anonymous listeners below can reach this row's
            // holder.
            ViewHolder2 finalVh = vh2;
            vh2.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A header tap expands only when the user has consult items; expanding hides
                    // the collapsed price and switches dakai to ic_content_guanbi, and collapsing
                    // restores the price and ic_content_zhankai.
                    if (finalVh.listview.getVisibility() == View.GONE) {
                        if (data.consult != null && data.consult.size() >= 1) {//展开
                            finalVh.listview.setVisibility(View.VISIBLE);
                            finalVh.dakai.setImageResource(R.mipmap.ic_content_guanbi);
                            finalVh.price.setVisibility(View.GONE);
                        } else {
                            finalVh.dakai.setImageResource(R.mipmap.ic_content_zhankai);
                            finalVh.listview.setVisibility(View.GONE);
                            finalVh.price.setVisibility(View.VISIBLE);
                        }
                    } else {//关闭
                        finalVh.dakai.setImageResource(R.mipmap.ic_content_zhankai);
                        finalVh.listview.setVisibility(View.GONE);
                        finalVh.price.setVisibility(View.VISIBLE);
                    }
                }
            });

            // j indexes data.consult because the nested adapter was built from that list; without
            // a stored token under SV.TOKEN the tap opens LoginActivity instead of TiWenActivity.
            vh2.listview.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) context.startActivity(new Intent(context, LoginActivity.class));
                    else context.startActivity(new Intent(context, TiWenActivity.class).putExtra("id", data.consult.get(j).id).putExtra("userid", data.user_id).putExtra("title", data.consult.get(j).topic_name).putExtra("price", data.consult.get(j).price));
                }
            });

            vh2.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) context.startActivity(new Intent(context, LoginActivity.class));
                    else {
                        // The button's current text, not data.attention, decides the direction, so
                        // repeated taps alternate even though the row data is not changed here;
                        // the listener gets false for unfollow and true for follow, and the button
                        // is restyled without waiting on it.
                        if (finalVh.guanzhu.getText().toString().equals("已关注")) {
                            onGuanZhuLitener.onGuanZhu(false, data.user_id);
                            finalVh.guanzhu.setText("+关注");
                            finalVh.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                            finalVh.guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                        } else {
                            onGuanZhuLitener.onGuanZhu(true, data.user_id);
                            finalVh.guanzhu.setText("已关注");
                            finalVh.guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                            finalVh.guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                        }
                    }

                }
            });
        }
        return view;
    }

    /**
     * Colors only the first occurrence of sousuo with color_FFD04F; for str 高中数学 and sousuo 数学,
     * indexOf gives 2 and the span covers 2 to 4. Callers check contains first, because otherwise
     * indexOf would return -1 and setSpan throws on a negative start.
     */
    private void setTextColors(String str, TextView textView) {
        if (str != null && str.length() > 0) {
            int startIndex = str.indexOf(sousuo);
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_FFD04F));
            spannableString.setSpan(highlightSpan, startIndex, startIndex + sousuo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    /**
     * Post-row views, looked up once at inflation and kept in the row's tag.
     */
    class ViewHolder1 {
        ImageView img, userimg, renzhen, xingbie;
        LinearLayout ll;
        TextView name, jineng, titler, time, content;
    }

    class ViewHolder2 {
        LinearLayout ll;
        ImageView img, dakai, renzhen, xingbie;
        ListView listview;
        TextView name, jineng, pingfen, price, school, guanzhu;
    }

    /**
     * Must be set before a signed-in user taps a follow button, since those taps call it directly.
     */
    public void setOnGuanZhuLitener(OnGuanZhuLitener onGuanZhuLitener) {
        this.onGuanZhuLitener = onGuanZhuLitener;
    }

    /**
     * isGuanZhu is true when the button switches to the followed text and false when it switches
     * back.
     */
    interface OnGuanZhuLitener {
        void onGuanZhu(boolean isGuanZhu, String userid);
    }

    public interface OnUpDataListener {
        void onUpdata();
    }

    public void setOnUpDataListener(OnUpDataListener onUpDataListener) {
        this.onUpDataListener = onUpDataListener;
    }
}
