/*
 * Holds the report id, trigger type and file list that ZipReportWriter serializes to metadata.json
 * with Jackson. Setters are package-private, so only the reporter package fills it in.
 * FileSystemReporter sets the id and type at open, and ZipReportWriter adds one FileInfo per zip
 * entry it writes. The public getters define the JSON fields, and the file list appears under
 * "files".
 */
package com.ur.polyscope.flightrecorder.internal.reporter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Model of attributes that will be written in a binary level as a metadata
 * given by {@link ZipReportWriter#writeMetadata(MetadataModel)}
 */
public class MetadataModel {

    private String reportId;
    private FlightRecorderTriggerType reportType;
    private Collection<FileInfo> attachments;

    MetadataModel() {
        this.attachments = new ArrayList<>();
    }

    public String getReportId() {
        return reportId;
    }

    void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public FlightRecorderTriggerType getReportType() {
        return reportType;
    }

    void setReportType(FlightRecorderTriggerType reportType) {
        this.reportType = reportType;
    }

    @JsonProperty("files")
    public Collection<FileInfo> getAttachments() {
        // Returns a Guava immutable copy, so neither callers nor serialization can change the
        // internal list. Later additions are not reflected in a copy already taken.
        return ImmutableList.copyOf(attachments);
    }

    /**
     * Entries appear in the order the zip entries were written: summary first, then attachments.
     */
    void addFileInfo(FileInfo attachment) {
        attachments.add(attachment);
    }

    /**
     * Model that will be written in a metadata.json file present in Flight Report
     */
    public static class FileInfo {
        /**
         * Path inside the zip, uncompressed size in bytes, and MIME type of one entry. The setters
         * return this so ZipReportWriter can build an entry in one chained expression.
         */
        private String path;
        private long size;
        private String mimeType;

        public String getPath() {
            return path;
        }

        FileInfo setPath(String path) {
            this.path = path;
            return this;
        }

        public long getSize() {
            return size;
        }

        FileInfo setSize(long size) {
            this.size = size;
            return this;
        }

        public String getMimeType() {
            return mimeType;
        }

        FileInfo setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }
    }
}
