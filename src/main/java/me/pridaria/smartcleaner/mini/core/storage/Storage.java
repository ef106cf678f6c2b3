/*
 * Describes one mounted storage volume: its location, security type, sizes, filesystem, label,
 * block device and mount options. As a Parcelable it can cross process boundaries. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and enums travel as
 * their names.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Storage implements Parcelable {

	public boolean covered;
	public StorageLocation location;
	public SecurityType securityType;
	public long size;
	public long used;
	public long available;
	public File mountpoint;
	public FileSystemType fileSystemType;
	public String label;
	public String blockDevice;
	public Uri documentsProviderUri;
	public Set<String> options;

	public Storage() {
		this.covered = false;
		this.location = StorageLocation.UNKNOWN;
		this.securityType = SecurityType.UNKNOWN;
		this.size = 0;
		this.used = 0;
		this.available = 0;
		this.options = new HashSet<String>();
		this.fileSystemType = FileSystemType.UNKNOWN;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: covered, location, security
	 * type, size, used, options, mountpoint, filesystem type, label and block device.
	 */
	protected Storage(Parcel in) {
		this.options = new HashSet<String>();
		this.fileSystemType = FileSystemType.UNKNOWN;

		// writeValue boxed the boolean, so readValue returns a Boolean that is unboxed here.
		this.covered = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// valueOf throws IllegalArgumentException if the name matches no constant.
		this.location = StorageLocation.valueOf(in.readString());
		this.securityType = SecurityType.valueOf(in.readString());
		this.size = in.readLong();
		this.used = in.readLong();
		ArrayList<String> opts = new ArrayList<String>();
		// Options travel as a list because they are written with writeStringList. Adding them to
		// the set restores the set form.
		in.readStringList(opts);
		this.options.addAll(opts);
		this.mountpoint = new File(in.readString());
		this.fileSystemType = FileSystemType.valueOf(in.readString());
		this.label = in.readString();
		this.blockDevice = in.readString();
	}

	public final void addOptions(final String options[]) {
		// The set drops any duplicate options.
		Collections.addAll(this.options, options);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public String toString() {
		return "Location:" + location.name() + " | IsCovered:" + covered
				+ " | SecurityType:" + securityType.name() + " | Size:" + size
				+ " | Used:" + used + " | BlockDevice:" + blockDevice
				+ " | FileSystemType:" + fileSystemType.toString() + " | Label:"
				+ label + " | Mountpoint:" + mountpoint.getAbsolutePath()
				+ " | Options:" + options.toString() + " | DocumentsProviderUri:"
				+ this.documentsProviderUri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(covered);
		dest.writeString(location.name());
		dest.writeString(securityType.name());
		dest.writeLong(size);
		dest.writeLong(used);
		// Copying into an ArrayList gives writeStringList the list form that the constructor reads
		// back. The order follows the set's iteration.
		dest.writeStringList(new ArrayList<String>(this.options));
		dest.writeString(mountpoint.getAbsolutePath());
		dest.writeString(fileSystemType.name());
		dest.writeString(this.label);
		dest.writeString(blockDevice);
	}

	/**
	 * The Android framework uses this static field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<Storage> CREATOR = new Parcelable.Creator<Storage>() {
		public Storage createFromParcel(Parcel in) {
			return new Storage(in);
		}

		public Storage[] newArray(int size) {
			return new Storage[size];
		}
	};

}
