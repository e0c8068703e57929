/*
 * Shows LogBean entries as rows with a time and a content text. getView inflates item_alarm_record
 * once per row, caches the two TextViews in a ViewHolder stored as the tag, and on each bind
 * copies eventTime and value from the bean at that position.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.LogBean;

import java.util.ArrayList;

/**
 * 报警日志：时间和内容
 */
public class AlarmRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LogBean> list;

    public AlarmRecordAdapter(Context context, ArrayList<LogBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_record, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_test_time2);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_test_content2);
            // The tag carries the holder so that recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 报警日志只填了 date 和 content
        holder.tvTime.setText(list.get(position).getEventTime());
        // The content column is read from the bean's value field.
        holder.tvContent.setText(list.get(position).getValue());
        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvContent;
    }
}
