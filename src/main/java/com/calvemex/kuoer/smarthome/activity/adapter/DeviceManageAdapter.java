/*
 * Displays DeviceBean entries for device management as rows with a name, an online-state image and
 * a type icon. The constructor takes only the Context; data arrives later through setList, and
 * getCount reports zero until then. getView caches row views in a ViewHolder kept as the row tag,
 * styles name color, state image and background from the online flag, and maps the integer device
 * type to a drawable through a switch, with a default icon for types it does not list.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

import java.util.ArrayList;

public class DeviceManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stays null until setList is called; getItem and getView assume it is set whenever getCount
     * is above zero.
     */
    private ArrayList<DeviceBean> list;
    private Context context;

    public DeviceManageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the caller's list without copying and without calling notifyDataSetChanged, so
     * callers must trigger the refresh themselves; passing null empties the view because getCount
     * then returns 0.
     */
    public void setList(ArrayList<DeviceBean> list) {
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
        // The position serves as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means a new row must be inflated; otherwise the holder stored in the
        // tag by an earlier call is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_device_manage, null);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            holder.imageViewState = (ImageView) convertView.findViewById(R.id.imageView_state);
            holder.imageViewType = (ImageView) convertView.findViewById(R.id.imageView_type);
            holder.ll_device_manage = (LinearLayout) convertView.findViewById(R.id.ll_device_manage);
            // Captured before any styling so it is the layout's own background, needed to undo the
            // white color a recycled view may have received from an item whose flag was not "1".
            holder.defaultBackground = holder.ll_device_manage.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets text color, state image and background together, so nothing from a
        // recycled row's previous item survives. Exactly "1" gets black text, the ic_offline_new
        // image and the saved background; any other value gets the blue text, the ic_online_new
        // image and white. getOnLine() must be non-null because equals is called on it.
        if (list.get(position).getOnLine().equals("1")) {
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.black));
            holder.imageViewState.setImageResource(R.drawable.ic_offline_new);
            holder.ll_device_manage.setBackgroundDrawable(holder.defaultBackground);
        } else {
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.bind_gateway_blue));
            holder.imageViewState.setImageResource(R.drawable.ic_online_new);
            holder.ll_device_manage.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.textViewName.setText(list.get(position).getName());
        // The default icon is assigned before the switch so any type without a case, such as 0, 3,
        // 18, 28 to 30 or anything above 34, shows it instead of the icon left on a recycled view.
        holder.imageViewType.setImageResource(R.drawable.ic_default_device_new);
        // Every case breaks, so case order does not matter; types 20 and 34 share the outdoor
        // sensor icon, and each other listed type has its own drawable, for example 13 selects
        // ic_air_condition_control while 24 selects ic_air_condition_new.
        switch (list.get(position).getDeviceType()) {
            case 24:
                holder.imageViewType.setImageResource(R.drawable.ic_air_condition_new);
                break;
            case 13:
                holder.imageViewType.setImageResource(R.drawable.ic_air_condition_control);
                break;
            case 14:
                holder.imageViewType.setImageResource(R.drawable.ic_one_new);
                break;
            case 16:
                holder.imageViewType.setImageResource(R.drawable.ic_three_new);
                break;
            case 6:
                holder.imageViewType.setImageResource(R.drawable.ic_curtain_new);
                break;
            case 5:
                holder.imageViewType.setImageResource(R.drawable.ic_sun_shade_new);
                break;
            case 7:
                holder.imageViewType.setImageResource(R.drawable.ic_vertical_window_new);
                break;
            case 9:
                holder.imageViewType.setImageResource(R.drawable.ic_triangle_new);
                break;
            case 1:
                holder.imageViewType.setImageResource(R.drawable.ic_socket_new);
                break;
            case 10:
                holder.imageViewType.setImageResource(R.drawable.ic_smoker_new);
                break;
            case 11:
                holder.imageViewType.setImageResource(R.drawable.ic_gas_new);
                break;
            case 12:
                holder.imageViewType.setImageResource(R.drawable.ic_water_new);
                break;
            case 22:
                holder.imageViewType.setImageResource(R.drawable.ic_co2_new);
                break;
            case 23:
                holder.imageViewType.setImageResource(R.drawable.ic_pm_new);
                break;
            case 8:
                holder.imageViewType.setImageResource(R.drawable.ic_door_new);
                break;
            case 17:
                holder.imageViewType.setImageResource(R.drawable.ic_master_of_scene);
                break;
            case 26:
                holder.imageViewType.setImageResource(R.drawable.ic_scales_new);
                break;
            case 27:
                holder.imageViewType.setImageResource(R.drawable.ic_fresh_air);
                break;
            case 25:
                holder.imageViewType.setImageResource(R.drawable.ic_warm);
                break;
            case 21:
                holder.imageViewType.setImageResource(R.drawable.ic_bg_music_new);
                break;
            case 4:
                holder.imageViewType.setImageResource(R.drawable.ic_repeater_new);
                break;
            case 2:
                holder.imageViewType.setImageResource(R.drawable.ic_dimmer_new);
                break;
            case 32:
                holder.imageViewType.setImageResource(R.drawable.ic_manipulator);
                break;
            case 19:
                holder.imageViewType.setImageResource(R.drawable.ic_three_control);
                break;
            case 20:
            case 34:
                holder.imageViewType.setImageResource(R.drawable.ic_outdoor_triad_sensor);
                break;
            case 33:
                holder.imageViewType.setImageResource(R.drawable.ic_lock);
                break;
            case 31:
                holder.imageViewType.setImageResource(R.drawable.ic_audible_alarm);
                break;
            case 15:
                holder.imageViewType.setImageResource(R.drawable.ic_road_switch);
                break;

        }


        return convertView;
    }

    /**
     * Caches the row's views together with the background Drawable the layout had when first
     * inflated.
     */
    class ViewHolder {
        TextView textViewName;
        ImageView imageViewState, imageViewType;
        LinearLayout ll_device_manage;
        Drawable defaultBackground;
    }
}
