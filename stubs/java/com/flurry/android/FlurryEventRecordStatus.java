// Stand-in for the Flurry analytics SDK's event status (see FlurryAgent).
package com.flurry.android;

/**
 * Only one value here; the real enum also has failure statuses.
 */
public enum FlurryEventRecordStatus {
    kFlurryEventRecorded
}
