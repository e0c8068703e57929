/*
 * Lists cameras from a list of CameraBean. Each row shows the bean's device id with a fixed
 * prompt, two fixed images and a bind button. Tapping the bind button reports the row position
 * through the OnItemButtonClickListener set with setClickListener. That listener must be set
 * before any tap, because the click handler calls it without a check.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    /** 视图容器 */
    private LayoutInflater listContainer = null;

    /** 按钮点击监听器 */
    private OnItemButtonClickListener clickListener;

    /** 上下文对象 */
    private Context context = null;

    /** 列表数据 */
    private ArrayList<CameraBean> listItems = new ArrayList<CameraBean>();

    /** 日志 */
    private static final String LOG_TAG = "SearchListAdapter";

    /**
     * 构造函数
     */
    public SearchListAdapter(Context context, ArrayList<CameraBean> listItems) {
        // The passed list replaces the empty default. getCount calls size on it directly, so a
        // null list fails as soon as the list view asks for the count.
        super();
        this.context = context;
        this.listItems = listItems;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder holder = null;
        // 获取list_item布局文件的视图
        if (convertView == null) {
            // New rows are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse that holder.
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.search_list_item, null);

            // 获取控件对象
            holder.devName = (TextView) convertView.findViewById(R.id.search_list_item_name);
            holder.ivText = (TextView) convertView.findViewById(R.id.search_list_item_text);
            holder.ivCamera = (ImageView) convertView.findViewById(R.id.search_list_item_camera);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.search_list_item_image);
            holder.btnClick = (Button) convertView.findViewById(R.id.search_list_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the device id differs per row. The prompt, images and button text below are the
        // same for every row but are set again on each bind.
        holder.devName.setText(listItems.get(position).getDevice_id());
        holder.ivText.setText("发现一台摄像机，需要绑定它吗？");
        holder.ivCamera.setImageResource(R.mipmap.camera_icon);
        holder.ivImg.setImageResource(R.mipmap.card_def);
        holder.btnClick.setText("立即绑定");
        // position is final, so this listener keeps the row it was bound for. Rebinding a recycled
        // view replaces the listener with one for the new position.
        holder.btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按钮点击回调
                clickListener.click(position);
            }
        });
        return convertView;
    }

    /**
     * 按钮监听接口
     */
    public interface OnItemButtonClickListener {
        void click(int position);
    }

    /**
     * 监听器处理函数
     *
     * @param clickListener
     */
    public void setClickListener(OnItemButtonClickListener clickListener) {
        // Until this is called clickListener stays null, and a bind-button tap would throw.
        this.clickListener = clickListener;
    }

    /**
     * 设备列表项
     */
    public final class ViewHolder {
        public TextView devName;        //设备名称
        public TextView ivText;         //主机提示
        public ImageView ivCamera;      //我的摄像机图标
        public ImageView ivImg;         //摄像机卡片
        public Button btnClick;                 //绑定按钮

    }
}
