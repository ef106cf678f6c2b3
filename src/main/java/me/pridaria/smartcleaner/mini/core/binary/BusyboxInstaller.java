/*
 * Installs busybox for the device's ABI and confirms that it runs. getBinaryInfo() chains
 * install() and checkBinary(). Each check runs busybox find piped into busybox stat through a
 * shell, with the binary's path passed in the BUSYBOX environment variable. Only the rooted check
 * reads the output. A BinaryInfo comes back only when both steps succeed, otherwise null.
 */
package me.pridaria.smartcleaner.mini.core.binary;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.pridaria.smartcleaner.mini.core.root.RootResult;
import me.pridaria.smartcleaner.mini.core.process.Command;
import me.pridaria.smartcleaner.mini.core.process.CommandBuilder;
import me.pridaria.smartcleaner.mini.core.process.ExecException;
import me.pridaria.smartcleaner.mini.core.process.LineCollector;
import me.pridaria.smartcleaner.mini.core.process.ShellCommandBuilder;

public final class BusyboxInstaller extends BinaryInstaller {
    /**
     * Expected file hashes per ABI are upper-cased once at class load; install() compares them
     * case-sensitively with the copied file's hash.
     */
    private static final String mipsHash = "07cbb78a79172f08358af1ca6a1f234c".toUpperCase(Locale.US);
    private static final String x86Hash = "9f0e40211b72d85b1dfbb2a0beae9235".toUpperCase(Locale.US);
    private static final String armHash = "af41d596e75a58cde1db4c503069a019".toUpperCase(Locale.US);

    public BusyboxInstaller(Context context, RootResult rootResult) {
        super(context, rootResult);
    }

    @Override
    protected String getHash(Abi abi) {
        // Any ABI other than MIPS or X86, which detectAbi reduces to ARM, takes the ARM hash.
        return abi == Abi.MIPS ? mipsHash : abi == Abi.X86 ? x86Hash : armHash;
    }

    @Override
    protected String getAssetName(Abi abi) {
        return abi == Abi.MIPS ? "busybox_mips" : abi == Abi.X86 ? "busybox_x86" : "busybox_armeabi";
    }

    @Override
    public String getBinaryName() {
        return "busybox";
    }

    @Override
    protected boolean checkWithRoot() {
        boolean result = false;
        List<String> stdout = new ArrayList<>();
        CommandBuilder builder = new ShellCommandBuilder();
        builder.setRoot(true);
        builder.setStdoutSink(stdout);
        builder.setStdoutListener(new LineCollector());
        // The path goes in through the environment, so the command string does not quote it;
        // getPath() is null if the file is missing.
        builder.setEnv("BUSYBOX", getPath());
        // maxdepth 0 makes find print only the data directory itself, NUL-separated, and xargs
        // hands it to stat with the given format.
        builder.addCommand("$BUSYBOX find " + escapeForShell(Environment.getDataDirectory().getAbsolutePath()) +
                " -maxdepth 0  -print0 | $BUSYBOX xargs -0 $BUSYBOX stat -c \"%a:%F:%d:%i:%u:%g:%s:%Z:%N\"");
        final Command c = builder.build();
        try {
            c.execute();
            if (c.getExitCode() == 0) {
                for (String line : stdout) {
                    // Success needs exit code 0 and at least one output line holding a colon
                    // directly followed by the data directory path.
                    if (line.contains(":" + Environment.getDataDirectory().getAbsolutePath())) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (ExecException ignored) {
        }
        return result;
    }

    @Override
    protected boolean checkWithoutRoot() {
        boolean result = false;
        List<String> stdout = new ArrayList<>();
        CommandBuilder builder = new ShellCommandBuilder();
        builder.setRoot(false);
        builder.setStdoutSink(stdout);
        builder.setStdoutListener(new LineCollector());
        builder.setEnv("BUSYBOX", getPath());
        // Runs the same pipeline on the app's own files directory, which needs no root.
        builder.addCommand("$BUSYBOX find " + escapeForShell(context.getFilesDir().getAbsolutePath()) +
                " -maxdepth 0  -print0 | $BUSYBOX xargs -0 $BUSYBOX stat -c \"%a:%F:%d:%i:%u:%g:%s:%Z:%N\"");
        final Command c = builder.build();
        try {
            c.execute();
            // Without root only the exit code counts; the output collected in stdout is not read.
            if (c.getExitCode() == 0)
                result = true;
        } catch (ExecException ignored) {
        }
        return result;
    }

    /**
     * install() runs first and checkBinary() runs only if it succeeded, so each call copies and
     * hashes the asset again.
     */
    public BinaryInfo getBinaryInfo() {
        if (install() && checkBinary())
            return new BinaryInfo(BinaryType.BUSYBOX, binaryFile.getName(), binaryFile.getAbsolutePath());
        return null;
    }

}
