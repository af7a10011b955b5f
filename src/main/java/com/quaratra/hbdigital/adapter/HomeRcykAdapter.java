/*
 * Shows HomeListBean cards in a RecyclerView, each with a cover image loaded by Glide and a title.
 * The constructor's list is used as-is, so setData appends to it and getItemCount follows its
 * size. Tapping a card starts PhotoDetails with the card's cover image, prompt, style and image
 * ratio as intent extras, plus a fixed type of "1" and an empty source_url. No selection state is
 * kept, and no event is posted.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.HomeListBean;
import com.quaratra.hbdigital.ui.activity.PhotoDetails;
import com.quaratra.hbdigital.utils.RoundRelativeLayout;

import java.util.List;

public class HomeRcykAdapter extends RecyclerView.Adapter<HomeRcykAdapter.ViewHolder> {
    /**
     * Shared with the caller rather than copied. The positions RecyclerView passes to binding
     * index straight into it.
     */
    private List<HomeListBean> list;
    private Context context;

    public HomeRcykAdapter(List<HomeListBean> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends to the shared list; null input is ignored. The insert notice starts at the old size.
     */
    public void setData(List<HomeListBean> data) {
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Glide loads cover_image into imag_back, scoped to the constructor's context, and shows
        // the ico_homemr mipmap if the load fails.
        Glide.with(context).load(list.get(position).cover_image).error(R.mipmap.ico_homemr).into(holder.imag_back);
        holder.text_name.setText(list.get(position).title);

        // Every card gets the same gray background, whatever its data.
        holder.zyrale.setBackgroundColor(Color.parseColor("#d9d9d9"));



        holder.zyrale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the constructor's context. The extra keys here are
                // the names PhotoDetails has to read them by. "type" is always "1" and
                // "source_url" is always empty from this adapter.
                context.startActivity(new Intent(context, PhotoDetails.class)
                        .putExtra("type","1")
                        .putExtra("imag",list.get(position).cover_image)
                        .putExtra("source_url","")
                        .putExtra("prompt",list.get(position).prompt)
                        .putExtra("style",list.get(position).style)
                        .putExtra("image_ratio",list.get(position).image_ratio)
                );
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
        RoundRelativeLayout zyrale;
        TextView text_name;
        ImageView imag_back;

        public ViewHolder(View view) {
            super(view);
            zyrale=view.findViewById(R.id.zyrale);
            text_name=view.findViewById(R.id.text_name);
            imag_back=view.findViewById(R.id.imag_back);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
