/*
 * A servlet that takes file-exchange requests over HTTP and dispatches each one on its "operation"
 * parameter. Every request first has its user and password checked through the exchange service.
 * The servlet then looks up the named task, finds that task's receive adapter of this same class,
 * and reads its "dir" property to build a per-appcode, per-user folder under it. Operations cover
 * credential checks, route-time queries, file-size queries for resumed uploads, compression and
 * encryption code lookup, and chunked upload with optional decode-and-verify. They also cover
 * completion, which hands a clone of this servlet holding the uploaded file to the task and queues
 * the task on the shared executor, and password change. The services are fetched from the Spring
 * web context in init, so init must have run before any request is served.
 */
package gov.calridor.exchange.server.finance;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

import gov.calridor.exchange.client.util.ComAndEnc;
import gov.calridor.exchange.client.util.ExchangeFileLogger;
import gov.calridor.exchange.client.util.PropertyUtil;
import gov.calridor.exchange.server.base.ExchangeException;
import gov.calridor.exchange.server.base.ReceiveAdapter;
import gov.calridor.exchange.server.base.RouteInfo;
import gov.calridor.exchange.server.bs.DataRouteInfo;
import gov.calridor.exchange.server.bs.ExchangeTaskManager;
import gov.calridor.exchange.server.bs.IDataExchange;
import gov.calridor.exchange.server.bs.RunableTask;
import gov.calridor.exchange.server.verify.IVerifyModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * <p>
 * Title: 接收适配器（Http）
 * </p>
 * <p>
 * Description:
 * </p>
 *
 */
