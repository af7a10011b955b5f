/*
 * A RecyclerView adapter that shows one tile per EffectsBean and opens ComicCamera for the chosen
 * tool. Binding picks one of three bundled images from tool_tag. A tap reads the bean at the bound
 * position at that moment and starts ComicCamera with a type code taken from the same tag, plus
 * the tool's name and tag. The adapter only reads the list. setData appends to it, and update
 * redraws after outside changes.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.EffectsBean;
import com.quaratra.hbdigital.ui.activity.ComicCamera;

import java.util.List;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.ViewHolder> {
   private Context context;
   private List<EffectsBean> list;

   public EffectsAdapter(List<EffectsBean> list, Context context) {
      this.list = list;
      this.context = context;
   }

   public int getItemCount() {
      return this.list.size();
   }

   public void onBindViewHolder(ViewHolder holder, final int position) {
      // tool_tag must be non-null because equals is called on it. "hbtxss" maps to ico_txzwf and
      // "txfgzh" maps to ico_txzwf1. Every other tag, including "rxdmh", gets ico_txzwf2.
      if (this.list.get(position).tool_tag.equals("hbtxss")) {
         Glide.with(this.context).load(R.mipmap.ico_txzwf).into(holder.imagback);
      } else if (this.list.get(position).tool_tag.equals("txfgzh")) {
         Glide.with(this.context).load(R.mipmap.ico_txzwf1).into(holder.imagback);
      } else {
         Glide.with(this.context).load(R.mipmap.ico_txzwf2).into(holder.imagback);
      }

      holder.imagback.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // "rxdmh" opens ComicCamera with type "1", "txfgzh" opens ComicCamera with type "2",
            // and "hbtxss" opens ComicCamera with type "3". Each also passes name and tool_tag.
            // Any other tag does nothing on tap.
            if (list.get(position).tool_tag.equals("rxdmh")) {
               // The adapter's context is used to start the activity, so the tap works only with
               // the context it was built with.
               Intent intent = new Intent(context, ComicCamera.class);
               // putExtra returns the same Intent, so the three extras build up on one object
               // before it is passed to startActivity.
               context.startActivity(intent.putExtra("type", "1").putExtra("name", list.get(position).tool_name).putExtra("tool_tag", list.get(position).tool_tag));
            } else if (list.get(position).tool_tag.equals("txfgzh")) {
               Intent intent = new Intent(context, ComicCamera.class);
               context.startActivity(intent.putExtra("type", "2").putExtra("name", list.get(position).tool_name).putExtra("tool_tag", list.get(position).tool_tag));
            } else if (list.get(position).tool_tag.equals("hbtxss")) {
               Intent intent = new Intent(context, ComicCamera.class);
               context.startActivity(intent.putExtra("type", "3").putExtra("name", list.get(position).tool_name).putExtra("tool_tag", list.get(position).tool_tag));
            }

         }
      });
   }

   public EffectsAdapter.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      return new EffectsAdapter.ViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.effects_item, group, false));
   }

   /**
    * New beans are added at the end, and the insert range starts at the old size. For example, 2
    * tools plus 5 new ones gives notifyItemRangeInserted(2, 5). A null data list is ignored.
    */
   public void setData(List<EffectsBean> data) {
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

   /**
    * Redraws every tile, for when the caller has changed the shared list without going through
    * setData.
    */
   public void update() {
      this.notifyDataSetChanged();
   }

   /**
    * Holds the single image view, which shows the tool picture and takes the tap.
    */
   class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
      ImageView imagback;

      public ViewHolder(View view) {
         super(view);
         this.imagback = view.findViewById(R.id.imagback);
      }
   }
}
