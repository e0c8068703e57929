/*
 * Backs a single-choice list with one row of a two-dimensional string array, the row being chosen
 * once in the constructor. setSelectedPosition stores the chosen index and asks the list to
 * redraw. getView reads that index, so the chosen item is drawn orange with a check mark and every
 * other item is reset to black with no mark.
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
 * 型号列表：显示 cities[position] 这一行，单选。ViewHolder 也给 CityAdapter 用
 */
public class SubAdapter extends BaseAdapter {

    /**
     * 记录当前选中的位置
     */
    private int selectedPos = -1;
    private Context context;
    private String[][] cities;
    /**
     * Row index into cities. It is fixed for the adapter's life, so getCount and getItem always
     * read the same row, e.g. position 2 lists cities[2][0] to cities[2][n-1]. It must be a valid
     * row index.
     */
    private int position;

    public SubAdapter(Context context, String[][] cities, int position) {
        this.context = context;
        this.cities = cities;
        this.position = position;
    }

    /**
     * 选中某项并刷新
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        // notifyDataSetChanged makes every visible row rebind through getView, which is how the
        // previously chosen row loses its highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities[position].length;
    }

    @Override
    public Object getItem(int pos) {
        return cities[position][pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated only when none is offered, and its holder rides in
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ir_code, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_irCode);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status_irCode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(cities[position][pos]);
        // 选中项橙色并打勾，两个分支都设，复用的行不留旧状态
        boolean selected = selectedPos == pos;
        viewHolder.tvName.setSelected(selected);
        viewHolder.tvName.setTextColor(context.getResources().getColor(selected ? R.color.main_orange : R.color.black));
        viewHolder.tvStatus.setText(selected ? "✓" : "");
        return convertView;
    }

    public static class ViewHolder {
        TextView tvName;
        TextView tvStatus;
    }
}
