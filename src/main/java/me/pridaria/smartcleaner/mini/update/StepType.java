/*
 * Step stages; UpdateChecker starts each item and the request at type_start.
 */
package me.pridaria.smartcleaner.mini.update;

public enum StepType {
	type_start,
	type_init,
	type_progress,
	type_install,
	type_end,
}
