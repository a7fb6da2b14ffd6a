/*
 * Binds the city list in the left pane and keeps one selected row, highlighted with a blue text
 * colour and a pale background. A tap updates the selected position, posts SelectCityEeventBean
 * with the city name, redraws every row and then calls the listener supplied by
 * ChooseCityActivity.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.suppleInfo.eventBean.SelectCityEeventBean;
import com.sybelia.teacher_ai.bean.common.AreaBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.LeftViewHolder> {
    private ArrayList<AreaBean.CityBean> leftItems;
    /**
     * Starts at 0 to match ChooseCityActivity, which fills the right pane from the first city when
     * it opens.
     */
    private int selectedPosition = 0; // 初始时选择第一个项
    /**
     * Called on every tap, even on the row that is already selected, so the right pane is rebuilt
     * each time.
     */
    private OnItemClickListener listener;

    public LeftAdapter(ArrayList<AreaBean.CityBean> leftItems, OnItemClickListener listener) {
        this.leftItems = leftItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public LeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left, parent, false);
        return new LeftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeftViewHolder holder, int position) {
        // Rows are coloured only by comparing position with selectedPosition, so the highlight
        // follows the stored index and not any state on the view.
        AreaBean.CityBean leftItem = leftItems.get(position);
        holder.name.setText(leftItem.getCity_name());
        // 设置选中项的背景颜色和文本颜色
        if (position == selectedPosition) {
            holder.name.setTextColor(Color.parseColor("#535eff"));
            holder.itemView.setBackgroundColor(Color.parseColor("#f5f9ff")); // 设置选中项的数据颜色
        } else {
            holder.name.setTextColor(Color.GRAY); // 设置未选中项的数据颜色
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // 处理点击事件
        holder.itemView.setOnClickListener(v -> {
            Log.e("positioin-----", position + "");
            // The position captured at bind time is stored, so it matches the row only as long as
            // the list is not reordered without a rebind.
            selectedPosition = position; // 更新选中位置

            //把选中的地市名字给传回去，让选择学校的页面修改地市名字
            EventBus.getDefault().post(new SelectCityEeventBean(leftItems.get(position).getCity_name()));
            // A full refresh is needed because two rows change colour: the newly selected one and
            // the one that lost the highlight.
            notifyDataSetChanged(); // 刷新以更新选中状态
            // Runs after the event is posted, so city-name subscribers are notified before the
            // county list is replaced.
            listener.onItemClick(leftItem);
        });

    }

    @Override
    public int getItemCount() {
        return leftItems.size();
    }

    public interface OnItemClickListener {
        void onItemClick(AreaBean.CityBean city);
    }

    public static class LeftViewHolder extends RecyclerView.ViewHolder {
        TextView name;


        public LeftViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.leftItemText);
        }
    }
}
