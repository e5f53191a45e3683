/*
 * Declares the service contract for exchange data types: listing, saving and deleting data type
 * records, their receivers and their verification-class links, plus listing exchanged files by
 * download state and updating a record's status. Methods are keyed either by a data type code
 * string or by an XMLData record, and every query returns a raw List whose element type the
 * interface leaves open.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ibs;

import com.foundercy.pf.util.XMLData;

import java.sql.SQLException;
import java.util.List;

public interface IExcDataType {

    /**
     * Takes no filter, so the result covers every data type rather than one code.
     */
    public List getAllDataTypes() throws Exception;

    /**
     * 根据数据类型代码，查询某一数据类型信息
     *
     * @param dataTypeCode java.lang.String
     * @return List
     * @throws Exception
     */
    public List findExcDataByDataTypeCode(String dataTypeCode) throws Exception;

    /**
     * Looks up the receivers tied to one data type code; pairs with the batch receiver save below,
     * which takes the same code.
     */
    public List findExcDataTypeReceiverByDataTypeCode(String dataTypeCode) throws Exception;

    /**
     * Uses the same data type code as the other per-type lookups, here to reach the linked
     * verification type classes.
     */
    public List findExcVerifyTypeClassByDataTypeCode(String excDataTypeCode) throws Exception;

    public void saveOrUpdateExcDataType(XMLData xdDataType) throws Exception;

    /**
     * 批量保存ExcDataTypeReceiver
     *
     * @param arrList
     */
    public void saveOrUpdateExcDataTypeReceiver(List arrList, String excDataTypeCode) throws Exception;

    /**
     * Identifies the record through an XMLData object, unlike deleteExcDataTypeByDataTypeCode,
     * which needs only the code string.
     */
    public void deleteExcDataType(XMLData xdDataType) throws Exception;

    /**
     * 根据数据类型代码删除某一数据类型信息
     *
     * @param excDataTypeCode java.lang.String
     * @throws Exception
     */
    public void deleteExcDataTypeByDataTypeCode(String excDataTypeCode) throws Exception;

    /**
     * 根据数据类型代码删除数据类型与校验的关系表
     *
     * @param excDataTypeCode java.lang.String
     * @throws Exception
     */
    public void deleteExcVerifyRelationByDataTypeCode(String excDataTypeCode) throws Exception;

    /**
     * Clears the receivers of one data type code, the same set that
     * saveOrUpdateExcDataTypeReceiver writes in batch.
     */
    public void deleteExcDataTypeReceiverByDataTypeCode(String excDataTypeCode) throws Exception;

    //获得没有下载的文件信息
    public List getNoDownFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode) throws SQLException;

    //获得已经下载的文件信息
    public List getDownFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode) throws Exception;

    //获得正在下载的文件信息
    public List getDowningFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode) throws Exception;

    //获得下载失败的文件信息
    public List getDownFailedFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode) throws Exception;

    //获得所有数据
    public List getAllData(XMLData xdPars) throws Exception;

    //改变状态
    public void updateStatus(XMLData xdData) throws Exception;

}
