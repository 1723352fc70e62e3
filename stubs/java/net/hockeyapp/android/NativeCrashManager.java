package net.hockeyapp.android;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for HockeyApp's native crash manager, which no served HockeySDK holds; the crash
 * service it uploaded to is retired. It finds each Breakpad dump (.dmp) waiting in
 * Constants.FILES_PATH, records it with the app id ("appId dumpName") and removes it.
 */
public class NativeCrashManager {

    public static final List<String> handledDumps = new CopyOnWriteArrayList<>();

    public static void handleDumpFiles(Activity activity, String appId) {
        File[] dumps = new File(Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith(".dmp"));
        if (dumps == null) {
            return;
        }
        for (File dump : dumps) {
            // Records and deletes each dump, where HockeyApp's version uploads it to its server.
            handledDumps.add(appId + " " + dump.getName());
            dump.delete();
        }
    }
}
