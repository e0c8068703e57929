/*
 * Shows a gateway's users, one row per UserInfoBean: the user name and a role label taken from the
 * role number. The list is held by reference, so changes to it appear only after the adapter is
 * notified. A null list shows as empty.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.UserInfoBean;

import java.util.ArrayList;

/**
 * 网关用户列表：用户名和身份（role 1 主用户，0 子用户）
 */
public class UserManageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserInfoBean> list;

    public UserManageAdapter(Context context, ArrayList<UserInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem are never asked for an item from
        // it.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_manage, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_userManage);
            holder.tvRole = (TextView) convertView.findViewById(R.id.tv_role_userManage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(list.get(position).getUserName());
        // Only role 1 reads as main user; any other value, not just 0, is shown as sub-user.
        holder.tvRole.setText(list.get(position).getRole() == 1 ? "主用户" : "子用户");
        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvRole;
    }
}
