/*
 * One update slot; writeConfig writes only items whose status is nonzero.
 */
package me.pridaria.smartcleaner.mini.update;

import java.io.File;

public class UpdateItem {
	int index;
	int status;
	StepType type;
	String version;
	File tempFile;
	File targetFile;
}
