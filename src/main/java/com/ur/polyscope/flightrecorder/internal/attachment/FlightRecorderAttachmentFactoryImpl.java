/*
 * Creates the attachment objects that probes return: byte-array, shell-command and size-capped
 * text-file attachments. It also creates new configurations that callers fill in and pass back to
 * getTextFileAttachment. Each attachment name joins an optional directory with a file name.
 */
package com.ur.polyscope.flightrecorder.internal.attachment;

import com.ur.polyscope.flightrecorder.attachment.FileAttachmentConfiguration;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderSettings;

import java.io.File;

import javax.inject.Inject;

public class FlightRecorderAttachmentFactoryImpl implements FlightRecorderAttachmentFactory {
    private final FlightRecorderSettings settings;

    @Inject
    FlightRecorderAttachmentFactoryImpl(FlightRecorderSettings settings) {
        this.settings = settings;
    }

    /**
     * Each call returns a new configuration seeded with the settings' default size cap, so callers
     * never share one.
     */
    public FileAttachmentConfiguration getFileAttachmentConfiguration() {
        return new FileAttachmentConfigurationImpl(settings);
    }

    /**
     * Throws IllegalArgumentException when the file or the MIME type is missing. Whether the file
     * exists is checked only when the attachment is written.
     */
    public FlightRecorderAttachment getTextFileAttachment(final FileAttachmentConfiguration configuration) {
        if (configuration.getFile() == null) {
            throw new IllegalArgumentException("Source file is required");
        }

        if (configuration.getMimeType() == null) {
            throw new IllegalArgumentException("MIME type is required");
        }

        String targetFileName = configuration.getTargetFileName();
        
        // Without an explicit target name, the source file's own name is used. For example,
        // /var/log/kern.log with directory "logs" becomes "logs/kern.log".
        if (targetFileName == null) {
            targetFileName = configuration.getFile().getName(); 
        }
        
        return new FlightRecorderTextFileAttachment(
            configuration.getFile(),
            configuration.getTargetDirectoryPath() + targetFileName,
            configuration.getMaxTextFileSize(),
            configuration.getMimeType());
    }

    public FlightRecorderAttachment getByteArrayAttachment(byte[] bytes, String targetFileName, String mimeType) {
        return new FlightRecorderByteArrayAttachment(targetFileName, bytes, mimeType);
    }
    
    public FlightRecorderAttachment getByteArrayAttachment(byte[] bytes, String targetDirectory, String targetFileName, String mimeType) {
        // Always inserts File.separator between the directory and the name, so "dumps" and "a.txt"
        // give "dumps/a.txt" on Unix.
        return new FlightRecorderByteArrayAttachment(targetDirectory + File.separator + targetFileName, bytes, mimeType);
    }

    public FlightRecorderAttachment getShellCommandAttachment(String command, String targetFileName, String mimeType) {
        // The command is stored rather than run; it executes each time the attachment is written.
        return new FlightRecorderCommandAttachment(targetFileName, command, mimeType);
    }
    
    public FlightRecorderAttachment getShellCommandAttachment(String command, String targetDirectory, String targetFileName, String mimeType) {
        return new FlightRecorderCommandAttachment(targetDirectory + File.separator + targetFileName, command, mimeType);
    }
}
