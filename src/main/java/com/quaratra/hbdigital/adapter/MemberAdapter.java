/*
 * Lists MemberFragmentBean membership plans as selectable cards. Each card shows the plan name,
 * token points, a daily price, the current price and a struck-through original price. The
 * constructor's list is used directly, so setData appends to it and getItemCount reports its size.
 * Each plan's isxz flag picks the tcxzls or tcxzhs background and whether text_qh shows. Tapping a
 * card makes it the only selected plan, posts a MemberEventBus carrying its packgeid on the
 * default EventBus, and then redraws every card.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.MemberEventBus;
import com.quaratra.hbdigital.javabean.MemberFragmentBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
    /**
     * Held by reference. The isxz flags on these plans are the selection the click handler
     * rewrites.
     */
    private List<MemberFragmentBean.Membershipplan> list;
    private Context context;

    public MemberAdapter(List<MemberFragmentBean.Membershipplan> data, Context context) {
        this.list=data;
        this.context=context;
    }

    /**
     * Appends to the shared list; null input is ignored. The insert notice starts at the old size.
     */
    public void setData(List<MemberFragmentBean.Membershipplan> data) {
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.text_name.setText(list.get(position).package_name);
        // Labels are built by string concatenation, so tokens_amount 100 shows "100积分" and
        // daily_price 0.5 shows "约0.5/天". A null field would print as the text "null".
        holder.text_jf.setText(list.get(position).tokens_amount+"积分");
        holder.text_price.setText("约"+list.get(position).daily_price+"/天");
        holder.text_xj.setText("￥"+list.get(position).current_price);
        String str="￥"+list.get(position).original_price;
        // A plain String cannot carry styling, so the text is wrapped in a SpannableString before
        // the StrikethroughSpan is attached. For "￥199", the span runs from 0 to 4.
        SpannableString ss=new SpannableString(str);
        //给所有内容添加删除线
        ss.setSpan(new StrikethroughSpan(), 0, str.length(), 0);
        holder.text_gqx.setText(ss);

        // Background and text_qh are set in both branches, so a recycled holder never keeps the
        // previous plan's look. INVISIBLE keeps text_qh's space, so cards do not change size when
        // selected.
        if (list.get(position).isxz){
            holder.relaitvie_back.setBackgroundResource(R.drawable.tcxzls);
            holder.text_qh.setVisibility(View.VISIBLE);
        }else {
            holder.relaitvie_back.setBackgroundResource(R.drawable.tcxzhs);
            holder.text_qh.setVisibility(View.INVISIBLE);
        }



        holder.relaitvie_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模式数据的选中状态改变
                for(int i=0;i<list.size();i++){
                    list.get(i).isxz=false;
                }
                list.get(position).isxz=true;
                // Subscribers receive the plan's packgeid, not its display name. The event is
                // posted before notifyDataSetChanged redraws the cards.
                MemberEventBus memberEventBus=new MemberEventBus(list.get(position).packgeid);
                EventBus.getDefault().post(memberEventBus);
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
        TextView text_price,text_qh,text_gqx,text_jf,text_name,text_xj;
        RelativeLayout relaitvie_back;

        public ViewHolder(View view) {
            super(view);
            text_price=view.findViewById(R.id.text_price);
            relaitvie_back=view.findViewById(R.id.relaitvie_back);
            text_qh=view.findViewById(R.id.text_qh);
            text_gqx=view.findViewById(R.id.text_gqx);
            text_jf=view.findViewById(R.id.text_jf);
            text_name=view.findViewById(R.id.text_name);
            text_xj=view.findViewById(R.id.text_xj);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
