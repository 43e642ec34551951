/*
 * Fills the overlay: it inflates a layout, moves the page view held by FloatViewManager into its
 * container and shows a tip bar whose look follows a state number. The page reports state through
 * a changeWebWindowState action URL or a failed load. A tap on the top area recovers the page and
 * calls reOpenVrWebView with the stored URL. Build it only after takeView, since the taken view is
 * read at construction.
 */
package com.cydetec.common.vr.floatview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.calroto.vr.R;

class VrSmallWindow extends FrameLayout {

    /**
     * The numbers the page sends in the state parameter. Any other value makes the tip bar visible
     * without changing its text or background.
     */
    private static final int RTC_CONNECTING = 0;
    private static final int RTC_SUCCESS = 1;
    private static final int FAILED = 2;
    private TextView mTipTextView;
    private View mTipBackView;

    public VrSmallWindow(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated without attaching so it can be added below with MATCH_PARENT on both axes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_float_webview_container2, this, false);
        mTipBackView = view.findViewById(R.id.tipBackView);
        mTipTextView = view.findViewById(R.id.tipTextView);
        // takeView has already removed this view from its old parent, which the addView below
        // needs.
        final VrView webView = FloatViewManager.getInstance().getTakenView();
        webView.setVisibility(View.VISIBLE);

        FrameLayout container = view.findViewById(R.id.webViewContainer);
        container.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The in-process base is used when it has been initialised; otherwise VrBase is used.
        view.findViewById(R.id.topView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatViewManager.getInstance().recoverFromSmallWindow();
                if (VrBaseInProcess.isInit()) {
                    VrBaseInProcess.getInfoListener().reOpenVrWebView(FloatViewManager.getInstance().getCurrentUrl(), true);
                } else {
                    VrBase.getInfoListener().reOpenVrWebView(FloatViewManager.getInstance().getCurrentUrl(), true);
                }
            }
        });

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Replaces the view's callback, so its page events come here while it sits in the small
        // window.
        webView.setCallBack(new VrFragmentCallBack() {
            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished(String url, boolean success) {
                if (!success) {
                    updateState(FAILED);
                }
            }

            // The page's bridge calls pass here while it shows in the small window; the bridge
            // hands on a state sent before (see onActionUrl) only when this callback is set.
            @Override
            public boolean onCallAndBack(Uri url, String interfaceName) {
                onActionUrl(url.toString());
                return false;
            }

            @Override
            public void toggledFullscreen(boolean fullscreen) {

            }

            @Override
            public void onActionUrl(String url) {
                Uri uri = Uri.parse(url);
                if (TextUtils.equals("/changeWebWindowState", uri.getPath())) {
                    String state = uri.getQueryParameter("state");
                    try {
                        if (!TextUtils.isEmpty(state)) {
                            updateState(Integer.parseInt(state));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {

            }
        });

    }

    public void updateState(int state) {
        mTipBackView.setVisibility(View.VISIBLE);
        switch (state) {
            case RTC_CONNECTING:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg);
                mTipTextView.setText("等待连接中");
                break;
            case RTC_SUCCESS:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg2);
                mTipTextView.setText("VR带看中");
                break;
            case FAILED:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg);
                mTipTextView.setText("加载失败");
                break;
        }
    }
}
