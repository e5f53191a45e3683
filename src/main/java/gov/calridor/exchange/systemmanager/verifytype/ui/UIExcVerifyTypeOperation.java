/*
 * Wraps the IVerifyType service, looked up once per instance from a Spring bean factory, for the
 * verify-type screens. Map-based form data is turned into ExcVerifyType and ExcVerifyRelation
 * entities here before being passed on. The two list lookups log and return null on failure, while
 * the other calls let exceptions reach the caller.
 */
package gov.calridor.exchange.systemmanager.verifytype.ui;

import com.foundercy.pf.util.BeanFactoryUtil;
import com.foundercy.pf.util.UIOperation;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.systemmanager.verifytype.service.IVerifyType;

import java.util.List;
import java.util.Map;

import mappingfiles.sysdb.ExcVerifyRelation;
import mappingfiles.sysdb.ExcVerifyType;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;
import org.springframework.beans.factory.BeanFactory;

/**
 * UI接口操作类，聚合IVerifyType服务接口，UI操作直接调用
 */

public class UIExcVerifyTypeOperation extends UIOperation {

	private IVerifyType verifyTypeService;

	/**
	 * The service is fetched by bean name from this configuration file on each construction; a
	 * missing bean makes getBean throw out of the constructor.
	 */
	public UIExcVerifyTypeOperation() {
		String url = "gov/calridor/exchange/systemmanager/verifytype/conf/verifyTypeconf.xml";
		BeanFactory factory = BeanFactoryUtil.getBeanFactory(url);
		this.verifyTypeService = (IVerifyType) factory.getBean("exchange.verifyTypeService");
	}

