/*
 * Binds environment sensors to rows with a type icon, "name.location" and the current reading.
 * getView reuses rows through a ViewHolder in the tag and, on every bind, sets the name colour
 * from onLine, the texts and the icon. The colour and icon are set in every branch, so a recycled
 * row keeps nothing from its previous item.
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
 * 环境列表：CO2(22)、PM2.5(23)、室外传感器(20、34)，显示名称.位置和当前读数
 */
public class EnvironmentListAdapter extends BaseAdapter {

    /**
     * Held by reference; updated readings appear after the caller refreshes.
     */
    private ArrayList<DeviceBean> list;
    private Context context;

    public EnvironmentListAdapter(ArrayList<DeviceBean> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_environment_list, null);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_environmentList);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_environmentList);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value_environmentList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceBean bean = list.get(position);
        // 同 SecurityAdapter："0" 蓝色，其他黑色
        if ("0".equals(bean.getOnLine())) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.bind_gateway_blue));
        } else {
            // Every value other than "0", null included, gives black text.
            holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.tvName.setText(bean.getName() + "." + bean.getLocation());
        // The reading is shown exactly as stored in value, with no unit or formatting added here.
        holder.tvValue.setText(bean.getValue());

        // 默认
        holder.ivType.setImageResource(R.drawable.ic_default_device_new);
        // Only 22, 23, 20 and 34 change the icon; other types keep the default.
        switch (bean.getDeviceType()) {
            case 22:
                holder.ivType.setImageResource(R.drawable.ic_co2_new);
                break;
            case 23:
                holder.ivType.setImageResource(R.drawable.ic_pm_new);
                break;
            case 20:
            case 34:
                holder.ivType.setImageResource(R.drawable.ic_outdoor_triad_sensor);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivType;
        TextView tvName, tvValue;
    }
}
