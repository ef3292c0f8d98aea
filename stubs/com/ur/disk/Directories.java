package com.ur.disk;

import java.io.File;

/**
 * Stand-in for the host's disk layout: the robot's folders in the user's home folder.
 */
public final class Directories {

	private Directories() {
	}

	public static File programs() {
		return new File(System.getProperty("user.home"), "programs");
	}
}
