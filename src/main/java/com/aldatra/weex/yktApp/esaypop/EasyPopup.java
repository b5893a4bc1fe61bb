/*
 * Builds a PopupWindow in two stages. The chained setters only record settings. apply() then
 * inflates the layout, creates the window from those settings and hands the inflated view to the
 * listener. showAtAnchorView and dismiss act on the window that apply created, so apply must run
 * before showAtAnchorView.
 */
package com.aldatra.weex.yktApp.esaypop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出菜单：在锚点视图旁显示一个布局
 */
public class EasyPopup {
    /** 竖直位置：锚点上方、下方 */
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    /** 水平位置：与锚点左边、右边对齐 */
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    private Context mContext;
    private int mLayoutId;
    private int mAnimationStyle;
    private boolean mFocusAndOutside;
    private OnViewListener mOnViewListener;
    private PopupWindow mPopupWindow;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        mContext = context;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutside = enable;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        mOnViewListener = listener;
        return this;
    }

    public EasyPopup apply() {
        // Inflated with a null parent, so the root's layout params are not used; the window sizes
        // itself with WRAP_CONTENT instead.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(mAnimationStyle);
        // One flag drives both focusability and outside touch.
        mPopupWindow.setFocusable(mFocusAndOutside);
        mPopupWindow.setOutsideTouchable(mFocusAndOutside);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener runs last, after the window exists, so it can already call dismiss on the
        // popup it receives.
        if (mOnViewListener != null) {
            mOnViewListener.initViews(view, this);
        }
        return this;
    }

    /** 在锚点的竖直、水平位置显示，再偏移 x、y 像素 */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View content = mPopupWindow.getContentView();
        // Measured with unspecified specs to get the content's natural size before it is shown,
        // while getWidth would still be 0.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // Offsets are relative to the anchor's bottom-left corner, where showAsDropDown places the
        // popup. For example, an anchor 200 wide and a popup 80 wide give 120 for ALIGN_RIGHT and
        // 0 for ALIGN_LEFT; any other value centres the popup at 60.
        int xOff = horizGravity == ALIGN_RIGHT ? anchor.getWidth() - width
                : horizGravity == ALIGN_LEFT ? 0 : (anchor.getWidth() - width) / 2;
        // ABOVE lifts the popup by the anchor's height plus its own, so its bottom meets the
        // anchor's top. For example, an anchor 40 high and a popup 100 high give -140. Any other
        // value leaves it just below the anchor.
        int yOff = vertGravity == ABOVE ? -anchor.getHeight() - height : 0;
        mPopupWindow.showAsDropDown(anchor, xOff + x, yOff + y);
    }

    /**
     * Does nothing if apply has not run.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }
}
