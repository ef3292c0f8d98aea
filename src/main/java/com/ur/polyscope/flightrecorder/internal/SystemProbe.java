/*
 * Gathers diagnostics about the running JVM and its host for a flight recorder report. write
 * prints a block of memory, load, class-loading and runtime figures to the given stream.
 * getFileAttachments builds attachments from three log files capped at the settings' default size,
 * the output of two shell commands, and two in-memory text files produced by the private thread,
 * property and environment writers. Nothing is sampled until one of those two methods is called,
 * and each call reads the values afresh.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.google.common.net.MediaType;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.AttachmentCollector;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;

public class SystemProbe implements FlightRecorderProbe {
    /**
     * Supplies the default size cap applied to each collected log file.
     */
    private final FlightRecorderSettings settings;
    /**
     * Builds every attachment this probe returns and is also handed to each new collector.
     */
    private final FlightRecorderAttachmentFactory attachmentFactory;

    @Inject
    public SystemProbe(FlightRecorderSettings settings, FlightRecorderAttachmentFactory attachmentFactory) {
        this.settings = settings;
        this.attachmentFactory = attachmentFactory;
    }

    @Override
    public String getName() {
        return "System Probe";
    }

    @Override
    public void write(PrintStream out) {
        writeStatistics(out);
    }

    /**
     * Each line is "label: value". Memory figures are bytes as reported by Runtime, uptime is in
     * milliseconds, and the load average is negative where the platform cannot supply one.
     */
    private void writeStatistics(PrintStream out) {
        out.println("System Time: " + new Date());
        out.println("Free Memory: " + Runtime.getRuntime().freeMemory());
        out.println("Total Memory: " + Runtime.getRuntime().totalMemory());
        out.println("Max Memory: " + Runtime.getRuntime().maxMemory());
        out.println("System Load Average: " + ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
        out.println("Loaded Class Count: " + ManagementFactory.getClassLoadingMXBean().getLoadedClassCount());
        out.println("Total Loaded Class Count: " + ManagementFactory.getClassLoadingMXBean().getTotalLoadedClassCount());
        // Java 9 and later have no boot class path and throw here, so it is written only where
        // the running Java has one.
        if (ManagementFactory.getRuntimeMXBean().isBootClassPathSupported()) {
            out.println("Boot Class Path: " + ManagementFactory.getRuntimeMXBean().getBootClassPath());
        }
        out.println("Class Path: " + ManagementFactory.getRuntimeMXBean().getClassPath());
        out.println("Library Path: " + ManagementFactory.getRuntimeMXBean().getLibraryPath());
        out.println("VM Uptime: " + ManagementFactory.getRuntimeMXBean().getUptime());
        out.println("VM Name: " + ManagementFactory.getRuntimeMXBean().getVmName());
        out.println("VM Vendor: " + ManagementFactory.getRuntimeMXBean().getVmVendor());
        out.println("VM Version: " + ManagementFactory.getRuntimeMXBean().getVmVersion());

        // The blank line ends the block so that anything printed after it starts on a separate
        // paragraph, as in the other writers.
        out.println();
    }

    /**
     * Prints a header, then one KEY=value line per environment variable in the map's iteration
     * order, which is not sorted.
     */
    private void writeEnvironment(PrintStream out) {
        out.println("Environment:");
        Map<String, String> env = System.getenv();

        for (Map.Entry<String, String> entry : env.entrySet()) {
            out.println(entry.getKey() + "=" + entry.getValue());
        }

        out.println();
    }

    /**
     * Properties holds Object keys and values, so the concatenation prints each through toString.
     */
    private void writeSystemProperties(PrintStream out) {
        out.println("System Properties:");
        Properties properties = System.getProperties();

        for (Map.Entry<Object, Object> property : properties.entrySet()) {
            out.println(property.getKey() + "=" + property.getValue());
        }

        out.println();
    }

    /**
     * Prints one line per thread returned by getAllStackTraces, giving its id, name and state. The
     * format ends lines with \n rather than the platform line separator.
     */
    private void writeThreadDump(PrintStream out) {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();

        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            Thread thread = entry.getKey();
            out.format("Thread #%s: %s (%s)\n", thread.getId(), thread.getName(), thread.getState());
        }

        out.println();
    }

    @Override
    public List<FlightRecorderAttachment> getFileAttachments() {
        // A new collector is created on every call, so each report gets its own list.
        AttachmentCollector collector = new AttachmentCollector(attachmentFactory);
        // Each log file is cut to the settings' default size limit, which keeps only its tail.
        collector.collect(new File("/var/log/critical"), settings.getDefaultFileSizeLimit(), MediaType.PLAIN_TEXT_UTF_8
            .toString());
        collector.collect(new File("/var/log/kern.log"), settings.getDefaultFileSizeLimit(), MediaType.PLAIN_TEXT_UTF_8
            .toString());
        collector.collect(new File("/var/log/Xorg.0.log"), settings.getDefaultFileSizeLimit(), MediaType.PLAIN_TEXT_UTF_8
            .toString());

        // The command strings are only stored here; they run when the attachment is written.
        collector.collect(attachmentFactory.getShellCommandAttachment("df -h", "df", MediaType.PLAIN_TEXT_UTF_8
            .toString()));
        collector.collect(attachmentFactory.getShellCommandAttachment(
            "ps -eLo pid,tid,class,rtprio,ni,pri,psr,pcpu,stat,wchan:20,comm", "ps", MediaType.PLAIN_TEXT_UTF_8
                .toString()));

        // "UTF-8" is a charset every Java platform must support, so the ignored exception is not
        // expected in practice.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The thread list is rendered into memory as UTF-8 and passed on as bytes, which the
            // byte-array attachment copies.
            writeThreadDump(new PrintStream(buffer, false, "UTF-8"));
            collector.collect(attachmentFactory.getByteArrayAttachment(buffer.toByteArray(), "polyscope.threads.txt",
                MediaType.PLAIN_TEXT_UTF_8.toString()));
            // A fresh buffer keeps the thread list out of the second attachment. Properties and
            // then environment are written into the same buffer, so the file holds both in that
            // order.
            buffer = new ByteArrayOutputStream();
            writeSystemProperties(new PrintStream(buffer, false, "UTF-8"));
            writeEnvironment(new PrintStream(buffer, false, "UTF-8"));
            collector.collect(attachmentFactory.getByteArrayAttachment(buffer.toByteArray(), "system.environment.txt",
                MediaType.PLAIN_TEXT_UTF_8.toString()));
        } catch (UnsupportedEncodingException ignore) {
        }

        return collector.asList();
    }

    /**
     * Nothing runs in the background, so start and stop have no work to do.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Set<FlightRecorderTriggerType> getApplicableReportTypes() {
        // Returns every trigger type, so this probe contributes to each kind of report.
        return EnumSet.allOf(FlightRecorderTriggerType.class);
    }
}
