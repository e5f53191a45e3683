// Stand-in for the maker's platform SessionUtil: the session's user context, the server's beans and system parameters.
package com.foundercy.pf.util.sessionmanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

public class SessionUtil {

	/** The service beans, read where no web application context is running. */
	public static final String SERVER_CONTEXT = "exchange-context.xml";

	private static UserInfoContext userInfoContext = new UserInfoContext();

	private static ApplicationContext serverContext;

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
		Properties para = new Properties();
		try (InputStream in = SessionUtil.class.getResourceAsStream("/sysparam.properties")) {
			para.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return para;
	}
}
