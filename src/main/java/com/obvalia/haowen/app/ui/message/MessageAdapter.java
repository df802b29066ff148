/*
 * Binds message entries to rows of the item_message layout for a ListView, reusing recycled rows
 * through a holder kept in each row's tag. Rows are filled only when type is 1; for any other type
 * getView returns the inflated or recycled row without setting anything.
 */
package com.obvalia.haowen.app.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean.DataBean> list;
	private int type;
	
	/**
	 * Keeps the activity as the context used to inflate rows and the given list as the source for
	 * getCount, getItem and getView.
	 */
	public MessageAdapter(FragmentActivity context, List<MessageBean.DataBean> list,
			int type) {
		this.context = context;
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
		// The position doubles as the id, so ids follow list order rather than any message
		// identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder1 holder1;
		// A new row looks up its child views once and stores them in the tag; a recycled row reads
		// them back instead of calling findViewById again.
		if(convertView == null){
			holder1 = new ViewHolder1();
			view = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder1.img = view.findViewById(R.id.img);
			holder1.dian = view.findViewById(R.id.dian);
			holder1.design = view.findViewById(R.id.design);
			holder1.time = view.findViewById(R.id.time);
			holder1.titler = view.findViewById(R.id.titler);
			view.setTag(holder1);
		}else{
			view = convertView;
			holder1 = (ViewHolder1) view.getTag();
		}
		MessageBean.DataBean itemData = list.get(position);
		if (type == 1) {
			// Blank content, time or title leave the text view as it is rather than clearing it.
			if (!TextUtils.isEmpty(itemData.getContent())) {
				holder1.design.setText(itemData.getContent());
			}
			if (!TextUtils.isEmpty(itemData.getSend_time())) {
				holder1.time.setText(itemData.getSend_time());
			}
			if (!TextUtils.isEmpty(itemData.getTitle())) {
				holder1.titler.setText(itemData.getTitle());
			}

			// A getNumber of 1 or more shows dian; 0 or below hides it.
			if (itemData.getNumber() >= 1) {
				holder1.dian.setVisibility(View.VISIBLE);
			} else {
				holder1.dian.setVisibility(View.GONE);
			}
			// The icon follows the row position, not the item: only the first three rows get one,
			// e.g. position 1 shows ic_message_f while position 3 keeps whatever image the row
			// already had.
			if (position == 0) {
				holder1.img.setImageResource(R.mipmap.ic_message_s);
			} else if (position == 1) {
				holder1.img.setImageResource(R.mipmap.ic_message_f);
			} else if (position == 2) {
				holder1.img.setImageResource(R.mipmap.ic_message_z);
			}
		}

		return view;
	}
	
	class ViewHolder1{
		ImageView img;
		ImageView dian;
		TextView design;
		TextView time;
		TextView titler;
	}

}
