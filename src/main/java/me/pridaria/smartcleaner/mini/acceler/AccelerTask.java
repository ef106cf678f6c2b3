package me.pridaria.smartcleaner.mini.acceler;

/**
 * Element type of the activity's task list; it carries nothing yet.
 */
public class AccelerTask {
}
