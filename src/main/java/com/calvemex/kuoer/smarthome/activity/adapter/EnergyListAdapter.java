/*
 * Lists devices with a switch icon that follows each bean's value, and forwards every tap on the
 * switch to the EnergyListAdapterListener given in the constructor. When value is "1", getView
 * marks the switch selected and shows the open drawable; otherwise it shows the closed one. It
 * then attaches a new MyClickListener holding this row's position, the switch view and the device
 * type. The adapter changes nothing itself on a tap; the listener decides what to send and how to
 * redraw.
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
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * 能源列表（插座）。开关图标选中表示开（value "1"），点击交给 listener 发控制
 */
public class EnergyListAdapter extends BaseAdapter {

    private ArrayList<DeviceBean> list;
    private Context context;
    /**
     * It must be non-null, because onClick calls it without a check.
     */
    private EnergyListAdapterListener listener;

    public interface EnergyListAdapterListener {
        /**
         * position indexes the list; imageView is the tapped switch, whose isSelected state gives
         * the current on or off state.
         */
        void callback(int position, ImageView imageView, int deviceType);
    }

    public EnergyListAdapter(ArrayList<DeviceBean> list, Context context, EnergyListAdapterListener listener) {
        this.list = list;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_energy_list, null);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_energyList);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_energyList);
            holder.cbState = (ImageView) convertView.findViewById(R.id.cb_state_energyList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceBean bean = list.get(position);
        holder.tvName.setText(bean.getName() + "." + bean.getLocation());
        // 默认
        holder.ivType.setImageResource(R.drawable.ic_default_device_new);
        // Only type 1 replaces the default icon set above.
        if (bean.getDeviceType() == 1) {
            holder.ivType.setImageResource(R.drawable.ic_socket_new);
        }
        // 自动上报会把 value 改成 "1"/"0"；调用者按 isSelected 决定发开还是关
        boolean on = "1".equals(bean.getValue());
        holder.cbState.setSelected(on);
        holder.cbState.setImageResource(on ? R.drawable.switch_open : R.drawable.switch_close);

        // 每次绑定都换监听器，点击时报告当前行
        holder.cbState.setOnClickListener(new MyClickListener(position, holder.cbState, bean.getDeviceType()));
        return convertView;
    }

    /**
     * A new instance is made on each bind, so the fields always match the row's current item.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private int deviceType;

        public MyClickListener(int position, ImageView imageView, int deviceType) {
            this.position = position;
            this.imageView = imageView;
            this.deviceType = deviceType;
        }

        @Override
        public void onClick(View v) {
            // Reports the row and type captured at bind time to the screen's listener.
            listener.callback(position, imageView, deviceType);
        }
    }

    class ViewHolder {
        ImageView ivType, cbState;
        TextView tvName;
    }
}
