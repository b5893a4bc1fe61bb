/*
 * Writes messages to Logcat at error level; writeFile also appends each message as one line to
 * log.txt in the app's internal files directory.
 */
package com.aldatra.weex.yktApp.Utils;

import android.util.Log;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志工具
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        // String.valueOf makes a null msg print as the text null instead of passing null to Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        log(tag, msg);
    }

    /** Appends the line to the app's log file (files/log.txt). */
    public static void writeFile(String msg) {
        log("writeFile", msg);
        // The file is opened in append mode and closed by try-with-resources on every call.
        // SampleApplicationLike.mContext must be set by then. An IOException is printed and
        // dropped.
        try (FileWriter writer = new FileWriter(new File(SampleApplicationLike.mContext.getFilesDir(), "log.txt"), true)) {
            writer.write(msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
