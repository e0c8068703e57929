/*
 * Lists DeviceBean entries, each with an icon chosen by device type and a "name.location" label
 * coloured by online state. Rows are reused through a ViewHolder kept in each view's tag.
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

public class SecurityAdapter extends BaseAdapter {

    private ArrayList<DeviceBean> list;
    private LayoutInflater inflater = null;
    private Context mContext;

    public SecurityAdapter(Context context, ArrayList<DeviceBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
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
        ViewHolder viewHolder;
        // New rows are inflated once and their icon and name views cached in a ViewHolder tag.
        // Recycled rows reuse it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_security, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.security_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An online value of "0" colours the name blue, and any other value colours it black.
        // getOnLine must not return null.
        if (list.get(position).getOnLine().equals("0")) {
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.bind_gateway_blue));
        } else {
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The default icon is set first, so a type with no case below, such as 5, keeps it instead
        // of a recycled row's earlier icon.
        viewHolder.iv_icon.setImageResource(R.drawable.ic_default_device_new);
        DeviceBean bean = list.get(position);
        // Types 8 to 13, 17, 26 and 31 to 33 each get their own drawable. Every case breaks, so
        // exactly one icon replaces the default.
        switch (bean.getDeviceType()) {
            case 8:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_door_new);
                break;
            case 9:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case 10:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_smoker_new);
                break;
            case 11:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_gas_new);
                break;
            case 12:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_water_new);
                break;
            case 31:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_audible_alarm);
                break;
            case 33:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_lock);
                break;

            case 26:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_scales_new);
                break;
            case 13:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_air_condition_control);
                break;
            case 17:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_master_of_scene);
                break;
            case 32:
                viewHolder.iv_icon.setImageResource(R.drawable.ic_manipulator);
                break;

        }
        // Name and location are joined with a dot, so "Sensor" and "Hall" give "Sensor.Hall".
        // String concatenation turns a null part into "null".
        viewHolder.tv_name.setText(list.get(position).getName() + "." + list.get(position).getLocation());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
