/*
 * Lists units in a RecyclerView with one row highlighted: the row at selectedPosition gets the
 * selected color and a visible underline, and every other row gets the plain color and a hidden
 * one. A tap makes that row the selected one, rebinds all rows and passes the unit's unit_class_id
 * to the listener set through setOnItemClickListener.
 */
package com.sybelia.model_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybelia.model_lib.bean.UnitClassBean;

import java.util.List;

public class ClassItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; after changing it the caller must notify the adapter,
     * and a null list makes getItemCount throw.
     */
    private List<UnitClassBean.DataBean.UnitsBean> lists;
    private Context context;
    private LayoutInflater inflater;

    public ClassItemAdapter(Context context,List<UnitClassBean.DataBean.UnitsBean> oneLists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lists=oneLists;
    }
    /**
     * Starts at 0, so the first row is highlighted before any tap; nothing here moves it when the
     * list shrinks.
     */
    private int selectedPosition = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_class,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        if (selectedPosition == position) {
            vh.tv_class.setTextColor(context.getResources().getColor(R.color.class_item_select));
            vh.tv_line.setVisibility(View.VISIBLE);
        } else {
            vh.tv_class.setTextColor(context.getResources().getColor(R.color.class_item_no_select));
            vh.tv_line.setVisibility(View.INVISIBLE);
        }
        vh.tv_class.setText(lists.get(position).getUnit_name());
        // position is the one from this bind; notifyDataSetChanged rebinds every row so the old
        // selection loses its highlight.
        vh.item.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            // With no listener set, a tap still moves the highlight.
            if (listener != null) {
                listener.onItemClick(lists.get(position).getUnit_class_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private TextView tv_class;
        private View tv_line;

        private ViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_class = (TextView) itemView.findViewById(R.id.tv_class);
            tv_line = (View) itemView.findViewById(R.id.tv_line);
        }
    }

    //点击事件回调
    public interface OnItemClickListener {
        void onItemClick(int unitClassId);
    }

    //声明定义的成员函数接口
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
