/*
 * Shows HomeHxBean names as selectable entries in a RecyclerView, and after any tap exactly one
 * entry is drawn as selected. The constructor's list is used directly, so setData appends to the
 * caller's list and getItemCount reads its current size. Binding reads each bean's isxz flag to
 * choose between a white name with text_xhx shown and a purple name with text_xhx hidden. A tap
 * clears every flag and sets the tapped one. It then posts a HomeListEventBus carrying that name
 * on the default EventBus and redraws all rows.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.HomeListEventBus;
import com.quaratra.hbdigital.javabean.HomeHxBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. The isxz field of its beans is the only selection state this
     * adapter keeps.
     */
    private List<HomeHxBean> list;
    private Context context;

    public HomeListAdapter(List<HomeHxBean> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends to the shared list; null input is ignored. The insert notice starts at the old size.
     */
    public void setData(List<HomeHxBean> data) {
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hxlistmy_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        System.out.println("数据打印：-->"+list.get(position).name);

        holder.text_szr.setText(list.get(position).name);

        // Both branches set the color and the visibility because RecyclerView reuses holders, and
        // a holder that last showed a selected row would otherwise keep white text. INVISIBLE
        // keeps the marker's space, so selected and unselected rows lay out alike.
        if (list.get(position).isxz){
            holder.text_szr.setTextColor(Color.parseColor("#ffffff"));
            holder.text_xhx.setVisibility(View.VISIBLE);
        }else {
            holder.text_szr.setTextColor(Color.parseColor("#8175B7"));
            holder.text_xhx.setVisibility(View.INVISIBLE);
        }



        holder.text_szr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模式数据的选中状态改变
                for(int i=0;i<list.size();i++){
                    list.get(i).isxz=false;
                }
                list.get(position).isxz=true;
                HomeListEventBus homeListEventBus=new HomeListEventBus(list.get(position).name);
                EventBus.getDefault().post(homeListEventBus);
                // A full refresh is used because both the newly selected row and the previously
                // selected one change how they look.
                notifyDataSetChanged();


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
        TextView text_xhx,text_szr;

        public ViewHolder(View view) {
            super(view);
            text_szr=view.findViewById(R.id.text_szr);
            text_xhx=view.findViewById(R.id.text_xhx);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
