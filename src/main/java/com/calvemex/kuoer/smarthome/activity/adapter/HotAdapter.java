/*
 * Shows a string array as single-choice rows, reusing the item_ir_code layout and
 * SubAdapter.ViewHolder. selectedPos starts at -1, so at first no row matches. setSelectedPosition
 * only stores the new index, so the highlight moves after the caller refreshes the list. Each bind
 * sets the text, selected state, colour and tick.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

/**
 * 空调品牌列表，单选
 */
public class HotAdapter extends BaseAdapter {

    /**
     * 记录当前选中的位置
     */
    private int selectedPos = -1;
    private Context context;
    /**
     * The array is kept by reference and read directly by getCount, getItem and getView.
     */
    private String[] titles;

    public HotAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    /**
     * 调用者随后 notifyDataSetInvalidated
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Borrows SubAdapter's holder, whose tvName and tvStatus match the two views in
        // item_ir_code.
        SubAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ir_code, null);
            viewHolder = new SubAdapter.ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_irCode);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status_irCode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(titles[position]);
        // 选中项橙色并打勾，两个分支都设，复用的行不留旧状态
        boolean selected = selectedPos == position;
        viewHolder.tvName.setSelected(selected);
        viewHolder.tvName.setTextColor(context.getResources().getColor(selected ? R.color.main_orange : R.color.black));
        viewHolder.tvStatus.setText(selected ? "✓" : "");
        return convertView;
    }
}
