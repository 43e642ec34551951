/*
 * Feeds the share grid from a ShareModel. Mini-program entries come first, then web-page entries,
 * then one copy item when copy data exists. For example, with 2 mini programs, 3 web pages and
 * copy data, the count is 6: positions 0–1 are mini programs, 2–4 are web pages 0–2, and 5 is the
 * copy item. A share click is reported through BridgeUtils, may be claimed by the share listener,
 * falls back to WxShareUtils, and then calls the click listener.
 */
package com.calroto.android.vrsdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydetec.common.vr.util.ImageUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calroto.vr.R;

import java.util.List;

class ShareRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View itemView;
    /**
     * The dialog sets this to dismiss itself after a click; it is not called when a copy finds no
     * URL.
     */
    private  View.OnClickListener clickListener = null;
    private Context context;
    private RsVrShareListener shareListener;
    private ShareModel shareModel;


    public ShareRecycleAdapter(Context context, ShareModel shareModel) {
        this.context = context;
        this.shareModel = shareModel;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 comes only from getItemViewType and marks the copy item; everything else
        // uses the share-item layout.
        if (viewType == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.cl_item_copy, parent, false);
            return new CopyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.cl_item_share, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The copy item always takes the last position, and only when copy data is present.
        if (shareModel != null && shareModel.getCopyData() != null && position == (getItemCount() - 1)) {
            return 1;
        }
        return 0;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_icon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }


    static class CopyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCopy;
        TextView tvCopy;

        public CopyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            tvCopy = itemView.findViewById(R.id.tv_copy);
        }
    }


    /**
     * Returns 0 when the model or its list is null, so getItemCount and the index maths stay
     * valid.
     */
    private int miniProgramSize() {
        if (shareModel != null) {
            List<MiniProgramData> miniProgramList = shareModel.getMiniProgram();

            if (miniProgramList != null)
                return miniProgramList.size();
        }
        return 0;
    }

    private int webPageSize() {
        if (shareModel != null) {
            List<WebPageData> webPageList = shareModel.getWebPage();
            if (webPageList != null)
                return webPageList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {


//小程序更多样式baas回传
            if (position < miniProgramSize()) {

                List<MiniProgramData> miniProgramList = shareModel.getMiniProgram();
                if (miniProgramList == null) {
                    return;
                }
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.tv_title.setText(miniProgramList.get(position).getIconName());
                // The circle transform applies only to URL loads, not to Base64 icons.
                RequestOptions options = new RequestOptions().transform(new CircleTransform(context));
                String iconUrl = miniProgramList.get(position).getIconUrl();
                // The icon URL takes priority, and the Base64 string is used only when the URL is
                // empty.
                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).apply(options).into(myViewHolder.iv_icon);
                } else {
                    String iconBase64String = miniProgramList.get(position).getIconBase64String();
                    if (!TextUtils.isEmpty(iconBase64String)) {
                        Bitmap bitmap = ImageUtils.base64ToBitmap(iconBase64String);
                        myViewHolder.iv_icon.setImageBitmap(bitmap);
                    }
                }
                myViewHolder.itemView.setOnClickListener(v -> {
                    // The item is looked up at click time, using the list and position captured
                    // when the view was bound.
                    MiniProgramData clickData = miniProgramList.get(position);
                    BridgeUtils.bridgeShareXcxClicked();
                    // For items marked isOutSideImpl, the listener may return true to handle the
                    // share itself. If it returns false, or no listener is set, the default
                    // mini-program share runs; any other item always uses the default.
                    if (clickData.isOutSideImpl()) {
                        if (shareListener != null) {
                            if (!shareListener.onShareItemClick(clickData)) {
                                WxShareUtils.shareMiniProgram(context, clickData);
                            }
                        } else {
                            WxShareUtils.shareMiniProgram(context, clickData);
                        }
                    } else {
                        WxShareUtils.shareMiniProgram(context, clickData);
                    }
                    if(clickListener!=null){
                        clickListener.onClick(v);
                    }
                });
            } else {
                //小程序部分已完，开始显示网页
                List<WebPageData> webPageList = shareModel.getWebPage();
                if (webPageList == null) return;
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Web-page indexes are offset by the mini-program count; for example, with 2 mini
                // programs, position 3 maps to web page 1.
                final int webPageIndex = position - miniProgramSize();

                myViewHolder.tv_title.setText(webPageList.get(webPageIndex).getIconName());
                RequestOptions options = new RequestOptions().transform(new CircleTransform(context));
                String iconUrl= webPageList.get(webPageIndex).getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).apply(options).into(myViewHolder.iv_icon);
                } else {
                    String iconBase64String =webPageList.get(webPageIndex).getIconBase64String();
                    if (!TextUtils.isEmpty(iconBase64String)) {
                        Bitmap bitmap = ImageUtils.base64ToBitmap(iconBase64String);
                        myViewHolder.iv_icon.setImageBitmap(bitmap);
                    }
                }

                myViewHolder.itemView.setOnClickListener(v -> {
                    WebPageData clickData = webPageList.get(webPageIndex);
                    BridgeUtils.bridgeShareXcxClicked();
                    if (clickData.isOutSideImpl()) {
                        if (shareListener != null) {
                            if (!shareListener.onShareItemClick(clickData)) {
                                WxShareUtils.shareWebPage(context, clickData);
                            }
                        } else {
                            WxShareUtils.shareWebPage(context, clickData);
                        }
                    } else {
                        WxShareUtils.shareWebPage(context, clickData);
                    }
                    if(clickListener!=null){
                        clickListener.onClick(v);
                    }
                });
            }
        }else if (holder instanceof  CopyViewHolder){
            CopyViewHolder copyViewHolder = (CopyViewHolder)holder;
            // The copy icon is loaded without the circle transform, and only when its URL is
            // non-empty.
            if (!TextUtils.isEmpty(shareModel.getCopyData().getIconUrl())){
                Glide.with(context).load(shareModel.getCopyData().getIconUrl()).into(copyViewHolder.ivCopy);
            }
            if (!TextUtils.isEmpty(shareModel.getCopyData().getIconName())){
                copyViewHolder.tvCopy.setText(shareModel.getCopyData().getIconName());
            }
            copyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The clipboard service is obtained before the model check, so even the
                    // early-return paths fetch it.
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (shareModel == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Content stays empty unless the copy data has a URL. Empty content shows a
                    // toast and returns, without copying, reporting or calling the click listener.
                    String content = "";
                    if (shareModel.getCopyData() != null && !TextUtils.isEmpty(shareModel.getCopyData().getUrl())) {
                        content = shareModel.getCopyData().getUrl();
                    }

                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(context, "\u94fe\u63a5\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // The clip is copied with an empty label and the URL as plain text.
                    ClipData mClipData = ClipData.newPlainText("", content);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(context, "\u94fe\u63a5\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
                    // The copy click is reported only after a successful copy.
                    BridgeUtils.bridgeShareCopyClicked();
                    if(clickListener!=null){
                        clickListener.onClick(v);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The total is mini programs plus web pages, plus one for the copy item; a null model
        // gives 0.
        int count = miniProgramSize() + webPageSize();
        if (shareModel != null && shareModel.getCopyData() != null) {
            count += 1;
        }
        return count;
    }

    public void setShareListener(RsVrShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
