package me.pridaria.smartcleaner.mini.core.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pridaria.smartcleaner.mini.core.SdkVersion;
import me.pridaria.smartcleaner.mini.core.binary.BinaryInfo;
import me.pridaria.smartcleaner.mini.core.root.RootResult;
import me.pridaria.smartcleaner.mini.core.process.CommandBuilder;
import me.pridaria.smartcleaner.mini.core.process.Command;
import me.pridaria.smartcleaner.mini.core.process.ExecException;
import me.pridaria.smartcleaner.mini.core.process.LineCollector;
import me.pridaria.smartcleaner.mini.core.process.ShellCommandBuilder;

/**
 * Scans the device for storage volumes, using a variety of tools to get as much as possible.
 */
public final class StorageScanner {
    // Patterns for parsing command output
    private final Pattern dfPattern = Pattern.compile("^([\\W\\w]+)\\W+([0-9]+)\\s+([0-9]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+%)\\s+([\\W\\w]+)$");
    /**
     * Matches stat -c %N output of the form 'link' -> 'target'. Group 1 is the link path and group
     * 2 the target, both without the quotes.
     */
    private final Pattern symlinkPattern = Pattern.compile("^(?:')([\\W\\w]+)(?:'\\s->\\s')([\\W\\w]+)(?:')$");
    /**
     * Matches "device on mountpoint type fs (options)" lines. Group 4 is the option list without
     * the parentheses. Lines in any other format are skipped by loadMounts.
     */
    private final Pattern mountPattern = Pattern.compile("^([\\W\\w]+)(?:\\son\\s)([\\W\\w]+)(?:\\stype\\s)([\\W\\w]+)(?:\\s)(?:[(])([\\W\\w]+)(?:[)])(?:\\s?)$");
    // Private dependencies
    private final RootResult rootResult;
    private final BinaryInfo binaryInfo;
    private final Context context;
    private final PathLengthComparator pathComparator;
    // Scan results
    public Pair emulatedStorage = null;
    /**
     * These lists are created once and then cleared and refilled in place by refresh(), so a
     * reference held by a caller sees the newest results.
     */
    public List<Storage> storages = null;
    public List<File> privateStorageRoots = null;
    public List<File> publicStorageRoots = null;
    public List<File> independentRoots = null;

    /**
     * Sets up the scanner.
     *
     * @param context    The application's Context object.
     * @param rootResult The root test results.
     * @param busybox    The located busybox binary to use.
     */
    public StorageScanner(Context context, RootResult rootResult, BinaryInfo busybox) {
        this.context = context;
        this.rootResult = rootResult;
        this.binaryInfo = busybox;
        this.pathComparator = new PathLengthComparator();
        // The result lists start empty rather than null, so they can be read before the first
        // refresh().
        storages = new ArrayList<>();
        privateStorageRoots = new ArrayList<>();
        publicStorageRoots = new ArrayList<>();
        independentRoots = new ArrayList<>();
    }

    /**
     * Load all mountpoint info available via the 'mount' command.
     *
     * @param volumes The list that will be populated with the current mount info.
     */
    private void loadMounts(List<Storage> volumes) {
        // Load mount information
        List<String> mountResults = new ArrayList<>();
        CommandBuilder command = new ShellCommandBuilder();
        // Only this command and the emulated-mapping query use root when it is available. The
        // other commands always run unprivileged.
        command.setRoot(rootResult.isRooted());
        command.setStdoutSink(mountResults);
        command.setStdoutListener(new LineCollector());
        // The binary's path is exported under its own name, so "$name" in the command expands to
        // the busybox path.
        command.setEnv(binaryInfo.name, binaryInfo.path);
        command.addCommand("$" + binaryInfo.name + " mount");
        Command builtCommand = command.build();
        builtCommand.execute();
        // Sanity check
        if (builtCommand.getExitCode() != 0 && !mountResults.isEmpty()) {
            return;
        }
        // Process
        for (String line : mountResults) {
            // Match this line
            Matcher matcher = mountPattern.matcher(line);
            if (!matcher.matches()) {
                continue;
            }
            // Create the Storage
            Storage mount = new Storage();
            mount.blockDevice = matcher.group(1);
            mount.mountpoint = new File(matcher.group(2));
            mount.fileSystemType = FileSystemType.fromName(matcher.group(3));
            // The options are comma separated, as printed between the parentheses.
            mount.addOptions(matcher.group(4).split(","));
            volumes.add(mount);
        }
    }

