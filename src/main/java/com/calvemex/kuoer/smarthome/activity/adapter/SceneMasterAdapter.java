/*
 * Shows one row per RobotControlBean as a numbered scene, with a scene label, the bean's robot
 * name and an execute button. Rows are reused through a ViewHolder kept in each view's tag. Taps
 * on the execute button go to the SceneMasterAdapterListener given at construction, along with the
 * row position and the button view.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.widget.CustomImageButton;

import java.util.ArrayList;

/**
 * 情景模式
 */

public class SceneMasterAdapter extends BaseAdapter {

    private ArrayList<RobotControlBean> list;
    private Context context;
    private SceneMasterAdapterListener listener;

    public SceneMasterAdapter(ArrayList<RobotControlBean> list, Context context, SceneMasterAdapterListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never calls getItem or getView on it.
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
        ViewHolder viewHilder;
        // The first time a row is built, its layout is inflated and its child views are looked up
        // once and cached in a ViewHolder stored as the tag. Recycled rows read that holder back
        // instead of searching the views again.
        if (convertView == null) {
            viewHilder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_master, null);
            viewHilder.icon = (TextView) convertView.findViewById(R.id.tv_icon_scene_master);
            viewHilder.name = (TextView) convertView.findViewById(R.id.tv_name_scene_master);
            viewHilder.ivExecute = (CustomImageButton) convertView.findViewById(R.id.iv_execute_scene_master);
            viewHilder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit_scene_master);
            viewHilder.llExecute = (LinearLayout) convertView.findViewById(R.id.ll_execute_scene_master);

            convertView.setTag(viewHilder);
        } else {
            viewHilder = (ViewHolder) convertView.getTag();
        }
        // Key ids "0" to "7" map to the labels 情景1 to 情景8, so "3" gives 情景4:. Each of these cases
        // also clears the execute button's selection before the robot id check below.
        switch (list.get(position).getKeyId()) {
            case "0":
                viewHilder.icon.setText("情景1:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "1":
                viewHilder.icon.setText("情景2:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "2":
                viewHilder.icon.setText("情景3:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "3":
                viewHilder.icon.setText("情景4:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "4":
                viewHilder.icon.setText("情景5:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "5":
                viewHilder.icon.setText("情景6:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "6":
                viewHilder.icon.setText("情景7:");
                viewHilder.ivExecute.setSelected(false);
                break;
            case "7":
                viewHilder.icon.setText("情景8:");
                viewHilder.ivExecute.setSelected(false);
                break;
        }
        viewHilder.name.setText(list.get(position).getRobotName());
        // Any robot id other than the empty string selects the button, overriding the clear done
        // in the switch. getRobotId must not return null here.
        if (!list.get(position).getRobotId().equals("")) {
            viewHilder.ivExecute.setSelected(true);
        }

        // A new listener is attached on every bind, so a recycled button reports the position it
        // now shows rather than the one it was first built for.
        viewHilder.ivExecute.setOnClickListener(new MyClickListener(position, viewHilder.ivExecute, listener));
        return convertView;
    }

    /**
     * Keeps the row position and execute button and hands both to the adapter's listener on click.
     * That listener must be non-null, or the click throws.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private SceneMasterAdapterListener listener;

        public MyClickListener(int position, ImageView imageView, SceneMasterAdapterListener listener) {
            this.position = position;
            this.imageView = imageView;

            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.callback(position, imageView);
        }
    }

    class ViewHolder {
        TextView icon, name;
        LinearLayout llEdit, llExecute;
        CustomImageButton ivExecute;
    }

    /**
     * callback receives the row index into the adapter's list and the button view that was tapped.
     */
    public interface SceneMasterAdapterListener {
        void callback(int position, ImageView imageView);
    }
}
