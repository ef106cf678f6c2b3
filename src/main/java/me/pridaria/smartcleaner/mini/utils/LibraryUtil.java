/*
 * Declares a native method taking input and output byte buffers.
 */
package me.pridaria.smartcleaner.mini.utils;

import java.nio.ByteBuffer;

public class LibraryUtil {
    public native boolean callNativeInit(ByteBuffer in, ByteBuffer out);
}
