/*
 * Shows message-center entries as rows of item_alarm_record with a date label and a content line.
 * For each row the event time is cut into a date part and an hour-minute part. The content gets a
 * prefix chosen by the entry's user id, taken from the phone, email or gateway id in Constants,
 * and ends with the time in parentheses.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.LogBean;

import java.util.ArrayList;

/**
 * 消息中心适配器
 */
public class MessageCenterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LogBean> list;
    /**
     * These are fields, not locals. They are cleared for each row, so an empty event time shows
     * empty text.
     */
    private String monthDay;
    private String hourMinute;

    public MessageCenterAdapter(Context context, ArrayList<LogBean> list) {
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
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_record, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_test_time2);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_test_content2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogBean bean = list.get(position);

        monthDay = "";
        hourMinute = "";
        if (!TextUtils.isEmpty(bean.getEventTime())) {
            // Characters 0 to 9 form the date label and characters 11 to 15 the time; character 10
            // is skipped. A non-empty event time must be at least 16 characters long, or substring
            // throws.
            monthDay = bean.getEventTime().substring(0, 10);
            hourMinute = bean.getEventTime().substring(11, 16);
        }

        String content = list.get(position).getValue();
        String type = bean.getUserId();

        // With user id "user", the phone is the prefix when it is set and the email otherwise; for
        // example, phone P, content C and time T give "PC(T)". getUserId must not be null.
        if (type.equals("user")) {
            if (!TextUtils.isEmpty(Constants.PHONE)) {
                holder.tvContent.setText(Constants.PHONE + content + "(" + hourMinute + ")");
            } else {
                holder.tvContent.setText(Constants.EMAIL + content + "(" + hourMinute + ")");
            }
        } else if (type.equals("gatewayOnline")) {
            holder.tvContent.setText(Constants.GATEWAY_ID + content + "(" + hourMinute + ")");
        } else {
            // Any other user id shows the content alone, and an empty event time gives "C()".
            holder.tvContent.setText(content + "(" + hourMinute + ")");
        }
        holder.tvTime.setText(monthDay);

        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvContent;
    }
}
