/*
 * Replaces ActivityManager.getProcessMemoryInfo in tests that enable this shadow, answering from
 * pssByPid, which Device.run fills and Device.newProcess clears.
 */
package me.pridaria.smartcleaner.mini;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's part that Robolectric does not report: the memory (PSS, in KB) of each running
 * process, as the system would measure it.
 */
@Implements(ActivityManager.class)
public class DeviceMemory extends ShadowActivityManager {
    static final Map<Integer, Integer> pssByPid = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // One MemoryInfo per pid, in the given order; a pid never passed to run reports 0, and
            // only otherPss is set.
            infos[i].otherPss = pssByPid.getOrDefault(pids[i], 0);
        }
        return infos;
    }
}
