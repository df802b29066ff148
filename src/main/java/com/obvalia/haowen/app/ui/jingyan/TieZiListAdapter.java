/*
 * Binds a list of post entries (DataBean) into rows of item_tiezi_for, reusing inflated rows
 * through a ViewHolder1 stored in each row's tag. getView sets the row layout from type, fills the
 * author block from userinfo, then the image, title, content, time and counters, and highlights
 * the current search text through setTextColors. The host sets sousuo with setSouSuo and isme with
 * setBoo; both are read only while binding, so a change shows on rows bound after it. Delete taps
 * go back to the host by position through OnItemClickLisener, while avatar and row taps start the
 * profile and detail activities directly.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;

import java.util.List;

public class TieZiListAdapter extends BaseAdapter {
    /**
     * Backing list held by reference: getCount and getItem read it directly, and the delete and
     * row taps use positions that index into it.
     */
    private List<DataBean> list;
    private Context context;
    /**
     * Row mode: 1 hides the author block (user) and the rl area and shows the heat text (time);
     * any other value does the reverse.
     */
    private int type;
    /**
     * Search text to highlight. It starts empty, and every string contains the empty string, so
     * each non-empty field takes the highlight branch with a zero-length span, which colours no
     * text.
     */
    private String sousuo = "";
    /**
     * Passed unchanged as the "laiyuan" extra when a row opens TieZiContentActivity.
     */
    private int laiyuan;

    public TieZiListAdapter(FragmentActivity context, List<DataBean> list, int type , int laiyuan) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.laiyuan = laiyuan;
    }

    public void setSouSuo(String s) {
        sousuo = s;
    }

    /**
     * When true, each row shows the delete icon and wires it to the delete callback.
     */
    private boolean isme = false;
    public void setBoo(boolean isMe)
    {
        isme = isMe;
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
        // The row position doubles as the id; the data supplies no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1;
        // First use of a row: inflate it and cache each child view in a ViewHolder1 kept as the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder1 = new ViewHolder1();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_tiezi_for, null);
            holder1.ll = convertView.findViewById(R.id.ll);
            holder1.user = convertView.findViewById(R.id.user);
            holder1.img = convertView.findViewById(R.id.img);
            holder1.delete = convertView.findViewById(R.id.delete);
            holder1.userimg = convertView.findViewById(R.id.userimg);
            holder1.renzhen = convertView.findViewById(R.id.renzhen);
            holder1.xingbie = convertView.findViewById(R.id.xingbie);
            holder1.name = convertView.findViewById(R.id.name);
            holder1.jineng = convertView.findViewById(R.id.jineng);
            holder1.titler = convertView.findViewById(R.id.titler);
            holder1.time = convertView.findViewById(R.id.time);
            holder1.content = convertView.findViewById(R.id.content);
            holder1.rl = convertView.findViewById(R.id.rl);
            holder1.time2 = convertView.findViewById(R.id.time2);
            holder1.number = convertView.findViewById(R.id.number);
            convertView.setTag(holder1);

        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }

        if(type == 1)
        {
            holder1.user.setVisibility(View.GONE);
            holder1.rl.setVisibility(View.GONE);
            holder1.time.setVisibility(View.VISIBLE);
        }else
        {
            holder1.user.setVisibility(View.VISIBLE);
            holder1.rl.setVisibility(View.VISIBLE);
            holder1.time.setVisibility(View.GONE);
        }


       final DataBean dataBean = list.get(position);

        // Each view below is set in both branches because a recycled row still shows the previous
        // item's values.
        if(dataBean.userinfo != null)
        {
            // Clearing the Glide target when there is no avatar URL cancels any pending load for
            // the recycled view and removes the old picture.
            if(!TextUtils.isEmpty(dataBean.userinfo.headimgurl))
            {
                Glide.with(context).load(dataBean.userinfo.headimgurl).into(holder1.userimg);
            }else
            {
                Glide.with(context).clear(holder1.userimg);
            }

            if(!TextUtils.isEmpty(dataBean.userinfo.nickname))
            {
                // The whole nickname goes through setTextColors when it contains sousuo; e.g.
                // nickname "abc" with sousuo "b" colours index 1 to 2.
                if(dataBean.userinfo.nickname.contains(sousuo))
                {
                    setTextColors(dataBean.userinfo.nickname,holder1.name);
                }else
                {
                    holder1.name.setText(dataBean.userinfo.nickname);
                }
            }else
            {
                holder1.name.setText("");
            }
            if(!TextUtils.isEmpty(dataBean.userinfo.signature))
            {
                if(dataBean.userinfo.signature.contains(sousuo))
                {
                    setTextColors(dataBean.userinfo.signature,holder1.jineng);
                }else
                {
                    holder1.jineng.setText(dataBean.userinfo.signature);
                }
            }else
            {
                holder1.jineng.setText("");
            }

            // is_auth 1 shows the verified badge; any other value hides it.
            if(dataBean.userinfo.is_auth == 1)
            {
                holder1.renzhen.setVisibility(View.VISIBLE);
            }else
            {
                holder1.renzhen.setVisibility(View.GONE);

            }

            // sex 1 selects ic_user_nan; every other value, 0 included, shows ic_user_nv.
            if(dataBean.userinfo.sex == 1)
            {
                holder1.xingbie.setImageResource(R.mipmap.ic_user_nan);
            }else
            {
                holder1.xingbie.setImageResource(R.mipmap.ic_user_nv);
            }

        }else
        {
            // Without userinfo the author block goes back to the layout's empty state.
            Glide.with(context).clear(holder1.userimg);
            holder1.name.setText("");
            holder1.jineng.setText("");
            holder1.renzhen.setVisibility(View.GONE);
            holder1.xingbie.setImageResource(R.mipmap.ic_user_nv);
        }


        // The post image is shown only when img01 is non-empty; otherwise the view is hidden
        // rather than cleared.
        if(!TextUtils.isEmpty(dataBean.img01))
        {
            Glide.with(context).load(dataBean.img01).into(holder1.img);
            holder1.img.setVisibility(View.VISIBLE);
        }else
        {
            holder1.img.setVisibility(View.GONE);

        }
        if(!TextUtils.isEmpty(dataBean.title))
        {
            if(dataBean.title.contains(sousuo))
            {
                setTextColors(dataBean.title,holder1.titler);
            }else
            {
                holder1.titler.setText(dataBean.title);
            }
        }else
        {
            holder1.titler.setText("");
        }
        if(!TextUtils.isEmpty(dataBean.content))
        {
            if(dataBean.content.contains(sousuo))
            {
               setTextColors(dataBean.content,holder1.content);
            }else
            {
                holder1.content.setText(dataBean.content);
            }
        }else
        {
            holder1.content.setText("");
        }

        if(!TextUtils.isEmpty(dataBean.create_time))
        {
            holder1.time2.setText(dataBean.create_time);
        }else
        {
            holder1.time2.setText("");
        }

        // Counts and labels alternate, e.g. browse 12, praise 3, collect 0, comment 5 gives "12阅读
        // 3赞 0收藏 5评论".
        holder1.number.setText(dataBean.browse_num + "阅读 " + dataBean.praise_num + "赞 "+dataBean.collect_num + "收藏 " + dataBean.comment_num + "评论");
        // The heat text reuses browse_num, e.g. "12热度", and is visible only in type 1.
        holder1.time.setText(dataBean.browse_num + "热度");

        // The delete listener captures this bind's position; the callback field is read at tap
        // time, so it must be set by then.
        if(isme)
        {
            holder1.delete.setVisibility(View.VISIBLE);
            holder1.delete.setOnClickListener(v -> onItemClickLisener.deleteOnClick(position));
        }else
        {
            holder1.delete.setVisibility(View.GONE);
        }

        // The profile id comes from the post's user_id, not from userinfo, so this tap is wired
        // even when userinfo is null.
        holder1.userimg.setOnClickListener(v ->  context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id",dataBean.user_id)));

        // The row tap reads list.get(position) when tapped, so the id sent is whatever sits at
        // that position then.
        holder1.ll.setOnClickListener(v -> context.startActivity(new Intent(context, TieZiContentActivity.class).putExtra("id",list.get(position).id).putExtra("laiyuan",laiyuan)));

        return convertView;
    }

    /**
     * Colours only the first occurrence of sousuo: indexOf gives the start and the span covers
     * sousuo.length() characters, e.g. "hello" with "ll" colours 2 to 4. Each caller first checks
     * contains(sousuo), so the index is never -1 here.
     */
    private void setTextColors(String s, TextView t)
    {
        if(s != null && s.length() > 0)
        {
            int i = s.indexOf(sousuo);
            SpannableString ss = new SpannableString(s);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_FFD04F));
            ss.setSpan(span, i, i + sousuo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            t.setText(ss);
        }
    }


    /**
     * Cached child views of one row, kept as that row's tag.
     */
    class ViewHolder1 {
        LinearLayout ll;
        RelativeLayout user;
        ImageView img;
        ImageView delete;
        ImageView userimg;
        ImageView renzhen;
        ImageView xingbie;
        TextView name;
        TextView jineng;
        TextView titler;
        TextView time;
        TextView content;
        RelativeLayout rl;
        TextView time2;
        TextView number;
    }

    private OnItemClickLisener onItemClickLisener;
    /**
     * Callback for delete taps, given the adapter position of the tapped row.
     */
    public interface OnItemClickLisener {
        void deleteOnClick(int position);
    }

    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }


}
