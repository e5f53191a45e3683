package gov.calridor.exchange.server.bs;

import gov.calridor.exchange.server.base.ExchangeException;
import gov.calridor.exchange.server.base.ReceivePipeline;
import gov.calridor.exchange.server.base.ReceiverRouteInfo;
import gov.calridor.exchange.server.base.SendAdapter;
import gov.calridor.exchange.server.base.SendPipeline;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:数据传输功能实现 </p>
 */
public interface IDataExchange {

	/**
	 * 根据文件名查询附件信息
	 * @param fileName
	 * @param setYear
	 * @return
	 * @throws SQLException
	 */
	Map findDataTypeAttByfileName(String fileName, String setYear) throws SQLException;
	
	/**
	 * 根据dataTypeCode查询对应的附件信息
	 * @param dataTypeCode
	 * @return
	 * @throws Exception
	 */
	Map findDataTypeAtt(String dataTypeCode) throws Exception;
	/**
	 * 同步获取消息
	 * @param info 接受方基本信息
	 * @param sendPipeline 发送管道
	 * @param sendAdapter 发送适配器
	 */
	public String[] findMessage(ReceiverRouteInfo info,SendPipeline sendPipeline,
			SendAdapter sendAdapter) throws Exception;
	/**
     * 校验区域用户
     * @param userCode 用户ID
     * @param password 用户密码
     * @param setYear 业务年度
     * @return 校验结果
     */
    public String checkUser(String userCode,String password,int setYear);

    /**
     * 查看数据线路传递的最近时间
     * @param setyear
     * @param sendUser
     * @return
     * @throws SQLException
     */
    public String findRouteTime(int setyear,String sendUser) throws SQLException ;

    /**
     * 查看所有数据线路传递的最近时间
     * @param setyear
     * @return
     * @throws SQLException
     */
    public String findRouteLastTime(int setyear) throws SQLException ;
    
    /**
     * 保存数据
     * @param routeInfo 路由信息
     * @param file 本地文件
     * @param sPath 在发送端存储的根目录
     * @param guid 业务活动编号
     * @param taskName 任务名称
     * @param rp 传递管道
     * @param sa 适配器
     */
    public void saveData(DataRouteInfo routeInfo,File file,String sPath,
                         String guid,String taskName,ReceivePipeline rp,SendAdapter sa) throws ExchangeException;

	/**
	 * 查询下载文件
	 * @param receiverRouteInfo
	 * @param senderPipeline
	 * @param senderAdapter
	 * @return
	 * @throws ExchangeException
	 */
	public List findData(ReceiverRouteInfo receiverRouteInfo, SendPipeline senderPipeline, SendAdapter senderAdapter)throws ExchangeException;
	/**
	 * Uses the same filters as findData except the data type code, and lists what is available to
	 * download for each data type.
	 */
	public List findDataType(ReceiverRouteInfo receiverRouteInfo, SendPipeline senderPipeline, SendAdapter senderAdapter)throws ExchangeException;
	/**
	 * 下载完毕修改数据状态
	 * @param name
	 * @param userCode
	 * @param appCode
	 * @param state
	 * @param errorPrompt
	 * @return
	 * @throws ExchangeException
	 */
	public boolean downloadEnd(String name, String userCode,String appCode,int state,String errorPrompt) throws ExchangeException;
	
	/**
	 * 导入文件状态定时器
	 * @param fileName
	 * @param sendUser
	 * @param sendAppCode
	 */
	public void downloadStart(String fileName,String sendUser,String sendAppCode);
	
	/**
	 * 修改用户密码
	 * @param userCode 用户代码
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @return	成功or失败
	 */
	public boolean changePwd(String userCode, String oldPwd, String newPwd) throws Exception ;

	/**
	 * Returns the single matching sender row, or null when no sender or several senders match.
	 */
	public Map findSenderByExchangeID(String exchange_id) throws Exception;
	
	public List findBusinessStatus(String userName, String businessStatus);
	
	/**
	 * 根据交易号，数据类型，业务年度，关闭/完成交易
	 * @param businessId   交易号
	 * @param dataTypeCode  数据类型
	 * @param setYear   业务年度
	 * @param adress   导入地址
	 * @throws SQLException
	 */
	public void closeTransaction(String businessId, String dataTypeCode,String setYear,String adress) throws SQLException;
	
	/**
	 * responseFlag and setYear must be numeric strings. Closing statuses close all matching
	 * transactions; other statuses record the response and set a send flag.
	 */
	public void confirmTransaction(String sendUser,String setYear, String fileName, String businessId, String responseFlag, String responseRemark) throws SQLException;
	
	/**
	 * 根据交易号，数据类型判断业务可否重传
	 * @param businessId
	 * @param sDataType
	 * @return
	 */
	public boolean getIsContinueUploadByBusinessId(String businessId, String sDataType);
	
}
