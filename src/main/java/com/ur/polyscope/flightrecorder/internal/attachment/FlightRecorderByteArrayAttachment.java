/*
 * An attachment whose content is a byte array held in memory, written out unchanged under the
 * given name and MIME type.
 */
package com.ur.polyscope.flightrecorder.internal.attachment;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FlightRecorderByteArrayAttachment implements FlightRecorderAttachment {
    private final String name;
    private final byte[] bytes;
    private final String mimeType;

    public FlightRecorderByteArrayAttachment(String name, byte[] bytes, String mimeType) {
        this.name = name;
        // Copying keeps later changes to the caller's array out of the attachment. A null array
        // fails here with a NullPointerException.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
        this.mimeType = mimeType;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Writes the whole array on every call, so the attachment can be written repeatedly.
        out.write(this.bytes);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }
}
