/*
 * Binds linkage beans to rows of item_linkage_list, each with a fixed custom-linkage icon, the
 * linkage name and an ImageView switch whose selected state follows the linkage's enable code.
 * Taps on the switch go to the caller's LinkageListAdapterListener with the row position and the
 * switch view, and the caller acts on them and updates the switch.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.LinkageBean;

import java.util.ArrayList;

public class LinkageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the holder of whichever row was bound last and is overwritten on every getView call;
	 * click listeners capture the switch view directly and do not read this field.
	 */
	private ViewHolder holder = null;

	public interface LinkageListAdapterListener {
		void callback(int position, ImageView imageView);
	}

	private ArrayList<LinkageBean> list;
	private LinkageListAdapterListener listener;

	public LinkageListAdapter(Context context, ArrayList<LinkageBean> list,
			LinkageListAdapterListener listener) {
		super();
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_linkage_list, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name_itemLinkageList);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon_itemLinkageList);
			holder.ivSwitch = (ImageView) convertView
					.findViewById(R.id.sc_state_linkageList);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(list.get(position).getLinkageName());
		holder.ivIcon.setImageResource(R.drawable.linkage_custom_new);

		// The listener is attached before the selected state is set; setSelected does not fire
		// click listeners, so binding a row triggers no callback.
		holder.ivSwitch.setOnClickListener(new MyClickListener(position,
				holder.ivSwitch, listener));

		// Enable codes "7", "10" and "1" select the switch, while "8", "9" and "0" clear it; any
		// other code leaves the state the reused view had. getEnable must not be null.
		if (list.get(position).getEnable().equals("7")) {
			holder.ivSwitch.setSelected(true);
		} else if (list.get(position).getEnable().equals("8")) {
			holder.ivSwitch.setSelected(false);
		} else if (list.get(position).getEnable().equals("9")) {
			holder.ivSwitch.setSelected(false);
		} else if (list.get(position).getEnable().equals("10")) {
			holder.ivSwitch.setSelected(true);
		} else if (list.get(position).getEnable().equals("1")) {
			holder.ivSwitch.setSelected(true);
		} else if (list.get(position).getEnable().equals("0")) {
			holder.ivSwitch.setSelected(false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		ImageView ivSwitch;
	}

	class MyClickListener implements View.OnClickListener {
		private int position;
		private ImageView imageView;
		private LinkageListAdapterListener listener;

		public MyClickListener(int position, ImageView imageView,
				LinkageListAdapterListener listener) {
			super();
			this.position = position;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.callback(position, imageView);
		}
	}
}
