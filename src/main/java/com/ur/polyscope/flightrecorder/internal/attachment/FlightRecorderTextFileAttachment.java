/*
 * Copies the tail of a file into a report: no more than maxSize bytes from its end, starting at a
 * line boundary. The file is opened only when write is called, so the output reflects its contents
 * at that moment.
 */
package com.ur.polyscope.flightrecorder.internal.attachment;

import com.google.common.io.ByteStreams;
import com.ur.lang.IOUtil;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlightRecorderTextFileAttachment implements FlightRecorderAttachment {
    private final File file;
    private String mimeType;
    private final String name;
    private final int maxSize;

    FlightRecorderTextFileAttachment(File file, String targetName, int maxSize, String mimeType) {
        this.file = file;
        this.name = targetName;
        this.maxSize = maxSize;
        this.mimeType = mimeType;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        InputStream fileStream = null;
        
        try {
            fileStream = new FileInputStream(file);
            // For example, a 1000-byte file with maxSize 300 skips its first 700 bytes, then drops
            // everything through the next '\n', so fewer than 300 bytes are copied. If no newline
            // follows, nothing is copied.
            if (file.length() > maxSize) {
                ByteStreams.skipFully(fileStream, file.length() - maxSize);
                
                // Skip the rest of the partial line so output starts at a line boundary
                int value;
                do {
                    value = fileStream.read();
                    if (value == '\n' || value == -1) {
                        break;
                    }
                } while (true);
            }
    
            ByteStreams.copy(fileStream, out);
        } catch (FileNotFoundException ex) {
            // A missing file is logged and leaves the output empty rather than failing the report.
            // Other IOExceptions still reach the caller.
            Log.error("File attachment not found: " + file.getCanonicalPath());
        } finally {
            IOUtil.close(fileStream);
        }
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
