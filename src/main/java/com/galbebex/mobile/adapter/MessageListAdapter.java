/*
 * Binds a list of message records, each a string map, into rows showing a type icon, sender name,
 * content, send time and a read or unread label. getView reuses row views through a ViewHolder
 * kept as the view's tag, maps msgType to one of three icons and reads isRead to choose the label.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<StringMap> mData; 
	private int mResource;
	private XUtil xUtil;
	
	public MessageListAdapter(Context context, List<StringMap> data,int resource) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		xUtil = new XUtil();
	}


	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows take the
		// holder stored in their tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView=mInflater.inflate(mResource,null);
			viewHolder.ivMsgType = (ImageView) convertView.findViewById(R.id.ivMsgType);
			viewHolder.tvMsgTitle = (TextView) convertView.findViewById(R.id.tvMsgTitle);
			viewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.tvMsgContent);
			viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tvSendTime);
			viewHolder.tvIsRead = (TextView)convertView.findViewById(R.id.tvIsRead);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		StringMap map = mData.get(position);
		// msgType must be present, since a null value throws NullPointerException on the first
		// equals. System messages get the system icon; confirm, order and appeal get the order
		// icon; the attend, finish, time-change, appoint and cancel types get the appoint icon.
		String msgType = (String)map.get("msgType");
		if(msgType.equals(Constant.MSG_SYSTEM)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_system);
		} else if (msgType.equals(Constant.MSG_ATTEND_CLASS)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_FINISH_CLASS)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_CONFIRM)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);
		} else if (msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_APPOINT)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_ORDER)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);
		} else if (msgType.equals(Constant.MSG_CANCEL_APPOINT)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_APPEAL)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);
		}
		
		viewHolder.tvMsgTitle.setText((String)map.get("senderName"));
		viewHolder.tvMsgContent.setText((String)map.get("msgContent"));
		viewHolder.tvSendTime.setText((String)map.get("sendTime"));
		// Only the value "1" counts as read and shows 已读; any other value, such as "0", shows 未读.
		// A missing isRead throws NullPointerException here.
		if(map.get("isRead").equals("1")) {
			viewHolder.tvIsRead.setText("已读");
		} else {
			viewHolder.tvIsRead.setText("未读");
		}
		
		return convertView;
	}

	class ViewHolder{
		ImageView ivMsgType;
		TextView tvMsgTitle;
		TextView tvMsgContent;
		TextView tvSendTime;
		TextView tvIsRead;
	}
}
