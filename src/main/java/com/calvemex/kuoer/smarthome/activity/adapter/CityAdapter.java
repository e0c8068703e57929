/*
 * Lists CityBean names in rows inflated from item_ir_code and marks one row as selected.
 * setSelectedPosition records the index and calls notifyDataSetChanged, and getView then sets the
 * selected state of the name text on the row whose position matches and clears it on every other
 * row. The position passed to the constructor is stored in the public foodpoition field.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CityBean;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    /**
     * 记录当前选中的位置
     */
    private int selectedPos = -1;
    Context context;
    ArrayList<CityBean> list;
    LayoutInflater layoutInflater;

    public int foodpoition;

    public CityAdapter(Context context, ArrayList<CityBean> list, int position) {
        this.context = context;
        this.list = list;
        // The inflater is fetched once here and reused for every new row in getView.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        foodpoition = position;
    }

    /**
     * 选中某项
     */
    public void setSelectedPosition(int pos) {
        // Any int is accepted; a value outside 0 to getCount() minus 1, such as the initial -1,
        // leaves every row unselected.
        selectedPos = pos;
        // 刷新界面
        notifyDataSetChanged();
    }

    /**
     * 获得选中项
     */
    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the view asks for no items; getItem and getView assume
        // a non-null list.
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
        // The holder type comes from SubAdapter, and its tvName and tvStatus fields are filled
        // from this layout.
        SubAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_ir_code, null);
            viewHolder = new SubAdapter.ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_irCode);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status_irCode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(list.get(position).getCityName());
        // Both branches are needed because rows are recycled: a view that was selected at another
        // position must be cleared. With selectedPos 2, only the view bound to position 2 is
        // selected.
        if (selectedPos == position) {
            viewHolder.tvName.setSelected(true);
        } else {
            viewHolder.tvName.setSelected(false);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tvStatus;
        TextView tvName;
    }
}
