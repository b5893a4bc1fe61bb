package com.aldatra.weex.yktApp.Utils;

import android.app.Activity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

/**
 * The type Permissions utils.
 */
public class PermissionsUtils {

    /**
     * With builder.
     *
     * @param activity the activity
     * @return the builder
     */
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * The type Builder.
     */
    public static class Builder {
        private Activity mActivity;

        /**
         * Instantiates a new Builder.
         *
         * @param mActivity the activity
         */
        public Builder(Activity mActivity) {
            this.mActivity = mActivity;
        }

        /**
         * Request permissions.
         *
         * @param callBack    the call back
         * @param permissions the permissions
         */
        public void requestPermissions(final PermissionDelegate callBack, String... permissions) {
            // Emits one Boolean covering all requested permissions, true only if every one was
            // granted.
            new RxPermissions(mActivity)
                    .request(permissions)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isSuccess) {
                            if (isSuccess) {
                                // Exactly one of success or fail runs per request; neither runs
                                // when the error handler is taken.
                                callBack.success();
                            } else {
                                callBack.fail();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the user only sees a toast and the delegate is never
                            // called.
                            Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * The interface Permission delegate.
         */
        public interface PermissionDelegate {
            /**
             * Success.
             */
            void success();

            /**
             * Fail.
             */
            void fail();
        }
    }
}
