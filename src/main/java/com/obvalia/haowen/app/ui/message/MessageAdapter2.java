/*
 * Binds chat conversations to rows of the item_message layout, with a holder in each row's tag so
 * recycled rows skip the view lookups. For each row it requests the target user's avatar
 * asynchronously, shows a time from the latest message or the stored last-message date, toggles
 * dian by unread count, and fills the latest text and the conversation title.
 */
package com.obvalia.haowen.app.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.utils.TimeFormat;

import java.util.Date;
import java.util.List;

public class MessageAdapter2 extends BaseAdapter {

	private Context context;
	private List<Conversation> list;
	private int type;
	
	public MessageAdapter2(FragmentActivity context, List<Conversation> list,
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder1 holder1;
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
		ViewHolder1 viewHolder = holder1;
		((UserInfo)list.get(position).getTargetInfo()).getAvatarBitmap(new GetAvatarBitmapCallback() {
			@Override
			public void gotResult(int status, String desc, Bitmap bitmap) {
				// Status 0 means the bitmap was obtained; any other status shows the default icon.
				if (status == 0) {
					viewHolder.img.setImageBitmap(bitmap);
				} else {
					viewHolder.img.setImageResource(R.mipmap.icon);
				}
			}
		});
		Message lastMsg = list.get(position).getLatestMessage();
		// The latest message's creation time is preferred; without one the conversation's last
		// message date is used, and a date of 0 clears the time text.
		if (lastMsg != null) {
			String showTime = TimeFormat.getTimeFormatText(new Date(lastMsg.getCreateTime()));
			holder1.time.setText(showTime);
		} else {
			if ( list.get(position).getLastMsgDate() == 0) {
				holder1.time.setText("");
			} else {
				String showTime = TimeFormat.getTimeFormatText(new Date(list.get(position).getLastMsgDate()));
				holder1.time.setText(showTime);
			}
		}
		// Any non-zero unread count shows dian; zero hides it.
		if(list.get(position).getUnReadMsgCnt() == 0){
			holder1.dian.setVisibility(View.GONE);
		}else{
			holder1.dian.setVisibility(View.VISIBLE);
		}
		// A null latest text is set to an empty string so a recycled row does not keep the
		// previous conversation's text.
		if(list.get(position).getLatestText() != null){
			holder1.design.setText(list.get(position).getLatestText());
		}else{
			holder1.design.setText("");
		}
		holder1.titler.setText(list.get(position).getTitle());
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
