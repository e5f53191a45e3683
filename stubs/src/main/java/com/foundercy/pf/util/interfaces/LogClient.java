// Stand-in for the maker's platform LogClient: the client's log.
package com.foundercy.pf.util.interfaces;

import org.apache.log4j.Logger;

public class LogClient {

	private static final Logger log = Logger.getLogger(LogClient.class);

	public static void error(String message) {
		log.error(message);
	}
}
