// Stand-in for the maker's platform BeanFactoryUtil: the Spring context of a client module's configuration file.
package com.foundercy.pf.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanFactoryUtil {

	private static final Map factories = new HashMap();

	/**
	 * One context per file and database: a context is kept for the class path file given, and made anew
	 * when the System property jdbc.url (which overrides jdbc.properties) has changed.
	 */
	public static synchronized BeanFactory getBeanFactory(String path) {
		String key = path + " " + System.getProperty("jdbc.url");
		BeanFactory factory = (BeanFactory) factories.get(key);
		if (factory == null) {
			factory = new ClassPathXmlApplicationContext(path);
			factories.put(key, factory);
		}
		return factory;
	}
}
