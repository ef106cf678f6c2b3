/*
 * Offers two static ways to end an app's work. One asks the ActivityManager to restart a package
 * and kill its background processes. The other runs a shell command, as root when the stored root
 * status says so, and reports success by exit code.
 */
package me.pridaria.smartcleaner.mini.core.app;

import android.app.ActivityManager;
import android.content.Context;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.process.Command;
import me.pridaria.smartcleaner.mini.core.process.CommandBuilder;
import me.pridaria.smartcleaner.mini.core.process.ShellCommandBuilder;

public final class ProcessKiller {

    public static void restartAndKill(Context ctx, String packageName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(packageName);
        // Only processes the system counts as background are killed, and the call needs the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(packageName);
    }

    /**
     * Runs as root only when the stored root result reports a rooted device. Returns true only for
     * exit code 0.
     */
    public static boolean runShellCommand(String cmd) {
        CommandBuilder builder = new ShellCommandBuilder();
        builder.setRoot(AppStorage.getInstance().getRootResult().isRooted());
        builder.addCommand(cmd);
        final Command command = builder.build();
        // The exit code is read only after execute(), so it belongs to this run of the command.
        command.execute();
        return command.getExitCode() == 0;
    }

}
