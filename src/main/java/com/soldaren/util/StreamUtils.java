/*
 * Converts between byte arrays and input streams, either wrapping an array in a stream or reading
 * a stream to its end into a new array.
 */
package com.soldaren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * byte数组转成输入流
     */
    public static final InputStream toInputStream(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }

    /**
     * 输入流转成成byte数组
     */

    public static final byte[] toByteArray(InputStream in) throws IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        int len;
        // Copies up to 100 bytes per read until read stops returning a positive count; the stream
        // is not closed here, so the caller must close it.
        while((len = in.read(buf, 0, 100)) > 0){
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
