/*
 * Keeps the server-side records of a data exchange: files queued for receivers, their download and
 * business status, the routing that picks receivers, and the move of finished transactions into
 * history. Sending goes through saveExchangeData, which may first close an open transaction for
 * the same business. Receivers list pending files with findDownloadFiles and mark them with
 * downloadStart and downloadEnd. confirmTransaction and closeTransaction then copy rows from
 * exc_data_current into exc_data_history and delete them from the current table. Queries run
 * either through the inherited findBySql/executeBySql helpers or through prepared statements on
 * the session's JDBC connection; the instance holds no state of its own.
 */
package gov.calridor.exchange.server.dao;

import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;

import gov.calridor.exchange.client.util.DateTime;
import gov.calridor.exchange.server.dto.DataExchangeDTO;
import gov.calridor.exchange.server.dto.DataOwnerDTO;
import gov.calridor.exchange.server.dto.UsersDTO;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class DataExchangeDAO extends GeneralDAO {

	public DataExchangeDAO() {

	}

	/**
	 * Shared by all instances; used to report failures in the routing and route-time lookups.
	 */
	private static Logger log = Logger.getLogger(DataExchangeDAO.class);

	/**
	 * Accepts one or more dot-separated identifiers, each starting with a letter or underscore and
	 * then word characters, '$' or '#'. So "ele_dept" and "schema.ele_dept" match, while anything
	 * with spaces, quotes or semicolons does not.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern
			.compile("[A-Za-z_][\\w$#]*(\\.[A-Za-z_][\\w$#]*)*");

	/**
	 * 根据数据文件路径和年度取得数据类型属性
	 * 
	 * @param fileName
	 *            数据文件路径
	 * @return 返回一个数据类型属性Map
	 */
	public Map findDataTypeAttByfileName(String fileName,String setYear) {
		// Every ';' is removed and the ends are trimmed, so "/data/a.xml; " is looked up as
		// "/data/a.xml".
		fileName = fileName.replaceAll(";", "").trim();
		List re = findBySql("select b.* from exc_data_current a,exc_data_type b where a.data_type_code = b.data_type_code and a.DATA_URL=? and a.set_year=?",
				new Object[] { fileName, setYear });
		// Only the first joined row is used; null means no current exchange row matches this path
		// and year.
		if (re != null && re.size() > 0) {
			return (Map) re.get(0);
		}
		return null;
	}

	/**
	 * 根据要素编码取得要素来源
	 * 
	 * @param sDataCode
	 * @return
	 * @throws SQLException
	 */
	public String getfind_VW(String sDataCode) throws SQLException {
		String sql = "select ELE_SOURCE from sys_element where ELE_CODE=?";
		// The row maps are read with lower-case keys, so the column comes back as "ele_source".
		List list = findBySql(sql, new Object[] { sDataCode });
		if (list != null && list.size() > 0) {
			return (String) (((Map) list.get(0)).get("ele_source"));
		}else
		{
			return null;
		}

	}
	/**
	 * 返回指定表中所有的chr_code
	 * @param ele_code 表名
	 * @return
	 * @throws HibernateException
	 * @throws SQLException
	 */
	public Vector getAllCode(String ele_code) throws HibernateException, SQLException {
		Vector codes = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The table name cannot be bound as a parameter, so it is checked against
		// TABLE_NAME_PATTERN before being concatenated; a null or non-matching name throws
		// SQLException and no SQL runs.
		if (ele_code == null || !TABLE_NAME_PATTERN.matcher(ele_code.trim()).matches()) {
			throw new SQLException("Invalid table name: " + ele_code);
		}
		// The trimmed name is used, so " ele_dept " queries ele_dept.
		String strsql = "select chr_code from " + ele_code.trim();
		try {
			ps = getSession().connection()
					.prepareStatement(strsql);
			rs = ps.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return codes;
	}

	/**
	 * 根据数据文件类型的编码取得数据类型属性
	 * 
	 * @param dataTypeCode
	 * @return
	 */
	public Map findDataTypeAtt(String dataTypeCode) throws SQLException {
		// The first matching row is returned as-is; null means the type code is unknown.
		List rets = this.findBySql(
				"select * from exc_data_type where data_type_code=?",
				new String[] { dataTypeCode });
		if (rets != null && rets.size() > 0) {
			return (Map) rets.get(0);
		}
		return null;
	}

	/**
	 * 查询需要下载的文件信息
	 * 
	 * @param userCode
	 *            收件人代码
	 * @param setyear
	 *            账套年度
	 * @param taskName
	 *            任务类型
	 * @param appCode
	 *            收件人系统代码
	 * @param state
	 *            文件下载状态： 0－未下载； 1－下载成功； 2－下载失败；
	 * @return
	 * @throws SQLException
	 */
	public List findDownloadFiles(String userCode, int setyear,
			String taskName, String appCode, String dataTypeCode, int state)
			throws SQLException {
		List rets = null;

		StringBuffer querySql = new StringBuffer();
		// State 0 selects undownloaded rows (SEND_FLAG = 0) with bound parameters only; any other
		// state selects rows whose SEND_FLAG equals that state.
		if (state == 0) {
			querySql
					.append("SELECT a.data_url, a.upload_time, a.DATA_TYPE_CODE,a.SEND_USER_CODE");

			querySql.append(" FROM exc_data_current a");
			querySql.append(" WHERE a.receiver_user_code = ?");
			querySql.append(" AND a.SEND_FLAG = 0 ");
			querySql.append(" AND a.set_year = ?");
			querySql.append(" AND (a.receiver_system_code = ?");
			// A receiver_system_code holding the literal text 'null' matches any application code,
			// so such rows go to the user whatever system asks.
			querySql.append(" or a.receiver_system_code = 'null')");
			// The literal string "null", not a Java null, means no data type filter; this branch
			// calls equals on dataTypeCode, so it must not be null here.
			if (!dataTypeCode.equals("null")) {
				querySql.append(" AND a.data_type_code = ?");
			}
			querySql.append(" order by upload_time desc");
			// The parameter array must follow the placeholder count: four values when the type
			// filter was added, three otherwise.
			if (!dataTypeCode.equals("null")) {
				rets = findBySql(querySql.toString(), new Object[] { userCode,
						new Integer(setyear), appCode, dataTypeCode });
			} else {
				rets = findBySql(querySql.toString(), new Object[] { userCode,
						new Integer(setyear), appCode });
			}
		} else {
			querySql.append(" SELECT * FROM exc_data_current b");
			querySql.append(" WHERE b.receiver_user_code = ?");
			querySql.append(" AND b.set_year = ?");
			if (dataTypeCode != null && !"null".equals(dataTypeCode)) {
				querySql.append(" AND b.data_type_code = " + dataTypeCode);
			}
			querySql.append(" AND (b.receiver_system_code = ? OR b.receiver_system_code = 'null')");
			querySql.append(" AND b.SEND_FLAG = ?");
			querySql.append(" order by upload_time desc");
			// Placeholders bind in order: user code, year, application code, send flag.
			rets = findBySql(querySql.toString(), new Object[] { userCode,
					new Integer(setyear), appCode, new Integer(state) });
		}
		querySql.append(" AND ROWNUM<101");
		System.out.println(querySql.toString());
		// Each returned row gets a "file_size" entry read from the local file at data_url;
		// File.length gives 0 for a path that does not exist.
		for (int i = 0; rets != null && i < rets.size(); i++) {
			Map map = (Map) rets.get(i);
			String fileName = (String) map.get("data_url");
			File file = new File(fileName);
			map.put("file_size", new Long(file.length()));
		}
		return rets;
	}
	/**
	 * Sets the send flag and error text of one EXC_EXCHANGE_INFO row; true is returned only after
	 * the update ran, and an SQLException propagates instead of returning false.
	 */
	public boolean modifySendFlag(String exchangeId, int sendFlag, String prompt)
			throws SQLException {
		boolean ret = false;
		PreparedStatement ps = null;
		StringBuffer strsql = new StringBuffer();
		strsql
				.append("update EXC_EXCHANGE_INFO set send_flag = ?,ERROR_PROMPT = ? where exchange_id = ?");
		try {
			ps = getSession().connection()
					.prepareStatement(strsql.toString());
			ps.setInt(1, sendFlag);
			ps.setString(2, prompt);
			ps.setString(3, exchangeId);
			ps.executeUpdate();
			ret = true;
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Adds an EXC_EXCHANGE_INFO row with SEND_FLAG fixed to 0 and UPLOAD_TIME taken from DateTime
	 * at call time; the other columns come from the arguments in order.
	 */
	public boolean insertExchangeData(long exchangeId, String sendAppCode,
			String sendUserCode, String dataUrl, String guid, String taskName,
			int setyear, String receiverApp, String receiverCode,
			String fileName, String otherInfo) throws SQLException {
		boolean ret = false;
		PreparedStatement ps = null;
		StringBuffer strsql = new StringBuffer();
		strsql
				.append("insert into EXC_EXCHANGE_INFO(EXCHANGE_ID,SEND_APP_CODE,SEND_USER_CODE,DATA_URL,GUID,TASK_NAME,UPLOAD_TIME,SEND_FLAG,SET_YEAR,RECEIVER_APP_CODE,RECEIVER_USER_CODE,FILE_NAME,OTHER_INFO) "
						+ "values (?,?,?,?,?,?,?,0,?,?,?,?,?)");
		try {
			ps = getSession().connection()
					.prepareStatement(strsql.toString());
			ps.setLong(1, exchangeId);
			ps.setString(2, sendAppCode);
			ps.setString(3, sendUserCode);
			ps.setString(4, dataUrl);
			ps.setString(5, guid);
			ps.setString(6, taskName);
			// Parameter 7 is the upload time as a formatted string, not a timestamp value.
			ps.setString(7, DateTime.getDateTime("YYYY-MM-DD HH:mm:ss"));
			ps.setInt(8, setyear);
			ps.setString(9, receiverApp);
			ps.setString(10, receiverCode);
			ps.setString(11, fileName);
			ps.setString(12, otherInfo);
			ps.executeUpdate();
			ret = true;
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Reads the next value of the F_EXCHANGEID sequence, giving a fresh id for each call; 0 is
	 * returned only if the query yields no row.
	 */
	public long generateExchangeId() throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		long ret = 0;
		String strsql = "select F_EXCHANGEID.nextval from dual";
		try {
			ps = getSession().connection()
					.prepareStatement(strsql);
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = rs.getLong(1);
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns "" rather than null when no exchange row has this id.
	 */
	public String getExFileName(String exchangeId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String ret = "";
		String strsql = "select file_name from EXC_EXCHANGE_INFO where exchange_id = ?";
		try {
			ps = getSession().connection()
					.prepareStatement(strsql);
			ps.setString(1, exchangeId);
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Data types 241 and 341 are routed from organisation data; any other type is routed from the
	 * EXC_ROUTE_ADDRESS_LIST table. Each result entry is a map with "receiverApp" and
	 * "receiverCode".
	 */
	public List getReceiverInfo(String sendAppCode, String sendUserCode,
			String dataType, String dataSign, int setyear, String editorCode)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List list = null;
		if ("241".equals(dataType) || "341".equals(dataType)) {
			// If editorCode is found as a non-leaf unit, "001" is appended, so "123" becomes
			// "123001"; an unknown code is treated as a leaf and kept as is.
			if (!isRealDept(editorCode, setyear)) // 非末级单位转成总部，后缀取001
				editorCode += "001";
			// 通过传送机制和机构代码，判断是不是需要一点到位。
			String originType = "";
			// The route rule is looked up under a different type: 241 uses 208 and 341 uses 301.
			if ("241".equals(dataType)) {
				originType = "208";
			} else {
				originType = "301";
			}
			String sendMode = getSendMode(originType, setyear);
			// Only send mode "dot" sends straight to one receiver; "layer" and the empty string
			// returned when no rule exists both take the layered path.
			if (sendMode.equalsIgnoreCase("dot")) { // 一点到位
				list = new ArrayList();
				Map map = new HashMap();
				map.put("receiverApp", "001");
				// The single receiver code is "001" followed by the dispatch code found for
				// editorCode; if none is found, the code is just "001".
				map.put("receiverCode", "001" + getDispCode(editorCode, setyear));
				list.add(map);
			} else { // 逐级到位
				list = getLayerReceiver(sendUserCode, editorCode, setyear);
			}
		} else {
			// All five conditions must match; an empty list is returned when no route is
			// configured.
			String strsql = "select RECEIVER_SYSTEM_CODE, RECEIVER_CODE from EXC_ROUTE_ADDRESS_LIST where SENDER_SYSTEM_CODE = ? and SENDER_CODE = ?"
					+ " and DATA_TYPE_CODE = ? and DATA_EN_CODE = ? and SET_YEAR = ?";
			try {
				ps = getSession().connection()
						.prepareStatement(strsql);
				ps.setString(1, sendAppCode);
				ps.setString(2, sendUserCode);
				ps.setString(3, dataType);
				ps.setString(4, dataSign);
				ps.setInt(5, setyear);
				rs = ps.executeQuery();
				list = new ArrayList();
				while (rs.next()) {
					Map map = new HashMap();
					map.put("receiverApp", rs.getString(1));
					map.put("receiverCode", rs.getString(2));
					list.add(map);
				}
			} finally {
				try {
					if (ps != null)
						ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * Finds leaf units that share the editor's first three code characters and end in "001" with a
	 * code no longer than the editor's, or that are the editor itself, excluding the sender.
	 * Errors are logged and give null rather than an exception.
	 */
	private List getLayerReceiver(String sendUserCode, String editorCode,
			int setyear) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List list = null;
		StringBuffer strsql = new StringBuffer();
		strsql
				.append("select disp_code from EXC_ENTERPRISE where ((in_code like ?");
		// For editorCode "123456001" the LIKE prefix is "123%"; editorCode needs at least three
		// characters.
		String inCodePrefix = editorCode.substring(0, 3) + "%";
		strsql.append(" and in_code like '%001' and length(in_code) <= length(?");
		strsql.append(") or in_code = ?");
		strsql.append(") and disp_code <> ?");
		strsql.append(" and is_leaf = 1 and set_year = ");
		// The year is appended as a number literal rather than bound.
		strsql.append(setyear);
		strsql.append(")");
		String code = "";
		// A sender code starting with "001" has that prefix removed before comparing with
		// disp_code, so "001789" is compared as "789" and the sender is left out of its own
		// receivers.
		if (!sendUserCode.substring(0, 3).equals("001"))
			code = sendUserCode;
		else
			code = sendUserCode.substring(3);
		try {
			ps = getSession().connection()
					.prepareStatement(strsql.toString());
			ps.setString(1, inCodePrefix);
			ps.setString(2, editorCode);
			ps.setString(3, editorCode);
			ps.setString(4, code);
			rs = ps.executeQuery();
			list = new ArrayList();
			while (rs.next()) {
				Map map = new HashMap();
				map.put("receiverApp", "001");
				// Each receiver code gets the "001" prefix back, so disp_code "456" becomes
				// "001456".
				map.put("receiverCode", "001" + rs.getString(1));
				list.add(map);
			}
		} catch (Exception ex) {
			log.error("ExchangeDAO类的getLayerReceiver方法出错");
			ex.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Defaults to true; only an enabled, undeleted row with is_leaf = 0 makes it false, and a
	 * query failure is printed and also yields true.
	 */
	private boolean isRealDept(String dispCode, int setyear) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean ret = true;
		try {
			String strsql = "select is_leaf from EXC_ENTERPRISE where disp_code = ? and enabled = 1 and is_delete = 0 and set_year = ?";
			ps = getSession().connection()
					.prepareStatement(strsql);
			ps.setString(1, dispCode);
			ps.setInt(2, setyear);
			rs = ps.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) == 0)
					ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * send_mode_id 3 maps to "dot" and any other value to "layer"; no enabled rule, or a failure,
	 * returns "".
	 */
	private String getSendMode(String originType, int setyear) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String ret = "";
		try {
			String strsql = "select send_mode_id from EXC_ROUTE_RULE where data_type_code = ? and enabled = 1 and set_year = ?";
			ps = getSession().connection()
					.prepareStatement(strsql);
			ps.setString(1, originType);
			ps.setInt(2, setyear);
			rs = ps.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) == 3)
					ret = "dot"; // 一点到位
				else
					ret = "layer"; // 逐级到位
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Wraps the load time of table type 801 in <HTML><LASTTIME> tags; with no row the result is ""
	 * rather than an empty tag pair.
	 */
	public String getRouteLastTime(int setyear)throws SQLException {
		String ret = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		String strsql = "select load_time from EXC_DATA_VERSION where Table_Type='801' and set_year = ?";
		String strReturn = "";
		try {
			ps = getSession().connection().prepareStatement(strsql);
			ps.setInt(1, setyear);
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
				strReturn = "<HTML><LASTTIME>" + ret + "</LASTTIME></HTML>"; 
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return strReturn;
	}
	
	public String getRouteTime(int iSetYear, String sRouteUserCode) throws SQLException {
		String strReturn = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// A year of 0 or an empty user code returns the error marker without touching the
		// database.
		if (iSetYear == 0) {
			log.error("ExchangeData:getRouteTime:iSetYear=0");
			return "<HTML><RESULT>ws_Error_300</RESULT></HTML>"; // 出错 年度未指定
		}
		if (sRouteUserCode.equals("")) {
			log.error("ExchangeData:getRouteTime:strRouteUserCode=null");
			return "<HTML><RESULT>ws_Error_300</RESULT></HTML>"; // 出错 路由用户未指定
		}

		try {
			String lsSql = "select LAST_EXCH_TIME from EXC_ROUTE_USER where user_code = ? and set_year = ? ";
			ps = getSession().connection().prepareStatement(lsSql);
			ps.setString(1, sRouteUserCode);
			ps.setInt(2, iSetYear);
			rs = ps.executeQuery();
			// The raw LAST_EXCH_TIME value is returned unwrapped, or "" when the route user has no
			// row for that year.
			if (rs.next()) {
				strReturn = rs.getString(1);
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
		return strReturn;
	}
	
	/**
	 * Maps an in_code to its disp_code for the year; "" when there is no match.
	 */
	public String getDispCode(String code, int year) throws SQLException {
		String ret = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer strsql = new StringBuffer();
		strsql.append("select disp_code from EXC_ENTERPRISE where in_code = ? and set_year = ?");
		try {
			ps = getSession().connection()
					.prepareStatement(strsql.toString());
			ps.setString(1, code);
			ps.setInt(2, year);
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Maps a disp_code to its route user code for the year; "" when there is no match.
	 */
	public String getRouteUserCode(String code, int year) throws SQLException {
		String ret = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer strsql = new StringBuffer();
		strsql
				.append("select route_user_code from EXC_ENTERPRISE where disp_code = ? and set_year = ?");
		try {
			ps = getSession().connection()
					.prepareStatement(strsql.toString());
			ps.setString(1, code);
			ps.setInt(2, year);
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public String findOrgTypeByElementName(String elementName) {
		// Only the first two characters, uppercased, are compared with ele_code, so "en_dept" is
		// looked up as "EN"; names shorter than two characters throw
		// StringIndexOutOfBoundsException.
		String elementPrix = elementName.substring(0, 2);
		String sql = "SELECT orgtype_code FROM SYS_ORGTYPE where upper(ele_code) =?";

		List list = findBySql(sql, new Object[] { elementPrix.toUpperCase() });
		if (list != null && list.size() > 0) {
			return (String) (((Map) list.get(0)).get("orgtype_code"));
		}else
		{
			return null;
		}
	}
	
	/**
	 * 保存当前要交换的数据文件
	 * 
	 * @param dto
	 */
	public void saveExchangeData(DataExchangeDTO dto, String exchange_type) {
		// 同一业务存在未完成的交易时，先关闭该交易
		StringBuffer sb = new StringBuffer();
		// An older transaction for the same business and data type is closed only when one is
		// still in status 0 or 7.
		if (dto.getBussinessId() != null && !dto.getBussinessId().equals("")) {
			

			sb
					.append("select BUSINESS_STATUS from exc_data_current where BUSINESS_ID = ? ");
			sb
					.append(" and DATA_TYPE_CODE = ? and (BUSINESS_STATUS='0' or BUSINESS_STATUS='7')");
			List queryStatus = findBySql(sb.toString(), new Object[] {
					dto.getBussinessId(), dto.getDataTypeCode() });

			if (queryStatus.size() > 0) {
				try {
					// Closed as "inside" with isReupload true, so every current row for the
					// business is eligible and a status 0 row is closed as failed; a failure here
					// is only printed and the insert still goes ahead.
					closeTransaction(dto.getBussinessId(), dto
							.getDataTypeCode(), String.valueOf(dto.getSetYear()), "inside", true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		
		// The buffer held the status query and is cleared so it can build the insert.
		sb.delete(0, sb.length());
	
		sb.append("INSERT INTO EXC_DATA (");
		sb.append("exchange_id,");
		sb.append("send_app_code,");
		sb.append("send_user_code,");
		sb.append("data_url,");
		sb.append("task_name,");
		sb.append("upload_time,");
		sb.append("set_year,");
		sb.append("data_type_code,");
		sb.append("receiver_app_code,");
		sb.append("receiver_user_code,");
		sb.append("exchange_type,");
		sb.append("exc_remark,");
		sb.append("BUSINESS_ID,");
		sb.append("CLASS_NAME) ");
		sb.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// The fourteen values follow the column order above; receiver_user_code comes from
		// getReceiver.
		this.executeBySql(sb.toString(), new Object[] {
				new Long(dto.getExchangeId()), dto.getSendAppCode(),
				dto.getSendUserCode(), dto.getDataURL(), dto.getTaskName(),
				dto.getUploadTime(), new Integer(dto.getSetYear()),
				dto.getDataTypeCode(), dto.getReceiverApp(),
				dto.getReceiver(), dto.getExchangeType(), dto.getExcRemark(),
				dto.getBussinessId(),dto.getCallBackClassName() });
		// Owners are stored for every exchange type except "1".
		if (!exchange_type.equals("1")) {
			// 保存数据的所有者(数据所有机构的类型和代码)
			StringBuffer sb2 = new StringBuffer();
			sb2.append("INSERT INTO EXC_DATA_OWNERS (");
			sb2.append("exchange_id,");
			sb2.append("org_type,");
			sb2.append("org_code,");
			sb2.append("set_year) ");
			sb2.append("VALUES(?,?,?,?)");
			List owners = dto.getDataOwners();
			// One EXC_DATA_OWNERS row is written per owner with a non-empty org code; owners with
			// null or empty codes are skipped, and a null owner list writes nothing.
			for (int i = 0; owners != null && i < owners.size(); i++) {
				DataOwnerDTO ownerDTO = (DataOwnerDTO) owners.get(i);
				if (ownerDTO.getOrgCode() != null
						&& !ownerDTO.getOrgCode().equals("")) {
					this.executeBySql(sb2.toString(), new Object[] {
							new Long(dto.getExchangeId()), ownerDTO.getOrgType(),
							ownerDTO.getOrgCode(), new Integer(dto.getSetYear()) });
				}
			}
		}
	}

	/**
	 * 根据用户代码查找启用的用户信息
	 * 
	 * @param userCode
	 * @param setYear
	 */
	public UsersDTO findUserByCode(String userCode, int setYear)
			throws Exception {

		// setYear is not part of the query; it is only copied into the returned DTO.
		UsersDTO userInfo = null;

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer strsql = new StringBuffer();
		strsql.append("select * from sys_usermanage where user_code = ?");
		strsql.append(" and enabled = 1");
		ps = getSession().connection().prepareStatement(
				strsql.toString());
		try {
			ps.setString(1, userCode);
			rs = ps.executeQuery();
			if (rs.next()) {
				userInfo = new UsersDTO();
				userInfo.setUser_name(rs.getString("user_name"));
				userInfo.setUser_code(userCode);
				userInfo.setSet_year(setYear);
				userInfo.setPassword(rs.getString("password"));
			}else
			{
				// No enabled user with this code gives null.
				return null;
			}
		} finally {
			ps.close();
		}

		return userInfo;
	}

	/**
	 * 文件下载结束时，给文件定义状态
	 * 
	 * @param data_url
	 * @param state
	 *            下载状态
	 */
	public boolean downloadEnd(String data_url, String userCode,
			String appCode, int state, String errorPrompt) throws SQLException {
		// Besides the send flag and error text, the row's BUSINESS_STATUS is set to 1 on every
		// call, whatever download state is passed.
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("UPDATE exc_data_current");
		updateSql.append(" SET send_flag = ? ,");
		updateSql.append(" error_prompt = ?, ");
		updateSql.append(" BUSINESS_STATUS = 1 ");
		updateSql.append(" WHERE data_url = ?");
		updateSql.append(" AND receiver_user_code = ?");
		updateSql.append(" AND (receiver_system_code = ?");
		updateSql.append(" or receiver_system_code = 'null')");

		// A null prompt is stored as an empty string.
		if (errorPrompt == null)
			errorPrompt = "";
		this.executeBySql(updateSql.toString(), new Object[] {
				new Integer(state), errorPrompt, data_url, userCode, appCode });
		// True is returned once the update call returns.
		return true;
	}

	public void downloadStart(String data_url, String userCode,
					String appCode) {
		StringBuffer downloadNeverSql = new StringBuffer();
		downloadNeverSql.append("SELECT * FROM exc_data_current");
		downloadNeverSql.append(" WHERE data_url = ?");
		downloadNeverSql.append(" and SEND_FLAG = 0");
		downloadNeverSql.append(" AND receiver_user_code = ?");
		downloadNeverSql.append(" AND receiver_system_code = ?");

		List downloadNeverFiles = this.findBySql(downloadNeverSql.toString(),
				new Object[] { data_url, userCode, appCode });
		// Nothing happens unless the file is still undownloaded (SEND_FLAG 0) for this user and
		// exact system code; a 'null' system code does not match here as it does in
		// findDownloadFiles.
		if (downloadNeverFiles != null && downloadNeverFiles.size() > 0) {
		Map map = (Map) downloadNeverFiles.get(0);
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update exc_data_current");
		updateSql
				.append(" set SEND_FLAG = ? WHERE data_url = ? and receiver_user_code = ? and receiver_system_code = ?");
		// The update key is rebuilt from the matched row's data_url plus the same user and system
		// codes, and sets SEND_FLAG to 1.
		this.executeBySql(updateSql.toString(), new Object[] { new Integer(1),
				map.get("data_url"), userCode, appCode });
		}

	}

	/**
	 * 查询待下载的文件个数
	 */
	public List findDownloadFilesDataType(String userCode, int setyear,
			String taskName, String appCode, int state) throws SQLException {
		List rets = null;

		StringBuffer querySql = new StringBuffer();

		// Gives one row per data type with the number of undownloaded files, read from the
		// VW_EXC_DATA_notdownload view.
		querySql.append("SELECT a.data_type_code, b.data_type_name, count(1) as count");

		querySql.append(" FROM VW_EXC_DATA_notdownload a, EXC_DATA_TYPE b, SYS_USERMANAGE c");
		querySql.append(" WHERE a.data_type_code = b.data_type_code");
		querySql.append(" AND a.sender_user_code = c.user_code");
		querySql.append(" AND a.receiver_user_code = ?");
		querySql.append(" AND a.set_year = ?");
		querySql.append(" AND a.receiver_system_code = ?");
		// Task names compare case-insensitively by uppercasing both sides.
		querySql.append(" AND UPPER(a.task_name) = ?");
		querySql.append(" group by a.data_type_code,b.data_type_name,a.RECEIVER_SYSTEM_CODE ");
		rets = this.findBySql(querySql.toString(), new Object[] { userCode,
				new Integer(setyear), appCode, taskName.toUpperCase() });
		
		return rets;
	}
	
	/**
	 * 查询发送者的信息
	 * 
	 * @param exchange_id
	 * @return
	 * @throws SQLException
	 */
	public List findSenderByExchangeID(String exchange_id) throws SQLException {
		List rets = null;
		StringBuffer querySql = new StringBuffer();
		querySql.append("select a.send_user_code,a.send_app_code from exc_data a");
		querySql.append(" where a.exchange_id = ?");
		// The exchange id is bound as a string.
		rets = findBySql(querySql.toString(), new Object[] { exchange_id });
		return rets;
	}
	
	/**
	 * 根据业务状态查询交易数据
	 * @param userName
	 * @param businessStatus
	 * @return
	 */
	public List findBusinessStatus(String userName, String businessStatus) {
		List rets = null;
		StringBuffer querySql = new StringBuffer();
		List params = new ArrayList();
		// Statuses arrive comma-separated, e.g. "2,5".
		String[] status = businessStatus.split(",");
		boolean isNeedQueryHistoryData = false;
		for (int i = 0; i < status.length; i++) {
			// Statuses 5 and 6 are also searched in the history table, since closeTransaction and
			// confirmTransaction move closed rows there.
			if ("5".equals(status[i].trim()) || "6".equals(status[i].trim())) {
				isNeedQueryHistoryData = true;
			}
		}
		
		if (status.length > 0) {
			querySql.append("select a.exchange_id,");
			querySql.append("a.send_system_code,");
			querySql.append("a.send_user_code,");
			querySql.append("a.data_url,");
			querySql.append("a.task_name,");
			querySql.append("a.upload_time,");
			querySql.append("a.set_year,");
			querySql.append("a.data_type_code,");
			querySql.append("a.receiver_system_code,");
			querySql.append("a.send_time,");
			querySql.append("a.error_prompt,");
			querySql.append("a.business_status,");
			querySql.append("a.business_remark,");
			querySql.append("a.business_id,");
			querySql.append("a.class_name,");
			querySql.append("a.callback_time ");
			querySql.append("from exc_data_current a ");
			
			querySql.append(" where 1=1 and (");
			// For "2,5" this builds "(a.business_status =? or a.business_status =?)" and binds
			// "2", "5", then the user name.
			for (int i = 0; i < status.length; i++) {
				querySql.append("a.business_status =?");
				params.add(status[i]);
				if ((i + 1) != status.length) {
					querySql.append(" or ");
				}
			}
			querySql.append(") and a.SEND_USER_CODE = ? ");
			params.add(userName);
			// The history half repeats the same placeholders, so for "2,5" the parameters become
			// "2", "5", user, "2", "5", user.
			if (isNeedQueryHistoryData) {
				querySql.append("union all select b.exchange_id,");
				querySql.append("b.send_system_code,");
				querySql.append("b.send_user_code,");
				querySql.append("b.data_url,");
				querySql.append("b.task_name,");
				querySql.append("b.upload_time,");
				querySql.append("b.set_year,");
				querySql.append("b.data_type_code,");
				querySql.append("b.receiver_system_code,");
				querySql.append("b.send_time,");
				querySql.append("b.error_prompt,");
				querySql.append("b.business_status,");
				querySql.append("b.business_remark,");
				querySql.append("b.business_id,");
				querySql.append("b.class_name,");
				querySql.append("b.callback_time ");
				querySql.append("from exc_data_history b ");
				querySql.append(" where 1=1 and (");
				for (int i = 0; i < status.length; i++) {
					querySql.append("b.business_status =?");
					params.add(status[i]);
					if ((i + 1) != status.length) {
						querySql.append(" or ");
					}
				}
				querySql.append(") and b.SEND_USER_CODE = ?");
				params.add(userName);
			}		
		}
		// The parameter list is built in the same order as the placeholders, so both must change
		// together.
		rets = this.findBySql(querySql.toString(), params.toArray());
		return rets;
	}
	
	/**
	 * 关闭交易事务
	 * @param businessId
	 * @param dataTypeCode
	 * @param setYear
	 * @param adress
	 * @param isReupload
	 * @throws SQLException
	 */
	public void closeTransaction(String businessId,String dataTypeCode,String setYear,String adress,boolean isReupload)throws SQLException {
		try {
		
		List rets = null;
		StringBuffer querySql = new StringBuffer();
		// A re-upload closes the transaction whatever its status; otherwise rows still in status 0
		// are ignored.
		if (isReupload) {
			querySql.append("select * from exc_data_current  where BUSINESS_ID =? ");
			querySql.append(" and DATA_TYPE_CODE = ? and SET_YEAR = ? ");
		} else {
			querySql.append("select * from exc_data_current  where BUSINESS_ID =? ");
			querySql.append(" and DATA_TYPE_CODE = ? and SET_YEAR = ? and BUSINESS_STATUS != '0' ");
		}
		
		rets = this.findBySql(querySql.toString(), new Object[] { businessId,
				dataTypeCode,setYear });
		// Only the first matching row is moved; with no match nothing changes.
		if (!rets.isEmpty()) {
			Map xmlData = (Map)rets.get(0);
				// Null columns are stored in history as empty strings.
				String error_prompt = "";
				if (xmlData.get("error_prompt") != null) {
					error_prompt = xmlData.get("error_prompt").toString();
				}
				String business_id = "";
				if (xmlData.get("business_id") != null) {
					business_id = xmlData.get("business_id").toString();
				}
				String class_name = "";
				if (xmlData.get("class_name") != null) {
					class_name = xmlData.get("class_name").toString();
				}				
				String callback_time = "";
				if (xmlData.get("callback_time") != null) {
					callback_time = xmlData.get("callback_time").toString();
				}				
				String send_time = "";
				if (xmlData.get("send_time") != null) {
					send_time = xmlData.get("send_time").toString();
				}
				String businessRemark = "";
				String businessStatus = xmlData.get("business_status").toString();
				// Status 2 closes as 4 (closed successfully); 3 or 7 closes as 5 (closed as
				// failed); 0 closes as 5 only when adress is "inside"; any other status is copied
				// unchanged with an empty remark.
				if ("2".equals(businessStatus)) {
					businessStatus = "4";
					businessRemark = "交易成功关闭";
				} else if ("3".equals(businessStatus) || "7".equals(businessStatus)) {
					businessStatus = "5";
					businessRemark = "交易失败关闭";
				} else if ("inside".equals(adress) && "0".equals(businessStatus)) {
					businessStatus = "5";
					businessRemark = "交易失败关闭";
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append("INSERT INTO exc_data_history (");
				sb.append("EXCHANGE_ID,");
				sb.append("SEND_SYSTEM_CODE,");
				sb.append("SEND_USER_CODE,");
				sb.append("DATA_URL,");
				sb.append("TASK_NAME,");
				sb.append("UPLOAD_TIME,");
				sb.append("SET_YEAR,");
				sb.append("DATA_TYPE_CODE,");
				sb.append("RECEIVER_SYSTEM_CODE,");
				sb.append("RECEIVER_USER_CODE,");
				sb.append("SEND_TIME,");
				sb.append("ERROR_PROMPT,");
				sb.append("BUSINESS_ID,");
				sb.append("CLASS_NAME,");
				sb.append("BUSINESS_STATUS,");
				sb.append("BUSINESS_REMARK,");
				sb.append("CALLBACK_TIME) ");
				sb.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");				
				// Seventeen values are bound to match the column list above, with the derived
				// status and remark.
				this.executeBySql(sb.toString(), new Object[] {
						xmlData.get("exchange_id"),xmlData.get("send_system_code"),xmlData.get("send_user_code"),
						xmlData.get("data_url"),xmlData.get("task_name"),xmlData.get("upload_time"),
						xmlData.get("set_year"),xmlData.get("data_type_code"),xmlData.get("receiver_system_code"),
						xmlData.get("receiver_user_code"),send_time,error_prompt,business_id,class_name,
						businessStatus,
						businessRemark,
						callback_time
						});
				sb.delete(0, sb.length());
				// The row is deleted only after its history copy is inserted, keyed by exchange
				// id, data type and business id.
				sb.append("delete exc_data_current where exchange_id = ? and " +
						"DATA_TYPE_CODE = ? "
						+"and business_id = ?");	
				this.executeBySql(sb.toString(), new Object[] {
						String.valueOf(xmlData.get("exchange_id")), dataTypeCode, business_id });
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing business_status, is printed and rethrown as
			// SQLException.
			throw new SQLException(e);
		}

	}
	
	
	/**
	 * 确认交易，更新接收方的业务状态，并关闭其他接收方的同一交易
	 * 
	 * @param receiverUser
	 * @param setYear
	 * @param fileName
	 * @param upBusinessId
	 * @param responseFlag
	 * @param responseRemark
	 * @param sendFlag
	 * @throws SQLException
	 */
	public void confirmTransaction(String receiverUser,
			String setYear, String fileName, String upBusinessId,
			String responseFlag,String responseRemark,String sendFlag) throws SQLException {

		String business_status = responseFlag;
		
		String businessId = "";
		List querySqlUrl = new ArrayList();
		StringBuffer querySqlByUrl = new StringBuffer();
		// The exchange id is the part of the file name before the first underscore after the last
		// '/': "/in/1024_abc.xml" gives newName "1024_abc.xml" and excId 1024; a non-numeric
		// prefix throws NumberFormatException.
		if (fileName != null && !fileName.equals("")) {
			String newName = fileName.substring(fileName.lastIndexOf("/") + 1);
			String[] exchangeId = newName.split("_");
			int excId = Integer.parseInt(exchangeId[0]);
			// A business id other than null, "" or "null" narrows the lookup to that business;
			// otherwise the exchange id alone is used.
			if (upBusinessId != null && !upBusinessId.equals("") && !upBusinessId.equals("null")) {
				businessId = upBusinessId;
				querySqlByUrl.append("select exchange_id,BUSINESS_ID,DATA_TYPE_CODE from exc_data_current " +
					"where exchange_id =" + excId +" and BUSINESS_ID = ?");
				querySqlUrl = this.findBySql(querySqlByUrl.toString(),
						new Object[] { upBusinessId });
			} else {
				querySqlByUrl.append("select exchange_id,BUSINESS_ID,DATA_TYPE_CODE from exc_data_current " +
				"where exchange_id =" + excId );
				querySqlUrl = this.findBySql(querySqlByUrl.toString());
			}
		} else {
			// With no file name and no usable business id, the lookup list stays empty and no
			// other receivers are closed.
			if (upBusinessId != null && !upBusinessId.equals("") && !upBusinessId.equals("null") ) {
				businessId = upBusinessId;
				querySqlByUrl.append("select exchange_id,BUSINESS_ID,DATA_TYPE_CODE from exc_data_current " +
						"where BUSINESS_ID = ?");
				querySqlUrl = this.findBySql(querySqlByUrl.toString(),
						new Object[] { upBusinessId });
			}		
		}
		
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		StringBuffer strsql = new StringBuffer();
		boolean byBusinessId = false;
		// A file name updates the row by exchange id; otherwise the row is found by business id,
		// which then needs the sixth parameter.
		if (fileName != null && !fileName.equals("")) {
			String newName = fileName.substring(fileName.lastIndexOf("/") + 1);
			String[] exchangeId = newName.split("_");
			int excId = Integer.parseInt(exchangeId[0]);
			strsql
					.append("update exc_data_current set BUSINESS_STATUS = ?,BUSINESS_REMARK = ?, send_flag = ? ");
			strsql.append("where RECEIVER_USER_CODE = ? and SET_YEAR = ? and exchange_id=" + excId);		
		} else {
			strsql
					.append("update exc_data_current set BUSINESS_STATUS = ?,BUSINESS_REMARK = ? , send_flag = ? ");
			strsql.append("where RECEIVER_USER_CODE = ? and SET_YEAR = ? and BUSINESS_ID = ?");
			byBusinessId = true;
		}
		
			
		try {	
			Connection con = getSession().connection();
			ps = con.prepareStatement(strsql
					.toString());
			ps.setString(1, business_status);
			ps.setString(2, responseRemark);
			ps.setString(3, sendFlag);
			ps.setString(4, receiverUser);
			ps.setString(5, setYear);
			if (byBusinessId) {
				ps.setString(6, String.valueOf(upBusinessId));
			}
			// Only the confirming receiver's row is updated with the response status, remark and
			// send flag.
			ps.executeUpdate();
			//关闭交易
			if (querySqlUrl.size() > 1) {			
					// Without an explicit business id, the one on the first looked-up row is used.
					if (businessId.equals("")) {
						if (((XMLData)querySqlUrl.get(0)).get("business_id") != null) {
							businessId = ((XMLData)querySqlUrl.get(0)).get("business_id").toString();
						}
					}
					
					StringBuffer stringSql = new StringBuffer();
					stringSql.append("insert into exc_data_history (");
					stringSql.append("EXCHANGE_ID,");
					stringSql.append("SEND_SYSTEM_CODE,");
					stringSql.append("SEND_USER_CODE,");
					stringSql.append("DATA_URL,");
					stringSql.append("TASK_NAME,");
					stringSql.append("UPLOAD_TIME,");
					stringSql.append("SET_YEAR,");
					stringSql.append("DATA_TYPE_CODE,");
					stringSql.append("RECEIVER_SYSTEM_CODE,");
					stringSql.append("RECEIVER_USER_CODE,");
					stringSql.append("SEND_TIME,");
					stringSql.append("ERROR_PROMPT,");
					stringSql.append("BUSINESS_ID,");
					stringSql.append("CLASS_NAME,");
					stringSql.append("BUSINESS_STATUS,");
					stringSql.append("BUSINESS_REMARK,");
					stringSql.append("CALLBACK_TIME) ");
					stringSql.append("select a.EXCHANGE_ID,");
					stringSql.append("a.SEND_SYSTEM_CODE,");
					stringSql.append("a.SEND_USER_CODE,");
					stringSql.append("a.DATA_URL,");
					stringSql.append("a.TASK_NAME,");
					stringSql.append("a.UPLOAD_TIME,");
					stringSql.append("a.SET_YEAR,");
					stringSql.append("a.DATA_TYPE_CODE,");
					stringSql.append("a.RECEIVER_SYSTEM_CODE,");
					stringSql.append("a.RECEIVER_USER_CODE,");
					stringSql.append("a.SEND_TIME,");
					stringSql.append("a.ERROR_PROMPT,");
					stringSql.append("a.BUSINESS_ID,");
					stringSql.append("a.CLASS_NAME,");
					// Every other receiver's row is copied to history with status 5 and the
					// failed-close remark.
					stringSql.append("5,");
					stringSql.append("'交易失败关闭',");
					stringSql.append("a.CALLBACK_TIME from ");
					stringSql.append("exc_data_current a ");
					stringSql.append("where a.RECEIVER_USER_CODE <> ? and a.BUSINESS_ID=? and a.SET_YEAR = ? and a.DATA_TYPE_CODE = ?");
					ps1 = con.prepareStatement(stringSql.toString());
					ps1.setString(1, receiverUser);
					ps1.setString(2, businessId);
					ps1.setString(3, setYear);
					// The data type of the first looked-up row limits which rows are closed.
					ps1.setString(4, ((XMLData)querySqlUrl.get(0)).get("data_type_code").toString());
					ps1.executeUpdate();
					//关闭交易
					stringSql.delete(0, stringSql.length());
					// The delete uses the same conditions as the copy above, so exactly the copied
					// rows leave exc_data_current.
					stringSql.append("delete exc_data_current where  RECEIVER_USER_CODE <> ? and BUSINESS_ID=? and SET_YEAR = ? and DATA_TYPE_CODE = ?");
					ps2 = con.prepareStatement(stringSql.toString());
					ps2.setString(1, receiverUser);
					ps2.setString(2, businessId);
					ps2.setString(3, setYear);
					ps2.setString(4, ((XMLData)querySqlUrl.get(0)).get("data_type_code").toString());
					ps2.executeUpdate();				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown as SQLException; the finally block closes all
			// three statements.
			throw new SQLException(e);
		} finally {
			try {				
				if (ps != null){
					ps.close();
				}
				if (ps1 != null){
					ps1.close();
				}
				if (ps2 != null) {
					ps2.close();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
/**
 * A null or empty business id always allows the upload; otherwise a current row for the business
 * and type in status 1, 2 or 6 blocks it.
 */
public boolean getIsContinueUploadByBusinessId(String businessId,String sDataType) {
		
		if (businessId ==null || "".equals(businessId)) {
			return true;
		}else{
			StringBuffer querySql = new StringBuffer();
			querySql.append("select exchange_id from exc_data_current c where ");
			querySql.append("c.business_id=?" +
					" and DATA_TYPE_CODE = ? and (c.business_status = '1' or c.business_status ='2' or c.business_status='6') ");
			List querySqlUrl = this.findBySql(querySql.toString(),
				new Object[] { businessId,sDataType});
			if (querySqlUrl.size() > 0) {
				return false;
			} else {
				return true;
			}
		}
}

    /**
     * 根据发送用户编码和数据文件路径查找当前交易数据
     * @param userCode 操作员用户编码
     * @param dataUrl 数据文件路径
     * @param setYear 帐套年度
     * @return
     */
    public List findSenderTransByFile(String userCode, String dataUrl,int setYear) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from exc_data_current ")
           .append(" where data_url = ? and send_user_code=? ")
           .append(" and set_year=?");
        
        // The year is bound as a string; every current row matching file, sender and year is
        // returned.
        return findBySql(sql.toString(),
				new Object[] { dataUrl,userCode, String.valueOf(setYear)});
    }
    
    /**
     * 根据发送用户编码和业务编号查找当前交易数据
     * @param userCode 操作员用户编码
     * @param bizId 业务编号
     * @param setYear 帐套年度
     * @return
     */
    public List findSenderTransByBizId(String userCode, String bizId,int setYear) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from exc_data_current ")
           .append(" where business_id = ? and send_user_code=? ")
           .append(" and set_year=?");
        
        // Same lookup keyed by business id instead of file path.
        return findBySql(sql.toString(),
				new Object[] { bizId,userCode, String.valueOf(setYear)});
    }

}
