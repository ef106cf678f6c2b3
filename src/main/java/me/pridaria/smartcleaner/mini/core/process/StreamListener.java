package me.pridaria.smartcleaner.mini.core.process;

import java.io.InputStream;

/**
 * consume runs on a pump thread, not the caller's; data is the sink taken from Options.
 */
public interface StreamListener {

    /*******************************************************************************
     * THIS METHOD IS CALLED IN A SEPARATE THREAD!
     ******************************************************************************/
    public void consume(StreamType kind, InputStream in, Object data);

}
