/*
 * Base for fragments that build their view once and reuse it. onCreateView calls the subclass's
 * initView only while mRootView is null. onDestroyView detaches that view from its parent so a
 * later onCreateView can return it again, and onDestroy clears it. initData runs from
 * onActivityCreated when the fragment is visible, and from setUserVisibleHint on each visible hint
 * once a view exists, so it may run many times.
 */
package com.aldatra.weex.yktApp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * Cached root view. It is null before the first onCreateView and again after onDestroy.
     */
    protected View mRootView = null;
    /**
     * Latest dialog from showDialog; each call replaces it, so hideDialog only dismisses the most
     * recent one.
     */
    protected ProgressDialog mDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = initView(inflater);
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onCreateView finds mRootView null, so loading waits for
        // onActivityCreated.
        if (getUserVisibleHint() & mRootView != null) {

            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mRootView) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    protected abstract View initView(LayoutInflater inflater);

    // 初始化UI之后可以改变默认情况下的视图数据显示
    public abstract void initData();

    public void gotoActivity(Class activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        startActivity(intent);
    }

    public void gotoActivity(Bundle bundle, Class activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Any exception from dismiss is caught and ignored, so callers may call this whether or not a
     * dialog is showing.
     */
    protected void hideDialog() {
        try {
            if (mDialog != null) {

                mDialog.dismiss();
            }
        }catch (Exception e){

        }

    }

    protected void showDialog(String msg) {

        mDialog = ProgressDialog.show(getContext(), "", msg);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRootView = null;
    }
}
