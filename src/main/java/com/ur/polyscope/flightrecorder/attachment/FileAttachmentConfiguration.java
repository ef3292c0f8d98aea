package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;

/**
 * What a text file attachment is built from; the setters return this configuration for chaining.
 */
public interface FileAttachmentConfiguration {

    FileAttachmentConfiguration setFile(File file);

    FileAttachmentConfiguration setTargetDirectoryPath(String targetDirectory);

    FileAttachmentConfiguration setTargetFileName(String targetFileName);

    FileAttachmentConfiguration setMaxTextFileSize(int maxTextFileSize);

    FileAttachmentConfiguration setMimeType(String mimeType);

    File getFile();

    String getTargetDirectoryPath();

    String getTargetFileName();

    int getMaxTextFileSize();

    String getMimeType();
}
