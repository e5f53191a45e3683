package gov.calridor.exchange.systemmanager.excdatasyn.ibs;

import java.util.List;

public interface IExcDataSyn {

	/**
	 * synTable 为 false 时返回交换库的所有数据表(table_code), 为 true 时返回已选的同步表(syn_table_code, syn_table_sql)
	 */
	public List findAllTable(boolean synTable) throws Exception;

	/**
	 * 以所选的数据表(table_code, syn_table_sql)替换同步表
	 */
	public void saveSynTable(List tables) throws Exception;
}
