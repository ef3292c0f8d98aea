/*
 * Declares how attachments are made: text files from a filled configuration, byte arrays, and
 * shell command output. Each of the last two kinds comes with and without a target directory.
 */
package com.ur.polyscope.flightrecorder.attachment;

/**
 * Makes the attachments that probes hand to the reporter.
 */
public interface FlightRecorderAttachmentFactory {

    /**
     * Callers fill the configuration returned here and pass it to getTextFileAttachment.
     */
    FileAttachmentConfiguration getFileAttachmentConfiguration();

    FlightRecorderAttachment getTextFileAttachment(FileAttachmentConfiguration configuration);

    FlightRecorderAttachment getByteArrayAttachment(byte[] bytes, String targetFileName, String mimeType);

    /**
     * In AttachmentTest, directory "dumps" with name "data.bin" gives the name "dumps/data.bin".
     */
    FlightRecorderAttachment getByteArrayAttachment(byte[] bytes, String targetDirectory, String targetFileName, String mimeType);

    FlightRecorderAttachment getShellCommandAttachment(String command, String targetFileName, String mimeType);

    FlightRecorderAttachment getShellCommandAttachment(String command, String targetDirectory, String targetFileName, String mimeType);
}
