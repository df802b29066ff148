/*
 * Binds a list of topic entries, each with its author's profile, to the rows of a ListView. Row
 * views are reused through a ViewHolder kept in the view tag, so every field is written on each
 * bind, with a fallback when data is missing. After setBoo(true), each row also shows a delete
 * icon that reports its position to the listener given through setOnItemClickLisener.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;

import java.util.List;

public class GRZXHuaTiAdapter extends BaseAdapter{

	private Context context;
	private List<DataBean> list;
	/**
	 * When true, rows show the delete icon. The flag is read on each getView, so rows already on
	 * screen follow a change only after notifyDataSetChanged.
	 */
	private boolean isme = false;

	public void setBoo(boolean isMe) {
		isme = isMe;
	}

	public GRZXHuaTiAdapter(FragmentActivity mActivity, List<DataBean> list) {
		this.context = mActivity;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View views;
		// Only a fresh row is inflated and searched for its child views; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			views = LayoutInflater.from(context).inflate(R.layout.item_grzx_huati, null);
			holder.ll = views.findViewById(R.id.ll);
            holder.img = views.findViewById(R.id.img);
			holder.name = views.findViewById(R.id.name);
            holder.delete = views.findViewById(R.id.delete);
            holder.renzhen = views.findViewById(R.id.renzhen);
            holder.xingbie = views.findViewById(R.id.xingbie);
			holder.jineng = views.findViewById(R.id.jineng);
			holder.tv1 = views.findViewById(R.id.tv1);
			holder.tv2 = views.findViewById(R.id.tv2);
			holder.price = views.findViewById(R.id.price);
			holder.number = views.findViewById(R.id.number);

			views.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			views = convertView;
		}
		// bean.userinfo is read without a null check, so every entry must carry a profile object.
		DataBean bean = list.get(position);

		//头像
		if (!TextUtils.isEmpty(bean.userinfo.headimgurl)) {
			Glide.with(context).load(bean.userinfo.headimgurl).into(holder.img);
		} else {
			// A reused row drops the previous author's avatar, also one still loading.
			Glide.with(context).clear(holder.img);
			holder.img.setImageResource(R.mipmap.icon);
		}
		//昵称
		if (!TextUtils.isEmpty(bean.userinfo.nickname)) {
			holder.name.setText(bean.userinfo.nickname);
		} else {
			// Each else branch writes an empty value because a recycled row would otherwise keep
			// the previous entry's text.
			holder.name.setText("");
		}
		//认证 1 认证 不是认证
		if (bean.userinfo.is_auth == 1) {
			holder.renzhen.setVisibility(View.VISIBLE);
		}else {
			// Visibility is set in both branches for the same reason: a reused row may still show
			// the badge of an earlier entry.
			holder.renzhen.setVisibility(View.GONE);
		}
		//性别 1 男，否则女
		if (bean.userinfo.sex == 1) {
			holder.xingbie.setImageResource(R.mipmap.ic_user_nan);
		}else {
			holder.xingbie.setImageResource(R.mipmap.ic_user_nv);
		}
		//技能标签
		if (!TextUtils.isEmpty(bean.userinfo.topic_tab)) {
			holder.jineng.setText(bean.userinfo.topic_tab);
		} else {
			holder.jineng.setText("");
		}
		//话题名称
		if (!TextUtils.isEmpty(bean.topic_name)) {
			holder.tv1.setText(bean.topic_name);
		} else {
			holder.tv1.setText("");
		}
		//话题描述
		if (!TextUtils.isEmpty(bean.describe)) {
			holder.tv2.setText(bean.describe);
		} else {
			holder.tv2.setText("");
		}
		//价格
		if (!TextUtils.isEmpty(bean.price)) {
			holder.price.setText(bean.price);
		} else {
			holder.price.setText("");
		}

		//问答 评论 评分
		holder.number.setText(bean.quiz_num+"问答 "+bean.comment_num+"评论 "+bean.score+"评分");

		if (isme) {
			holder.delete.setVisibility(View.VISIBLE);
			// The lambda captures this bind's position and each bind replaces it, so a recycled
			// row reports its current position. The listener must be set before a delete icon can
			// be tapped.
			holder.delete.setOnClickListener(view -> onItemClickLisener.deleteOnClick(position));
		}else {
			holder.delete.setVisibility(View.GONE);
		}
		return views;
	}

	/**
	 * Holds the child views of one row so that binding skips repeated findViewById calls.
	 */
	class ViewHolder {
		private LinearLayout ll;
		private ImageView img;
		private TextView name;
		private ImageView delete;
		private ImageView renzhen;
		private ImageView xingbie;
		private TextView jineng;
		private TextView tv1;
		private TextView tv2;
		private TextView price;
        /**
         * Shows one combined line, e.g. quiz_num 3, comment_num 5 and score 4 give "3问答 5评论 4评分".
         */
        private TextView number;

    }

	private OnItemClickLisener onItemClickLisener;

	/**
	 * Callback from row actions to the owner. deleteOnClick gets the position of the tapped row,
	 * which is also its index in list.
	 */
	interface OnItemClickLisener{
		//删除
		void deleteOnClick(int position);
	}

	public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
		this.onItemClickLisener = onItemClickLisener;
	}

}
