/*
 * Gates ScanForBTActivity.needsPermission on four runtime permissions: camera, vibrate, Bluetooth
 * admin and coarse location. needsPermissionWithCheck calls it at once when all of them are held,
 * and otherwise requests them with code 1. onRequestPermissionsResult calls it only when that
 * request comes back with every permission granted; a denial leaves the preview unstarted.
 */
package com.aldatra.weex.yktApp;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ScanForBTActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSION = 1;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.VIBRATE", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_COARSE_LOCATION"};

  private ScanForBTActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(ScanForBTActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }
  }

  static void onRequestPermissionsResult(ScanForBTActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsPermission();
      }
      break;
      default:
      break;
    }
  }
}
