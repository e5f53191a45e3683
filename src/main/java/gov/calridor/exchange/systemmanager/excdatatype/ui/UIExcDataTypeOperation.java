/*
 * Gives UI code access to the data-type service. The constructor fetches the service bean once, by
 * name, from a Spring bean factory built from an XML config, and each method then passes its
 * arguments unchanged to that bean. Query methods catch any exception, log only its message and
 * return null, so callers must treat null as a failure rather than as an empty result. Save,
 * delete and status-update methods do no catching, so exceptions reach the caller.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.util.BeanFactoryUtil;
import com.foundercy.pf.util.UIOperation;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.systemmanager.excdatatype.ibs.IExcDataType;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UIExcDataTypeOperation extends UIOperation {
	/**
	 * Assigned only in the constructor and shared by every method of the instance.
	 */
	private IExcDataType excDataTypeService = null;
	
	public UIExcDataTypeOperation(){
		// The bean is looked up by name and then cast, so a bean of another type makes
		// construction fail with a ClassCastException rather than failing on first use.
		BeanFactory factory = BeanFactoryUtil
		.getBeanFactory("gov/calridor/exchange/systemmanager/excdatatype/conf/excDataTypeconf.xml");
		excDataTypeService = (IExcDataType)factory.getBean("exchange.excDataTypeService");
	}
	/**
	 * The five code filters go to the service in the same order. The four file-list methods below
	 * all have this shape and differ only in which service query they call.
	 */
	public List getAllNoDownFile(String typeCode, String senderSysCode,String receiverSysCode, String senderUserCode,String receiverUserCode){
		try{
			return excDataTypeService.getNoDownFile(typeCode,senderSysCode,receiverSysCode,senderUserCode,receiverUserCode);
		}catch(Exception e){
			// Only the message is logged, so the stack trace is not recorded. The null that
			// follows looks the same as a service that itself returned null.
			LogClient.error(e.getMessage());
			return null;
		}
	}
	public List getAllDownFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode){
		try{
			return excDataTypeService.getDownFile(typeCode,senderSysCode,receiverSysCode,senderUserCode,receiverUserCode);
		}catch(Exception e){
			LogClient.error(e.getMessage());
			return null;
		}
	}
	/**
	 * This method declares throws Exception, but every exception from the service is caught below,
	 * so callers never receive one from it.
	 */
	public List getAllDowningFile(String typeCode, String senderSysCode, String receiverSysCode, String senderUserCode, String receiverUserCode) throws Exception{
		try{
			return excDataTypeService.getDowningFile(typeCode,senderSysCode,receiverSysCode,senderUserCode,receiverUserCode);
		}catch(Exception e){
			LogClient.error(e.getMessage());
			return null;
		}
	}
	public List getAllDownFailedFile(String typeCode, String senderSysCode, String receiverSysCode,
			String senderUserCode, String receiverUserCode) throws Exception {
		try{
			return excDataTypeService.getDownFailedFile(typeCode,senderSysCode,receiverSysCode,senderUserCode,receiverUserCode);
		}catch(Exception e){
			LogClient.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * The XMLData is handed over as it is, and the service alone reads it.
	 */
	public List getAllData(XMLData xmlData){
		try{
			return excDataTypeService.getAllData(xmlData);
		}catch(Exception e){
			LogClient.error(e.getMessage());
			return null;
		}
	}
	
	public List getAllDataTypes(){
		try {
			return excDataTypeService.getAllDataTypes();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * This and the next two lookups are keyed by a single data type code. Each returns null on
	 * failure, like the queries above.
	 */
	public List findExcDataByDataTypeCode(String datatypecode){
		
		try {
			return excDataTypeService.findExcDataByDataTypeCode(datatypecode);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}
	public List findExcDataTypeReceiverByDataTypeCode(String datatypecode){
		try {
			return excDataTypeService.findExcDataTypeReceiverByDataTypeCode(datatypecode);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}
	public List findExcVerifyTypeClassByDataTypeCode(String datatypecode){
		try {
			return excDataTypeService.findExcVerifyTypeClassByDataTypeCode(datatypecode);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * The write methods let failures reach the caller. No method here combines them, so a caller
	 * removing a data type together with its receivers or verify relations must make the separate
	 * delete calls itself.
	 */
	public void saveOrUpdateExcDataType(XMLData xmlData) throws Exception{
			excDataTypeService.saveOrUpdateExcDataType(xmlData);
	}
	public void saveOrUpdateExcDataTypeReceiver(List receivers,String datatypeCode) throws Exception{
			excDataTypeService.saveOrUpdateExcDataTypeReceiver(receivers,datatypeCode);
	}
	
	public void deleteExcDataType(XMLData xmlData) throws Exception{
			excDataTypeService.deleteExcDataType(xmlData);
	}
	public void deleteExcDataTypeByDataTypeCode(String datatypecode) throws Exception{
			excDataTypeService.deleteExcDataTypeByDataTypeCode(datatypecode);
	}
	public void deleteExcVerifyRelationByDataTypeCode(String datatypecode) throws Exception{
			excDataTypeService.deleteExcVerifyRelationByDataTypeCode(datatypecode);
	}
	public void deleteExcDataTypeReceiverByDataTypeCode(String datatypecode) throws Exception{
			excDataTypeService.deleteExcDataTypeReceiverByDataTypeCode(datatypecode);
	}
	
	public void updateStatus(XMLData xmlData) throws Exception{
			excDataTypeService.updateStatus(xmlData);
	}
}
