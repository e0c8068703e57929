/*
 * Displays TimingShowBean entries, each with the hour and minute of its alarm time, its value as
 * off, on or a percentage, and a switch image selected according to the enable code. Taps on the
 * switch image go to the TimingSetAdapterListener passed at construction, with the row position
 * and the image view. Rows are reused through a ViewHolder kept in each view's tag.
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
import com.calvemex.kuoer.smarthome.bean.TimingShowBean;

import java.util.ArrayList;

public class TimingSetAdapter extends BaseAdapter {

    private ArrayList<TimingShowBean> list;
    private Context context;
    private TimingSetAdapterListener listener;

    public TimingSetAdapter(ArrayList<TimingShowBean> list, Context context, TimingSetAdapterListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never reached.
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
        // New rows are inflated once and their three views cached in a ViewHolder tag. Recycled
        // rows read it back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timing_set, null);
            holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarmTime_itemTimingSet);
            holder.ivSwitch = (ImageView) convertView.findViewById(R.id.sc_state_timingList);

            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value_itemTimingSet);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Keeps characters 11 to 15. For an alarm time laid out as yyyy-MM-dd HH:mm:ss, that is
        // the HH:mm part. The string must hold at least 16 characters, or substring throws.
        holder.tvAlarmTime.setText(list.get(position).getAlarmTime().substring(11, 16));
        // A fresh listener on every bind ties the switch to the position it currently shows.
        holder.ivSwitch.setOnClickListener(new MyClickListener(position, holder.ivSwitch, listener));
        // The value must parse as a decimal integer, or parseInt throws NumberFormatException.
        int mvalue = Integer.parseInt(list.get(position).getValue());

        // 0 shows 关 and 1 shows 开. Any other number is shown as a percentage, so 60 gives "60%".
        if (mvalue == 0) {
            holder.tvValue.setText("关");
        } else if (mvalue == 1) {
            holder.tvValue.setText("开");
        } else {
            holder.tvValue.setText(mvalue + "%");
        }

        // Enable codes 7, 10 and 1 select the switch, and 8, 9 and 0 clear it. The chain compares
        // strings, so getEnable must not return null.
        if (list.get(position).getEnable().equals("7")) {//未到时候的模式开关
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("8")) {//到时候的模式开关
            holder.ivSwitch.setSelected(false);
        } else if (list.get(position).getEnable().equals("9")) {//未到时候智能模式开关
            holder.ivSwitch.setSelected(false);
        } else if (list.get(position).getEnable().equals("10")) {//到时候的智能模式开关
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("1")) {//传感器开关开关
            holder.ivSwitch.setSelected(true);
        } else if (list.get(position).getEnable().equals("0")) {//传感器开关开关
            holder.ivSwitch.setSelected(false);
        }

        return convertView;
    }

    /**
     * Stores the row position and switch image and passes both to the adapter's listener when the
     * image is clicked.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private TimingSetAdapterListener listener;

        public MyClickListener(int position, ImageView imageView, TimingSetAdapterListener listener) {
            this.position = position;
            this.imageView = imageView;

            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.callback(position, imageView);
        }
    }

    class ViewHolder {
        TextView tvAlarmTime;
        ImageView ivSwitch;
        TextView tvValue;
    }

    /**
     * callback receives the row index into the adapter's list and the switch image that was
     * tapped.
     */
    public interface TimingSetAdapterListener {
        void callback(int position, ImageView imageView);
    }
}
