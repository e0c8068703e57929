/*
 * Shows DeviceBean entries as rows with a type icon, a name-dot-location label and a state image,
 * and reports taps on that image to the listener given at construction. getView picks the icon and
 * the selected flag of the state image from the device type and its string value, and styles text
 * color and background from the online flag. Each bind attaches a fresh MyClickListener carrying
 * the row's position, state image and device type, so the callback gets the current row even when
 * the view is recycled. The listener decides what a tap does; this adapter never changes the state
 * image on a tap.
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

public class CurtainListAdapter extends BaseAdapter {

    private ArrayList<DeviceBean> list;
    private Context context;
    private CurtainListAdapterListener listener;

    /**
     * Receives the tapped row's position, its state ImageView and the device type of that row.
     */
    public interface CurtainListAdapterListener {
        void callback(int position, ImageView view, int deviceType);
    }

    /**
     * The list is kept by reference and must not be null, since getCount calls size on it.
     */
    public CurtainListAdapter(ArrayList<DeviceBean> list, Context context, CurtainListAdapterListener callback) {
        this.list = list;
        this.context = context;
        this.listener = callback;
    }

    @Override
    public int getCount() {
        return list.size();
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

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_curtain_list, null);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_curtainList);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_curtainList);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_curtainList);
            holder.cbState = (ImageView) convertView.findViewById(R.id.cb_state_curtainList);
            holder.ll_curtainList = (LinearLayout) convertView.findViewById(R.id.ll_curtainList);
            // The layout's own background is captured once, when the row is first inflated, so a
            // row whose online flag is not "1" can be restored to it after the view was given the
            // trans_black color for another item.
            holder.llBackground = holder.ll_curtainList.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getOnLine() must be non-null because equals is called on it; exactly "1" picks black
        // text and any other value the bind_gateway_blue color.
        if (list.get(position).getOnLine().equals("1")) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.bind_gateway_blue));
        }
        // For a name "Blind" and location "Hall" the label reads "Blind.Hall".
        holder.tvName.setText(list.get(position).getName() + "." + list.get(position).getLocation());   //显示  名称 .位置
        // The default icon is set first so types other than 5, 6 and 7 do not keep the icon from
        // the item this view last showed.
        holder.ivType.setImageResource(R.drawable.ic_default_device_new);    //默认
        // For types 5, 6 and 7, a value of exactly "0" clears the state image's selected flag and
        // any other value sets it; getValue() must be non-null for these types.
        String deviceState = list.get(position).getValue();
        switch (list.get(position).getDeviceType()) {
            case 5:
                holder.ivType.setImageResource(R.drawable.ic_sun_shade_new);
                if (deviceState.equals("0")) {
                    holder.cbState.setSelected(false);
                } else {
                    holder.cbState.setSelected(true);
                }
                break;
            case 6:
                holder.ivType.setImageResource(R.drawable.ic_curtain_new);
                if (deviceState.equals("0")) {
                    holder.cbState.setSelected(false);
                } else {
                    holder.cbState.setSelected(true);
                }
                break;
            case 7:
                holder.ivType.setImageResource(R.drawable.ic_vertical_window_new);
                if (deviceState.equals("0")) {
                    holder.cbState.setSelected(false);
                } else {
                    holder.cbState.setSelected(true);
                }
                break;
        }

        // Every bind sets a background in both branches, so a recycled view never keeps the
        // previous item's color.
        if (list.get(position).getOnLine().equals("1")) {
            holder.ll_curtainList.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
        } else {
            holder.ll_curtainList.setBackgroundDrawable(holder.llBackground);
        }

        // A new listener object is created on every bind, replacing the one set for the position
        // this view showed before.
        holder.cbState.setOnClickListener(new MyClickListener(position, holder.cbState, list.get(position).getDeviceType(), listener));

        return convertView;
    }

    /**
     * Holds the values captured at bind time and passes them unchanged to the listener; a null
     * listener makes a tap throw.
     */
    class MyClickListener implements View.OnClickListener {

        private int position;
        private ImageView imageView;
        private int deviceType;
        private CurtainListAdapterListener listener;


        public MyClickListener(int position, ImageView imageView, int deviceType, CurtainListAdapterListener listener) {
            this.position = position;
            this.imageView = imageView;
            this.deviceType = deviceType;
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            listener.callback(position, imageView, deviceType);
        }
    }

    /**
     * Holds the looked-up views plus the row layout's original background Drawable.
     */
    class ViewHolder {
        ImageView ivType, cbState;
        TextView tvName, tvState;
        LinearLayout ll_curtainList;
        Drawable llBackground;
    }

}
