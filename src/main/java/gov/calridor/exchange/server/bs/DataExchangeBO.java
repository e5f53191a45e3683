/*
 * Takes in uploaded exchange files and answers the server-side exchange queries. saveData records
 * each file (or hands it to the send adapter) and stores a copy in a per-day folder under the send
 * root, named after a newly generated exchange id. Most other methods pass receiver lookups,
 * download status, user checks and transaction closing straight to the DataExchangeDAO. The dao
 * field must be set through setDao before any method that uses it is called. confirmTransaction
 * either closes every matching transaction or records a confirmation with a send flag, depending
 * on the numeric response flag.
 */
package gov.calridor.exchange.server.bs;

import com.foundercy.pf.framework.interfaces.ISysFrame;
import com.foundercy.pf.util.sessionmanager.SessionUtil;

import gov.calridor.exchange.client.DataExchangeStatus;
import gov.calridor.exchange.client.util.DateTime;
import gov.calridor.exchange.client.util.PropertyUtil;
import gov.calridor.exchange.server.base.ExchangeException;
import gov.calridor.exchange.server.base.ReceivePipeline;
import gov.calridor.exchange.server.base.ReceiverRouteInfo;
import gov.calridor.exchange.server.base.SendAdapter;
import gov.calridor.exchange.server.base.SendPipeline;
import gov.calridor.exchange.server.dao.DataExchangeDAO;
import gov.calridor.exchange.server.dto.DataExchangeDTO;
import gov.calridor.exchange.server.dto.DataOwnerDTO;
import gov.calridor.exchange.server.dto.UsersDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * 类名： DataExchangeBO.java 功能说明：区域交换主程序(数据传输功能实现)   			
 */

public class DataExchangeBO implements IDataExchange{

