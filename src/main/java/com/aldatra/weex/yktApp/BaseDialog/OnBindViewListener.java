/*
 * Callback that receives the dialog's ViewHolder once its layout is inflated, so it can fill the
 * views.
 */
package com.aldatra.weex.yktApp.BaseDialog;

public interface OnBindViewListener {
    void bindView(ViewHolder viewHolder);
}
