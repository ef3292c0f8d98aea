package com.ur.lang.featuretoggle;

/**
 * Stand-in for the host's feature toggles: a feature is on when the system property of its name is
 * "true".
 */
public final class FeatureToggle {

	private FeatureToggle() {
	}

	public static boolean isActive(final String name) {
		return "true".equals(System.getProperty(name));
	}
}
