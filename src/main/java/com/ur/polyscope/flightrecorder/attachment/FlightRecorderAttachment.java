package com.ur.polyscope.flightrecorder.attachment;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file of a report, stored under its name in the report's files folder.
 */
public interface FlightRecorderAttachment {

    void write(OutputStream out) throws IOException;

    String getName();

    String getMimeType();
}
