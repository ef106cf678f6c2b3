/*
 * A value pairing a package name with an integer description id, equal only when both match.
 */
package me.pridaria.smartcleaner.mini.ui.data;

public final class WhitelistEntry {
	private String packageName; // package

	private int description; // package description

	public WhitelistEntry(String packageName, int descriptionId) {
		this.packageName = packageName;
		this.description = descriptionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the exact class, so an instance only ever equals another WhitelistEntry.
		if (o == null || getClass() != o.getClass())
			return false;

		WhitelistEntry that = (WhitelistEntry) o;

		if (!this.packageName.equals(that.packageName)) {
			return false;
		}

		return this.description == that.description;
	}

}
