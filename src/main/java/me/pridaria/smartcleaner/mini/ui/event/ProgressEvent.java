/*
 * An empty event type with no fields, so it can only signal that something happened.
 */
package me.pridaria.smartcleaner.mini.ui.event;

public class ProgressEvent {
}
