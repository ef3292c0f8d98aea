package com.ur.dashboardserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's dashboard server: matches input against a definition such as
 * "generate flight report &lt;arg&gt;", whose &lt;…&gt; words take any one word.
 */
public class ScriptActionDefinitionParser {
	private final String[] definitionWords;
	private final List<Integer> argumentPlaces = new ArrayList<>();

	public ScriptActionDefinitionParser(final String definition) {
		definitionWords = words(definition);
		for (int i = 0; i < definitionWords.length; i++) {
			if (definitionWords[i].startsWith("<") && definitionWords[i].endsWith(">")) {
				argumentPlaces.add(i);
			}
		}
	}

	private static String[] words(final String text) {
		final String trimmed = text.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	public boolean isMatch(final String input) {
		final String[] inputWords = words(input);
		if (inputWords.length != definitionWords.length) {
			return false;
		}
		for (int i = 0; i < inputWords.length; i++) {
			if (!argumentPlaces.contains(i) && !definitionWords[i].equals(inputWords[i])) {
				return false;
			}
		}
		return true;
	}

	public String getArgument(final int index, final String input) {
		return words(input)[argumentPlaces.get(index)];
	}
}
