/*
 * Shows the day's records as rows with a user's name, date, course, book name and portrait, and
 * hands the whole tapped record to the listener. Each portrait string passes through
 * Util.buildGlideUrl, and Glide loads the result into the row's image view.
 */
package com.sybelia.model_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybelia.model_lib.bean.CurrentDayRecordBean;
import com.sybelia.model_lib.tools.Util;

import java.util.List;

public class RecordItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CurrentDayRecordBean.DataBean.UserListBean> lists;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list as given; getItemCount throws on a null list.
     */
    public RecordItemAdapter(Context context, List<CurrentDayRecordBean.DataBean.UserListBean> oneLists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lists = oneLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_record_day, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.tv_name.setText(lists.get(position).getUsername());
        vh.tv_time.setText(lists.get(position).getAdd_date());
        vh.course.setText(lists.get(position).getC_name());
        vh.source.setText(lists.get(position).getBook_name());
        // With a null context the load is skipped, so the row keeps whatever image its recycled
        // view last showed.
        if (context != null) {
            Glide.with(context).load(Util.buildGlideUrl(lists.get(position).getPortrait())).into(vh.img);
        }
        vh.item.setOnClickListener(v -> {
            // There is no selection state here, so this only rebinds every row before the listener
            // runs.
            notifyDataSetChanged();
            if (listener != null) {
                // Passes the list's own record object, so any change the listener makes to it is
                // also seen by this adapter.
                listener.onItemClick(lists.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private TextView tv_name;
        private TextView course;
        private TextView source;
        private TextView tv_time;
        private ImageView img;

        private ViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            img = (ImageView) itemView.findViewById(R.id.stu_img);
            course = itemView.findViewById(R.id.course);
            source = itemView.findViewById(R.id.source);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    //点击事件回调
    public interface OnItemClickListener {
        void onItemClick(CurrentDayRecordBean.DataBean.UserListBean user);
    }

    //声明定义的成员函数接口
    private RecordItemAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(RecordItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
