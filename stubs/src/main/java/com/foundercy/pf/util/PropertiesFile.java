// Stand-in for the maker's platform PropertiesFile: a settings file, read once.
package com.foundercy.pf.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesFile extends Properties {

	private static final long serialVersionUID = 1L;

	/** @param isFile whether name is a file path (else a class path resource) */
	public PropertiesFile(String name, boolean isFile) {
		try (InputStream in = isFile ? new FileInputStream(name) : PropertiesFile.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("no " + name + " on the class path");
			}
			load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
