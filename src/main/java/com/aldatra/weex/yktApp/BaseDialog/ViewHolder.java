/*
 * Looks up views in a dialog's root layout by id on every call, with chainable setters for text
 * and visibility.
 */
package com.aldatra.weex.yktApp.BaseDialog;

import android.view.View;
import android.widget.TextView;

/**
 * 对话框布局的控件查找
 */
public class ViewHolder {
    private final View mRoot;

    public ViewHolder(View root) {
        mRoot = root;
    }

    /**
     * The cast is unchecked: asking for the wrong type throws ClassCastException at the caller,
     * and an unknown id returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) mRoot.findViewById(id);
    }

    public ViewHolder setText(int id, String text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setViewVisable(int id, boolean visible) {
        // Hiding uses GONE, so the view also gives up its layout space.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
