/*
 * Builds and shows a two-button dialog from a custom layout and style, filling the title, content
 * and both button labels from the arguments. Each button first dismisses the dialog and then runs
 * its own Runnable, so the callback runs after the dialog is closed.
 */
package com.calreza.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calreza.common.R;

public class DialogUtil {
    @SuppressLint("SetTextI18n")
    public static void showDialog(Context context,
                                  String title,
                                  String content,
                                  String cancelText,
                                  String okText,
                                  Runnable cancelCallback,
                                  Runnable okCallback) {
        // Inflated with a null parent because setView attaches the view to the dialog, so layout
        // params declared on the root are not applied.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.DefaultDialogStyle)
                .setView(root)
                .create();

        TextView tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvContent = root.findViewById(R.id.tv_content);
        tvContent.setText(content);
        TextView tvCancel = root.findViewById(R.id.btn_cancel);
        tvCancel.setText(cancelText);
        // Runnables are called without a null check, so callers must pass non-null ones for both
        // buttons.
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            cancelCallback.run();
        });
        TextView tvOK = root.findViewById(R.id.btn_confirm);
        tvOK.setText(okText);
        tvOK.setOnClickListener(v -> {
            dialog.dismiss();
            okCallback.run();
        });
        // Closing by back press or outside touch, where the style allows it, runs neither
        // callback.
        dialog.show();
    }
}
