/*
 * A RecyclerView adapter for the pictures attached to a complaint. One entry with an empty url
 * acts as the slot for adding a picture. Real pictures are loaded by Glide and show a delete icon.
 * Tapping the empty slot posts MessageEventBus("1") on the default EventBus, so a subscriber
 * elsewhere can react. Tapping a delete icon removes that entry from the shared list and appends
 * an empty slot if none is left. Every change made by the adapter ends in notifyDataSetChanged, so
 * each row is bound again with its current position.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.MessageEventBus;
import com.quaratra.hbdigital.javabean.ComplaintsBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.ViewHolder> {
   private Context context;
   private List<ComplaintsBean> list;

   public ComplaintsAdapter(List<ComplaintsBean> list, Context context) {
      this.list = list;
      this.context = context;
   }

   public int getItemCount() {
      return this.list.size();
   }

   public void onBindViewHolder(ViewHolder holder, final int position) {
      // The empty slot shows the placeholder icon and hides the delete button.
      // url must be non-null because equals is called on it.
      if (this.list.get(position).url.equals("")) {
         holder.imag_gb.setVisibility(View.GONE);
         holder.imag_tp.setImageResource(R.mipmap.ico_sctp);
      } else {
         // DiskCacheStrategy.ALL caches both the source and the transformed image.
         // RoundedCorners(30) rounds the corners with a 30-pixel radius, and the cross-fade runs
         // when the image appears. Because the delete icon is set visible in this branch too, a
         // recycled holder that last showed the empty slot gets it back.
         Glide.with(this.context).load(this.list.get(position).url).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imag_tp);
         holder.imag_gb.setVisibility(View.VISIBLE);
      }

      // Only the empty slot reacts to a tap; tapping a loaded picture does nothing.
      holder.imag_tp.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (list.get(position).url.equals("")) {
               MessageEventBus bus = new MessageEventBus("1");
               EventBus.getDefault().post(bus);
            }

         }
      });
      holder.imag_gb.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // This uses remove(Object), which drops the first element that equals the bean at this
            // position, not the element at an index.
            list.remove(list.get(position));
            boolean hasEmpty = false;

            // The whole list is scanned after the removal. For example, [a, b, ""] minus a gives
            // [b, ""], which already has an empty entry, so nothing is added. [a, b, c] minus b
            // gives [a, c], so "" is appended to make [a, c, ""].
            for(int i = 0; i < list.size(); ++i) {
               if (list.get(i).url.equals("")) {
                  hasEmpty = true;
               }
            }

            // Keep one empty entry as the "add picture" slot
            if (!hasEmpty) {
               ComplaintsBean bean = new ComplaintsBean();
               bean.url = "";
               list.add(bean);
            }

            notifyDataSetChanged();
         }
      });
   }

   public ComplaintsAdapter.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      return new ComplaintsAdapter.ViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.complaints_item, group, false));
   }

   /**
    * Appended items go after any empty slot already in the list; the slot is not moved to the end.
    */
   public void setData(List<ComplaintsBean> data) {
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
    * imag_tp shows either the picture or the add placeholder. imag_gb removes the entry and is
    * hidden on the empty slot.
    */
   class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
      ImageView imag_gb;
      ImageView imag_tp;

      public ViewHolder(View view) {
         super(view);
         this.imag_tp = view.findViewById(R.id.imag_tp);
         this.imag_gb = view.findViewById(R.id.imag_gb);
      }
   }
}
