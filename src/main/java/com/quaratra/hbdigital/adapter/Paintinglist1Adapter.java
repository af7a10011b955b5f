/*
 * Shows PaintingsxBean names as a single-choice list, marking the chosen row by showing imag_back.
 * The constructor's list is kept by reference, so setData appends to it and getItemCount follows
 * its size. A tap clears every isxz flag, sets the tapped one and redraws all rows. It then posts
 * a PaintingEventBus with the fixed tag "2" and the row's name on the default EventBus.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.PaintingEventBus;
import com.quaratra.hbdigital.javabean.PaintingsxBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Paintinglist1Adapter extends RecyclerView.Adapter<Paintinglist1Adapter.ViewHolder> {
    private List<PaintingsxBean> list;
    private Context context;

    public Paintinglist1Adapter(List<PaintingsxBean> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends data to the end of the shared list and reports only the new range as inserted,
     * starting at the old size. With 4 existing items and 3 new ones, positions 4 to 6 are
     * notified. Null data changes nothing.
     */
    public void setData(List<PaintingsxBean> data) {
        if (data!=null) {
            int length=0;
            try {
                //有数据就将原有数据长度赋值
                length=list.size();
            } catch (Exception e) {
            }
            try {
                list.addAll(data);
                notifyItemRangeInserted(length,data.size());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintinghxlist_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        System.out.println("数据打印：-->"+list.get(position).name);

        holder.text_name.setText(list.get(position).name);

        // GONE, not INVISIBLE, so the marker takes no space in unselected rows. Both branches set
        // visibility so recycled holders never keep a stale marker.
        if (list.get(position).isxz){
            holder. imag_back.setVisibility(View.VISIBLE);
        }else {
            holder.imag_back.setVisibility(View.GONE);
        }


        holder.relat_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模式数据的选中状态改变
                for(int i=0;i<list.size();i++){
                    list.get(i).isxz=false;
                }
                list.get(position).isxz=true;
                notifyDataSetChanged();
                // The tag "2" separates these events from PaintinglistAdapter's, which post the
                // same event class with "1", so one subscriber can tell which list was tapped.
                PaintingEventBus paintingEventBus=new PaintingEventBus("2",list.get(position).name);
                EventBus.getDefault().post(paintingEventBus);
            }
        });
    }

    /**
     * 主动刷新recyclerview
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * 自定义ViewHolder，得到每个控件的对象
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imag_back;
        TextView text_name;
        RelativeLayout relat_top;

        public ViewHolder(View view) {
            super(view);
            imag_back=view.findViewById(R.id.imag_back);
            text_name=view.findViewById(R.id.text_name);
            relat_top=view.findViewById(R.id.relat_top);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