	private static Logger log = Logger.getLogger(DataExchangeBO.class);
	/**
	 * One map shared by every instance. checkUser removes the entry whose key is the user code
	 * followed by the year, for example "U01" and 2020 give "U012020".
	 */
	private static Map userMap=new HashMap();
	/**
	 * Assigned only through setDao and null until then.
	 */
	DataExchangeDAO dao = null;
	/**
	 * 复制文件到指定路径并保存
	 * @param in 输入流
	 * @param fileName 文件名
	 * @param savePath 保存目录
	 * @throws Exception
	 */
	private boolean copyFile(InputStream in,String fileName,String savePath) throws Exception{
		//判断文件目录是否存在,不存在创建
		boolean oexists=new File(savePath).isDirectory();
		if(!oexists){
			log.debug("没有创建正式文件夹");
			new File(savePath).mkdirs();
			log.debug("创建正式文件夹"+savePath+"完成");
		}
        // savePath is joined directly to fileName, so it must end with a separator; saveData
        // passes day folders ending in "/".
        File outputFile = new File((savePath) + fileName);// 建立一个新文件对象
        // Any file already at the target path is deleted before the new content is written.
        if (outputFile.exists()) {
            outputFile.delete();
            outputFile = new File((savePath) + fileName);
        }
        FileOutputStream out =null;
        try {
            out = new FileOutputStream(outputFile);// 建立一个文件输出流对象
            int size = 0;
            byte[] buf = new byte[2048];
            // Copies in 2048-byte chunks until read returns -1. Reading starts from the stream's
            // current position, and the caller stays responsible for closing the stream.
            while ((size = in.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            out.flush();
            return true;
        } catch (FileNotFoundException ex) {
            log.error("文件从正式目录拷贝到发送目录时没有找到文件");
            ex.printStackTrace();
            throw new Exception("文件从正式目录拷贝到发送目录时没有找到文件");
        } catch (Exception ex) {
            log.error("文件从正式目录拷贝到发送目录时出现错误");
            ex.printStackTrace();
            throw new Exception("文件从正式目录拷贝到发送目录时出现错误");
        }finally{
        	// The output stream is closed on every path, and a failure while closing is ignored.
        	try{
        		if(out!=null){
        			out.close();
        		}
        	}catch(IOException e){
        		
        	}
        }
    }

	/**
	 * A receiver string that contains a comma takes the first branch, which writes one exchange
	 * id, one record and one file copy per receiver. Otherwise one record is made that also
	 * carries the data owners parsed from data_en_code.
	 */
	public void saveData(DataRouteInfo routeInfo, File file, String sPath,
			String guid, String taskName, ReceivePipeline rp, SendAdapter sa) throws ExchangeException {
		DataExchangeDTO dto=new DataExchangeDTO();
		String receiv = routeInfo.getReceiver();
		char s0 = ',';
		boolean multipleReceivers = false;
		// 判断 目标用戶参数 是否包含分隔符(',')
		for (int i = 0; i < receiv.length(); i++) {
			if (receiv.charAt(i) == s0) {
				multipleReceivers = true;
				break;
			}
		}
		if(multipleReceivers){
			InputStream input=null;
			try {
				// For example, "R1,R2" gives two passes. Each pass gets its own exchange id, so
				// the same file is stored twice, as id1_name and id2_name. Data owners are not set
				// in this branch.
				String[] rec = receiv.split(",");
				for(int re = 0;re<rec.length;re ++){
					dto.setTaskName(taskName);//任务名称
					dto.setSendAppCode(routeInfo.getSendAppCode());//发送单位代码
					dto.setSendUserCode(routeInfo.getSendUserCode());//发送用户代码
					dto.setSetYear(routeInfo.getSetyear());//业务年度
					dto.setDataTypeCode(routeInfo.getDataType());//数据代码
					dto.setReceiver(rec[re]);//接受单位对应单据类型的用户
					dto.setReceiverApp(routeInfo.getReceiverApp());//接受单位应用系统代码
					dto.setExchangeType(routeInfo.getExchangeType());//交换类型
					dto.setUploadTime(DateTime.getDateTime("YYYY-MM-DD HH:mm:ss"));//传递时间
					// With sPath "/data/" the folder is "/data/<day>/", and dataURL then looks
					// like "/data/<day>/1001_a.xml".
					String dayPath=sPath+DateTime.getDateTime("YYYY-MM-DD")+"/";
					long exchangeId=dao.generateExchangeId();
					dto.setExchangeId(exchangeId);//传递id号
					String dataURL=dayPath+exchangeId+"_"+file.getName();
					dto.setDataURL(dataURL);//存放地址
					dto.setExcRemark(routeInfo.getExcRemark());
					dto.setBussinessId(routeInfo.getBussinessId());
					dto.setCallBackClassName(routeInfo.getCallBackClassName());
					input=new FileInputStream(file);
					//触发标志为0时保存交换数据,否则经适配器发送
					if(sa.getTriggerFlag()==0){
						dao.saveExchangeData(dto,routeInfo.getExchangeType());
					}else{
						sa.sendData(input,file.getName());
						input.close();
						// sendData consumed the stream, so it is closed and reopened so that
						// copyFile can read the file from its start. No exchange record is saved
						// on this path.
						input=new FileInputStream(file);
					}
					copyFile(input,exchangeId + "_" + file.getName(),dayPath);
					// A new stream is opened on every pass, so each one is closed before the next
					// receiver.
					input.close();
				}
				//文件复制完毕删除这个上传的文件
				if(file!=null){
					// The uploaded file is removed only after the copies for every receiver have
					// succeeded. An exception jumps to the catch blocks and skips this deletion.
					file.delete();
				}
			} catch (FileNotFoundException e) {
				throw new ExchangeException(e);
			} catch (Exception e) {
				throw new ExchangeException(e);
			}finally{
				try{
					// Closes whichever stream was opened last if an exception left it open.
					if(input!=null){
						input.close();
					}
				}catch(IOException e){
					
				}
			}
			
		}else{
			dto.setTaskName(taskName);//任务名称
			dto.setSendAppCode(routeInfo.getSendAppCode());//发送单位代码
			dto.setSendUserCode(routeInfo.getSendUserCode());//发送用户代码
			dto.setSetYear(routeInfo.getSetyear());//业务年度
			dto.setDataTypeCode(routeInfo.getDataType());//数据代码
			dto.setReceiver(routeInfo.getReceiver());//接受单位对应单据类型的用户
			dto.setReceiverApp(routeInfo.getReceiverApp());//接受单位应用系统代码
			dto.setExchangeType(routeInfo.getExchangeType());//交换类型
			dto.setExcRemark(routeInfo.getExcRemark());
			dto.setBussinessId(routeInfo.getBussinessId());
			dto.setCallBackClassName(routeInfo.getCallBackClassName());
			dto.setUploadTime(DateTime.getDateTime("YYYY-MM-DD HH:mm:ss"));//传递时间
			// sPath now names the day folder, so dataURL and the copy written by copyFile point to
			// the same directory.
			sPath=sPath+DateTime.getDateTime("YYYY-MM-DD")+"/";
			String dataOwners=routeInfo.getData_en_code();
			InputStream input = null;
			try {
				long exchangeId=dao.generateExchangeId();
				dto.setExchangeId(exchangeId);//传递id号
				String dataURL=sPath+exchangeId+"_"+file.getName();
				dto.setDataURL(dataURL);//存放地址
				//循环数据的属主
				List owners=new ArrayList();
				if(dataOwners!=null){
					// Each key is passed to the DAO as an element name to find its org type. Each
					// value is a list of owning org codes, upper-cased before use.
					Map dataOwnersMap=PropertyUtil.getPropertyMap(dataOwners, ";", "@");
					Iterator it = dataOwnersMap.keySet().iterator();
					while(it.hasNext()){
						Object key=it.next();
						//单位类型
						String orgType=dao.findOrgTypeByElementName((String) key);
						//(数据属性名称:录入级次标识;如一级单位填ALL.多个用逗号)
						String orgCodes=((String)dataOwnersMap.get(key)).toUpperCase();
						//如果所属单位为ALL.则为本级以及所有下级单位
						if(orgCodes.equals("ALL")){
							// A value of ALL, in any letter case since it was upper-cased, expands
							// to every code the DAO returns for the key, giving one owner per
							// code.
							String code=dao.getfind_VW((String) key);
							Vector vv = dao.getAllCode(code);
							for(int i=0;i<vv.size();i++){
								DataOwnerDTO ownerDTO=new DataOwnerDTO();
								ownerDTO.setExchangeId(exchangeId);
								ownerDTO.setOrgType(orgType);
								ownerDTO.setOrgCode((String)vv.get(i));
								owners.add(ownerDTO);
							}
						}else{
							char s = ',';
							boolean multipleOrgCodes = false;
							// 判断COLUMN分隔符(',')
							for (int i = 0; i < orgCodes.length(); i++) {
								if (orgCodes.charAt(i) == s) {
									multipleOrgCodes = true;
									break;
								}
							}
							//如果所属单位有多个
							if(multipleOrgCodes){
								// For example, "a01,a02" becomes "A01" and "A02", giving two
								// owners with the same exchange id and org type.
								String[] s1 = orgCodes.split(",");
								for(int t = 0;t<s1.length;t ++){
									DataOwnerDTO ownerDTO=new DataOwnerDTO();
									ownerDTO.setExchangeId(exchangeId);
									ownerDTO.setOrgType(orgType);
									ownerDTO.setOrgCode(s1[t]);
									owners.add(ownerDTO);
								}
							}else{//只有一个单位
								DataOwnerDTO ownerDTO=new DataOwnerDTO();
								ownerDTO.setExchangeId(exchangeId);
								ownerDTO.setOrgType(orgType);
								ownerDTO.setOrgCode(orgCodes);
								owners.add(ownerDTO);
							}
						}
					}
					// Owners are attached only when data_en_code is non-null.
					dto.setDataOwners(owners);
				}
				input=new FileInputStream(file);
				//触发标志为0时保存交换数据,否则经适配器发送
				if(sa.getTriggerFlag()==0){
					dao.saveExchangeData(dto,routeInfo.getExchangeType());
				}else{
					sa.sendData(input,file.getName());
					input.close();
					input=new FileInputStream(file);
				}
				// The copy uses the same exchange id as the saved record, so the stored file
				// matches dataURL.
				copyFile(input,exchangeId + "_" + file.getName(),sPath);
				input.close();
				//文件复制完毕删除这个上传的文件
				if(file!=null){
					file.delete();
				}
			} catch (FileNotFoundException e) {
				throw new ExchangeException(e);
			} catch (Exception e) {
				throw new ExchangeException(e);
			}finally{
				try{
					if(input!=null){
						input.close();
					}
				}catch(IOException e){
					
				}
			}
		}
	}
	
	public String[] findMessage(ReceiverRouteInfo info,SendPipeline sendPipeline,
			SendAdapter sendAdapter) throws Exception{
		return null;
	}
	
	/**
	 * Returns one of four fixed strings: error 100 when no user is found, error 101 when the
	 * password does not match, OK on success, and error 500 when any exception is thrown,
	 * including one from the DAO.
	 */
	public String checkUser(String userCode,String password,int setYear){
		String ret="";
		try{
			userMap.remove(userCode+setYear);
			UsersDTO userInfo=dao.findUserByCode(userCode, setYear);
			if(userInfo==null ){
				ret="<HTML><RESULT>ws_Error_100</RESULT></HTML>";//没有找到用户
			}else if(!userInfo.getPassword().equals(password)){
				ret="<HTML><RESULT>ws_Error_101</RESULT></HTML>";//密码出错
			}else{
				ret="<HTML><RESULT>ws_OK</RESULT></HTML>";//OK
			}
			return ret;
		}catch(Exception ex){
			log.error("CoreUser下checkUser方法出错");
			return "<HTML><RESULT>ws_Error_500</RESULT></HTML>";//后台错误
		}
	}

	public String findRouteTime(int setyear,String sendUser) throws SQLException{
		return dao.getRouteTime(setyear,sendUser);
	}

	public String findRouteLastTime(int setyear) throws SQLException {
		return dao.getRouteLastTime(setyear);
	}

	public DataExchangeDAO getDao() {
		return dao;
	}

	public void setDao(DataExchangeDAO dao) {
		this.dao = dao;
	}



	public List findData(ReceiverRouteInfo info,SendPipeline sendPipeline,
			SendAdapter sendAdapter) throws ExchangeException{
		// The SQLException from the DAO is rethrown wrapped in an ExchangeException, as in
		// findDataType and downloadEnd.
		try {
			return dao.findDownloadFiles(info.getReceiveUserCode(), info.getSetyear(),info.getTaskName(),
					info.getReceiveAppCode() ,info.getDataTypeCode(),info.getState());
		} catch (SQLException e) {
			throw new ExchangeException(e);
		}
	}

	public List findDataType(ReceiverRouteInfo info, SendPipeline sendPipeline,
			SendAdapter sendAdapter) throws ExchangeException {
		try {
			return dao.findDownloadFilesDataType(info.getReceiveUserCode(), info.getSetyear(),info.getTaskName(),
					info.getReceiveAppCode(),info.getState());
		} catch (SQLException e) {
			throw new ExchangeException(e);
		}
	}

	public boolean downloadEnd(String name, String userCode,String appCode,int state,String errorPrompt) throws ExchangeException {
		try {
			return dao.downloadEnd(name,userCode,appCode,state,errorPrompt);
		} catch (SQLException e) {
			throw new ExchangeException(e);
		}
	}
	
	/**
	 * 获取对应文件类型的附件规范
	 */
	public Map findDataTypeAtt(String dataTypeCode) throws Exception {
		return dao.findDataTypeAtt(dataTypeCode);
	}
	
	/**
	 * 导入文件状态定时器
	 * @param fileName
	 * @param sendUser
	 * @param sendAppCode
	 */
	public void downloadStart(String fileName,String sendUser,String sendAppCode){
		dao.downloadStart(fileName,sendUser,sendAppCode);
	}
	
	/**
	 * 根据文件名称查询文件类型、任务名称、交换类型
	 */
	public Map findDataTypeAttByfileName(String fileName,String setYear){
		return dao.findDataTypeAttByfileName(fileName, setYear);
	}
	
	/**
	 * 修改用户密码
	 * @param userCode 用户代码
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @return	成功or失败
	 */
	public boolean changePwd(String userCode, String oldPwd, String newPwd) throws Exception{
		// Looks up the framework service by bean name and returns false when no such bean exists.
		ISysFrame sysFrameBO = (ISysFrame)SessionUtil.getServerBean("sys.sysFrameService");
		if(sysFrameBO!=null){			
			return sysFrameBO.changePwd(userCode,oldPwd, newPwd);
		}
		return false;
	}

	/**
	 * 根据发送ID查询信息
	 */
	public Map findSenderByExchangeID(String exchange_id) throws Exception {
		List senderList=dao.findSenderByExchangeID(exchange_id);
		// Returns the row only when exactly one matches. Zero rows or several rows give null.
		if(senderList.size()==1){
			return (Map)senderList.get(0);
		}
		return null;
	}

	public List findBusinessStatus(String userName, String businessStatus) {
		return dao.findBusinessStatus(userName,businessStatus);
	}

	/**
	 * 根据交易号，数据类型，业务年度，关闭/完成交易
	 * @param businessId   交易号
	 * @param dataTypeCode  数据类型
	 * @param setYear   业务年度
	 * @param adress   导入地址
	 * @throws SQLException
	 */
	public void closeTransaction(String businessId, String dataTypeCode,
			String setYear,String adress) throws SQLException {
		// Passes false as the final flag to the DAO, the same value confirmTransaction uses as its
		// re-upload flag.
		dao.closeTransaction(businessId,dataTypeCode,setYear,adress,false);
		
	}

	public void confirmTransaction(String sendUser,String setYear, String fileName, String businessId, String responseFlag, String responseRemark) throws SQLException {
		// responseFlag must be an integer string, otherwise Integer.parseInt throws. The two close
		// statuses close every matching transaction, and any other status goes to
		// dao.confirmTransaction.
		if(Integer.parseInt(responseFlag)==DataExchangeStatus.CONST_STATUS_CLOSESUCESS||Integer.parseInt(responseFlag)==DataExchangeStatus.CONST_STATUS_CLOSEFAIL){//导入成功和导入失败
			List list=null;
			// A non-empty business id takes precedence. Without one, transactions are looked up by
			// file name.
			if(businessId!=null&&!"".equals(businessId)){
				list=dao.findSenderTransByBizId(sendUser,businessId,Integer.parseInt(setYear));
			}else{
				list=dao.findSenderTransByFile(sendUser,fileName,Integer.parseInt(setYear));
			}
			if(list!=null&&!list.isEmpty()){
				for(int i=0;i<list.size();i++){
					Map m=(Map)list.get(i);
					// A column that is missing or null becomes an empty string before the close
					// call.
					String business_id = m.get("business_id")==null?"":m.get("business_id").toString();
					String dataTypeCode = m.get("data_type_code")==null?"":m.get("data_type_code").toString();
					String adress = "outside";
					boolean isReupload=false;//是否可重传
					dao.closeTransaction(business_id,dataTypeCode,setYear,adress,isReupload);
				}
			}
		}else{
			String sendFlag;
			// The undownloaded status gives send flag "0", and every other status gives "2".
			if(Integer.parseInt(responseFlag)==DataExchangeStatus.CONST_STATUS_UNDOWNLOAD){
				sendFlag="0";
			}else{
				sendFlag="2";
			}
			dao.confirmTransaction(sendUser,setYear, fileName, businessId, responseFlag, responseRemark,sendFlag);
		}
	}
	
	/**
	 * 根据交易号，数据类型判断业务可否重传
	 * @param businessId
	 * @param sDataType
	 * @return
	 */
	public boolean getIsContinueUploadByBusinessId(String businessId, String sDataType){
		return dao.getIsContinueUploadByBusinessId(businessId,sDataType);
	}
	

}
