/*
 * Holds mutable settings that a CommandBuilder fills in and that ShellRunnable copies when it is
 * constructed.
 */
package me.pridaria.smartcleaner.mini.core.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Options {
    public Map<String, String> env = new HashMap<String, String>();
    public List<String> commands = new ArrayList<String>();
    public Object stdoutSink = null;
    /**
     * This list is filled only when stderrListener is set.
     */
    public Object stderrSink = new ArrayList<String>();
    public StreamListener stdoutListener = null;
    public StreamListener stderrListener = null;
    public boolean root = false;
    /**
     * Milliseconds passed to Thread.join. Zero makes ThreadedCommand wait without limit.
     */
    public long timeout = 0;
}
