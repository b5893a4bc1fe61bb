/*
 * Callback for a click on a registered id, given the holder, the clicked view and the dialog.
 */
package com.aldatra.weex.yktApp.BaseDialog;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog);
}
