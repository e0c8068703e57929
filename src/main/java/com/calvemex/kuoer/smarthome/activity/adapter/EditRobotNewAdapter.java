/*
 * Binds a scene's devices to rows with a type icon, the device name and the action stored in
 * deviceState. Unlike the sibling lists, the name row has no location part. getView reuses rows
 * through a ViewHolder kept in the tag and sets icon, name and state on every bind, so recycled
 * rows carry no stale text. iconOf maps the numeric device type to a drawable and falls back to a
 * default icon.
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
 * 编辑场景的设备列表：名称.位置和该设备在场景里的动作（deviceState）
 */
public class EditRobotNewAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference; after it is edited, the caller refreshes the
     * adapter.
     */
    private ArrayList<DeviceBean> list;
    private Context context;

    public EditRobotNewAdapter(ArrayList<DeviceBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id and is not stable if items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_robot_new, null);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_editRobotNew);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_editRobotNew);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_editRobotNew);
            // The holder stored in the tag is read back in the else branch for recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceBean bean = list.get(position);
        // For example, type 13 gets the air-conditioner controller icon and type 18 the default
        // icon.
        holder.ivType.setImageResource(iconOf(bean.getDeviceType()));
        holder.tvName.setText(bean.getName()); // 场景详情只给设备名
        // 重置后为 ""，未在场景里的设备为 null
        holder.tvState.setText(bean.getDeviceState() == null ? "" : bean.getDeviceState());
        return convertView;
    }

    /**
     * 设备类型对应的图标，未列出的类型用默认图标
     */
    private static int iconOf(int deviceType) {
        // Types 3, 18, 28, 29, 30 and anything above 34 get the default drawable.
        switch (deviceType) {
            case 1: return R.drawable.ic_socket_new;
            case 2: return R.drawable.ic_dimmer_new;
            case 4: return R.drawable.ic_repeater_new;
            case 5: return R.drawable.ic_sun_shade_new;
            case 6: return R.drawable.ic_curtain_new;
            case 7: return R.drawable.ic_vertical_window_new;
            case 8: return R.drawable.ic_door_new;
            case 9: return R.drawable.ic_triangle_new;
            case 10: return R.drawable.ic_smoker_new;
            case 11: return R.drawable.ic_gas_new;
            case 12: return R.drawable.ic_water_new;
            case 13: return R.drawable.ic_air_condition_control;
            case 14: return R.drawable.ic_one_new;
            case 15: return R.drawable.ic_road_switch;
            case 16: return R.drawable.ic_three_new;
            case 17: return R.drawable.ic_master_of_scene;
            case 19: return R.drawable.ic_three_control;
            case 20: case 34: return R.drawable.ic_outdoor_triad_sensor;
            case 21: return R.drawable.ic_bg_music_new;
            case 22: return R.drawable.ic_co2_new;
            case 23: return R.drawable.ic_pm_new;
            case 24: return R.drawable.ic_air_condition_new;
            case 25: return R.drawable.ic_warm;
            case 26: return R.drawable.ic_scales_new;
            case 27: return R.drawable.ic_fresh_air;
            case 31: return R.drawable.ic_audible_alarm;
            case 32: return R.drawable.ic_manipulator;
            case 33: return R.drawable.ic_lock;
            default: return R.drawable.ic_default_device_new;
        }
    }

    /**
     * Caches one row's icon and two text views between binds.
     */
    class ViewHolder {
        ImageView ivType;
        TextView tvName, tvState;
    }
}
