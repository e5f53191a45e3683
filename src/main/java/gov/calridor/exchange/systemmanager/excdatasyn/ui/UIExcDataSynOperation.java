/*
 * Client-side wrapper that loads the sync service from its own Spring XML bean file at
 * construction and forwards calls to it. Each exception is logged through LogClient and replaced
 * by a plain return value: null from findAllTable, or "false" from saveSynTable.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.ui;

import com.foundercy.pf.util.BeanFactoryUtil;
import com.foundercy.pf.util.UIOperation;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.systemmanager.excdatasyn.ibs.IExcDataSyn;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UIExcDataSynOperation extends UIOperation {
	private IExcDataSyn excDataSynService = null;

	public UIExcDataSynOperation() {
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("gov/calridor/exchange/systemmanager/excdatasyn/conf/excDataSynconf.xml");
		// The constructor fails if the bean file or the bean name can't be resolved.
		excDataSynService = (IExcDataSyn) factory.getBean("exchange.excDataSynService");
	}

	public List findAllTable(boolean synTable) {
		try {
			return excDataSynService.findAllTable(synTable);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}

	/**
	 * @return "true" 保存成功, "false" 保存失败
	 */
	public String saveSynTable(List tables) {
		try {
			excDataSynService.saveSynTable(tables);
			return "true";
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return "false";
		}
	}
}
