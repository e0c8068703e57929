/*
 * Shows log records as rows of item_log_record, each with the event time and a "nickname:status"
 * line. The list is supplied after construction through setList, and until then the adapter
 * reports no rows.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.LogRecordBean;

import java.util.ArrayList;

/**
 * 日志记录适配器
 */
public class LogRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LogRecordBean> list;

	public LogRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the reference; the list view shows the new rows once it next asks for the count
	 * and the row views.
	 */
	public void setList(ArrayList<LogRecordBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null || list.size() == 0 ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_log_record, null);

			holder.time = (TextView) convertView
					.findViewById(R.id.tv_time_logRecord);
			holder.event = (TextView) convertView
					.findViewById(R.id.tv_event_logRecord);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LogRecordBean bean = list.get(position);
		holder.time.setText(bean.getEventtime());
		// A nickname "A" with status "on" shows as "A:on".
		holder.event.setText(bean.getNickname() + ":" + bean.getStatus());
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView resource;
		TextView event;
	}
}
