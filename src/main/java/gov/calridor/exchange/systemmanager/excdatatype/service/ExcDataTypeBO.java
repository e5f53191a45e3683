/*
 * Runs the SQL behind exchange-data queries and data-type maintenance through one GeneralDAO,
 * which must be injected with setDao before any other method: the field starts null and every
 * query dereferences it. Four list methods share one join of an exchange table with exc_data_type,
 * sys_app twice and sys_user twice, and add optional filters as bound parameters. getAllData
 * builds the same kind of join over the current or history table. Maintenance methods delete
 * dependent rows by data type code before saving or deleting, and the save methods stamp the
 * caller's XMLData with a table_name mapping and the session's set year before handing it to the
 * DAO.
 */
package gov.calridor.exchange.systemmanager.excdatatype.service;

import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;
import com.foundercy.pf.util.sessionmanager.SessionUtil;

import gov.calridor.exchange.systemmanager.excdatatype.ibs.IExcDataType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state but the DAO reference; each method builds its SQL text and parameter list in
 * locals.
 */
public class ExcDataTypeBO implements IExcDataType {

	/**
	 * Package-private and null until setDao runs; any query method called before that throws
	 * NullPointerException.
	 */
	GeneralDAO dao = null;

	/**
	 * @return the dao
	 */
	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * @param dao
	 *            the dao to set
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.calridor.exchange.systemmanager.excdatatype.ibs.IExcDataType#getNoDownFile
	 * (java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public List getNoDownFile(String typeCode, String senderSysCode,
			String receiverSysCode, String senderUserCode,
			String receiverUserCode) throws SQLException {
		List list = null;
		// A single space, not an empty string or null, means no filter for each of the five codes,
		// and when all five are a space the query runs with no parameters. Every argument must be
		// non-null, because the else branch calls equals on each one.
		if (senderSysCode.equals(" ") && typeCode.equals(" ")
				&& receiverSysCode.equals(" ") && senderUserCode.equals(" ")
				&& receiverUserCode.equals(" ")) {
			StringBuffer querySql = new StringBuffer();
			// Inner joins drop any row whose type code, either system code or either user code has
			// no match in exc_data_type, sys_app or sys_user.
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from vw_exc_data_notdownload a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			list = dao.findBySql(querySql.toString());
		} else {
			StringBuffer querySql = new StringBuffer();
			List params = new ArrayList();
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from vw_exc_data_notdownload a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			// Each condition appends its placeholder and pushes its value in the same order, so
			// the array lines up with the ? marks. For example typeCode "T1", senderUserCode "U1"
			// and the rest a space give two conditions and params ["T1", "U1"]. This first
			// fragment needs no leading space because the join text ends with one.
			if (!typeCode.equals(" ")) {
				querySql.append("AND a.data_type_code = ?");
				params.add(typeCode);
			}
			if (!senderSysCode.equals(" ")) {
				querySql.append(" AND a.sender_system_code = ?");
				params.add(senderSysCode);
			}
			if (!receiverSysCode.equals(" ")) {
				querySql.append(" AND a.receiver_system_code = ?");
				params.add(receiverSysCode);
			}
			if (!senderUserCode.equals(" ")) {
				querySql.append(" AND a.sender_user_code = ?");
				params.add(senderUserCode);
			}
			if (!receiverUserCode.equals(" ")) {
				querySql.append(" AND a.receiver_user_code = ?");
				params.add(receiverUserCode);
			}
			// The codes travel as bind values, so they never become part of the SQL text.
			list = dao.findBySql(querySql.toString(), params.toArray());
		}
		return list;
	}

	/**
	 * Same shape and space-means-unset rule as getNoDownFile, but reads EXC_DATA_RECEIVED and
	 * keeps only rows with send_flag=2; getDowningFile and getDownFailedFile differ only in the
	 * flag value, 1 and 3.
	 */
	public List getDownFile(String typeCode, String senderSysCode,
			String receiverSysCode, String senderUserCode,
			String receiverUserCode) throws Exception {
		List list = null;
		StringBuffer querySql = new StringBuffer();
		if (senderSysCode.equals(" ") && typeCode.equals(" ")
				&& receiverSysCode.equals(" ") && senderUserCode.equals(" ")
				&& receiverUserCode.equals(" ")) {
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			querySql.append(" and send_flag=2 ");
			list = dao.findBySql(querySql.toString());
		} else {
			List params = new ArrayList();
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			// The flag is appended before the optional filters in both branches, so each later
			// fragment can start with AND.
			querySql.append(" and send_flag=2 ");
			if (!typeCode.equals(" ")) {
				querySql.append(" AND a.data_type_code = ?");
				params.add(typeCode);
			}
			if (!senderSysCode.equals(" ")) {
				querySql.append(" AND a.sender_system_code = ?");
				params.add(senderSysCode);
			}
			if (!receiverSysCode.equals(" ")) {
				querySql.append(" AND a.receiver_system_code = ?");
				params.add(receiverSysCode);
			}
			if (!senderUserCode.equals(" ")) {
				querySql.append(" AND a.sender_user_code = ?");
				params.add(senderUserCode);
			}
			if (!receiverUserCode.equals(" ")) {
				querySql.append(" AND a.receiver_user_code = ?");
				params.add(receiverUserCode);
			}
			list = dao.findBySql(querySql.toString(), params.toArray());
		}
		return list;
	}

	/**
	 * Keeps rows with send_flag=1; query text and filter rules otherwise match getDownFile.
	 */
	public List getDowningFile(String typeCode, String senderSysCode,
			String receiverSysCode, String senderUserCode,
			String receiverUserCode) throws Exception {
		List list = null;
		StringBuffer querySql = new StringBuffer();
		if (senderSysCode.equals(" ") && typeCode.equals(" ")
				&& receiverSysCode.equals(" ") && senderUserCode.equals(" ")
				&& receiverUserCode.equals(" ")) {
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			querySql.append(" and send_flag=1 ");
			list = dao.findBySql(querySql.toString());
		} else {
			List params = new ArrayList();
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			querySql.append(" and send_flag=1 ");
			if (!typeCode.equals(" ")) {
				querySql.append(" AND a.data_type_code = ?");
				params.add(typeCode);
			}
			if (!senderSysCode.equals(" ")) {
				querySql.append(" AND a.sender_system_code = ?");
				params.add(senderSysCode);
			}
			if (!receiverSysCode.equals(" ")) {
				querySql.append(" AND a.receiver_system_code = ?");
				params.add(receiverSysCode);
			}
			if (!senderUserCode.equals(" ")) {
				querySql.append(" AND a.sender_user_code = ?");
				params.add(senderUserCode);
			}
			if (!receiverUserCode.equals(" ")) {
				querySql.append(" AND a.receiver_user_code = ?");
				params.add(receiverUserCode);
			}
			list = dao.findBySql(querySql.toString(), params.toArray());
		}
		return list;
	}

	/**
	 * Keeps rows with send_flag=3, with the same space-means-unset filters as the other list
	 * methods.
	 */
	public List getDownFailedFile(String typeCode, String senderSysCode,
			String receiverSysCode, String senderUserCode,
			String receiverUserCode) throws Exception {
		List list = null;
		StringBuffer querySql = new StringBuffer();
		if (senderSysCode.equals(" ") && typeCode.equals(" ")
				&& receiverSysCode.equals(" ") && senderUserCode.equals(" ")
				&& receiverUserCode.equals(" ")) {
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			querySql.append(" and send_flag=3 ");
			list = dao.findBySql(querySql.toString());
		} else {
			List params = new ArrayList();
			querySql
					.append("select a.exchange_id,b.data_type_name,c.sys_name as sender_sys_name,");
			querySql
					.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
			querySql
					.append("f.USER_NAME as receiver_user_name,a.DATA_URL,");
			querySql
					.append("a.UPLOAD_TIME from EXC_DATA_RECEIVED a,exc_data_type b,");
			querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
			querySql
					.append("where a.DATA_TYPE_CODE = b.data_type_code ");
			querySql.append("and a.SENDER_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
			querySql.append("and a.SENDER_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
			querySql.append(" and send_flag=3 ");
			if (!typeCode.equals(" ")) {
				querySql.append(" AND a.data_type_code = ?");
				params.add(typeCode);
			}
			if (!senderSysCode.equals(" ")) {
				querySql.append(" AND a.sender_system_code = ?");
				params.add(senderSysCode);
			}
			if (!receiverSysCode.equals(" ")) {
				querySql.append(" AND a.receiver_system_code = ?");
				params.add(receiverSysCode);
			}
			if (!senderUserCode.equals(" ")) {
				querySql.append(" AND a.sender_user_code = ?");
				params.add(senderUserCode);
			}
			if (!receiverUserCode.equals(" ")) {
				querySql.append(" AND a.receiver_user_code = ?");
				params.add(receiverUserCode);
			}
			list = dao.findBySql(querySql.toString(), params.toArray());
		}

		return list;
	}

	/**
	 * Returns every column of every row in EXC_DATA_TYPE without filtering; a failure is printed
	 * and rethrown unchanged.
	 */
	public List getAllDataTypes() throws Exception {
		String sql = "select * from EXC_DATA_TYPE";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/**
	 * Replaces the row for xmlData's data_type_code: the explicit delete runs first, so the
	 * following saveorUpdate starts with no existing row for that code. The caller's map is
	 * modified, gaining table_name, which names the mapping the DAO uses, and set_year from the
	 * session's user context.
	 */
	public void saveOrUpdateExcDataType(XMLData xmlData) throws Exception {
		xmlData.put("table_name", "mappingfiles.sysdb.ExcDataType");
		// Read before the try block, so an exception from the session lookup reaches the caller
		// without its stack trace being printed.
		String year = SessionUtil.getUserInfoContext().getSetYear();
		xmlData.put("set_year", year);
		/* 在提交前，先把存在数据删除 */
		try {
			dao.executeBySql(
					"delete from exc_data_type where data_type_code=?",
					new Object[] { xmlData.get("data_type_code") });
			dao.saveorUpdate(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Deletes through the mapped entity rather than through SQL; table_name tells the DAO which
	 * mapping to use, and the caller's map keeps that key afterwards.
	 */
	public void deleteExcDataType(XMLData xmlData) throws Exception {
		xmlData.put("table_name", "mappingfiles.sysdb.ExcDataType");
		try {
			dao.delete(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void deleteExcDataTypeByDataTypeCode(String datatypecode)
			throws Exception {
		String delExcDataType = "delete from EXC_DATA_TYPE where DATA_TYPE_CODE = ?";
		String delReceiver = "delete from EXC_DATA_TYPE_RECEIVER where DATA_TYPE_CODE = ?";
		int count = 0;
		try {
			// Receiver rows go first, then the type row. The receiver delete runs once per row
			// this lookup returns, and not at all when it returns none; each run removes every
			// receiver row for the code. Because the lookup joins sys_app, receiver rows whose
			// system is absent there are not counted.
			List receivers = this.findExcDataTypeReceiverByDataTypeCode(datatypecode);

			for (int i = 0; receivers != null && i < receivers.size(); i++) {
				this.dao.executeBySql(delReceiver, new Object[] { datatypecode });
			}

			count = this.dao.executeBySql(delExcDataType,
					new Object[] { datatypecode });
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(count);
			throw e;
		}
	}

	/**
	 * Lists the id and name of each receiving system linked to the code; receiver rows without a
	 * matching sys_app row are left out by the join.
	 */
	public List findExcDataTypeReceiverByDataTypeCode(String datatypecode)
			throws Exception {
		String sql = "select b.sys_id,b.sys_name from EXC_DATA_TYPE_RECEIVER a,sys_app b  where a.receiver_system_code = b.sys_id and a.DATA_TYPE_CODE = ?";
		List result = null;
		try {
			result = this.dao.findBySql(sql, new Object[] { datatypecode });
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * Lists the verify types tied to the code through EXC_VERIFY_RELATION; relation rows with no
	 * matching EXC_VERIFY_TYPE row are left out by the join.
	 */
	public List findExcVerifyTypeClassByDataTypeCode(String datatypecode)
			throws Exception {
		String sql = "select a.VERIFY_TYPE_ID, a.VERIFY_TYPE_CODE,a.VERIFY_NAME from EXC_VERIFY_TYPE a,EXC_VERIFY_RELATION b  where a.VERIFY_TYPE_ID = b.VERIFY_TYPE_ID and b.DATA_TYPE_CODE = ?";
		List result = null;
		try {
			result = this.dao.findBySql(sql, new Object[] { datatypecode });
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	
	/**
	 * Returns the data type of the code with the id and name of its sender system.
	 */
	public List findExcDataByDataTypeCode(String datatypecode)
	throws Exception {
		// Inner join on SENDER_SYSTEM_CODE, so a type whose sender system is absent from SYS_APP
		// yields an empty list. The catch rethrows without printing, unlike its neighbours.
		String sql = "select d.DATA_TYPE_CODE,d.DATA_TYPE_NAME,s.SYS_ID,s.SYS_NAME from EXC_DATA_TYPE d,SYS_APP s where d.SENDER_SYSTEM_CODE = s.SYS_ID and d.DATA_TYPE_CODE = ? order by d.DATA_TYPE_CODE";
		List result = null;
		try {
			result = this.dao.findBySql(sql, new Object[] { datatypecode });
		} catch (Exception e) {
			throw e;
		} 
		return result;
	}

	public void deleteExcDataTypeReceiverByDataTypeCode(String datatypecode)
			throws Exception {
		// Removes every receiver row for the code in one statement, whether or not its system
		// exists in sys_app.
		String sql = "delete from EXC_DATA_TYPE_RECEIVER where DATA_TYPE_CODE = ?";
		try {
			this.dao.executeBySql(sql, new Object[] { datatypecode });
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void saveOrUpdateExcDataTypeReceiver(List list, String datatypeCode)
			throws Exception {
		try {
			// A list size is never negative, so this delete always runs and an empty list clears
			// all receivers of datatypeCode; a null list throws NullPointerException before
			// anything is deleted.
			if (list.size() >= 0) {
				this.dao
						.executeBySql(
								"delete from exc_data_type_receiver where data_type_code=?",
								new Object[] { datatypeCode });
			}
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					// Each element must be an XMLData, or the cast throws ClassCastException after
					// the delete and any earlier saves have already run.
					XMLData xmlData = (XMLData) list.get(i);
					// Each element is stamped with the receiver mapping name and the session year,
					// and the year is looked up again on every pass.
					xmlData
							.put("table_name",
									"mappingfiles.sysdb.ExcDataTypeReceiver");
					String year = SessionUtil.getUserInfoContext().getSetYear();
					xmlData.put("set_year", year);
					this.dao.saveorUpdate(xmlData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void deleteExcVerifyRelationByDataTypeCode(String datatypecode)
			throws Exception {
		String delVerifyRelation = "delete from EXC_VERIFY_RELATION where DATA_TYPE_CODE = ?";
		int count = 0;
		try {
			// Deletion is driven by the verify-type lookup: the statement runs once per joined
			// row. So it runs only if at least one relation row joins to EXC_VERIFY_TYPE, and then
			// the first run removes all relation rows for the code.
			List verifyRelation = this.findExcVerifyTypeClassByDataTypeCode(datatypecode);

			for (int i = 0; verifyRelation != null && i < verifyRelation.size(); i++) {
				this.dao.executeBySql(delVerifyRelation, new Object[] { datatypecode });
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(count);
			throw e;
		}
	}

	/**
	 * Reads filters from the map keys data_type_code, sender_system_code, receive_system_code,
	 * sender, receiver, business_status, business_id, file_name, start_time and end_time. Here an
	 * absent key or a value that trims to empty means no filter, unlike the single-space rule of
	 * the list methods.
	 */
	public List getAllData(XMLData xmlData) throws Exception {
		List list = null;
		String dataTypeCode = "";
		String senderSysCode = "";
		String receiverSysCode = "";
		String senderUserCode = "";
		String receiverUserCode = "";
		String businessStatus = "";
		String businessId = "";
		String fileName = "";
		String startTime = "";
		String endTime = "";
		// Values are turned into strings with toString and trimmed, so any object type is accepted
		// and surrounding spaces are dropped before the empty check.
		if (xmlData.get("data_type_code") != null) {
			dataTypeCode = xmlData.get("data_type_code").toString().trim();
		}
		if (xmlData.get("sender_system_code") != null) {
			senderSysCode = xmlData.get("sender_system_code").toString()
					.trim();
		}
		if (xmlData.get("receive_system_code") != null) {
			receiverSysCode = xmlData.get("receive_system_code").toString()
					.trim();
		}
		if (xmlData.get("sender") != null) {
			senderUserCode = xmlData.get("sender").toString().trim();
		}
		if (xmlData.get("receiver") != null) {
			receiverUserCode = xmlData.get("receiver").toString().trim();
		}
		if (xmlData.get("business_status") != null) {
			businessStatus = xmlData.get("business_status").toString().trim();
		}
		if (xmlData.get("business_id") != null) {
			businessId = xmlData.get("business_id").toString().trim();
		}
		if (xmlData.get("file_name") != null) {
			fileName = xmlData.get("file_name").toString().trim();
		}
		if (xmlData.get("start_time") != null) {
			startTime = xmlData.get("start_time").toString().trim();
		}
		if (xmlData.get("end_time") != null) {
			endTime = xmlData.get("end_time").toString().trim();
		}
		String queryTableName = "exc_data_current";
		// Status 4 or 5 switches the source to exc_data_history; any other value, including none,
		// reads exc_data_current. The table name is concatenated into the SQL, but only from these
		// two literals.
		if ("4".equals(businessStatus) ||"5".equals(businessStatus)) {
			queryTableName = "exc_data_history";
		}
		StringBuffer querySql = new StringBuffer();
		List params = new ArrayList();
		querySql
				.append("select a.exchange_id,a.data_type_code,b.data_type_name,c.sys_name as sender_sys_name,");
		querySql
				.append("d.sys_name as receiver_sys_name,e.user_name as sender_user_name,");
		querySql
				.append("f.USER_NAME as receiver_user_name,a.receiver_user_code, a.BUSINESS_ID, a.DATA_URL,");
		querySql
				.append("a.UPLOAD_TIME,a.BUSINESS_STATUS from " + queryTableName + " a,exc_data_type b,");
		querySql.append("sys_app c,sys_app d,sys_user e,sys_user f ");
		querySql.append("where a.DATA_TYPE_CODE = b.data_type_code ");
		// These tables use SEND_SYSTEM_CODE and SEND_USER_CODE, not the SENDER_ column names of
		// the list methods.
		querySql
				.append("and a.SEND_SYSTEM_CODE = c.sys_id and a.Receiver_System_Code = d.sys_id ");
		querySql
				.append("and a.SEND_USER_CODE = e.user_code and a.RECEIVER_USER_CODE = f.USER_CODE ");
		if (!"".equals(dataTypeCode)) {
			querySql.append(" and a.data_type_code = ?");
			params.add(dataTypeCode);
		}
		if (!"".equals(senderSysCode)) {
			querySql.append(" and a.SEND_SYSTEM_CODE =?");
			params.add(senderSysCode);
		}
		if (!"".equals(receiverSysCode)) {
			querySql.append(" and a.RECEIVER_SYSTEM_CODE =?");
			params.add(receiverSysCode);
		}
		if (!"".equals(senderUserCode)) {
			querySql.append(" and a.SEND_USER_CODE =?");
			params.add(senderUserCode);
		}
		if (!"".equals(receiverUserCode)) {
			querySql.append(" and a.RECEIVER_USER_CODE =?");
			params.add(receiverUserCode);
		}
		if (!"".equals(businessStatus)) {
			querySql.append(" and a.BUSINESS_STATUS =?");
			params.add(businessStatus);
		}
		// Business id and file name are substring matches: businessId "AB" binds "%AB%", which
		// matches any BUSINESS_ID containing AB. A % or _ inside the user's value keeps its LIKE
		// meaning.
		if (!"".equals(businessId)) {
			querySql.append(" and a.BUSINESS_ID like ?");
			params.add("%" + businessId + "%");
		}
		if (!"".equals(fileName)) {
			querySql.append(" and a.DATA_URL like ?");
			params.add("%" + fileName + "%");
		}
		// Dates get a time suffix and strict comparisons: start_time d binds "d 00:00:00" and
		// end_time d binds "d 23:59:59". Giving the same day for both covers that day except
		// uploads at exactly those two instants.
		if (!"".equals(startTime)) {
			querySql.append(" and a.UPLOAD_TIME > ?");
			params.add(startTime + " 00:00:00");
		}
		if (!"".equals(endTime)) {
			querySql.append(" and a.UPLOAD_TIME < ?");
			params.add(endTime + " 23:59:59");
		}
		list = dao.findBySql(querySql.toString(), params.toArray());
		return list;
	}

	/**
	 * Sets BUSINESS_STATUS on exc_data_current rows matching data_url, receiver_user_code and
	 * data_type_code from the map; history rows are never touched. If a where value is null, SQL =
	 * holds for no row, so nothing is updated. There is no catch here, so DAO exceptions reach the
	 * caller unprinted.
	 */
	public void updateStatus(XMLData xmlData) throws Exception {
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update exc_data_current set BUSINESS_STATUS =? ");
		updateSql.append(" where DATA_URL =? and RECEIVER_USER_CODE =? ");
		updateSql.append(" and DATA_TYPE_CODE =?");
		dao.executeBySql(updateSql.toString(), new Object[] {
				xmlData.get("business_status"), xmlData.get("data_url"),
				xmlData.get("receiver_user_code"),
				xmlData.get("data_type_code") });
	}
}
