/*
 * Binds DeviceBean items to rows showing a type icon and "name.location". getView reuses rows
 * through a ViewHolder kept in the view tag. On each bind it first sets the default drawable and
 * then replaces it for type 13 or 24. Types outside the switch, and recycled rows, therefore never
 * keep an earlier row's icon.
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
 * 空调列表：类型 13（空调控制器）和 24（空调）
 */
public class AirConditionListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceBean> list;

    public AirConditionListAdapter(Context context, ArrayList<DeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_air_condition_list, null);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_airConditionList);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_airConditionList);
            // Caching the holder avoids repeating findViewById on recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 默认
        holder.ivType.setImageResource(R.drawable.ic_default_device_new);
        // Only 13 and 24 replace the default; any other type keeps the default set just above.
        switch (list.get(position).getDeviceType()) {
            case 13:
                holder.ivType.setImageResource(R.drawable.ic_air_condition_control);
                break;
            case 24:
                holder.ivType.setImageResource(R.drawable.ic_air_condition_new);
                break;
        }
        // Name and location are joined by a dot, as in the other device lists.
        holder.tvName.setText(list.get(position).getName() + "." + list.get(position).getLocation());
        return convertView;
    }

    class ViewHolder {
        ImageView ivType;
        TextView tvName;
    }
}