public class FinanceHttpReceiveAdapter extends HttpServlet implements
        ReceiveAdapter, Cloneable {
    /** logger 日志实例 */
    private static Logger log = Logger
            .getLogger(FinanceHttpReceiveAdapter.class);

    /**
     * Separate file logger that records the progress steps of each received file, next to the
     * ordinary class logger.
     */
    private static Logger udfLog = ExchangeFileLogger.getExchangeFileLogger();
    /** serialVersionUID 序列号 */
    private static final long serialVersionUID = 6111203614320315462L;

    /** message_data_type 数据类型 */
    private static final String message_data_type = "001999";
    /** trigger_flag 触发机制 */
    private long trigger_flag = 0;
    /** propertyInfo 属性信息 */
    private String propertyInfo = "";
    /** uploadedFile 上传的文件 */
    private File uploadedFile = null;
    /** dataExchangeBO 交换中心业务实例 */
    private IDataExchange dataExchangeBO = null;
    /** verifyModule 验证模块 */
    private IVerifyModule verifyModule = null;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
        super.init();
        // Looks up the root Spring context registered for this web application; both service beans
        // below come from it by name.
        ApplicationContext beanFactory = WebApplicationContextUtils
                .getWebApplicationContext(this.getServletContext());
        dataExchangeBO = (IDataExchange) beanFactory
                .getBean("exchange.DataExchangeService");
        verifyModule = (IVerifyModule) beanFactory
                .getBean("exchange.verifyModuleService");
    }

    /**
     * Public no-argument constructor, so the servlet container can create the instance.
     */
    public FinanceHttpReceiveAdapter() {
    }

    /**
     * @param request
     *            请求实例
     * @param response
     *            响应实例
     * @exception ServletException
     * @exception IOException
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET is handled exactly like POST, so every parameter may also come in the query string.
        doPost(request, response);
    }

    /**
     * doPost 提交
     * 
     * @param request
     *            请求实例
     * @param response
     *            响应实例
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // 界面传入的参数
        RunableTask task = null;
        PrintWriter out = response.getWriter();
        response.setContentType("text/html");
        String fileName = request.getParameter("filename");
        String sendType = request.getParameter("operation");// 操作类型
        String sendUser = request.getParameter("username");// 发送用户
        String sendPassword = request.getParameter("password");// 发送用户密码
        String sendAppCode = request.getParameter("appcode");// 发送用户appcode
        String setyear = request.getParameter("setyear");// 设置年度
        String sDataType = request.getParameter("datatype");// 数据类型代码，如：001,002

        String sDataEnCode = request.getParameter("datasign");// 加密标记，0用户未加密，1用户加密
        String sTaskName = request.getParameter("taskname");
        String receiver = request.getParameter("receiver");// 接收方用户代码

		String editorCode = request.getParameter("editorcode");// 业务编码

		String newPassword = request.getParameter("newPassword");// 更换密码操作
		
		String oldFileName = request.getParameter("oldFileName");// 调整指标

		// A missing remark becomes the empty string, so the route info built at completion never
		// gets a null remark.
		String remark = request.getParameter("excRemark")!=null?request.getParameter("excRemark"):"";

		String bussinessId =  request.getParameter("businessId");
		String callBackClassName =  request.getParameter("callBackClassName");

		// Turns the container's Latin-1 reading of the name back into bytes and re-reads them as
		// UTF-8; for example, "é" sent as the UTF-8 bytes C3 A9 first arrives as "Ã©" and becomes
		// "é" again.
		if (fileName != null)
        	fileName = new String(fileName.getBytes("ISO-8859-1"),"UTF-8");
        // Only these five parameters are required here; taskname, filename and the rest may be
        // null and are handled, or fail, further down.
        if (sendType == null || sendUser == null || sendPassword == null
                || sendAppCode == null || setyear == null) {
            log.error("上传字符串中缺少参数");
            out.print("<HTML><RESULT>ws_Error_300</RESULT></HTML>");
            return;
        }
        // A non-numeric setyear throws NumberFormatException here, outside any catch in this
        // method.
        int iSetyear = Integer.parseInt(setyear);
        // 验证用户密码
        String userRight = dataExchangeBO.checkUser(sendUser, sendPassword,
                iSetyear);
        // checkUser returns the complete response markup, so any answer other than the OK marker
        // (compared ignoring case) is sent back to the caller unchanged.
        if (!userRight.equalsIgnoreCase("<HTML><RESULT>ws_OK</RESULT></HTML>")) {
            out.print(userRight);
            return;
        }
        String filePath = "";
        ExchangeTaskManager manager = ExchangeTaskManager.getInstance();
        try
		{
	        // 获得任务，并获得任务中的相应的接收适配器，取得接收适配相应的属性。
	        task = manager.getTask(sTaskName.toUpperCase());// 根据任务名称获得真正执行的任务
	        log.debug(sTaskName + "任务对象已创建完成");
	        List receiveList = task.getReceiveAdapterList();
	        ReceiveAdapter currentRa = null;

	        // The servlet instance itself holds no configuration, so the first adapter in the task
	        // whose class name matches this class (ignoring case) supplies the property string.
	        for (int i = 0; i < receiveList.size(); i++) {
	            if (receiveList.get(i).getClass().getName().equalsIgnoreCase(
	                    this.getClass().getName())) {
	                currentRa = (ReceiveAdapter) receiveList.get(i);
	                break;
	            }
	        }
	        if (currentRa == null) {
	            log.error("在任务对象中查找接收适配器时没有找到与当前适配器相对应的");
	            out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
	            return;
	        }
	        String propertyStr = currentRa.getPropertyInfo();
	        Map propertyMap = PropertyUtil.getPropertyMap(propertyStr);
	        if (propertyMap == null) {
	            log.error("接收适配器没有配置属性字符串");
	            out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
	            return;
	        }
	        // No separator is added after dir, so it must end with one; with dir "/data/recv/",
	        // appcode "A1" and user "u1" the folder is "/data/recv/A1/u1/", while dir "/data/recv"
	        // gives "/data/recvA1/u1/", which fails the check below. A missing "dir" key throws
	        // and ends in ws_Error_500.
	        String baseDir = propertyMap.get("dir").toString().trim();
	        filePath = baseDir
	                + sendAppCode + "/" + sendUser + "/";
	        // Rejects any request whose appcode or user would resolve outside the base folder, or
	        // whose filename would resolve outside the user folder, for example an appcode of
	        // "../x".
	        if (!isWithinDir(baseDir, filePath)
	                || (fileName != null && !isWithinDir(filePath, filePath + fileName))) {
	            log.error("上传字符串中的路径参数不在接收目录内");
	            out.print("<HTML><RESULT>ws_Error_300</RESULT></HTML>");
	            return;
	        }
	
	        // The user folder is created up front, so find, upload and complete all work on an
	        // existing directory.
	        boolean oexists = new File(filePath).isDirectory();
	        if (!oexists) {
	            log.debug("没有创建上传文件夹");
	            new File(filePath).mkdirs();
	            log.debug("创建上传文件夹" + filePath + "完成");
	        }
		} catch (Exception ex)
		{
			log.error("接收适配器在任务初始化和读取存取路径时出错");
			ex.printStackTrace();
			out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
			return;
		}
        // 验证用户：验证是否为适配器接口的checkuser方法
        if ("checkuser".equalsIgnoreCase(sendType))
            out.print("<HTML><RESULT>ws_OK</RESULT></HTML>");
        // 验证用户密码是否正确:增加该选项,是确保在不是非法登陆交换中心才能调用
        else if ("check".equalsIgnoreCase(sendType))
            out.print("<HTML><RESULT>ws_OK</RESULT></HTML>");
        // 取得定时路由设置,是否有数据路由
        else if ("getroutetime".equalsIgnoreCase(sendType)) {
            try {
                out.print("<HTML><RESULT>"
                        + dataExchangeBO.findRouteTime(iSetyear, sendUser)
                        + "</RESULT></HTML>");
            } catch (SQLException ex) {
                out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
            }
        }
        // 取得最后一次定时路由对象的最后修改时间
        else if ("getroutelasttime".equalsIgnoreCase(sendType)) {
            try {
                // Unlike getroutetime, this result is printed as returned, without the RESULT
                // wrapper.
                out.print(dataExchangeBO.findRouteLastTime(iSetyear));
            } catch (SQLException ex) {
                out.print("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
            }
        }
        // 判断文件是否存在,供调用者使用断点续连
        else if ("find".equalsIgnoreCase(sendType)) {
            // File.length() is 0 for a file that does not exist yet, so a client resuming an
            // upload starts at offset 0 the first time.
            File file = new File(filePath + fileName);
            out.print("<HTML><FILESIZE>" + file.length()
                    + "</FILESIZE></HTML>");
            out.close();
            log.debug("调用find接口结束");
        } else if ("checkByDataType".equalsIgnoreCase(sendType)) { //根据数据类型取数据的数据压缩和加密类型
            Map map = new HashMap();
            String compresscode = "";
            String encrptcode = "";
            // For the fixed message data type both codes are hard-coded; any other type takes them
            // from its attributes, and "000" is used when the lookup fails or a code is missing or
            // empty.
            if (message_data_type.equalsIgnoreCase(sDataType)) {
                compresscode = "002";
                encrptcode = "002";
            } else {
                try {
                    map = dataExchangeBO.findDataTypeAtt(sDataType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (map != null && map.get("compresscode") != null
                        && !map.get("compresscode").equals(""))
                    compresscode = (String) map.get("compresscode");
                else
                    compresscode = "000";
                if (map != null && map.get("encrptcode") != null
                        && !map.get("encrptcode").equals(""))
                    encrptcode = (String) map.get("encrptcode");
                else
                    encrptcode = "000";
            }
            out.print("<HTML><COMPRESSCODE>" + compresscode
                            + "</COMPRESSCODE><ENCRPTCODE>" + encrptcode
                            + "</ENCRPTCODE></HTML>");
            out.close();
            log.debug("调用checkByDataType接口结束");
        }// end - 取数据的数据压缩和加密类型
        else if ("upload".equalsIgnoreCase(sendType)) {
            udfLog.info("交换中心开始接收文件 " + fileName);
            response.setContentType("application/octet-stream");
            ServletInputStream sis = request.getInputStream();
            FileOutputStream fos = null;
            boolean oexists = new File(filePath).isDirectory();

            if (!oexists) {
                log.debug("没有创建上传文件夹");
                new File(filePath).mkdirs();
                log.debug("创建上传文件夹" + filePath + "完成");
            }
            log.debug("开始上传文件，文件名为" + fileName);
            int size = 0;
            // Opened in append mode, so each upload call adds its request body to the end of the
            // file; the client sends the next chunk after asking find for the current size.
            fos = new FileOutputStream(filePath + fileName, true);
            byte[] buf = new byte[8096];

            // 交换中心接收后保存目录

            udfLog.info("交换中心接收文件 " + fileName + " 保存文件");
            // The file stream is closed even when reading the request body fails; a read error
            // still leaves doPost as an IOException.
            try {
                while ((size = sis.read(buf)) != -1) {
                    fos.write(buf, 0, size);
                }
            } finally {
                fos.close();
            }

            FileInputStream fileStream = null;

            InputStream verifyStream = null;

            FileOutputStream vfos = null;

            // Relative path, so the decoded copy lands under the server process's working
            // directory.
            String verifyPath = "data\\verify\\"; //默认校验目录

            String isVerify = (String) SessionUtil.getParaMap().get("isVerify");

            // Verification runs for every value other than exactly "0", including when the
            // isVerify parameter is absent (null).
            if (!"0".equals(isVerify)) //校验开关,=0不解压校验,非0校验
            {
                udfLog.info("交换中心接收文件 " + fileName + " 解压解密上传的文件");

                try {
                    // 完整读取文件

                    fileStream = new FileInputStream(filePath + fileName);

                    // 解压解密失败时抛出异常，上传即判定为失败

                    verifyStream = ComAndEnc.notComAndEnc(fileStream, "002",
                            "002");

                    boolean vexist = new File(verifyPath).isDirectory();

                    if (!vexist) {
                        log.debug("没有创建上传文件夹");
                        new File(verifyPath).mkdirs();
                        log.debug("创建上传文件夹" + verifyPath + "完成");
                    }

                    int vsize = 0;

                    // The decoded copy is also opened in append mode; the finally block below
                    // deletes it, so each verification starts from an empty file.
                    vfos = new FileOutputStream(verifyPath + fileName, true);

                    byte[] vbuf = new byte[8096];

                    while ((vsize = verifyStream.read(vbuf)) != -1) {
                        vfos.write(vbuf, 0, vsize);
                    }

                    vfos.close();

                    // Verifies the decoded copy against the data type and year; any exception
                    // while decoding, copying or verifying sends ws_Error_503, and the uploaded
                    // file stays in the user folder.
                    verifyModule.verify(sDataType, iSetyear, verifyPath
                            + fileName);
                } catch (Exception e) {
                    udfLog.info("交换中心接收文件 " + fileName + " 失败 "
                            + e.getMessage());
                    e.printStackTrace();
                    out.println("<HTML><RESULT>ws_Error_503</RESULT></HTML>");
                    return;
                } finally {
                    // Deletes the decoded copy whether verification passed or failed, then closes
                    // the streams that were opened.
                    File verifyFile = new File(verifyPath + fileName);

                    if (verifyFile.exists()) {
                        verifyFile.delete();
                    }
                    if (fos != null) {
                        fos.close();
                    }

                    if (vfos != null) {
                        vfos.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                }
            }
            // A successful upload writes no result markup; the response body stays empty.
            sis.close();
            log.debug("上传文件" + fileName + "已完成");

            udfLog.info("交换中心完成接收文件 " + fileName);

            return;
        }// end - 上传文件
        else if ("complete".equalsIgnoreCase(sendType)) {
            // Answers a plain "false" when the service reports that this business id and data type
            // may not continue.
            if(!dataExchangeBO.getIsContinueUploadByBusinessId(bussinessId,sDataType)){
				out.println("false");
				return;
			}
			Map map = new HashMap();
			String receivedApp = "null";
            String exchange_type = "";
            if (message_data_type.equalsIgnoreCase(sDataType)) {
                String exchange_id = "";
                // The exchange id is the part of oldFileName before its first underscore; for
                // example "123_a.zip" gives "123". The original sender of that exchange becomes
                // the receiver. If the lookup fails, the receiver from the request is kept.
                if(oldFileName != null && oldFileName.indexOf("_") > 0){
                    exchange_id = oldFileName.substring(0,oldFileName.indexOf("_"));
                    try {
                        Map message_info = dataExchangeBO.findSenderByExchangeID(exchange_id);
                        receiver = (String) message_info.get("send_user_code");
                        receivedApp = (String) message_info.get("send_app_code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                 }
                exchange_type = "1";
            } else {
                // If this lookup throws, map stays an empty HashMap, so exchange_type below
                // becomes null.
                try {
					map = dataExchangeBO.findDataTypeAtt(sDataType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exchange_type = (String)map.get("exchange_type");
            }
            log.debug("调用complete接口文件名为：" + fileName);
            // Local variable that shadows the field; only the clone's field is set from it further
            // down.
            File uploadedFile = new File(filePath + fileName);
            if (!uploadedFile.exists()) {
                log.error("调用complete接口，保存路径为" + filePath
                        + "，传过来的文件名为" + fileName + "，该文件不存在");
                out.println("<HTML><RESULT>ws_Error_201</RESULT></HTML>");
                return;
            }
            log.debug("上传的文件" + fileName + "的长度为： "
                    + uploadedFile.length());
            // 向任务对象传递接收到的文件，并执行
            DataRouteInfo info = new DataRouteInfo(sTaskName, sendAppCode,
                    sendUser, sendPassword, sDataType, sDataEnCode, iSetyear,
                    editorCode,//业务编码
                    "001",//表示前台数据交换
                    receiver,exchange_type,remark, bussinessId, callBackClassName);
            try {
                log
                        .debug("the cloned file name is "
                                + fileName);
                log.debug("the cloned adepter's file name is "
                        + fileName);
                // The shallow clone shares the service references but carries its own
                // uploadedFile, which the task reads through its active receive adapter.
                FinanceHttpReceiveAdapter activeAdapter = (FinanceHttpReceiveAdapter) this.clone();
                activeAdapter.uploadedFile = uploadedFile;
                task.setActiveReceiveAdapter(activeAdapter);
                task.setDataExchangeBO(dataExchangeBO);
                log.info("Servlet:" + fileName + "------->" + sDataEnCode);
                task.setUploadedFile(filePath + fileName);
                task.setDataRouteInfo(info);
                // The task runs on the shared executor, so ws_OK only means the task was queued,
                // not that the exchange finished.
                ExchangeTaskManager.executor.execute(task);

                out.println("<HTML><RESULT>ws_OK</RESULT></HTML>");
                out.close();
                return;
            } catch (Exception ex) {
                log.error("运行任务线程时出错");
                out.println("<HTML><RESULT>ws_Error_500</RESULT></HTML>");
            }

        }else if ("updatePassword".equalsIgnoreCase(sendType)) {
			//直接改变用户在数据交换中的密码
			if(newPassword!=null && !newPassword.equals("")){
				try{
                    // Nothing is printed when newPassword is missing or empty; otherwise the
                    // service result is printed as "true" or "false".
                    boolean isOK = dataExchangeBO.changePwd(sendUser,sendPassword,newPassword);
                    out.print(isOK+"");
                }catch(Exception e){
                    e.printStackTrace();
					out.print("false");
                }
			}
		}else {
            // Any operation value not matched above, including case variants of none of them, ends
            // here with ws_Error_300.
            log.error("上传时的参数operation有错误，错误值为:" + sendType + " ");
            out.print("<HTML><RESULT>ws_Error_300</RESULT></HTML>");
            return;
        }
    }

    /**
     * Both paths are made canonical, so ".." parts and symbolic links are resolved before
     * comparing. The separator is appended to the base, so "/a/bc" is not taken as lying inside
     * "/a/b", while "/a/b/c" or "/a/b" itself is.
     */
    private static boolean isWithinDir(String baseDir, String path)
            throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base)
                || target.startsWith(base.endsWith(File.separator) ? base
                        : base + File.separator);
    }

    /**
     * @return RouteInfo
     */
    public RouteInfo getRouteInfo() {
        // This adapter supplies no route information of its own.
        return null;
    }

    /**
     * @return 触发机制
     */
    public long getTriggerFlag() {
        return trigger_flag;
    }

    /**
     * @param triggerFlag
     *            触发机制
     */
    public void setTriggerFlag(long triggerFlag) {
        this.trigger_flag = triggerFlag;
    }

    /**
     * @return 属性信息
     */
    public String getPropertyInfo() {
        return propertyInfo;
    }

    /**
     * @param propertyInfo
     *            属性信息
     */
    public void setPropertyInfo(String propertyInfo) {
        this.propertyInfo = propertyInfo;
    }

    /**
     * @return 上传的文件
     * @exception ExchangeException
     */
    public File getUploadedFile() throws ExchangeException {
        // Set only on the clone made during complete; on the servlet instance the container
        // created, it stays null.
        return uploadedFile;
    }

    /**
     * clone 克隆
     * 
     * @return Object 克隆的对象，失败时为null
     */
    public Object clone() {
        try {
            // Object.clone copies the fields one by one, so the clone shares dataExchangeBO,
            // verifyModule and propertyInfo with this instance.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
