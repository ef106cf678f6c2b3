/*
 * Batch of update slots plus the count that writeConfig stores under Setting.
 */
package me.pridaria.smartcleaner.mini.update;

import java.io.File;
import java.util.List;

public class UpdateRequest {
	StepType type;
	File dir;
	long componentCount;
	List<UpdateItem> items;
}
