/*
 * Shows a selectable list of PaintingHxBean entries, each drawn as a name label over a background
 * image that reflects the entry's isxz flag. The adapter keeps the caller's list and edits it in
 * place. setData appends entries and announces only the inserted range. A tap on a row clears isxz
 * on every entry, sets it on the tapped one and redraws all rows, so after a tap exactly one entry
 * is flagged.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.PaintingHxBean;

import java.util.List;

public class PaintinglistAdapter1 extends RecyclerView.Adapter<PaintinglistAdapter1.ViewHolder> {

    private List<PaintingHxBean> list;
    private Context context;

    public PaintinglistAdapter1(List<PaintingHxBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Appends rather than replaces. With 4 items held and 3 passed in, positions 4 to 6 are
     * announced as inserted. A null argument does nothing.
     */
    public void setData(List<PaintingHxBean> home2Bean) {

        if (home2Bean != null) {
            // Start index for the insert notice; it stays 0 if reading the current size throws.
            int i = 0;
            try {
                i = list.size();
            } catch (Exception e) {
            }
            try {
                list.addAll(home2Bean);
                notifyItemRangeInserted(i, home2Bean.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintinghxlist1, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        System.out.println("数据打印：-->" + list.get(position).name);
        holder.text_fbl.setText(list.get(position).name);
        // The flag chooses between the two images, so each rebind shows the current selection.
        if (list.get(position).isxz) {
            holder.imag_back.setImageResource(R.mipmap.ico_tpzl);
        } else {
            holder.imag_back.setImageResource(R.drawable.huise10);
        }

        holder.relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before one is set, which keeps a single selected row. A
                // full refresh is used because the row that was selected before could be anywhere
                // in the list.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isxz = false;
                }
                list.get(position).isxz = true;
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Redraws all rows, for callers that change the shared list directly.
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_fbl;
        ImageView imag_back;
        RelativeLayout relative_back;

        public ViewHolder(final View itemView) {
            super(itemView);
            relative_back = itemView.findViewById(R.id.relative_back);
            imag_back = itemView.findViewById(R.id.imag_back);
            text_fbl = itemView.findViewById(R.id.text_fbl);
        }
    }
}
