/*
 * Binds device beans to rows of item_light_list, each showing a type icon, a "name.location" label
 * and an ImageView whose selected state serves as an on/off switch. Rows are reused through a
 * holder stored in the view's tag. Taps on the switch are not handled here: each bind attaches a
 * fresh MyClickListener that hands the row position, the switch view and the device type to the
 * LightListAdapterListener supplied by the caller.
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

public class LightListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceBean> list;
    private LightListAdapterListener listener;

    /**
     * Implemented by the list's owner; it gets the tapped row's position, its switch view so it
     * can change the selected state, and the device type so it can tell kinds of device apart.
     */
    public interface LightListAdapterListener {
        void callback(int position, ImageView switchCheckBox, int deviceType);
    }

    public LightListAdapter(Context context, ArrayList<DeviceBean> list, LightListAdapterListener listener) {
        super();
        this.context = context;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_light_list, null);
            holder = new ViewHolder();
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_lightList);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_lightList);
            holder.cbState = (ImageView) convertView.findViewById(R.id.cb_state_lightList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(list.get(position).getName() + "." + list.get(position).getLocation());

        // 默认
        holder.ivType.setImageResource(R.drawable.ic_default_device_new);

        // The value string is read as the switch state and compared with equals, so for types 2
        // and 14 it must not be null.
        String type = list.get(position).getValue();
        // The default icon set just above stays for any device type not matched here, and it also
        // replaces a reused row's old icon.
        switch (list.get(position).getDeviceType()) {
            case 2:
                holder.ivType.setImageResource(R.drawable.ic_dimmer_new);
                // For type 2, only a value of exactly "100" selects the switch; "0" and any other
                // value, such as "50", leave it unselected.
                if (type.equals("100")) {
                    holder.cbState.setSelected(true);
                } else if (type.equals("0")) {
                    holder.cbState.setSelected(false);
                } else {
                    holder.cbState.setSelected(false);
                }
                break;
            case 14:
                holder.ivType.setImageResource(R.drawable.ic_one_new);
                // For type 14, "1" selects the switch and every other value clears it.
                if (type.equals("1")) {
                    holder.cbState.setSelected(true);
                } else {
                    holder.cbState.setSelected(false);
                }
                break;
            // Types 15 and 16 change only the icon and leave the switch's selected state as it is.
            case 15:
                holder.ivType.setImageResource(R.drawable.ic_road_switch);
                break;
            case 16:
                holder.ivType.setImageResource(R.drawable.ic_three_new);
                break;
        }

        // A new listener replaces the one from the row this view showed last, so a tap reports the
        // current position and type.
        holder.cbState.setOnClickListener(new MyClickListener(position, holder.cbState, list.get(position).getDeviceType(), listener));
        return convertView;
    }

    class ViewHolder {
        ImageView ivType;
        TextView tvName;
        ImageView cbState;
    }

    /**
     * Captures the row's values at bind time and forwards them unchanged on a tap; the clicked
     * view passed to onClick is not used.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView switchCheckBox;
        private LightListAdapterListener listener;
        private int deviceType;

        public MyClickListener(int position, ImageView switchCheckBox, int deciceType, LightListAdapterListener listener) {
            super();
            this.position = position;
            this.switchCheckBox = switchCheckBox;
            this.deviceType = deciceType;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.callback(position, switchCheckBox, deviceType);
        }
    }
}
