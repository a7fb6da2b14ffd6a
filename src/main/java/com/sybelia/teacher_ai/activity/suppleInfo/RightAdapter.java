/*
 * Binds the county list of the chosen city in the right pane. No row is selected until the first
 * tap. A tap marks that row, redraws the list and posts SelectCountyEeventBean with the county id,
 * city name and county name. ChooseCityActivity finishes when that event arrives.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.suppleInfo.eventBean.SelectCountyEeventBean;
import com.sybelia.teacher_ai.bean.common.AreaBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightViewHolder> {
    private ArrayList<AreaBean.CountyBean> rightItems;
    /**
     * -1 never equals a row position, so every row is drawn unselected until a tap.
     */
    private int selectedPosition = -1; // 初始时不选中任何项

    public RightAdapter(ArrayList<AreaBean.CountyBean> rightItems) {
        this.rightItems = rightItems;

    }

    @NonNull
    @Override
    public RightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right, parent, false);
        return new RightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RightViewHolder holder, int position) {
        AreaBean.CountyBean rightItem = rightItems.get(position);
        holder.name.setText(rightItem.getCounty_name());

        // 设置选中项的背景颜色和文本颜色
        if (position == selectedPosition) {
            holder.name.setTextColor(Color.parseColor("#535eff"));
            holder.itemView.setBackgroundColor(Color.parseColor("#e9eef5")); // 设置选中项的数据颜色
        } else {
            holder.name.setTextColor(Color.GRAY); // 设置未选中项的数据颜色
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // 处理点击事件
        holder.itemView.setOnClickListener(v -> {
            // The highlight is set before the event is posted; because the event closes the
            // picker, the highlight is visible only briefly.
            selectedPosition = position; // 更新选中位置
            notifyDataSetChanged(); // 刷新以更新选中状态
            //获取到选中的值，传回去
            EventBus.getDefault().post(new SelectCountyEeventBean(rightItems.get(position).getCounty_id(), rightItems.get(position).getCity_name(), rightItems.get(position).getCounty_name()));
        });

    }

    @Override
    public int getItemCount() {
        return rightItems.size();
    }

    public static class RightViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public RightViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.rightItemText);
        }
    }
}
