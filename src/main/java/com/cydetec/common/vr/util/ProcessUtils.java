/*
 * Finds the name of the process the code is running in and tests it against known process-name
 * suffixes. getProcessName tries three sources in turn: Application.getProcessName on API 28 and
 * above, then a reflective call into ActivityThread, then the first argument read from
 * /proc/self/cmdline. Each later source is tried only when the earlier one gave an empty result.
 * isVrProcess and isGuideRoomProcess build on that name, and closeQuietly releases the stream
 * opened by the cmdline reader.
 */
package com.cydetec.common.vr.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calroto.vr.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        // On API 28+ the framework call needs no context, so even a null context can get a name
        // from this branch.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }
        // A null context returns null here, although neither fallback below reads the context.
        if (context == null) {
            return null;
        }
        String name = getCurrentProcessNameByActivityThread();
        if (TextUtils.isEmpty(name)) {
            name = getCurrentProcessName();
        }
        return name;
    }

    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;

        try {
            // The class is loaded with initialize=false, and any failure, such as a missing class
            // or method or denied access, is swallowed and leaves the result null.
            final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class<?>[0]);
            declaredMethod.setAccessible(true);

            final Object invoke = declaredMethod.invoke(null, new Object[0]);
            // instanceof also rejects a null return, so only a real String is kept.
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
        }

        return processName;
    }

    public static boolean isVrProcess(Context context) {
        String processName = getProcessName(context);
        // The suffix comes from a string resource, and endsWith compares it against the end of the
        // full name, which for a secondary process has the form "package:name".
        String processSuffix = context.getString(R.string.cl_webview_process);
        return !TextUtils.isEmpty(processName) && processName.endsWith(processSuffix);
    }

    public static boolean isGuideRoomProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        // The name must end in ":guideroom" or ":p2"; a process whose name has no colon suffix,
        // such as the main one, gives false.
        return !TextUtils.isEmpty(processName) && (processName.endsWith(":guideroom") || processName.endsWith(":p2"));
    }


    public static int pid() {
        return android.os.Process.myPid();
    }

    public static String getCurrentProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int available = 0;
            int b;
            // cmdline holds NUL-separated arguments, so stopping at the first byte <= 0 keeps only
            // the first argument, the process name; end of stream (-1) also stops it, and at most
            // 256 bytes are kept.
            while ((b = in.read()) > 0 && available < buffer.length) {
                buffer[available++] = (byte) b;
            }
            // An empty file falls through to the final return null.
            if (available > 0) {
                byte[] sub = new byte[available];
                System.arraycopy(buffer, 0, sub, 0, sub.length);
                return new String(sub, "UTF-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing in finally covers both return paths and the exception path; in is still null
            // if the constructor threw, which closeQuietly accepts.
            closeQuietly(in);
        }
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                // ignore exception
            }
        }
    }

}
