package me.pridaria.smartcleaner.mini.update;

import java.io.File;

public class UpdateItem {
	int index;
	int status;
	StepType type;
	String checksum;
	File tempFile;
	File targetFile;
}
