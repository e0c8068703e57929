/*
 * Lists robot entries. Each row shows an icon picked by the entry's isInit code, the robot name,
 * and a button that runs that robot. A click builds a JSON command through JsonUtils from the
 * robot id and "4", passes it to the SipUtil singleton's sendTextMessage, and then shows a toast
 * naming the robot. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.widget.CustomImageButton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 机器人
 */
public class RobotControlAdapter extends BaseAdapter {

    /**
     * Robot entries in display order; a null list gives no rows.
     */
    private ArrayList<RobotControlBean> list;
    private Context context;

    public RobotControlAdapter(ArrayList<RobotControlBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Unlike getCount, this has no null guard.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position is final because the click listener below captures it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when none is offered for reuse, and its views are cached in the
        // tag for later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_robot_control, null);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_robotControl);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name_robotControl);
            viewHolder.ivExecute = (CustomImageButton) convertView.findViewById(R.id.iv_execute_robotControl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default icon is set first so a recycled row never keeps the icon of the entry it
        // showed before. Codes other than "1" to "5" keep this icon.
        viewHolder.ivIcon.setImageResource(R.drawable.robot_custom_new);

        // The String switch needs a non-null isInit.
        switch (list.get(position).getIsInit()) {
            case "1":
                viewHolder.ivIcon.setImageResource(R.drawable.robot_go_home_new);
                break;
            case "2":
                viewHolder.ivIcon.setImageResource(R.drawable.robot_leave_home_new);
                break;
            case "3":
                viewHolder.ivIcon.setImageResource(R.drawable.robot_sleep_new);
                break;
            case "4":
                viewHolder.ivIcon.setImageResource(R.drawable.robot_wake_up_new);
                break;
            case "5":
                viewHolder.ivIcon.setImageResource(R.drawable.robot_dinner_new);
                break;
        }

        viewHolder.name.setText(list.get(position).getRobotName());
        // A new listener replaces the old one on every bind. It captures this bind's position, so
        // a recycled row's button acts on the entry it now shows.
        viewHolder.ivExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonUtils jsonUtils = JsonUtils.getInstance(context);
                // The command object is built from the entry's robot id and the literal "4".
                JSONObject object = jsonUtils.executeRobotJson(list.get(position).getRobotId(),
                        "4");
                SipUtil.getSipUtilInstance().sendTextMessage(object);
                // The toast follows the send call directly; this method reads no result from the
                // send before reporting success.
                Toast.makeText(context, list.get(position).getRobotName()
                        + "执行成功！", Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    /**
     * Caches a row's icon, name and execute button so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView name;
        CustomImageButton ivExecute;
    }
}
