/*
 * Decides root status by running id through a root shell with a 20-second timeout and looking for
 * uid=0 in its output. Exit code 86 triggers a second attempt that writes a file under /cache,
 * whose exit code 0, 1 or other maps to rooted, denied or unavailable. Any other first exit code,
 * or exit 0 without uid=0, leaves the status UNKNOWN.
 */
package me.pridaria.smartcleaner.mini.core.root;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.process.Command;
import me.pridaria.smartcleaner.mini.core.process.CommandBuilder;
import me.pridaria.smartcleaner.mini.core.process.ExecException;
import me.pridaria.smartcleaner.mini.core.process.LineCollector;
import me.pridaria.smartcleaner.mini.core.process.ShellCommandBuilder;
import me.pridaria.smartcleaner.mini.utils.Logger;

public final class RootChecker {
	private final static String TAG = RootChecker.class.getSimpleName();
	
	public RootChecker(Context context) {}
	
	public RootResult check() {
		RootStatus status = RootStatus.UNKNOWN;
		List<String> stdout = new ArrayList<String>();
		CommandBuilder builder = new ShellCommandBuilder();
		builder.setRoot(true);
		builder.setTimeout(20000L);
		builder.addCommand("id");
		builder.setStdoutSink(stdout);
		builder.setStdoutListener(new LineCollector());
		Command cmd = builder.build();
		// Execution failures are only logged; the status is still decided from whatever exit code
		// the command reports.
		try {
			cmd.execute();
		} catch (ExecException e) {
			Logger.debug(TAG, e.getMessage());
		}
		//deal with the process's exit code.
		if(cmd.getExitCode() == 0) {
			for(String line : stdout) {
				if(line.contains("uid=0")) {
					status = RootStatus.ROOTED;
					break;
				}
			}
		} else if(cmd.getExitCode() == 86) {
			builder.clearCommands();
			builder.addCommand("echo test > /cache/validator.tmp");
			try {
				cmd.execute();
			} catch (ExecException e) {
				Logger.debug(TAG, e.getMessage());
			}
			if(cmd.getExitCode() == 0) {
				//validator.tmp successfully created
				status = RootStatus.ROOTED;
			} else if(cmd.getExitCode() == 1) {
				status = RootStatus.DENIED;
			} else {
				status = RootStatus.UNAVAILABLE;
			}
		}
		return new RootResult(status);
	}
}
