/*
 * Shows WorkslBean entries as tiles with a title and an image. Each entry's status string decides
 * which image Glide loads and whether a tap opens PhotoDetails. The adapter holds the caller's
 * list and appends pages to it through setData with a range-insert notice. When a finished tile is
 * tapped, its result fields are passed to the detail screen as Intent extras.
 */
package com.quaratra.hbdigital.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.WorkslBean;
import com.quaratra.hbdigital.ui.activity.PhotoDetails;

import java.util.ArrayList;
import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter<WorksAdapter.ViewHolder> {

    private List<WorkslBean> list;
    private Context context;
    private List<Integer> mHeight;

    public WorksAdapter(List<WorkslBean> list, Context context) {
        this.list = list;
        this.context = context;
        mHeight = new ArrayList<>();
    }

    /**
     * Appends a page. With 8 works held and 4 received, positions 8 to 11 are announced. Null
     * input changes nothing, and if reading the size throws, the insert is announced from position
     * 0.
     */
    public void setData(List<WorkslBean> home3Bean) {

        if (home3Bean != null) {
            int i = 0;
            try {
                i = list.size();
            } catch (Exception e) {
            }
            try {
                list.addAll(home3Bean);
                notifyItemRangeInserted(i, home3Bean.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.text_name.setText(list.get(position).title);


        // Status is compared as a string. "2" loads the remote result_image and falls back to the
        // default icon if loading fails. "3" loads that same icon directly. Any other value shows
        // the in-progress icon. A null status throws here.
        if (list.get(position).status.equals("2")) {//已完成
            Glide.with(context).load(list.get(position).result_image)
                    .error(R.mipmap.ico_homemr)//异常时的图片
                    .into(holder.imag_back);
        } else if (list.get(position).status.equals("3")) {//已失败
            Glide.with(context).load(R.mipmap.ico_homemr).into(holder.imag_back);
        } else {//生成中
            Glide.with(context).load(R.mipmap.ico_shengchengzhogn).into(holder.imag_back);

        }

        holder.relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries with status "2" respond to a tap; for all others the click does
                // nothing.
                if (list.get(position).status.equals("2")) {//已完成
                    // Opens PhotoDetails from the adapter's context with six extras: source_url
                    // from result_info, type from task_type, imag from result_image, prompt from
                    // title, and style and image_ratio under their own names.
                    context.startActivity(new Intent(context, PhotoDetails.class)
                            .putExtra("source_url", list.get(position).result_info)
                            .putExtra("type", list.get(position).task_type)
                            .putExtra("imag", list.get(position).result_image)
                            .putExtra("prompt", list.get(position).title)
                            .putExtra("style", list.get(position).style)
                            .putExtra("image_ratio", list.get(position).image_ratio));
                }
            }
        });


    }

    /**
     * Full redraw, for callers that edit the shared list directly, such as after statuses change.
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_name;
        ImageView imag_back;
        RelativeLayout relative_back;


        public ViewHolder(final View itemView) {
            super(itemView);
            relative_back = itemView.findViewById(R.id.relative_back);
            text_name = itemView.findViewById(R.id.text_name);
            // In this layout the image view's id is imageView, which does not match the field
            // name.
            imag_back = itemView.findViewById(R.id.imageView);
        }
    }
}
