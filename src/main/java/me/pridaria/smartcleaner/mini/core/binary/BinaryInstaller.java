/*
 * Installs a per-CPU helper binary from the app's assets into its private files directory and
 * verifies it. Subclasses supply the hash, the asset name, the binary name, and a rooted and an
 * unrooted check. The constructor fixes the ABI-specific asset and expected hash once. install()
 * copies the asset, compares its hash with the expected one, and runs chmod when the file is not
 * yet readable and executable. checkBinary() then picks the root or the non-root check from
 * rootResult.
 */
package me.pridaria.smartcleaner.mini.core.binary;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pridaria.smartcleaner.mini.core.root.RootResult;
import me.pridaria.smartcleaner.mini.core.hash.FileHasher;
import me.pridaria.smartcleaner.mini.core.process.Command;
import me.pridaria.smartcleaner.mini.core.process.CommandBuilder;
import me.pridaria.smartcleaner.mini.core.process.ExecException;
import me.pridaria.smartcleaner.mini.core.process.ShellCommandBuilder;
import me.pridaria.smartcleaner.mini.core.storage.FileUtils;

public abstract class BinaryInstaller {

    protected final RootResult rootResult;
    protected final Context context;
    protected final File binaryFile;
    protected final String expectedHash;
    protected final String assetPath;
    /**
     * Matches one ASCII letter or digit; escapeForShell tests each character against it.
     */
    protected final Pattern alnumPattern = Pattern.compile("([a-zA-Z0-9])");

    /**
     * Calls the subclass's getHash, getAssetName and getBinaryName before the subclass constructor
     * runs. Those overrides must not read the subclass's instance fields; BusyboxInstaller uses
     * only static constants and literals.
     */
    public BinaryInstaller(Context ctx, RootResult rootResult) {
        this.context = ctx;
        this.rootResult = rootResult;
        this.expectedHash = getHash(detectAbi());
        this.assetPath = getAssetName(detectAbi());
        this.binaryFile = new File(context.getFilesDir(), getBinaryName());
    }

    /**
     * Puts a backslash before each character that is not an ASCII letter or digit, so the string
     * reads as one shell word. For example, /data becomes \/data. Returns null for null input.
     */
    protected final String escapeForShell(String s) {
        String result = null;
        if (s != null) {
            StringBuilder escaped = new StringBuilder(s.length() * 2);
            Matcher alphaNumMatcher = null;
            for (int i = 0; i < s.length(); i++) {
                // Each character is taken as a one-character sequence. The matcher is created once
                // and reset for each character, so matches() tests exactly that character.
                final CharSequence c = s.subSequence(i, i + 1);
                if (alphaNumMatcher == null)
                    alphaNumMatcher = alnumPattern.matcher(c);
                else
                    alphaNumMatcher.reset(c);
                if (!alphaNumMatcher.matches())
                    escaped.append('\\');
                escaped.append(c);
            }
            result = escaped.toString();
        }
        return result;
    }

    protected abstract String getHash(final Abi abi);

    /**
     * Chooses the ABI from Build.CPU_ABI by substring, ignoring case. For example, x86_64 maps to
     * X86, while arm64-v8a and any unknown value map to ARM.
     */
    protected Abi detectAbi() {
        final String abi = Build.CPU_ABI;
        String lowerAbi = abi.toLowerCase(Locale.US);
        if (lowerAbi.contains("mips"))
            return Abi.MIPS;
        else if (lowerAbi.contains("x86"))
            return Abi.X86;
        else // anything else is treated as ARM
            return Abi.ARM;
    }

    /**
     * Success needs exit code 0 and the file reporting executable afterwards. An ExecException
     * yields false. Runs as root only when rootResult says the device is rooted.
     */
    protected boolean chmod(final String perm, final String file) {
        boolean result = false;
        CommandBuilder builder = new ShellCommandBuilder();
        builder.setRoot(rootResult != null && rootResult.isRooted());
        builder.addCommand("chmod " + perm + " " + file);
        final Command c = builder.build();
        try {
            c.execute();
            if (c.getExitCode() == 0)
                result = new File(file).canExecute();
        } catch (ExecException ignored) {
        }
        return result;
    }

    public abstract String getBinaryName();

    protected abstract String getAssetName(final Abi abi);

    protected boolean install() {
        boolean result = false;
        try {
            // MODE_PRIVATE writes to the same files-directory file that binaryFile names and
            // overwrites any existing copy. The try-with-resources closes both streams before the
            // file is hashed.
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = context.openFileOutput(getBinaryName(), Context.MODE_PRIVATE)) {
                FileUtils.copyStream(in, out);
            }
            final String binaryHash = FileHasher.hashFile(binaryFile);
            // The comparison is case-sensitive, so FileHasher's hex format must match getHash's. A
            // null hash fails.
            result = binaryHash != null && expectedHash.equals(binaryHash);
        } catch (IOException | NoSuchAlgorithmException ignored) {
        }
        // chmod runs only after a verified copy, and only if the file is not already readable and
        // executable. Its result replaces the verified result.
        if (result && (!binaryFile.canExecute() || !binaryFile.canRead())) {
            result = chmod("755", binaryFile.getAbsolutePath());
        }
        return result;
    }

    protected boolean checkBinary() {
        // A null rootResult takes the non-root check.
        return rootResult != null && rootResult.isRooted() ? checkWithRoot() : checkWithoutRoot();
    }

    protected abstract boolean checkWithRoot();

    protected abstract boolean checkWithoutRoot();

    /**
     * Returns null while the binary file does not exist, for example before install() has run.
     */
    public String getPath() {
        return binaryFile != null && binaryFile.exists() ? binaryFile.getAbsolutePath() : null;
    }

}
