/*
 * Binds a list of gateway beans to rows of the item_gatewaylist layout, showing each gateway's
 * name and marking by colour whether it is online. Rows are reused through a holder stored in the
 * view's tag, so getView always sets both the text colour and the background colour, which clears
 * whatever a reused row showed before.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;

import java.util.ArrayList;

public class GatewayListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list is replaced by the constructor argument, which may be null; getCount then
	 * reports zero rows.
	 */
	private ArrayList<GatewayBean> list = new ArrayList<GatewayBean>();

	public GatewayListAdapter(Context context, ArrayList<GatewayBean> list) {

		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		// A null or empty list gives null instead of throwing; any other position goes straight to
		// the list.
		return (list == null || list.size() == 0) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gatewaylist, null);
			holder = new ViewHolder();
			holder.txt_gatewayname = (TextView) convertView
					.findViewById(R.id.txt_gatewaylist_item_name);
			holder.rl_gatewayList=(RelativeLayout) convertView.findViewById(R.id.rl_gatewayList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_gatewayname.setText(list.get(position).getGatewayName());

		// Only an online value of exactly 1 gets orange text on white; any other value, such as 0,
		// gets gray text on a translucent dark background.
		if (list.get(position).getGatewayOnline() == 1) {
			holder.txt_gatewayname.setTextColor(context.getResources().getColor(R.color.main_orange)); 
			holder.rl_gatewayList.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			holder.txt_gatewayname.setTextColor(context.getResources().getColor(R.color.text_gray)); 
			holder.rl_gatewayList.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView txt_gatewayname;
		RelativeLayout rl_gatewayList;
	}
}
