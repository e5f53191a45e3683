/*
 * Singleton that looks up tasks by bean name through SessionUtil and offers one shared cached
 * thread pool to run them. getTask casts the bean, so a bean of another type fails with
 * ClassCastException.
 */
package gov.calridor.exchange.server.bs;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务管理: 任务按名称配置在 Spring 上下文中(prototype), 每次取得新的任务对象
 */
public class ExchangeTaskManager {

	public static ExecutorService executor = Executors.newCachedThreadPool();

	private static ExchangeTaskManager instance = new ExchangeTaskManager();

	public static ExchangeTaskManager getInstance() {
		return instance;
	}

	public RunableTask getTask(String name) {
		return (RunableTask) SessionUtil.getServerBean(name);
	}
}
