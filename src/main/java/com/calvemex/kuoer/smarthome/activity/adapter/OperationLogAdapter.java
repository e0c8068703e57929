/*
 * Binds a list of log entries to rows that show a date column and a one-line event description.
 * For each row, getView reads the control record whose id matches the entry's ctrl id, using
 * DBManager and the CtrlSQLiteHelp built in the constructor. It then switches on that record's
 * action id and turns the entry's value and device type into a label followed by the event's hh:mm
 * time. Rows are recycled through a ViewHolder kept in each view's tag, so every bind must
 * overwrite the text of both views.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.LogBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;

import java.util.ArrayList;

/**
 * 操作日志
 */

public class OperationLogAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to build the database helper.
     */
    private Context context;
    /**
     * Entries are shown in list order; the field may be null, which the adapter treats as no rows.
     */
    private ArrayList<LogBean> list;
    /**
     * Built once per adapter and passed to DBManager on every row bind for the control-record
     * lookup.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it show once
     * the list view refreshes.
     */
    public OperationLogAdapter(Context context, ArrayList<LogBean> list) {
        this.context = context;
        this.list = list;
        this.ctrlSQLiteHelp = new CtrlSQLiteHelp(context);
    }

    /**
     * A null list counts as empty, so the list view shows nothing instead of failing.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Unlike getCount, this has no null guard and fails if the list is null or the position is out
     * of range.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids move when entries are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs for each visible position and does all per-row work on every call, including one
     * database read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when the list view offers no recycled one. Its text views are
        // then cached in a ViewHolder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_curtain_log, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.txt_test_time2);
            holder.tvContent = (TextView) convertView.findViewById(R.id.txt_test_content2);
            convertView.setTag(holder);
        } else {
            // On a recycled row, the tag holds the holder that the inflate branch above stored.
            holder = (ViewHolder) convertView.getTag();
        }

        // The event time needs at least 16 characters. Characters 0 to 9 fill the date column and
        // 11 to 15 become the time in parentheses, so "YYYY-MM-DD hh:mm:ss" gives "YYYY-MM-DD" and
        // "hh:mm". A shorter string throws StringIndexOutOfBoundsException.
        LogBean bean = list.get(position);
        String time = bean.getEventTime().substring(0, 10);
        String time1 = bean.getEventTime().substring(11, 16);
        // Queries the control table by its id column. The result is used directly, so every
        // entry's ctrl id must have a matching record, and that record's action id picks the case
        // below.
        CtrlBean ctrlBean = DBManager.getDBManager().
                selectData(ctrlSQLiteHelp, "id", list.get(position).getCtrlId());

        // The value is parsed before the switch, so every row must carry an integer string, except
        // the kw·h branch, which shows the raw text and is not parsed.
        int curtainvalue = "a1748f8e-a7b3-11e5-b360-b8975ab8b52a".equals(ctrlBean.getAction_id())
                ? 0 : Integer.parseInt(list.get(position).getValue());
        // Views are recycled, so the content is cleared first. Unmatched values and the default
        // case show no event text.
        holder.tvContent.setText("");
        // A switch on a String compares with equals, so the action id must not be null. Most cases
        // either append the parsed value and a unit or map 0 and 1 to a pair of labels, and each
        // label ends with the time in parentheses.
        switch (ctrlBean.getAction_id()) {

            // Curtain position: 0 or below reads fully closed, 99 or above fully open, and
            // anything between is shown as a percentage. For example, 45 gives "打开45%" followed by
            // the time.
            case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                //绑定窗帘
                if (curtainvalue <= 0) {
                    holder.tvContent.setText("全关" + "(" + time1 + ")");
                } else if (curtainvalue >= 99) {
                    holder.tvContent.setText("全开" + "(" + time1 + ")");
                } else if (curtainvalue > 0 && curtainvalue < 99) {
                    holder.tvContent.setText("打开" + curtainvalue + "%" + "(" + time1 + ")");
                }
                break;
            // Door contact: 0 is closed and 1 is open; any other value leaves the text blank.
            case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":
                if (curtainvalue == 0) {
                    //门磁闭合
                    holder.tvContent.setText("门磁闭合" + "(" + time1 + ")");
                } else if (curtainvalue == 1) {
                    //门磁打开
                    holder.tvContent.setText("门磁打开" + "(" + time1 + ")");
                }
                break;
            // One action id serves two sensors. Device type 8 reports vibration start (1) and stop
            // (0), and every other type reports motion start and stop with the same codes.
            case "b6899590-a7b3-11e5-b360-b8975ab8b52a":
                if (list.get(position).getDeviceType() == 8) {
                    if (curtainvalue == 1) {
                        //门磁震动
                        holder.tvContent.setText("门磁震动" + "(" + time1 + ")");
                    } else if (curtainvalue == 0) {
                        //震动停止
                        holder.tvContent.setText("震动停止" + "(" + time1 + ")");
                    }
                } else {
                    //移动上报
                    if (curtainvalue == 1) {
                        holder.tvContent.setText("移动上报" + "(" + time1 + ")");
                    } else if (curtainvalue == 0) {
                        //移动停止
                        holder.tvContent.setText("移动停止" + "(" + time1 + ")");
                    }
                }
                break;
            // Temperature is shown as the parsed integer in degrees Celsius.
            case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                //温度
                holder.tvContent.setText("温度上报" + curtainvalue + "℃" + "(" + time1 + ")");
                break;
            // Device type 20 maps the raw wind value to levels 0 to 13 using the half-open ranges
            // below; 40 falls in [34, 55) and shows level 3, and a negative value matches no range
            // and stays blank. For type 34 only 1 means wind or rain is present, and 0 or any
            // other value gets the no-wind-rain text. Other types show the value in m/s.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
                //风速

                if (list.get(position).getDeviceType() == 20) {
                    //风光雨风速
                    if (curtainvalue >= 0 && curtainvalue < 3) {
                        holder.tvContent.setText("风速：0级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 3 && curtainvalue < 16) {
                        holder.tvContent.setText("风速：1级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 16 && curtainvalue < 34) {
                        holder.tvContent.setText("风速：2级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 34 && curtainvalue < 55) {
                        holder.tvContent.setText("风速：3级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 55 && curtainvalue < 80) {
                        holder.tvContent.setText("风速：4级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 80 && curtainvalue < 108) {
                        holder.tvContent.setText("风速：5级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 108 && curtainvalue < 139) {
                        holder.tvContent.setText("风速：6级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 139 && curtainvalue < 172) {
                        holder.tvContent.setText("风速：7级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 172 && curtainvalue < 208) {
                        holder.tvContent.setText("风速：8级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 208 && curtainvalue < 245) {
                        holder.tvContent.setText("风速：9级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 245 && curtainvalue < 285) {
                        holder.tvContent.setText("风速：10级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 285 && curtainvalue < 327) {
                        holder.tvContent.setText("风速：11级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 327 && curtainvalue < 370) {
                        holder.tvContent.setText("风速：12级" + "(" + time1 + ")");
                    } else if (curtainvalue >= 370) {
                        holder.tvContent.setText("风速：13级" + "(" + time1 + ")");
                    }
                } else if (list.get(position).getDeviceType() == 34 && curtainvalue == 1) {
                    holder.tvContent.setText("风光雨风雨上报有风雨" + "(" + time1 + ")");
                } else if (list.get(position).getDeviceType() == 34 && curtainvalue == 0) {
                    holder.tvContent.setText("风光雨风雨上报无风雨" + "(" + time1 + ")");
                } else if (list.get(position).getDeviceType() == 34) {
                    holder.tvContent.setText("风光雨风雨上报无风雨" + "(" + time1 + ")");
                } else {
                    holder.tvContent.setText("风速上报" + curtainvalue + "m/s" + "(" + time1 + ")");
                }

                break;
            // Device type 20 shows four light bands: under 1000 dark, 1000 to 4999 suitable, 5000
            // to 9999 bright, and 10000 or more strong; 7000 therefore shows bright. Type 34
            // always shows a fixed normal report whatever the value, and other types show the
            // number in Lux.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":
                //光照

                if (list.get(position).getDeviceType() == 20) {
                    //风光雨光照
                    if (curtainvalue >= 0 && curtainvalue < 1000) {
                        holder.tvContent.setText("光照：黑暗" + "(" + time1 + ")");
                    } else if (curtainvalue >= 1000 && curtainvalue < 5000) {
                        holder.tvContent.setText("光照：适宜" + "(" + time1 + ")");
                    } else if (curtainvalue >= 5000 && curtainvalue < 10000) {
                        holder.tvContent.setText("光照：明亮" + "(" + time1 + ")");
                    } else if (curtainvalue >= 10000) {
                        holder.tvContent.setText("光照：强烈" + "(" + time1 + ")");
                    }
                } else if (list.get(position).getDeviceType() == 34) {
                    holder.tvContent.setText("风光雨光照上报正常" + "(" + time1 + ")");
                } else {
                    holder.tvContent.setText("光照上报" + curtainvalue + "Lux" + "(" + time1 + ")");
                }
                break;
            // Device type 20 maps rainfall to bands, from 0 as no rain up to 250 or more as
            // extreme storm; 30 falls in [25, 50) and shows 大雨. Negative values match no band and
            // stay blank, and other types show the amount in mm.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c":
                //雨量

                if (list.get(position).getDeviceType() == 20) {
                    if (curtainvalue == 0) {
                        holder.tvContent.setText("雨量：无雨" + "(" + time1 + ")");
                    } else if (curtainvalue > 0 && curtainvalue < 10) {
                        holder.tvContent.setText("雨量：小雨" + "(" + time1 + ")");
                    } else if (curtainvalue >= 10 && curtainvalue < 25) {
                        holder.tvContent.setText("雨量：中雨" + "(" + time1 + ")");
                    } else if (curtainvalue >= 25 && curtainvalue < 50) {
                        holder.tvContent.setText("雨量：大雨" + "(" + time1 + ")");
                    } else if (curtainvalue >= 50 && curtainvalue < 100) {
                        holder.tvContent.setText("雨量：暴雨" + "(" + time1 + ")");
                    } else if (curtainvalue >= 100 && curtainvalue < 250) {
                        holder.tvContent.setText("雨量：大暴雨" + "(" + time1 + ")");
                    } else if (curtainvalue >= 250) {
                        holder.tvContent.setText("雨量：特大暴雨" + "(" + time1 + ")");
                    }
                } else {
                    holder.tvContent.setText("雨量上报" + curtainvalue + "mm" + "(" + time1 + ")");
                }

                break;
            // Humidity is shown as the parsed value with a percent sign.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                //湿度
                holder.tvContent.setText("湿度上报" + curtainvalue + "%" + "(" + time1 + ")");
                break;
            // Ultraviolet intensity is shown with the unit text "le" as written.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e":
                //紫外线强度
                holder.tvContent.setText("紫外线强度上报" + curtainvalue + "le" + "(" + time1 + ")");
                break;
            // Device switch: 1 is on and 0 is off; other values stay blank.
            case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("开启设备" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("关闭设备" + "(" + time1 + ")");
                }
                break;
            // Energy reading: the raw string is shown with kW·h, so decimal digits survive. This
            // is the only case that does not use curtainvalue.
            case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a":
                holder.tvContent.setText(list.get(position).getValue() + "kw·h" + "(" + time1 + ")");
                break;
            // Connection state uses 1 for offline and 0 for online, the reverse of the on/off case
            // above.
            case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("设备离线" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("设备在线" + "(" + time1 + ")");
                }
                break;
            // Smoke alarm: 1 raises the alarm and 0 clears it.
            case "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("烟雾报警" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("报警清除" + "(" + time1 + ")");
                }
                break;
            // Light bands: up to 300 dark, 301 to 600 dim, 601 to 899 suitable, and 900 or more
            // bright. Because this ends in a plain else, every value here gets a label.
            case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a":
                if (curtainvalue <= 300) {
                    holder.tvContent.setText("光照上报:黑暗" + "(" + time1 + ")");
                } else if (curtainvalue > 300 && curtainvalue <= 600) {
                    holder.tvContent.setText("光照上报阴暗" + "(" + time1 + ")");
                } else if (curtainvalue > 600 && curtainvalue < 900) {
                    holder.tvContent.setText("光照上报适宜" + "(" + time1 + ")");
                } else {
                    holder.tvContent.setText("光照上报明亮" + "(" + time1 + ")");
                }
                break;
            // Carbon dioxide, and PM2.5 below, show the bare number with no unit.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
                //二氧化碳
                holder.tvContent.setText("二氧化碳浓度" + curtainvalue + "(" + time1 + ")");
                break;
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":
                //Pm2.5
                holder.tvContent.setText("PM2.5浓度" + curtainvalue + "(" + time1 + ")");
                break;
            // Gas alarm: 1 raises the alarm and 0 clears it; other values stay blank.
            case "b2eab897-0cda-11e6-920c-005056b543f6":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("燃气报警" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("报警清除" + "(" + time1 + ")");
                }
                break;
            // Water-leak alarm, with the same 1 and 0 meaning as the gas alarm.
            case "c0563f30-0cda-11e6-920c-005056b543f6":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("水浸报警" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("报警清除" + "(" + time1 + ")");
                }
                break;
            // Weight in Kg comes from the int value, so no fractional part is shown.
            case "f9d0ce27-a7b2-11e5-b360-b8975ab8b542":
                holder.tvContent.setText("体重上报" + curtainvalue + "Kg" + "(" + time1 + ")");
                break;
            // Channel one of a multi-way switch. The next two cases do the same for channels two
            // and three, each with 1 on and 0 off.
            case "026b01d5-2b81-11e6-920c-005056b543f6":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("一路开启" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("一路关闭" + "(" + time1 + ")");
                }
                break;
            case "3d524b6c-2b81-11e6-920c-005056b543f6":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("二路开启" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("二路关闭" + "(" + time1 + ")");
                }
                break;
            case "59c6fb42-2b81-11e6-920c-005056b543f6":
                if (curtainvalue == 1) {
                    holder.tvContent.setText("三路开启" + "(" + time1 + ")");
                } else if (curtainvalue == 0) {
                    holder.tvContent.setText("三路关闭" + "(" + time1 + ")");
                }
                break;
            // Scene trigger: values 0 to 7 name scenes 1 to 8, so 3 shows scene 4. Values outside
            // that range stay blank.
            case "2448d4a8-4d54-11e6-a31f-005056b543f6":
                if (curtainvalue == 0) {
                    holder.tvContent.setText("情景1执行" + "(" + time1 + ")");
                } else if (curtainvalue == 1) {
                    holder.tvContent.setText("情景2执行" + "(" + time1 + ")");
                } else if (curtainvalue == 2) {
                    holder.tvContent.setText("情景3执行" + "(" + time1 + ")");
                } else if (curtainvalue == 3) {
                    holder.tvContent.setText("情景4执行" + "(" + time1 + ")");
                } else if (curtainvalue == 4) {
                    holder.tvContent.setText("情景5执行" + "(" + time1 + ")");
                } else if (curtainvalue == 5) {
                    holder.tvContent.setText("情景6执行" + "(" + time1 + ")");
                } else if (curtainvalue == 6) {
                    holder.tvContent.setText("情景7执行" + "(" + time1 + ")");
                } else if (curtainvalue == 7) {
                    holder.tvContent.setText("情景8执行" + "(" + time1 + ")");
                }
                break;
            // Unknown action ids keep the cleared text, so only the date shows.
            default:
                break;
        }
        // The date is set after the switch on every row, including rows whose event text stayed
        // blank.
        holder.tvTime.setText(time);
        return convertView;
    }

    /**
     * Caches a row's two text views so recycled rows are rebound without looking them up again.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvContent;
    }
}
