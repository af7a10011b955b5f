/*
 * Shows PaintingHxBean entries as selectable size options, with each name, such as "1024x1024",
 * shown in text_fbl. Selection swaps imag_back between the ico_xzback and ico_wxzback images. The
 * exact name text picks one of three shape icons for imag_logotype. The constructor's list is used
 * directly, so setData appends to it and getItemCount reads its size. A tap makes that bean the
 * only selected one, redraws all rows and posts a PaintingEventBus with the tag "1" and the name
 * on the default EventBus.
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
import com.quaratra.hbdigital.javabean.PaintingHxBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PaintinglistAdapter extends RecyclerView.Adapter<PaintinglistAdapter.ViewHolder> {
    /**
     * Held by reference, and the beans' isxz flags are the adapter's only selection state.
     */
    private List<PaintingHxBean> list;
    private Context context;

    public PaintinglistAdapter(List<PaintingHxBean> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends to the shared list; null input is ignored. The insert notice starts at the old size.
     */
    public void setData(List<PaintingHxBean> data) {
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintinghxlist, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        System.out.println("数据打印：-->"+list.get(position).name);

        holder.text_fbl.setText(list.get(position).name);

        // The image is set in both branches so a reused holder does not keep the previous row's
        // selected background.
        if (list.get(position).isxz){
            holder.  imag_back.setImageResource(R.mipmap.ico_xzback);
        }else {
            holder.  imag_back.setImageResource(R.mipmap.ico_wxzback);
        }

        // The icon is chosen by exact, case-sensitive string matches. "512x512", "1024x1024" and
        // "2048x2048" get ico_zfx, and "360x640", "720x1280" and "1440x2560" get ico_scfx. Any
        // other name, such as "1280x720" or "1024X1024", falls through to ico_hcfx.
        if (list.get(position).name.equals("512x512")||list.get(position).name.equals("1024x1024")||list.get(position).name.equals("2048x2048")){
            holder.imag_logotype.setImageResource(R.mipmap.ico_zfx);
        }else if (list.get(position).name.equals("360x640")||list.get(position).name.equals("720x1280")||list.get(position).name.equals("1440x2560")){
            holder.imag_logotype.setImageResource(R.mipmap.ico_scfx);
        }else {
            holder.imag_logotype.setImageResource(R.mipmap.ico_hcfx);
        }




        holder.relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模式数据的选中状态改变
                for(int i=0;i<list.size();i++){
                    list.get(i).isxz=false;
                }
                list.get(position).isxz=true;
                notifyDataSetChanged();

                // The tag "1" marks events from this list, while Paintinglist1Adapter posts the
                // same event class with "2", so a shared subscriber can tell them apart.
                PaintingEventBus paintingEventBus=new PaintingEventBus("1",list.get(position).name);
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
        RelativeLayout relative_back;
        ImageView imag_back,imag_logotype;
        TextView text_fbl;

        public ViewHolder(View view) {
            super(view);
            relative_back=view.findViewById(R.id.relative_back);
            imag_back=view.findViewById(R.id.imag_back);
            imag_logotype=view.findViewById(R.id.imag_logotype);
            text_fbl=view.findViewById(R.id.text_fbl);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
