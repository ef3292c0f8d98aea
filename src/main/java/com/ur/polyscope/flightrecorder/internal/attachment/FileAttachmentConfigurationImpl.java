/*
 * Holds the settings for attaching one file: the source file, the directory and name it gets in
 * the report, a size cap and a MIME type. Each setter returns this so calls can be chained. The
 * factory reads the getters when it builds a text-file attachment.
 */
package com.ur.polyscope.flightrecorder.internal.attachment;

import com.ur.polyscope.flightrecorder.attachment.FileAttachmentConfiguration;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderSettings;

import java.io.File;

public class FileAttachmentConfigurationImpl implements FileAttachmentConfiguration {
    private File sourceFile;
    private String targetDirectory = "";
    private String targetFileName;
    private int maxTextFileSize;
    private String mimeType;

    /**
     * The size cap starts at the settings' default and changes only through setMaxTextFileSize.
     * The file, target name and MIME type start as null.
     */
    public FileAttachmentConfigurationImpl(FlightRecorderSettings settings) {
        this.maxTextFileSize = settings.getDefaultFileSizeLimit();
    }

    public FileAttachmentConfigurationImpl setFile(File file) {
        this.sourceFile = file;
        return this;
    }

    public FileAttachmentConfigurationImpl setTargetDirectoryPath(String targetDirectory) {
        this.targetDirectory = targetDirectory;
        return this;
    }

    public FileAttachmentConfigurationImpl setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
        return this;
    }

    public FileAttachmentConfigurationImpl setMaxTextFileSize(int maxTextFileSize) {
        this.maxTextFileSize = maxTextFileSize;
        return this;
    }

    public FileAttachmentConfigurationImpl setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public File getFile() {
        return sourceFile;
    }

    public String getTargetDirectoryPath() {
        // Adds a separator only when the directory is non-empty and lacks one. On Unix, "logs"
        // becomes "logs/", "logs/" is unchanged and the default "" stays "", so prefixing gives
        // "logs/kern.log" or just "kern.log".
        if (this.targetDirectory.length() > 0 && !this.targetDirectory.endsWith(File.separator)) {
            return this.targetDirectory + File.separator;
        } else {
            return this.targetDirectory;
        }
    }

    public String getTargetFileName() {
        return targetFileName;
    }

    public int getMaxTextFileSize() {
        return maxTextFileSize;
    }

    public String getMimeType() {
        return mimeType;
    }
}
