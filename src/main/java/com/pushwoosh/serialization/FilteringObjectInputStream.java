/*
 * Deserializes objects from a byte array and resolves a class only if its name is in some
 * whitelist and in no blacklist. Callers must fill both lists before reading objects.
 */
package com.pushwoosh.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public final class FilteringObjectInputStream extends ObjectInputStream {
	public final ArrayList whitelists = new ArrayList<>();
	public final ArrayList blacklists = new ArrayList<>();

	public FilteringObjectInputStream(ByteArrayInputStream in) throws IOException { super(in); }

	@Override
	public final Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();

		// Blacklists are checked first, so a name listed in both kinds is rejected.
		for (ClassWhitelist deny : (ArrayList<ClassWhitelist>) blacklists) {
			if (deny.names.contains(name)) {
				throw new InvalidClassException("Class name not accepted: " + name);
			}
		}

		for (ClassWhitelist allow : (ArrayList<ClassWhitelist>) whitelists) {
			if (allow.names.contains(name)) {
				return super.resolveClass(desc);
			}
		}

		// With no whitelists added, every class is rejected.
		throw new InvalidClassException("Class name not accepted: " + name);
	}
}