	/**
	 * 获取所有的校验类型数据
	 * @return List
	 */
	public List getAllExcVerifyTypeList() {
		// Returns null, not an empty list, when the service throws, so callers must check for
		// null.
		try {
			return this.verifyTypeService.getAllExcVerifyTypeList();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}

    /**
     * 根据校验类型编码查询校验类型数据
     * @param verifyTypeCode
     * @return
     */
	public List findExcDataTypeReceiverByDataTypeCode(String verifyTypeCode) {
		try {
			return this.verifyTypeService.getAllExcVerifyTypeListByVerifyTypeCode(verifyTypeCode);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return null;
		}
	}
	

	/**
	 * 将HashMap信息转化成ExcVerifyType对象
	 * @param verifyTypeMap
	 * @return
	 */
	public ExcVerifyType populateExcVerifyType(Map verifyTypeMap) {
		// The id key decides insert versus update: a present verify_type_id (as modifyVerifyType
		// supplies) is kept, otherwise makeUUID supplies a new one. Keys are looked up in lower
		// case, so "verify_type_Code" reads "verify_type_code".
		if (verifyTypeMap == null || verifyTypeMap.isEmpty()) {
			return null;
		}
		ExcVerifyType excVerifyType = new ExcVerifyType();

		//主键信息
		String verifyTypeId = (String) verifyTypeMap.get("verify_type_id".toLowerCase());
		if (verifyTypeId != null) {			
			//修改时主键的获取
			excVerifyType.setVerifyTypeId(verifyTypeId);
		} else {
			//增加时主键的生成
			String uuid = makeUUID();
			excVerifyType.setVerifyTypeId(uuid);
		}

		//其他字段信息填充
		String verifyTypeCode = (String)verifyTypeMap.get("verify_type_Code".toLowerCase());
		if (verifyTypeCode != null) {
			excVerifyType.setVerifyTypeCode(verifyTypeCode);
		}
		String fileExt = (String)verifyTypeMap.get("file_ext".toLowerCase());
		if (fileExt != null) {
			excVerifyType.setFileExt(fileExt);
		}
		String verifyImpl = (String)verifyTypeMap.get("verify_impl".toLowerCase());
		if (verifyImpl != null) {
			excVerifyType.setVerifyImpl(verifyImpl);
		}
		String verifyName = (String)verifyTypeMap.get("verify_name".toLowerCase());
		if (verifyName != null) {
			excVerifyType.setVerifyName(verifyName);
		}
		String strEnabled = (String)verifyTypeMap.get("enabled".toLowerCase());
		if (strEnabled != null) {
			boolean enabled = false;
			// Only an exact match with ENABLED_TRUE's text gives true.
			if (strEnabled.equals(ExcVerifyType.ENABLED_TRUE.toString())) {
				enabled = true;
			}
			excVerifyType.setEnabled(enabled);
		}
		String remark = (String)verifyTypeMap.get("remark".toLowerCase());
		if (remark != null) {
			excVerifyType.setRemark(remark);
		}
		return excVerifyType;
	}

	/**
	 * 将HashMap信息转化成ExcVerifyRelation对象
	 * @param verifyRelationMap
	 * @return ExcVerifyRelation
	 */
	public ExcVerifyRelation populateExcVerifyRelation(Map verifyRelationMap) {
		// Each call creates a new relation id and stamps the service's current set year, so saving
		// the same row twice makes two records.
		if (verifyRelationMap == null || verifyRelationMap.isEmpty()) {
			return null;
		}
		ExcVerifyRelation excVerifyRelation = new ExcVerifyRelation();

		String uuid = makeUUID();
		excVerifyRelation.setVerifyRelationId(uuid);

		//其他字段信息填充
		String dataTypeCode= (String)verifyRelationMap.get("data_type_code".toLowerCase());
		if (dataTypeCode != null) {
			excVerifyRelation.setDataTypeCode(dataTypeCode);
		}

		String verifyTypeId = (String)verifyRelationMap.get("verify_type_id".toLowerCase());
		if (verifyTypeId != null) {
			excVerifyRelation.setVerifyTypeId(verifyTypeId);
		}

		//设置年度
		int setYear = this.getSetYear();
		excVerifyRelation.setSetYear(setYear);

		return excVerifyRelation;
	}
	
	/**
	 * 获取最大排序号
	 * @return int
	 */
	public int getMaxValueOrderNo() {
		return this.verifyTypeService.getMaxValueOrderNo();
	}

	/**
	 * 获取年度
	 * @return int
	 */
	public int getSetYear(){
		return this.verifyTypeService.getSetYear();
	}

	/**
	 * 生成去掉横杠的UUID
	 * @return String
	 */
	private String makeUUID(){
		// A random UUID's 36-character text loses its four hyphens, leaving 32 hex digits; both
		// forms are printed to standard output.
		UUIDGenerator generator = UUIDGenerator.getInstance();
		UUID uuid = generator.generateRandomBasedUUID();
		System.out.println("uuid=" + uuid);
		String uuidText =uuid.toString().replaceAll("-", "");
		System.out.println("uuid2=" + uuidText);
		return uuidText;
	}

	/**
	 * 添加校验类型
	 * @param excVerifyType
	 */
	public void saveExcVerifyType(ExcVerifyType excVerifyType) throws Exception{
		this.verifyTypeService.addExcVerifyType(excVerifyType);
	}

	/**
	 * 添加校验关系
	 * @param excVerifyRelation
	 */
	public void saveExcVerifyRelation(ExcVerifyRelation excVerifyRelation) throws Exception{
		this.verifyTypeService.addExcVerifyRelation(excVerifyRelation);
	}
	
	/**
	 * 修改校验类型
	 * @param excVerifyType
	 */
	public void editExcVerifyType(ExcVerifyType excVerifyType){
		this.verifyTypeService.editExcVerifyType(excVerifyType);
	}
	
	/**
	 * 删除校验类型
	 * @param verifyTypeId
	 */
	public void deleteExcVerifyType(String verifyTypeId) throws Exception
	{
		this.verifyTypeService.deleteExcVerifyType(verifyTypeId);
	}
	
	/**
	 * 根据list中的数据类型编码，删除对应的校验关系
	 * @param verifyType_List
	 */
	public void deleteExcVerifyRelation(List verifyType_List) throws Exception {
		// A null list does nothing; each row's data_type_code must be non-null, and duplicate
		// codes just repeat the delete.
		for (int i = 0; verifyType_List != null && i < verifyType_List.size(); i++) {
			XMLData rowData = (XMLData) verifyType_List.get(i);
			String dataTypeCode = rowData.get("data_type_code").toString();
			this.verifyTypeService.deleteExcVerifyRelationByDataTypeCode(dataTypeCode);
		}
	}

	/**
	 * Order numbers follow list position starting at 0; every row must be non-empty, since an
	 * empty row makes populateExcVerifyRelation return null.
	 */
	public void saveExcVerifyRelation(List verifyType_List) throws Exception {
		for (int i = 0; verifyType_List != null && i < verifyType_List.size(); i++) {
			XMLData rowData = (XMLData) verifyType_List.get(i);
			ExcVerifyRelation excVerifyRelation = this.populateExcVerifyRelation(rowData);
			excVerifyRelation.setOrderNo(i);
			this.verifyTypeService.addExcVerifyRelation(excVerifyRelation);
		}
	}
}
