/*
 * Lists school names and filters them by typed text, colouring the matched part of each name. The
 * caller assigns list before use, and the static sousuo_string holds the search term that getView
 * highlights. On the first filter run the full list is copied into mOriginalValues, and every
 * later run filters that copy. publishResults then replaces list with the result. Each run also
 * posts "school_open_listview" or "school_hind_listview" on the default EventBus, so a listener
 * can show or hide the list.
 */
package com.sybelia.teacher_ai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.bean.common.SchoolBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SchoolAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * Public and read directly by getCount and getView, so it must be set before the adapter is
     * attached; filtering later replaces it with a new list.
     */
    public  List<SchoolBean.DataBean> list;
    private int index = -1;

    /**
     * Guards the copies taken of mOriginalValues, because performFiltering runs on a worker
     * thread.
     */
    private final Object mLock = new Object();

    // Unfiltered copy of list, taken the first time the filter runs.
    private ArrayList<SchoolBean.DataBean> mOriginalValues;

    private ArrayFilter mFilter;
    /**
     * Static, so one search term is shared by all instances; the constructor resets it to empty.
     */
    public static String sousuo_string;

    private LayoutInflater mInflater;


    public SchoolAdapter(Context context) {
        this.context = context;
        this.sousuo_string = "";
        mInflater = LayoutInflater.from(context);
    }

    public void index(int index) {
        this.index = index;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Highlighting uses a case-sensitive indexOf, while the filter compares lowercased text.
        // For the term "abc", the row "ABC School" passes the filter but gets no span, because
        // startindex is -1.
        if (!Objects.equals(sousuo_string, "")) {
            SpannableString spannableString = new SpannableString(list.get(position).getSchool_name());
            int startindex = list.get(position).getSchool_name().indexOf(sousuo_string);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#535eff"));//需要更改的颜色
            // endindex is used only when startindex is non-negative, so a start of -1 never
            // reaches setSpan.
            int endindex = startindex + sousuo_string.length();
            if (startindex >= 0) {
                spannableString.setSpan(foregroundColorSpan, startindex, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tv_school_name.setText(spannableString);
        } else {
            holder.tv_school_name.setText(list.get(position).getSchool_name());
            holder.tv_school_name.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    @Override

    public Filter getFilter() {
        Log.e("ssssssssss1111", SchoolAdapter.sousuo_string);
        // The filter is created once, on first request, and reused for every later call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    //过滤函数
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only once. Because publishResults overwrites list with
            // filtered rows, this copy is the only full data set, and a list the caller assigns
            // afterwards is not picked up by the filter.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<SchoolBean.DataBean>(list);
                }
            }
            // Empty or null input restores the full snapshot and shows the list again.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<SchoolBean.DataBean> list;
                synchronized (mLock) {
                    list = new ArrayList<SchoolBean.DataBean>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
                EventBus.getDefault().post("school_open_listview");
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<SchoolBean.DataBean> values;
                synchronized (mLock) {
                    values = new ArrayList<SchoolBean.DataBean>(mOriginalValues);
                }
                final int count = values.size();
                final ArrayList<SchoolBean.DataBean> newValues = new ArrayList<SchoolBean.DataBean>();

                for (int i = 0; i < count; i++) {
                    SchoolBean.DataBean school = values.get(i);
                    final String value = school.getSchool_name().toLowerCase();
                    // indexOf already covers startsWith, so any name containing the lowercased
                    // text matches; for "ab", "grab school" matches at index 2.
                    if (value.startsWith(prefixString) || value.indexOf(prefixString) != -1) {
                        newValues.add(school);
                    } else {
                        final String[] words = value.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case value starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(school);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
                // Zero matches posts the hide event; any other count posts the open event.
                if (results.count == 0) {
                    EventBus.getDefault().post("school_hind_listview");
                } else {
                    EventBus.getDefault().post("school_open_listview");
                }

                Log.e("results.count======", results.count + "");
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; an empty result invalidates the data set instead of reporting
            // a change.
            list = (List<SchoolBean.DataBean>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    /**
     * Holds the row's views and is stored as the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder  {
        private TextView tv_school_name;
        private LinearLayout item_school;

        ViewHolder(View convertView) {
            tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
            item_school =  convertView.findViewById(R.id.item_school);
        }
    }


}
