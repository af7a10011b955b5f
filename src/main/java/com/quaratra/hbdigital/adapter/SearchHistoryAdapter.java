/*
 * Shows saved search terms as tappable rows with an optional delete icon, and reports the user's
 * choices on the default EventBus as DelectEventBus events carrying a code and the term. The
 * adapter holds the caller's list and a flag that controls whether the icon is visible; setData
 * swaps both and redraws. Deleting from a list of several entries removes the term here and writes
 * the remaining list as JSON to SpUtil under "lslist". Deleting the last entry is handed to the
 * event's receiver instead.
 */
package com.quaratra.hbdigital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.eventbus.DelectEventBus;
import com.quaratra.hbdigital.utils.SpUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {
    /**
     * Same list object the caller passed, so removals made here are visible to the caller too.
     */
    private List<String> dataList;
    private int itemWidth;
    private boolean isdelect;

    public SearchHistoryAdapter(List<String> dataList, boolean isdelect) {
        this.dataList = dataList;
        this.isdelect = isdelect;
    }

    /**
     * Replaces the list reference and the delete-mode flag together. A full refresh is needed
     * because every row's icon visibility may change.
     */
    public void setData(List<String> dataList, boolean isdelect) {
        this.dataList = dataList;
        this.isdelect = isdelect;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemText.setText(dataList.get(position));
        if (isdelect) {
            holder.imag_sc.setVisibility(View.VISIBLE);
        } else {
            holder.imag_sc.setVisibility(View.GONE);
        }


        // Posting defers the read until after layout, when getWidth returns the measured width
        // instead of 0. The field ends up holding the width of whichever text view ran last.
        holder.itemText.post(() -> itemWidth = holder.itemText.getWidth()); // 获取文本宽度


        holder.imag_sc.setOnClickListener(new View.OnClickListener() {//点击删除
            @Override
            public void onClick(View v) {
                // With one entry left, the item is not removed here; code "1" passes the term to
                // the subscriber. Longer lists are trimmed and saved directly.
                if (dataList.size() == 1) {
                    DelectEventBus delectEventBus = new DelectEventBus("1", dataList.get(position));
                    EventBus.getDefault().post(delectEventBus);
                } else {
                    dataList.remove(position);
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<String> element type for Gson, so the saved
                    // JSON is an array of the remaining terms, e.g. ["a","b"].
                    Type type = new TypeToken<List<String>>() {}.getType();
                    String jsonText = gson.toJson(dataList, type);
                    SpUtil.put("lslist", jsonText);
                    System.out.println("缓存数据打印 数据打印存入：" + jsonText);
                }

                // Runs in both branches. After a removal the later rows shift up by one position,
                // so every row is rebound.
                notifyDataSetChanged();
            }
        });
        holder.itemText.setOnClickListener(new View.OnClickListener() {//点击去搜索
            @Override
            public void onClick(View v) {
                // Code "2" carries the tapped term to the subscriber, and the list itself is left
                // unchanged.
                DelectEventBus delectEventBus = new DelectEventBus("2", dataList.get(position));
                EventBus.getDefault().post(delectEventBus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        ImageView imag_sc;

        ViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.itemText);
            imag_sc = itemView.findViewById(R.id.imag_sc);
        }
    }
}
