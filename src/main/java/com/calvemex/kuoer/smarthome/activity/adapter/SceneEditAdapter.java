/*
 * Lists scenes as single-choice rows for a panel key, showing an icon chosen by isInit and the
 * robot name. Unlike the province and brand lists, setSelectedPosition refreshes the list itself,
 * so callers need no extra refresh. getView reuses rows through a ViewHolder in the tag. On every
 * bind it resets the icon and the selection colour, so recycled rows carry no earlier state.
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
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;

import java.util.ArrayList;

/**
 * 给情景面板按键选一个场景：场景列表，单选
 */
public class SceneEditAdapter extends BaseAdapter {

    /**
     * 记录当前选中的位置
     */
    private int selectedPos = -1;
    /**
     * Held by reference; the adapter reads isInit and robotName from each bean.
     */
    private ArrayList<RobotControlBean> list;
    private Context context;

    public SceneEditAdapter(ArrayList<RobotControlBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * 选中某项并刷新
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        // Redraws at once so the previous row loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no scenes.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_edit, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_sceneEdit);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_sceneEdit);
            // The holder in the tag lets recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 同 RobotControlAdapter：is_init "1"~"5" 为预置场景，其他为自定义
        holder.ivIcon.setImageResource(R.drawable.robot_custom_new);
        // isInit must not be null, because a switch on a null String throws; values outside "1" to
        // "5" keep the custom icon.
        switch (list.get(position).getIsInit()) {
            case "1":
                holder.ivIcon.setImageResource(R.drawable.robot_go_home_new);
                break;
            case "2":
                holder.ivIcon.setImageResource(R.drawable.robot_leave_home_new);
                break;
            case "3":
                holder.ivIcon.setImageResource(R.drawable.robot_sleep_new);
                break;
            case "4":
                holder.ivIcon.setImageResource(R.drawable.robot_wake_up_new);
                break;
            case "5":
                holder.ivIcon.setImageResource(R.drawable.robot_dinner_new);
                break;
        }
        holder.tvName.setText(list.get(position).getRobotName());

        // Only the row at selectedPos is orange; every other row is reset to black.
        boolean selected = selectedPos == position;
        holder.tvName.setSelected(selected);
        holder.tvName.setTextColor(context.getResources().getColor(selected ? R.color.main_orange : R.color.black));
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
