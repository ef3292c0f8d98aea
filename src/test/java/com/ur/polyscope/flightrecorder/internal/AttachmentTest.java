/*
 * Checks the attachments made by the container's factory from files written in the test home. It
 * covers a size-capped text file, a renamed whole file, a missing file, a byte array and a shell
 * command. Each attachment is read back through TestHome.content as UTF-8 text.
 */
package com.ur.polyscope.flightrecorder.internal;

import static org.junit.Assert.assertEquals;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AttachmentTest {

	@Test
	public void textFileKeepsItsTailFromALineStartAndAMissingFileIsEmpty() throws Exception {
		final FlightRecorderAttachmentFactory factory = TestHome.container().get(FlightRecorderAttachmentFactory.class);
		final File log = TestHome.write("logs/app.log", "line1\nline2\nline3\n");

		final FlightRecorderAttachment tail = factory.getTextFileAttachment(factory.getFileAttachmentConfiguration()
				.setFile(log).setTargetDirectoryPath("logs").setMaxTextFileSize(10).setMimeType("text/plain"));
		assertEquals("logs/app.log", tail.getName());
		// The file is 18 bytes, and its last 10 are "ne2\nline3\n". The expected text begins at
		// the next line start, which leaves "line3\n".
		assertEquals("line3\n", TestHome.content(tail));

		// No target directory and no cap are set: the target file name replaces the file's own
		// name, and the whole file is kept.
		final FlightRecorderAttachment whole = factory.getTextFileAttachment(factory.getFileAttachmentConfiguration()
				.setFile(log).setTargetFileName("renamed.log").setMimeType("text/plain"));
		assertEquals("renamed.log", whole.getName());
		assertEquals("line1\nline2\nline3\n", TestHome.content(whole));

		// A file that does not exist is expected to give empty content rather than an exception.
		assertEquals("", TestHome.content(factory.getTextFileAttachment(factory.getFileAttachmentConfiguration()
				.setFile(new File(TestHome.HOME, "missing.log")).setMimeType("text/plain"))));
	}

	@Test
	public void byteArrayAndShellCommandAttachmentsWriteTheirContent() throws Exception {
		final FlightRecorderAttachmentFactory factory = TestHome.container().get(FlightRecorderAttachmentFactory.class);
		final byte[] bytes = "data".getBytes(StandardCharsets.UTF_8);
		final FlightRecorderAttachment array = factory.getByteArrayAttachment(bytes, "dumps", "data.bin", "application/octet-stream");
		// The array is changed after the attachment is made, yet the expected content is still
		// "data".
		bytes[0] = 'X';
		assertEquals("dumps/data.bin", array.getName());
		assertEquals("data", TestHome.content(array));

		// With no directory argument the name is just the target file name. The expected output
		// keeps echo's trailing newline.
		final FlightRecorderAttachment command = factory.getShellCommandAttachment("echo hello", "echo", "text/plain");
		assertEquals("echo", command.getName());
		assertEquals("hello\n", TestHome.content(command));
	}
}
