/*
 * A dialog that shows one line of text. makeChange stores the text, and initView writes it into
 * the description view. durationDismissWithCallBack posts a task that, after a delay in seconds,
 * hides that view, dismisses the dialog and then runs the optional callback.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.calroto.vr.R;

public class TipDialog extends ChangeDialog {


    private TextView mDes;
    private String mText = "";
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the dialog, and the posted task runs there.
     */
    private Handler mHandler = new Handler();

    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        mDes = findViewById(R.id.cl_down_loading_des);
        mDes.setText(mText);
    }

    @Override
    public int initLayout() {
        return R.layout.cl_dialog_down_finish;
    }

    @Override
    public void makeChange(String text) {
        // The text is only stored here; it reaches the screen through initView.
        if (!TextUtils.equals(mText, text)){
            mText = text;
        }
    }

    public interface DismissCallBack {
        void call();
    }

    // delay is in seconds
    public void durationDismissWithCallBack(int delay , DismissCallBack callBack) {
        // The delay in seconds is turned into milliseconds, e.g. 3 becomes 3000.
        mHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                mDes.setVisibility(View.GONE);
                dismiss();
                // A null callback is allowed; the dialog is still dismissed.
                if (callBack!=null){
                    callBack.call();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        } , delay * 1000);
    }


}
