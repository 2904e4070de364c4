package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public Context context;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    public Map<String, String> crashInfo = new HashMap<>();
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean handled = false;
        if (e != null) {

            try {
                // 获取应用程序版本
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    crashInfo.put("version", versionName);
                    crashInfo.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e1) {
                // ignore
            }

            // 获取手机型号等信息
            crashInfo.put("device", Build.FINGERPRINT);


            // 拼接字符串保存
            StringBuffer sb = new StringBuffer();
            for (Map.Entry entry : crashInfo.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue() + "\r\n");
            }
            // 拼接详细信息
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                printWriter.append("\r\n");
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            sb.append(result);

            context.getSharedPreferences("PREF_KEY_Crash_Info", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("PREF_KEY_Has_New_Crash", true)
                    .putString("PREF_KEY_Crash_Info", sb.toString())
                    .commit();

            String crashInfoFile = null;

            try {
                String time = dateFormat.format(new Date());
                String fileName = "Log-" + time;
                File dir = new File(AppConfig.INSTANCE.getCrashLogDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File f = new File(AppConfig.INSTANCE.getCrashLogDir() + fileName);
                try (FileOutputStream trace = new FileOutputStream(f)) {
                    trace.write(sb.toString().getBytes());
                }
                crashInfoFile = fileName;
            } catch (Exception e1) {
                crashInfoFile = "Only Saved to Preferences";
            }
            handled = (crashInfoFile != null);
        }

        // 交给原先的处理器；已保存报告时先等待一秒
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
