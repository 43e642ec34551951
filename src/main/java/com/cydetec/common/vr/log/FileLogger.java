/*
 * Writes formatted log lines to per-day files on one background thread. log() captures the call
 * time, the calling thread's name and the first caller frame outside FileLogger into a LogData,
 * then posts it as a message to a HandlerThread started in the static block. LoggerHandler formats
 * it there, echoes it to logcat while sDebug is set, and appends it to a file in sLogDir. The
 * static setters change shared fields that this thread reads, so logDir has to be given a
 * directory before queued messages are handled.
 */
package com.cydetec.common.vr.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FileLogger {

    // 日志格式化
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    /**
     * Bound to the FileLogger looper in the static block; every log() call posts here.
     */
    private static Handler sHandler;
    // 是否开启调试
    private static boolean sDebug = true;
    // 日志目录
    private static File sLogDir;
    // 日志前缀
    private static String sPackageName;

    @NBSInstrumented
    private static class LoggerHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private LoggerHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            super.handleMessage(msg);
            // 10010 is the code set by log(); any other message passes through without writing.
            if (msg.what == 10010) {
                Formatter formatter = new Formatter();
                try {
                    LogData logData = (LogData) msg.obj;
                    String fStr = formatter.format(logData.getFormat(), logData.getParams()).toString();
                    // Builds "thread (file:line)method: text", e.g. main (Player.java:42)start:
                    // ready; when no caller frame was found, the three location fields are null
                    // and print as null.
                    fStr = String.format("%s (%s:%s)%s: %s", logData.getThreadName(), logData.getClassName(),
                        logData.getLineNum(),
                        logData.getMethodName(), fStr);
                    if (sDebug) {
                        Log.d("RsVr", fStr);
                    }
                    // Uses the time captured in log(), not the moment of writing, so queued lines
                    // keep their call time.
                    String timeStr = sDateFormat.format(new Date(logData.getTime()));
                    String name = timeStr + " " + sPackageName + " " + fStr;
                    // Keeps the yyyy-MM-dd part before the first space and adds .log, giving one
                    // file per calendar day.
                    timeStr = timeStr.substring(0, timeStr.indexOf(" ")) + ".log";
                    writToFile(timeStr, name);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    formatter.flush();
                    formatter.close();
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        private void writToFile(String timeStr, String name) throws Exception {
            File file = new File(sLogDir, timeStr);
            // mkdir creates only the last directory level, so the parent of sLogDir has to exist
            // already.
            if (!sLogDir.exists()) {
                sLogDir.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            if (file.exists()) {
                // Opens the file in append mode and closes it after each line, so every entry is
                // written out before the next message is handled.
                try (BufferedWriter bio =
                         new BufferedWriter(new FileWriter(file, true))) {
                    bio.write(name);
                    bio.newLine();
                    bio.flush();
                }
            }
        }
    }

    static {
        // One dedicated thread does all formatting and file appends, so lines from different
        // callers are written one after another.
        HandlerThread handlerThread = new HandlerThread("FileLogger");
        handlerThread.start();
        sHandler = new LoggerHandler(handlerThread.getLooper());
    }


    public static void logDir(File logDir) {
        sLogDir = logDir;
    }

    public static void packageName(String packageName) {
        sPackageName = packageName;
    }

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Returns right after posting; params are kept by reference and formatted later on the logger
     * thread, so a mutable argument changed after the call can show its new state.
     */
    public static void log(String format, Object... params) {
        Message msg = new Message();
        msg.what = 10010;
        StackTraceElement element = getCurrentStackTraceElement();
        LogData data = new LogData().setTime(System.currentTimeMillis())
            .setThreadName(Thread.currentThread().getName())
            .setFormat(format).setParams(params);
        if (element != null) {
            // getFileName supplies the source file name, so the output shows Player.java rather
            // than a class name.
            data.setClassName(element.getFileName())
                .setLineNum(String.valueOf(element.getLineNumber()))
                .setMethodName(element.getMethodName());
        }
        msg.obj = data;
        sHandler.sendMessage(msg);
    }

    /**
     * Returns the first frame that is not native, not in Thread and not in FileLogger. When the call
     * comes through VrLog, that frame is the VrLog method, not its caller.
     */
    private static StackTraceElement getCurrentStackTraceElement() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(FileLogger.class.getName())) {
                continue;
            }
            return st;
        }
        return null;
    }

    /**
     * Carries one call's data from log() to the logger thread; each setter returns this so the
     * fields can be chained.
     */
    private static class LogData {
        private long time;
        private String threadName;
        private String format;
        private String className;
        private String methodName;
        private String lineNum;
        private Object[] params;

        public long getTime() {
            return time;
        }

        public LogData setTime(long time) {
            this.time = time;
            return this;
        }

        public String getThreadName() {
            return threadName;
        }

        public LogData setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public String getFormat() {
            return format;
        }

        public LogData setFormat(String format) {
            this.format = format;
            return this;
        }

        public String getClassName() {
            return className;
        }

        public LogData setClassName(String className) {
            this.className = className;
            return this;
        }

        public String getMethodName() {
            return methodName;
        }

        public LogData setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public String getLineNum() {
            return lineNum;
        }

        public LogData setLineNum(String lineNum) {
            this.lineNum = lineNum;
            return this;
        }

        public Object[] getParams() {
            return params;
        }

        public LogData setParams(Object[] params) {
            this.params = params;
            return this;
        }

        @Override
        public String toString() {
            return "LogData{" +
                "time=" + time +
                ", threadName='" + threadName + '\'' +
                ", format='" + format + '\'' +
                ", className='" + className + '\'' +
                ", methodName='" + methodName + '\'' +
                ", lineNum='" + lineNum + '\'' +
                ", params=" + Arrays.toString(params) +
                '}';
        }
    }
}
