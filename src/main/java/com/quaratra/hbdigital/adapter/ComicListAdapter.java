/*
 * A RecyclerView adapter that lists HomeHxBean items by name, each with the same fixed icon, and
 * lets the user pick exactly one of them. The selection lives in each bean's isxz flag inside the
 * list handed to the constructor. The adapter keeps that list by reference, so the caller sees the
 * flags change. A tap clears every flag, sets the tapped one and redraws all rows. setData appends
 * items and announces only the new range, while update redraws everything after the caller has
 * changed the shared list itself.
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
import com.quaratra.hbdigital.javabean.HomeHxBean;

import java.util.List;

public class ComicListAdapter extends RecyclerView.Adapter<ComicListAdapter.ViewHolder> {
   private Context context;
   private List<HomeHxBean> list;

   /**
    * The list must not be null, because getItemCount calls size on it.
    */
   public ComicListAdapter(List<HomeHxBean> list, Context context) {
      this.list = list;
      this.context = context;
   }

   public int getItemCount() {
      return this.list.size();
   }

   public void onBindViewHolder(ViewHolder holder, final int position) {
      holder.text_name.setText(this.list.get(position).name);
      // The icon does not depend on the item, so every row shows the same picture.
      holder.imag_back.setImageResource(R.mipmap.ico_wologo);
      // Both branches are needed because holders are recycled. GONE leaves unselected rows no
      // space for text_xzk.
      if (this.list.get(position).isxz) {
         holder.text_xzk.setVisibility(View.VISIBLE);
      } else {
         holder.text_xzk.setVisibility(View.GONE);
      }

      // Single selection: clear every item, then mark the clicked one
      holder.relative_back.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            for(int i = 0; i < list.size(); ++i) {
               list.get(i).isxz = false;
            }

            list.get(position).isxz = true;
            // A full redraw is required because the previously selected row can be anywhere, and
            // its text_xzk must be hidden again.
            notifyDataSetChanged();
         }
      });
   }

   public ComicListAdapter.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      return new ComicListAdapter.ViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.comiccamerahx_item, group, false));
   }

   /**
    * New items go at the end, and the insert range starts at the old size. For example, 4 items
    * plus 3 new ones gives notifyItemRangeInserted(4, 3). A null data list is ignored.
    */
   public void setData(List<HomeHxBean> data) {
      if (data != null) {
         int start;
         try {
            start = this.list.size();
         } catch (Exception e) {
            start = 0;
         }

         try {
            this.list.addAll(data);
            this.notifyItemRangeInserted(start, data.size());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public void update() {
      this.notifyDataSetChanged();
   }

   /**
    * Looks up the four child views once per inflated row, so binding does not repeat findViewById.
    */
   class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
      RelativeLayout relative_back;
      ImageView imag_back;
      TextView text_xzk;
      TextView text_name;

      public ViewHolder(View view) {
         super(view);
         relative_back = view.findViewById(R.id.relative_back);
         imag_back = view.findViewById(R.id.imag_back);
         text_xzk = view.findViewById(R.id.text_xzk);
         text_name = view.findViewById(R.id.text_name);
      }
   }
}
