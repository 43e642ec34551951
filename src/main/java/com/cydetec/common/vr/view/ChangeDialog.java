package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog whose subclass gives its layout and finds its views once it is created; makeChange
 * passes it new content.
 */
public abstract class ChangeDialog extends Dialog {

    public ChangeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        initView();
    }

    protected abstract void initView();

    public abstract int initLayout();

    public abstract void makeChange(String text);
}
