// Stand-in for the maker's platform SessionUtil: the session's user context, the server's beans and system parameters.
package com.foundercy.pf.util.sessionmanager;

import com.foundercy.pf.util.PropertiesFile;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

public class SessionUtil {

	/** The service beans, read where no web application context is running. */
	public static final String SERVER_CONTEXT = "exchange-context.xml";

	private static UserInfoContext userInfoContext = new UserInfoContext();

	private static ApplicationContext serverContext;

	private static final Map PARA_MAP = new PropertiesFile("sysparam.properties", false);

	public static UserInfoContext getUserInfoContext() {
		return userInfoContext;
	}

	public static Object getServerBean(String name) {
		ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
		if (context == null) {
			synchronized (SessionUtil.class) {
				if (serverContext == null) {
					serverContext = new ClassPathXmlApplicationContext(SERVER_CONTEXT);
				}
				context = serverContext;
			}
		}
		return context.getBean(name);
	}

	public static Map getParaMap() {
		return PARA_MAP;
	}
}
