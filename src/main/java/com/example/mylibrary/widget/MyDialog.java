/*
 * Shows a yes/no question from the videocall_dialog layout, keeping its message and button texts
 * in fields until the dialog builds its views. The setters only store values; onCreate copies them
 * into the views and wires each button to its listener, so texts set after the dialog is first
 * shown do not reach the screen.
 */
package com.example.mylibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.mylibrary.R;

/** A question with two buttons: yes and no, each with its own text and listener. */
public class MyDialog extends Dialog {
    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocall_dialog);
        // Touches outside the window do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.message)).setText(messageStr);
        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);
        yes.setText(yesStr);
        no.setText(noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the button does nothing, and neither button dismisses the
                // dialog by itself.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    /**
     * Sets the yes button's text and listener together; a later call replaces both.
     */
    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesStr = text;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noStr = text;
        noOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
