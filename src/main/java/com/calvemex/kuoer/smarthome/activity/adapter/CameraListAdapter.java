/*
 * Feeds a list of CameraBean objects into an Android list view, one row per camera showing its
 * device name, a status text chosen from its integer device status, and fixed camera and arrow
 * images. getView inflates camera_list_item only when no recycled row is offered and caches its
 * four child views in a ViewHolder stored as the row's tag, so recycled rows skip the findViewById
 * lookups. The list is kept by reference, so callers change it and then call notifyDataSetChanged
 * to redraw.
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
import com.calvemex.kuoer.smarthome.bean.CameraBean;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {

    /**
     * Backing data read directly by getCount, getItem and getView; a null list makes any of them
     * throw.
     */
    private List<CameraBean> list;
    private Context context;


    public CameraListAdapter(List<CameraBean> list, Context context) {

        this.list = list;
        this.context = context;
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
        // The row position doubles as the item id, so ids follow the list order rather than the
        // camera.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available; otherwise the holder saved by
        // setTag on an earlier call is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_list_item, null);
            holder.tvMark = (TextView) convertView.findViewById(R.id.camera_list_item_mark);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.camera_list_item_status);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.camera_list_item_imageview);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.camera_list_item_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CameraBean cameraBean = list.get(position);
        // Status codes 0 and 1 share the connecting label, and 4 or any other code without a case
        // falls to the unknown-status text, so every bind overwrites the status text a recycled
        // row had.
        switch (cameraBean.getDevicestatus()) {
            case 0:
            case 1:
                holder.tvStatus.setText("正在连接");//连接中
                break;
            case 2:
                holder.tvStatus.setText("在线");
                break;
            case 3:
                holder.tvStatus.setText("连接失败");
                break;
            case 5:
                holder.tvStatus.setText("无效UID");
                break;
            case 6:
                holder.tvStatus.setText("不在线");
                break;
            case 7:
                holder.tvStatus.setText("连接超时");
                break;
            case 8:
                holder.tvStatus.setText("密码错误");
                break;
            default:
                holder.tvStatus.setText("未知状态");
                break;


        }

        holder.tvMark.setText(cameraBean.getDeviceName());
        // Both images are reset on every bind even though they are the same for every camera.
        holder.ivArrow.setImageResource(R.mipmap.arrow);
        holder.ivPic.setImageResource(R.drawable.iv_camera_item);
        return convertView;
    }

    /**
     * Caches the row's child views so each bind touches them without searching the layout again.
     */
    private class ViewHolder {
        public ImageView ivPic;
        public TextView tvMark;
        public TextView tvStatus;
        public ImageView ivArrow;
    }

    /**
     * Only forwards to BaseAdapter, which makes attached views call getCount and getView again.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