    /**
     * Loads storage paths from the variables listed by 'export -p'.
     *
     * @param extStorage The list that will receive paths for external storages to search.
     * @param usbStorage The list that will receive paths for USB storages to search.
     */
    private void loadSecondaryEnv(List<File> extStorage, List<File> usbStorage) {
        // Run command
        List<String> variableResults = new ArrayList<>();
        CommandBuilder command = new ShellCommandBuilder();
        // Reads the app shell's own environment, so no root is needed.
        command.setRoot(false);
        command.setStdoutSink(variableResults);
        command.setStdoutListener(new LineCollector());
        command.addCommand("export -p");
        Command builtCommand = command.build();
        builtCommand.execute();
        if (builtCommand.getExitCode() != 0) {
            return;
        }
        // Process
        for (String line : variableResults) {
            // Matches anywhere in the line. The EXTERNAL variables feed the external list, while
            // USBHOST_STORAGE and THIRD_VOLUME_STORAGE feed the USB list.
            if (line.contains("export EXTERNAL_STORAGE2=")) {
                // An empty value or a value containing '=' does not split into exactly two parts,
                // so it is dropped. String.split discards trailing empty strings, so "X=" gives
                // one part.
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    extStorage.add(new File(variable[1]));
                }
            } else if (line.contains("export EXTERNAL_ALT_STORAGE=")) {
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    extStorage.add(new File(variable[1]));
                }
            } else if (line.contains("export SECOND_VOLUME_STORAGE=")) {
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    extStorage.add(new File(variable[1]));
                }
            } else if (line.contains("export SECONDARY_STORAGE=")) {
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    extStorage.add(new File(variable[1]));
                }
            } else if (line.contains("export USBHOST_STORAGE=")) {
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    usbStorage.add(new File(variable[1]));
                }
            } else if (line.contains("export THIRD_VOLUME_STORAGE=")) {
                String[] variable = line.split("=");
                if (variable.length == 2) {
                    usbStorage.add(new File(variable[1]));
                }
            }
        }
    }

    /**
     * Classifies volumes into primary, secondary, and other based on known paths and/or mount info.
     *
     * @param volumes      The volume info to classify.
     * @param emulated     The locations (if any) that is known to be backed by the data area.
     * @param secondaryExt The locations (if any) known to represent external storage that matches
     *                     backing storage.
     * @param secondaryUsb The locations (if any) known to represent USB storage.
     */
    private void classifyStorages(List<Storage> volumes, List<File> emulated,
                                  List<File> secondaryExt, List<File> secondaryUsb) {
        String primaryPath = StoragePaths.getExternalDirectory();
        // Find the definite primary
        for (Storage volume : volumes) {
            // Each pass only touches volumes that are still UNKNOWN, so the first pass that
            // matches wins. The primary path beats the external list, which beats the USB list,
            // which beats the emulated paths.
            if (volume.location != StorageLocation.UNKNOWN) {
                continue;
            }
            if (primaryPath.equals(volume.mountpoint.getAbsolutePath())) {
                volume.location = StorageLocation.PRIMARY;
                volume.securityType = SecurityType.PUBLIC;
            }
        }
        // Find external storage based on the secondary list
        for (Storage volume : volumes) {
            if (volume.location != StorageLocation.UNKNOWN) {
                continue;
            }
            // File.contains compares path strings through File.equals. Symlinks are not resolved,
            // so an alias of a listed path does not match.
            if (secondaryExt.contains(volume.mountpoint)) {
                volume.location = StorageLocation.SECONDARY;
                volume.securityType = SecurityType.PUBLIC;
            }
        }
        // Find usb storage based on the secondary list
        for (Storage volume : volumes) {
            if (volume.location != StorageLocation.UNKNOWN) {
                continue;
            }
            if (secondaryUsb.contains(volume.mountpoint)) {
                volume.location = StorageLocation.USB;
                volume.securityType = SecurityType.PUBLIC;
            }
        }
        // Check if we have a primary that is also listed as external storage
        boolean primaryFound = false;
        // The emulated paths count as secondary only when the primary volume's mountpoint also
        // appears in the external list.
        for (Storage volume : volumes) {
            if (volume.location == StorageLocation.PRIMARY && secondaryExt.contains(volume.mountpoint)) {
                primaryFound = true;
            }
        }
        // If we found a primary, paths known to be emulated are secondary storage
        if (primaryFound) {
            for (Storage volume : volumes) {
                if (volume.location != StorageLocation.UNKNOWN) {
                    continue;
                }
                if (emulated.contains(volume.mountpoint)) {
                    volume.location = StorageLocation.SECONDARY;
                    volume.securityType = SecurityType.PUBLIC;
                }
            }
        }
        // Mark each volume lying inside a public primary or secondary volume as covered
        for (Storage outer : volumes) {
            for (Storage inner : volumes) {
                if (outer.equals(inner)) {
                    continue;
                }
                if (FileUtils.isDescendant(inner.mountpoint, outer.mountpoint)
                        && (outer.location == StorageLocation.PRIMARY || outer.location == StorageLocation.SECONDARY)) {
                    if (outer.securityType == SecurityType.PUBLIC) {
                        inner.covered = true;
                    }
                }
            }
        }
    }


    /**
     * Obtains a few default emulated storage paths.
     *
     * @return Emulated storage paths.
     */
    private List<File> defaultEmulatedPaths() {
        List<File> emulated = new ArrayList<>();
        emulated.add(new File("/storage/emulated/0"));
        emulated.add(new File("/mnt/sdcard"));
        return emulated;
    }

    /**
     * Uses the 'df' command to load disk usage info for all mountpoints.
     *
     * @param mounts mounts to load disk usage into.
     */
    private void loadDiskUsage(List<Storage> mounts) {
        // Run df
        List<String> dfResults = new ArrayList<>();
        CommandBuilder command = new ShellCommandBuilder();
        // Output is parsed whatever the exit code is. Lines that don't match dfPattern are
        // skipped, and volumes missing from the output keep the size they had.
        command.setRoot(false);
        command.setStdoutSink(dfResults);
        command.setStdoutListener(new LineCollector());
        command.setEnv(binaryInfo.name, binaryInfo.path);
        command.addCommand("$" + binaryInfo.name + " df -P");
        Command built = command.build();
        built.execute();
        // Process
        for (String line : dfResults) {
            // Match this line
            Matcher matcher = dfPattern.matcher(line);
            if (!matcher.matches()) {
                continue;
            }
            // Check if it's one of our mountpoints
            for (Storage volume : mounts) {
                // Compares absolute paths. One df line updates every volume with that mountpoint.
                if (!volume.mountpoint.getAbsolutePath().equals(
                        new File(matcher.group(4)).getAbsolutePath())) {
                    continue;
                }
                // Converts 1024-byte blocks to bytes. For example, 2048 blocks give 2,097,152
                // bytes.
                volume.size = Long.parseLong(matcher.group(2)) * 1024L;
                volume.used = Long.parseLong(matcher.group(3)) * 1024L;
            }
        }
    }

    /**
     * Obtains a few known external storage paths. This is done to find it on some devices with
     * other external storage directories, but that aren't technically mountpoints.
     *
     * @return Known external storage paths.
     */
    private List<File> knownExternalSdPaths() {
        // Entries under the primary directory are built from it. loadSecondaryEnv later appends
        // the paths taken from the environment.
        String externalDirectory = StoragePaths.getExternalDirectory();
        List<File> secondary = new ArrayList<>();
        secondary.add(new File("/mnt/sdcard-ext"));
        secondary.add(new File("/mnt/emmc"));
        secondary.add(new File("/mnt/extSdCard"));
        secondary.add(new File("/emmc"));
        secondary.add(new File("/mnt/sdcard2"));
        secondary.add(new File("/mnt/external"));
        secondary.add(new File("/mnt/external1"));
        secondary.add(new File("/Removable/MicroSD"));
        secondary.add(new File("/mnt/external_sd"));
        secondary.add(new File(externalDirectory
                + "/_ExternalSD"));
        secondary.add(new File(externalDirectory
                + "/sd"));
        secondary.add(new File(externalDirectory
                + "/sdcard2"));
        secondary.add(new File(externalDirectory
                + "/external_sd"));
        secondary.add(new File(externalDirectory
                + "/ext_sd"));
        secondary.add(new File(externalDirectory
                + "/removable_sdcard"));
        secondary.add(new File("/storage/sdcard1"));
        secondary.add(new File("/storage/extSdCard"));
        secondary.add(new File("/mnt/ext_card"));
        secondary.add(new File("/storage/removable/sdcard1"));
        secondary.add(new File("/storage/removable/sdcard2"));
        secondary.add(new File("/storage/external_SD"));
        return secondary;
    }

    /**
     * Scans for friendly names for partitions. Useful for name on /data.
     *
     * @param volumes The list to process.
     */
    private void loadPartitionNames(List<Storage> volumes) {
        // Run find
        List<String> labels = new ArrayList<>();
        CommandBuilder command = new ShellCommandBuilder();
        command.setRoot(false);
        command.setStdoutSink(labels);
        command.setStdoutListener(new LineCollector());
        command.setEnv(binaryInfo.name, binaryInfo.path);
        // Lists every by-name symlink under /dev/block/platform as 'link' -> 'target'. The Java
        // "\\;" reaches the shell as "\;", which ends -exec.
        command.addCommand("$" + binaryInfo.name + " find /dev/block/platform/ -ipath \"*by-name/*\" -exec stat -c %N {} \\;");
        Command built = command.build();
        built.execute();
        // Process output
        for (String line : labels) {
            // Match this line
            Matcher matcher = symlinkPattern.matcher(line);
            if (!matcher.matches()) {
                continue;
            }
            // Setup match groups
            String symlink = matcher.group(1);
            String realFile = matcher.group(2);
            // Find a mounted volume with matching path
            for (Storage volume : volumes) {
                // Only a volume whose mount output named its device by the exact by-name link path
                // matches. For example, '.../by-name/userdata' -> '/dev/block/mmcblk0p20' gives
                // label "userdata" and blockDevice "mmcblk0p20". After that, blockDevice is no
                // longer a full path.
                if (!volume.blockDevice.equals(symlink)) {
                    continue;
                }
                volume.label = new File(symlink).getName();
                volume.blockDevice = new File(realFile).getName();
            }
        }
    }

    /**
     * Obtains a few known usb storage paths.
     *
     * @return Known USB storage paths.
     */
    private List<File> knownUsbPaths() {
        List<File> usb = new ArrayList<>();
        usb.add(new File("/mnt/usb_storage"));
        usb.add(new File("/storage/removable/usbdisk"));
        usb.add(new File("/mnt/sdcard/usbStorage"));
        return usb;
    }

    /**
     * Removes duplicate volume entries. These are essentially volumes with the same mountpoint
     * (equal blockdevice is not required, only equal mountpoint), but different size or used
     * space.
     *
     * @param volumes The list to process.
     */
    private void removeDuplicateVolumes(List<Storage> volumes) {
        List<Storage> redundant = new ArrayList<>();
        // Compares each pair with x before y; y == x is skipped by the equals check. A later entry
        // is marked when it shares the mountpoint of an earlier entry that has a positive size and
        // differs in size or used. Entries with identical size and used are all kept.
        for (int x = 0; x < volumes.size(); x++) {
            for (int y = x; y < volumes.size(); y++) {
                if (!volumes.get(y).equals(volumes.get(x))) {
                    // Different mountpoint
                    if (!volumes.get(y).mountpoint.getAbsolutePath().equals(
                            volumes.get(x).mountpoint.getAbsolutePath())) {
                        continue;
                    }
                    // Different size/used
                    if (volumes.get(y).size == volumes.get(x).size && volumes.get(y).used ==
                            volumes.get(x).used) {
                        continue;
                    }
                    // Valid
                    if (volumes.get(x).size <= 0 || redundant.contains(volumes.get(y))) {
                        continue;
                    }
                    // Add
                    redundant.add(volumes.get(y));
                }
            }
        }
        volumes.removeAll(redundant);
    }

    /**
     * Obtains the internal emulated storage mapping.
     *
     * @return The emulated storage source and target, or null if unavailable.
     */
    private Pair readEmulatedMapping() {
        // Run command
        List<String> outList = new ArrayList<>();
        CommandBuilder command = new ShellCommandBuilder();
        command.setRoot(rootResult.isRooted());
        command.setStdoutSink(outList);
        command.setStdoutListener(new LineCollector());
        // Expects exactly two output lines, source first and then target, one per echo. Either
        // line being empty rejects the whole mapping.
        command.addCommand("echo $EMULATED_STORAGE_SOURCE");
        command.addCommand("echo $EMULATED_STORAGE_TARGET");
        Command built = command.build();
        built.execute();
        // Process
        if (built.getExitCode() != 0) {
            return null;
        }
        if (outList.isEmpty() || outList.size() != 2) {
            return null;
        }
        String source = outList.get(0);
        if (source == null || source.isEmpty()) {
            return null;
        }
        String target = outList.get(1);
        if (target == null || target.isEmpty()) {
            return null;
        }
        return new Pair(source, target);
    }

    /**
     * Marks mountpoints that historically indicate privileged resources as such.
     *
     * @param volumes The list of volumes to process.
     */
    private void markPrivate(List<Storage> volumes) {
        // Only the exact data directory path is marked. Because this runs after classifyStorages,
        // it overrides any type set there.
        String dataPath = StoragePaths.getDataDirectory();
        for (Storage volume : volumes) {
            if (volume.mountpoint.getAbsolutePath().equals(dataPath)) {
                volume.securityType = SecurityType.PRIVATE;
            }
        }
    }

    /**
     * Obtains privileged roots.
     *
     * @param volumes The list of volumes to process.
     */
    private void collectPrivateRoots(List<Storage> volumes) {
        privateStorageRoots.clear();
        for (Storage volume : volumes) {
            if (volume.securityType == SecurityType.PRIVATE) {
                privateStorageRoots.add(volume.mountpoint);
            }
        }
    }

    /**
     * Obtains publicly-available roots.
     *
     * @param volumes The list of volumes to process.
     */
    private void collectPublicRoots(List<Storage> volumes) {
        publicStorageRoots.clear();
        // This path comes from the platform. It is always in the result, added explicitly when no
        // public volume has it as mountpoint.
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean found = false;
        for (Storage volume : volumes) {
            if (volume.securityType == SecurityType.PUBLIC) {
                if (externalStorage.equals(volume.mountpoint.getAbsolutePath())) {
                    found = true;
                }
                publicStorageRoots.add(volume.mountpoint);
            }
        }
        if (!found) {
            publicStorageRoots.add(Environment.getExternalStorageDirectory());
        }
        // Sort
        Collections.sort(publicStorageRoots, pathComparator);
    }

    /**
     * Obtains public and not-covered volumes.
     *
     * @param volumes The list of volumes to process.
     */
    private void collectIndependentRoots(List<Storage> volumes) {
        independentRoots.clear();
        for (Storage volume : volumes) {
            // Volumes marked covered in classifyStorages are left out.
            if (volume.securityType == SecurityType.PUBLIC && !volume.covered) {
                independentRoots.add(volume.mountpoint);
            }
        }
    }

    /**
     * Scans for storage and fills out the internal information.
     */
    public final void refresh() {
        // Without busybox nothing is scanned and all previous results stay as they were.
        if (binaryInfo == null) {
            return;
        }
        // Setup storage state
        List<Storage> volumes = new ArrayList<>();
        // Scan for and classify volumes
        loadMounts(volumes);
        // df output and partition names only update volumes that already exist, so the mounts must
        // be loaded first.
        loadDiskUsage(volumes);
        loadPartitionNames(volumes);
        List<File> defaultEmulatedPaths = defaultEmulatedPaths();
        // obtain the "secondary" paths.
        List<File> externalSdPaths = knownExternalSdPaths();
        List<File> knownUsbPaths = knownUsbPaths();
        // Adds environment-derived paths to the known external and USB lists.
        loadSecondaryEnv(externalSdPaths, knownUsbPaths);
        // Load emulated storage mapping
        emulatedStorage = readEmulatedMapping();
        // Make sure the primary external storage is present
        if (SdkVersion.supportsStatFsBytes()) {
            String primaryPath = StoragePaths.getExternalDirectory();
            // See if we already have it
            boolean found = false;
            for (Storage volume : volumes) {
                if (volume.mountpoint.getAbsolutePath()
                        .equals(primaryPath)) {
                    found = true;
                    break;
                }
            }
            // If we didn't find it, add it with information obtained from StatFs
            if (!found) {
                Storage primary = new Storage();
                primary.mountpoint = Environment.getExternalStorageDirectory();
                // Setup StatFS for clear statistics
                StatFs statFs = new StatFs(primaryPath);
                primary.size = statFs.getTotalBytes();
                // Available bytes exclude reserved blocks, so those blocks count as used. For
                // example, 32,000,000,000 total with 12,000,000,000 available gives 20,000,000,000
                // used.
                primary.used = primary.size - statFs.getAvailableBytes();
                // Inserted first, ahead of the entries from mount output.
                volumes.add(0, primary);
            }
        }
        // Fix capacity
        removeDuplicateVolumes(volumes);
        // Classify
        classifyStorages(volumes, defaultEmulatedPaths, externalSdPaths, knownUsbPaths);
        markPrivate(volumes);
        // Attach document provider URIs to volumes we hold a write grant for
        if (SdkVersion.supportsDocumentTrees()) {
            try {
                DocumentTreeResolver dtr = new DocumentTreeResolver(context);
                dtr.loadRoots();
                for (Storage volume : volumes) {
                    Uri volumeUri = dtr.fileToUri(volume.mountpoint);
                    if (volumeUri != null && dtr.isWritableByGrant(volume.mountpoint)) {
                        volume.documentsProviderUri = volumeUri;
                    }
                }
            } catch (InvocationTargetException | FileNotFoundException | IllegalAccessException e) {
                // A failure here ends refresh after emulatedStorage has been updated but before
                // the result lists are touched, so those lists keep their previous contents.
                throw new ExecException(e);
            }
        }
        // We're done classifying, copy in the values
        storages.clear();
        storages.addAll(volumes);
        collectPrivateRoots(storages);
        collectPublicRoots(storages);
        collectIndependentRoots(storages);
    }
}
