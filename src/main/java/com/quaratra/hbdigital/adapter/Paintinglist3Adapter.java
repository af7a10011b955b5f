/*
 * Shows PaintingsxBean names as a single-choice list in the paintinghxlist_item2 layout. The
 * selected row shows imag_back, hides text_qhs and colors its name #6d4cff. Every other row does
 * the opposite and uses #232323. The constructor's list is used directly, so setData appends to it
 * and getItemCount reads its size. A tap makes that bean the only one with isxz set, redraws all
 * rows and posts an AiVideorEventBus carrying its name on the default EventBus.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.AiVideorEventBus;
import com.quaratra.hbdigital.javabean.PaintingsxBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Paintinglist3Adapter extends RecyclerView.Adapter<Paintinglist3Adapter.ViewHolder> {
    private List<PaintingsxBean> list;
    private Context context;

    public Paintinglist3Adapter(List<PaintingsxBean> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends to the shared list; null input is ignored. The insert notice starts at the old size.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintinghxlist_item2, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        System.out.println("数据打印：-->"+list.get(position).name);

        holder.text_name.setText(list.get(position).name);

        // All three views are set in both branches because RecyclerView reuses holders. Without
        // that, a holder that last showed the selected row would keep the purple text and marker
        // on an unselected one.
        if (list.get(position).isxz){
            holder. imag_back.setVisibility(View.VISIBLE);
            holder. text_qhs.setVisibility(View.GONE);
            holder.text_name.setTextColor(Color.parseColor("#6d4cff"));
        }else {
            holder.imag_back.setVisibility(View.GONE);
            holder. text_qhs.setVisibility(View.VISIBLE);
            holder.text_name.setTextColor(Color.parseColor("#232323"));
        }


        holder.relat_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模式数据的选中状态改变
                for(int i=0;i<list.size();i++){
                    list.get(i).isxz=false;
                }
                list.get(position).isxz=true;
                // The redraw is requested before the event is posted. Subscribers receive only the
                // name string, not the position or the bean.
                notifyDataSetChanged();
                AiVideorEventBus aiVideorEventBus=new AiVideorEventBus(list.get(position).name);
                EventBus.getDefault().post(aiVideorEventBus);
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
        TextView text_qhs;
        ImageView imag_back;
        TextView text_name;
        RelativeLayout relat_top;

        public ViewHolder(View view) {
            super(view);
            imag_back=view.findViewById(R.id.imag_back);
            text_name=view.findViewById(R.id.text_name);
            relat_top=view.findViewById(R.id.relat_top);
            text_qhs=view.findViewById(R.id.text_qhs);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
