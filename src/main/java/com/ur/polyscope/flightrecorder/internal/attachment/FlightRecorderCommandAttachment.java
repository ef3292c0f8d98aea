package com.ur.polyscope.flightrecorder.internal.attachment;

import com.google.common.io.ByteStreams;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attachment whose content is a command's standard output, produced anew each time it is written.
 */
public class FlightRecorderCommandAttachment implements FlightRecorderAttachment {
    private final String name;
    private final String command;
    private final String mimeType;

    public FlightRecorderCommandAttachment(String name, String command, String mimeType) {
        this.name = name;
        this.command = command;
        this.mimeType = mimeType;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // exec(String) splits the command on whitespace and runs it without a shell, so pipes,
        // quotes and redirects are not interpreted. Only standard output is copied below; destroying
        // the process closes its other streams.
        final Process process = Runtime.getRuntime().exec(command);
        InputStream commandResult = null;
        // Standard error is read and dropped, so a full error pipe cannot stop the command.
        new Thread(() -> {
            try {
                ByteStreams.exhaust(process.getErrorStream());
            } catch (IOException ex) {
                // The stream is closed when the process is destroyed below.
            }
        }).start();

        try {
            commandResult = process.getInputStream();
            ByteStreams.copy(commandResult, out);
        } finally {
            if (commandResult != null) {
                commandResult.close();
            }
            process.destroy();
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
