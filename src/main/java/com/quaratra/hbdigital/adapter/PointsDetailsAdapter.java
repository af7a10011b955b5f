/*
 * Lists PointsDetailsBean records as rows showing the remark, a signed amount and the creation
 * time. The adapter holds the caller's list. setData appends new records to that list and
 * announces only the added range, and update redraws every row after outside edits.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.PointsDetailsBean;

import java.util.List;

public class PointsDetailsAdapter extends RecyclerView.Adapter<PointsDetailsAdapter.ViewHolder> {

    private List<PointsDetailsBean> list;
    private Context context;

    public PointsDetailsAdapter(List<PointsDetailsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Appends rather than replaces. Holding 10 records and receiving 5 announces positions 10 to
     * 14 as new. Null input is ignored, and any exception during the append is only printed.
     */
    public void setData(List<PointsDetailsBean> pointsDetailsBeans) {

        if (pointsDetailsBeans != null) {
            int i = 0;
            try {
                i = list.size();
            } catch (Exception e) {
            }
            try {
                list.addAll(pointsDetailsBeans);
                notifyItemRangeInserted(i, pointsDetailsBeans.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pointsdetails_item1, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.text_name.setText(list.get(position).remark);
        // The sign comes from accountingtype: only the exact string "1" gives a plus, and any
        // other value gives a minus. With money "20", type "1" shows "+20" and type "2" shows
        // "-20". The prefix is added to money exactly as stored. Because equals is called on
        // accountingtype, a null value throws during binding.
        if(list.get(position).accountingtype.equals("1")){
            holder.text_jf.setText("+"+ list.get(position).money);
        }else {
            holder.text_jf.setText("-"+ list.get(position).money);
        }
        holder.text_time.setText(list.get(position).createtime);
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_name;
        TextView text_jf;
        TextView text_time;

        public ViewHolder(final View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            text_jf = itemView.findViewById(R.id.text_jf);
            text_time = itemView.findViewById(R.id.text_time);
        }
    }
}
