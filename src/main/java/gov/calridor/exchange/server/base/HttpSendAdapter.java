/*
 * Servlet that authenticates each POST before acting on it. username, password and setyear must
 * all be present, and checkUser must return the ws_OK page; otherwise the error text is written
 * back. A download then streams a file from the exchange directory. Any other operation only sets
 * a thread-local flag that isSuccess reads. dataExchangeBO is fetched from the Spring web context
 * in init, which the container runs before any request.
 */
package gov.calridor.exchange.server.base;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

import gov.calridor.exchange.server.bs.IDataExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 发送适配器（Http）: 校验用户、密码和年度, 通过后由子类执行操作; operation=download 时输出交换目录中的文件内容
 */
public class HttpSendAdapter extends HttpServlet implements SendAdapter {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(HttpSendAdapter.class);

	protected IDataExchange dataExchangeBO = null;

	/**
	 * A single instance field shared by every request thread; only the setter changes it.
	 */
	private int triggerFlag = 0;

	/**
	 * Holds the outcome of the last doPost per thread, so concurrent requests on one servlet
	 * instance don't see each other's result.
	 */
	private ThreadLocal success = new ThreadLocal();

	public void init() throws ServletException {
		super.init();
		dataExchangeBO = (IDataExchange) WebApplicationContextUtils.getWebApplicationContext(getServletContext())
				.getBean("exchange.DataExchangeService");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Reset first, so every early return below leaves isSuccess false for this thread.
		success.set(Boolean.FALSE);
		String user = request.getParameter("username");
		String password = request.getParameter("password");
		String setyear = request.getParameter("setyear");
		if (user == null || password == null || setyear == null) {
			log.error("下载字符串中缺少参数");
			response.getWriter().print("<HTML><RESULT>ws_Error_300</RESULT></HTML>");
			return;
		}
		String userRight = dataExchangeBO.checkUser(user, password, Integer.parseInt(setyear));
		// The comparison ignores case but not whitespace. On failure the checkUser text is passed
		// back unchanged, so the client receives its result codes as they are.
		if (!"<HTML><RESULT>ws_OK</RESULT></HTML>".equalsIgnoreCase(userRight)) {
			response.getWriter().print(userRight);
			return;
		}
		if ("download".equalsIgnoreCase(request.getParameter("operation"))) {
			String fileName = String.valueOf(request.getParameter("filename"));
			// Parameters arrive decoded as ISO-8859-1 (see ParameterEncodingFilter). Turning them
			// back into those bytes and decoding them as UTF-8 recovers non-Latin file names. A
			// missing filename becomes the text "null" and is checked like any other path.
			File file = new File(new String(fileName.getBytes("ISO-8859-1"), "UTF-8"));
			// The exchange.dir system property takes priority over the parameter map value. The
			// appended separator stops a sibling such as /data/exchange2 from passing for
			// /data/exchange.
			String dir = new File(System.getProperty("exchange.dir", (String) SessionUtil.getParaMap().get("exchange.dir")))
					.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." segments and symbolic links before the comparison, so
			// the check applies to where the file actually is.
			if (!file.getCanonicalPath().startsWith(dir)) {
				log.error("下载的文件不在交换目录内: " + file);
				response.getWriter().print("<HTML><RESULT>ws_Error_300</RESULT></HTML>");
				return;
			}
			response.setContentType("application/octet-stream");
			try (InputStream in = new FileInputStream(file)) {
				in.transferTo(response.getOutputStream());
			} catch (IOException e) {
				// A read or copy failure is logged with its message.
				log.error("读取文件出错: " + e.getMessage());
				response.getWriter().print("<HTML><RESULT>ws_Error_201</RESULT></HTML>");
			}
			return;
		}
		// Reached only by non-download operations that passed the checks. Downloads return
		// earlier, so isSuccess stays false for them.
		success.set(Boolean.TRUE);
	}

	public boolean isSuccess() {
		return Boolean.TRUE.equals(success.get());
	}

	public int getTriggerFlag() {
		return triggerFlag;
	}

	public void setTriggerFlag(int triggerFlag) {
		this.triggerFlag = triggerFlag;
	}

	/**
	 * Http 接收方自行下载文件(operation=download), 此处无须推送
	 */
	public void sendData(InputStream in, String fileName) {
		// The stream is left untouched; the receiver fetches the file later through
		// operation=download.
		log.info("文件 " + fileName + " 等待接收方下载");
	}
}
