/*
 * The Builder reuses the parent's setters through its self type. Its create runs apply on a
 * WarnConfirmDialog and then copies over the back listener, which onBackPressed uses.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A ConfirmDialog whose back key goes to its own listener instead of closing it.
 */
public class WarnConfirmDialog extends ConfirmDialog {
    private DialogInterface.OnClickListener mBackListener;

    /**
     * Private, so only the nested Builder can make one.
     */
    private WarnConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        if (mBackListener != null) {
            // It is passed 0 rather than a button constant, and the dialog stays open unless the
            // listener dismisses it.
            mBackListener.onClick(this, 0);
        } else {
            super.onBackPressed();
        }
    }

    public static class Builder extends ConfirmDialog.Builder<Builder> {
        private DialogInterface.OnClickListener mBackListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setOnBackKeyPressedListener(DialogInterface.OnClickListener listener) {
            mBackListener = listener;
            return this;
        }

        @Override
        public WarnConfirmDialog create() {
            WarnConfirmDialog dialog = apply(new WarnConfirmDialog(getContext()));
            // Set after apply; the nested builder can reach this private field of its outer class.
            dialog.mBackListener = mBackListener;
            return dialog;
        }
    }
}
