/*
 * Shows one row per test record with its time name, and on a tap passes that record's timestamp to
 * the listener set through setOnItemClickListener. The adapter keeps the caller's list as given,
 * so rows and positions follow it only after the caller notifies the adapter.
 */
package com.sybelia.model_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybelia.model_lib.bean.TestRecordBean;

import java.util.List;

public class RecordAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TestRecordBean.DataBean> lists;
    private Context context;
    private LayoutInflater inflater;

    public RecordAdapter(Context context,List<TestRecordBean.DataBean> oneLists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lists=oneLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_record,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.name.setText(lists.get(position).getTime_name());
        // The position is fixed when the row is bound; if the list changes without a notify, a tap
        // reports whatever record now sits at that index, or throws if the index is past the end.
        vh.item.setOnClickListener(v -> {
            // Taps before a listener is set do nothing.
            if(listener!=null){
                listener.onItemClick(lists.get(position).getTimestamp());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private TextView name;
        private TextView status;

        private ViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    //点击事件回调
    public interface OnItemClickListener {
        void onItemClick(int timestamp);
    }

    //声明定义的成员函数接口
    private RecordAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(RecordAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

}
