/*
 * Serves an HTTP exchange endpoint. GET and POST share one handler, which first lets the base
 * class run its checks, then reads the request parameters and dispatches on the "operation" value
 * to lookups and transaction calls on the inherited dataExchangeBO. Each branch writes a small
 * HTML-like reply, such as a RESULT tag holding a status code, or writes nothing at all.
 * findBusinessStatus flattens business records into strings for the findbusinessstatus reply. An
 * operation matching none of the branches produces an empty response.
 */
package gov.calridor.exchange.server.finance;

import gov.calridor.exchange.server.base.HttpSendAdapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FinanceHttpSendAdapter extends HttpSendAdapter {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(FinanceHttpSendAdapter.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests get exactly the same handling as POST.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.doPost(request, response);
		// When the base class reports failure, the handler returns before reading any parameter.
		if (!super.isSuccess()) {
			return;
		}
		/** 操作 */
		String sendType = request.getParameter("operation");
		/** 用户名称 */
		String sendUser = request.getParameter("username");

		String setyear = request.getParameter("setyear"); // 年度
		/** 文件名称 */
		String fileName = request.getParameter("filename");
		String businessId = request.getParameter("businessId");
		String dataTypeCode = request.getParameter("datatype");

		String responseFlag = request.getParameter("responseFlag");
		String responseRemark = request.getParameter("responseRemark");
		String businessStatus = request.getParameter("businessStatus");

		// Turns the value back into its bytes as ISO-8859-1, then reads those bytes as UTF-8,
		// which recovers multibyte text sent as UTF-8. Only the file name and a non-empty remark
		// get this treatment.
		if (fileName != null) {
			fileName = new String(fileName.getBytes("ISO-8859-1"), "UTF-8");
		}

		if (responseRemark != null && !responseRemark.equals("")) {
			responseRemark = new String(responseRemark.getBytes("ISO-8859-1"), "UTF-8");
		}
		// setyear must be a decimal integer for every operation, even those that never use
		// iSetyear, because parseInt runs before dispatch and throws NumberFormatException on null
		// or non-numeric text.
		int iSetyear = Integer.parseInt(setyear);
		/** 对收到的参数进行解析，执行相应的操作 */
		if ("checkuser".equalsIgnoreCase(sendType)) {
			/** 校验用户，什么也不用做 */
			PrintWriter out = response.getWriter();
			out.print("<HTML><RESULT>ws_OK</RESULT></HTML>");
		}
		// 根据文件名获取压缩和加密标识
		else if ("checkByDataType".equalsIgnoreCase(sendType)) {
			// If the lookup throws, map stays this empty HashMap, so both codes below fall back to
			// "000"; a null result from the lookup does the same.
			Map map = new HashMap();
			try {
				map = dataExchangeBO.findDataTypeAttByfileName(fileName.trim(), setyear);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

			String compresscode = "";
			if (map != null && map.get("compresscode") != null && !map.get("compresscode").equals("")) {
				compresscode = (String) map.get("compresscode");
			}
			else {
				compresscode = "000";
			}
			String encrptcode = "";
			if (map != null && map.get("encrptcode") != null && !map.get("encrptcode").equals("")) {
				encrptcode = (String) map.get("encrptcode");
			}
			else {
				encrptcode = "000";
			}

			PrintWriter out = response.getWriter();

			out.print("<HTML><COMPRESSCODE>" + compresscode + "</COMPRESSCODE><ENCRPTCODE>" + encrptcode
				+ "</ENCRPTCODE></HTML>");
			out.close();

			/** 调用完毕，记录日志 */
			log.debug("调用checkByDataType接口结束");
		}
		else if ("findbusinessstatus".equalsIgnoreCase(sendType)) {
			PrintWriter out = response.getWriter();
			// An empty or absent list answers ws_Error_102 without URL encoding. Any exception,
			// including one raised inside findBusinessStatus, answers ws_Error_500.
			StringBuffer strId = new StringBuffer();
			try {
				String[] fileNameList = findBusinessStatus(sendUser, businessStatus);
				if (fileNameList == null || fileNameList.length == 0) {
					out.print("<HTML><RESULT>ws_Error_102</RESULT></HTML>");
					return;
				}
				strId.append("<HTML><BUSINESS>");
				for (int i = 0; i < fileNameList.length; i++) {
					strId.append(fileNameList[i]).append(";");
				}
				strId.append("</BUSINESS></HTML>");
				/** 调用完毕，记录日志 */
				log.debug("取得文件列表完成");
				// Only the successful reply is URL-encoded as UTF-8. For example, two records r1
				// and r2 give "<HTML><BUSINESS>r1;r2;</BUSINESS></HTML>" before encoding, with a
				// semicolon after every record.
				out.print(URLEncoder.encode(strId.toString(), "UTF-8"));
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
				out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
			}
		}
		else if ("getroutetime".equalsIgnoreCase(sendType)) {
			PrintWriter out = null;

			try {
				out = response.getWriter();
				// Only SQLException is turned into ws_Error_500; other exceptions propagate out of
				// doPost.
				out.print("<HTML><RESULT>" + dataExchangeBO.findRouteTime(iSetyear, sendUser) + "</RESULT></HTML>");
			}
			catch (SQLException ex) {
				out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
			}

		}
		else if ("getroutelasttime".equalsIgnoreCase(sendType)) {
			PrintWriter out = null;

			try {
				out = response.getWriter();

				// Unlike getroutetime, the value is written bare, without the HTML and RESULT
				// wrapper.
				out.print(dataExchangeBO.findRouteLastTime(iSetyear));
			}
			catch (SQLException ex) {
				out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
			}

		}
		else if ("downrouteaddress".equalsIgnoreCase(sendType)) {
			PrintWriter out = response.getWriter();
			out.print("<HTML><RESULT>ws_OK</RESULT></HTML>");

		}
		else if ("closeTransaction".equalsIgnoreCase(sendType)) {
			PrintWriter out = null;
			try {
				out = response.getWriter();
				// No body is written on success, so the caller sees an empty reply; only
				// SQLException yields ws_Error_500.
				dataExchangeBO.closeTransaction(businessId, dataTypeCode, setyear, "");
			}
			catch (SQLException ex) {
				out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");

			}

		}
		// 确认收到业务
		else if ("confirmTransaction".equalsIgnoreCase(sendType)) {
			PrintWriter out = null;
			try {
				out = response.getWriter();
				// Receives the fileName and responseRemark that were re-decoded as UTF-8. As with
				// closeTransaction, nothing is written on success.
				dataExchangeBO.confirmTransaction(sendUser, setyear, fileName, businessId, responseFlag, responseRemark);
			}
			catch (SQLException ex) {
				out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");

			}

		}

	}

	/**
	 * Builds one string per record, in list order, by joining seven key=value pairs with no
	 * separator between pairs and empty text for null values. For example, a record with
	 * business_id "7", data_type_code "A1" and every other field null gives
	 * "business_id=7data_url=set_year=data_type_code=A1business_status=business_remark=class_name=".
	 * Each value is cast to String, and a null list throws at size().
	 */
	public String[] findBusinessStatus(String userName, String businessStatus) {
		List list = dataExchangeBO.findBusinessStatus(userName, businessStatus);
		String[] ret = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String business_id = (String) map.get("business_id");
			if (business_id == null) business_id = "";
			ret[i] = "business_id=" + business_id;

			String data_url = (String) map.get("data_url");
			if (data_url == null) data_url = "";
			ret[i] += "data_url=" + data_url;

			String set_year = (String) map.get("set_year");
			if (set_year == null) set_year = "";
			ret[i] += "set_year=" + set_year;

			String data_type_code = (String) map.get("data_type_code");
			if (data_type_code == null) data_type_code = "";
			ret[i] += "data_type_code=" + data_type_code;

			String business_status = (String) map.get("business_status");
			if (business_status == null) business_status = "";
			ret[i] += "business_status=" + business_status;

			String business_remark = (String) map.get("business_remark");
			if (business_remark == null) business_remark = "";
			ret[i] += "business_remark=" + business_remark;

			String class_name = (String) map.get("class_name");
			if (class_name == null) class_name = "";
			ret[i] += "class_name=" + class_name;
		}

		return ret;
	}

}
