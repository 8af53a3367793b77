package com.amazon.geo.client.renderer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Helpers for the direct buffers handed to native code and for copying streams through a reusable
 * copy buffer.
 */
public final class BufferUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private BufferUtils() {}

    /**
     * @return a direct buffer of the given capacity in the platform's byte order
     */
    public static ByteBuffer createByteBuffer(final int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * @return the bytes the string takes in UTF-8, plus one for the terminating 0
     */
    public static int sizeOfStringUTF8NullTerm(final String string) {
        return string.getBytes(UTF8).length + 1;
    }

    /**
     * Writes the string in UTF-8 followed by a 0 byte at the buffer's position.
     */
    public static void putStringUTF8NullTerm(final String string, final ByteBuffer buffer) {
        buffer.put(string.getBytes(UTF8));
        buffer.put((byte) 0);
    }

    /**
     * Reads the stream to its end into the buffer at its position, through copyBuffer.
     */
    public static void streamToBuffer(final InputStream in, final byte[] copyBuffer, final ByteBuffer buffer) throws IOException {
        int read;
        while ((read = in.read(copyBuffer)) != -1) {
            buffer.put(copyBuffer, 0, read);
        }
    }

    /**
     * @return the rest of the stream, read through copyBuffer
     */
    public static byte[] streamToBytes(final InputStream in, final byte[] copyBuffer) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        transfer(in, out, copyBuffer);
        return out.toByteArray();
    }

    /**
     * Copies the stream to its end into out, through copyBuffer; neither stream is closed.
     */
    public static void transfer(final InputStream in, final OutputStream out, final byte[] copyBuffer) throws IOException {
        int read;
        while ((read = in.read(copyBuffer)) != -1) {
            out.write(copyBuffer, 0, read);
        }
    }
}
