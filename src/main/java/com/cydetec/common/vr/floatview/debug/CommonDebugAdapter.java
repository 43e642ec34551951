/*
 * Shows a list of CommonDebugModel entries in a RecyclerView. Each row is inflated from
 * cl_debug_common_item, and ViewHolder looks up its two TextViews once. onBindViewHolder then
 * fills them from the model at that position. The adapter keeps the list object it is given, so
 * later changes to that list appear once the adapter is notified.
 */
package com.cydetec.common.vr.floatview.debug;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calroto.vr.R;

import java.util.List;

/**
 * 描述：通用的Adapter
 */
public class CommonDebugAdapter extends RecyclerView.Adapter<CommonDebugAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports 0, so RecyclerView never asks to bind a row and get
     * is never called on a null list.
     */
    private List<CommonDebugModel> mModelList;

    public CommonDebugAdapter(List<CommonDebugModel> modelList) {
        this.mModelList = modelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl_debug_common_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommonDebugModel model = mModelList.get(position);
        String title = model.getTitle();
        holder.textTitle.setText(title);
        // Rows without a title hide the title view instead of leaving an empty gap.
        holder.textTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // With showTime, the stored time is put in front of the description with one space, so
        // time T and des "ok" show as "T ok".
        if (model.isShowTime()) {
            holder.textDes.setText(model.getTimeStr() + " " + model.getDes());
        } else {
            holder.textDes.setText(model.getDes());
        }
        String des = model.getDes();
        // Visibility depends on des alone, so a row with an empty description hides this view even
        // when a time prefix was set.
        holder.textDes.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        if (mModelList != null) {
            return mModelList.size();
        } else {
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private TextView textDes;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.cl_debug_item_common_title);
            textDes = itemView.findViewById(R.id.cl_debug_item_common_des);
        }
    }
}
