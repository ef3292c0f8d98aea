/*
 * Collects one probe's attachments into a list that keeps insertion order. Both file overloads get
 * a configuration from the factory, set the file, the MIME type and either a target folder or a
 * size cap, then build a text file attachment. They add it through the single-attachment collect.
 * asList returns the collector's own list, so later collect calls also show up in a list obtained
 * earlier.
 */
package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers a probe's attachments, in the order they are collected.
 */
public class AttachmentCollector {
    private final FlightRecorderAttachmentFactory attachmentFactory;
    private final List<FlightRecorderAttachment> attachments = new ArrayList<>();

    public AttachmentCollector(final FlightRecorderAttachmentFactory attachmentFactory) {
        this.attachmentFactory = attachmentFactory;
    }

    public void collect(final FlightRecorderAttachment attachment) {
        attachments.add(attachment);
    }

    /**
     * No size cap is set here. AttachmentTest expects a file with target folder "logs" to be named
     * "logs/app.log".
     */
    public void collect(final File file, final String targetDirectoryPath, final String mimeType) {
        collect(attachmentFactory.getTextFileAttachment(attachmentFactory.getFileAttachmentConfiguration()
                .setFile(file)
                .setTargetDirectoryPath(targetDirectoryPath)
                .setMimeType(mimeType)));
    }

    /**
     * No target folder is set here. In AttachmentTest a cap of 10 on a three-line file keeps only
     * "line3\n".
     */
    public void collect(final File file, final int maxTextFileSize, final String mimeType) {
        collect(attachmentFactory.getTextFileAttachment(attachmentFactory.getFileAttachmentConfiguration()
                .setFile(file)
                .setMaxTextFileSize(maxTextFileSize)
                .setMimeType(mimeType)));
    }

    public List<FlightRecorderAttachment> asList() {
        return attachments;
    }
}
