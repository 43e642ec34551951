/*
 * Builder collects the texts, visibilities, listeners and cancelability, and create builds the
 * dialog and hands it to apply, which writes them into the views of the layout that the
 * constructor has already set. The self-typed parameter B lets a subclass builder, such as
 * WarnConfirmDialog.Builder, chain the inherited setters and still get its own type back. Its
 * create makes its own dialog and passes it through apply.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calroto.vr.R;

/**
 * A dialog with a title, a message and two buttons; each button answers its listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class ConfirmDialog extends Dialog {

    protected ConfirmDialog(Context context) {
        super(context, R.style.cl_ConfirmDialog);
        // The layout is set here so that apply can find the title, message and button views as
        // soon as the dialog exists, before it is shown.
        setContentView(R.layout.cl_dialog_confirm);
    }

    /**
     * B is meant to be the concrete builder class itself, so that each setter can return that type
     * through self().
     */
    public static class Builder<B extends Builder<B>> {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Title and message are shown unless hidden here, even when their text is null, in which
         * case the view is shown empty.
         */
        private boolean mTitleVisible = true;
        private boolean mMessageVisible = true;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * Handed to Dialog.setCancelable in apply.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public B setTitle(String title) {
            mTitle = title;
            return self();
        }

        public B setTitleVisibility(boolean visible) {
            mTitleVisible = visible;
            return self();
        }

        public B setMessage(String message) {
            mMessage = message;
            return self();
        }

        public B setMessageVisibility(boolean visible) {
            mMessageVisible = visible;
            return self();
        }

        public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return self();
        }

        public B setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return self();
        }

        /**
         * The cast holds only when B is the builder's own class, as with WarnConfirmDialog.Builder
         * extends ConfirmDialog.Builder<Builder>.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        protected Context getContext() {
            return mContext;
        }

        public ConfirmDialog create() {
            return apply(new ConfirmDialog(mContext));
        }

        /**
         * Generic so that a subclass's create gets its own dialog type back without a cast.
         */
        protected <D extends ConfirmDialog> D apply(D dialog) {
            text(dialog, R.id.tv_dialog_title, mTitle, mTitleVisible);
            text(dialog, R.id.tv_dialog_message, mMessage, mMessageVisible);
            button(dialog, R.id.btn_dialog_positive, mPositiveText, mPositiveListener, BUTTON_POSITIVE);
            button(dialog, R.id.btn_dialog_negative, mNegativeText, mNegativeListener, BUTTON_NEGATIVE);
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        private static void text(Dialog dialog, int id, String text, boolean visible) {
            TextView view = dialog.findViewById(id);
            view.setText(text);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private static void button(final Dialog dialog, int id, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            TextView view = dialog.findViewById(id);
            view.setText(text);
            // A button is hidden when its text is null or empty, even if it has a listener.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            view.setOnClickListener(v -> {
                // With a listener the click does not close the dialog; the listener must call
                // dismiss itself. Without one the click only closes it.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
