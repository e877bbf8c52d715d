/*
 * Holds a fixed set of class names copied from the arguments, so duplicates collapse and later
 * array changes don't show.
 */
package com.pushwoosh.serialization;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ClassWhitelist {
	public final Set names;
	public ClassWhitelist(String... names) {
		this.names = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(names)));
	}
}
