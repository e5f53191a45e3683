package gov.calridor.exchange.systemmanager.verifytype.service;

import java.util.List;

import mappingfiles.sysdb.ExcVerifyRelation;
import mappingfiles.sysdb.ExcVerifyType;

/**
 * 校验类型服务: verify types (EXC_VERIFY_TYPE) and their relations to data types (EXC_VERIFY_RELATION).
 */
public interface IVerifyType {

	/** Every verify type, as rows of lower-case column names, by code. */
	List getAllExcVerifyTypeList() throws Exception;

	List getAllExcVerifyTypeListByVerifyTypeCode(String verifyTypeCode) throws Exception;

	/** The greatest order number of the relations, 0 when there are none. */
	int getMaxValueOrderNo();

	/** The year of the session. */
	int getSetYear();

	void addExcVerifyType(ExcVerifyType excVerifyType) throws Exception;

	void addExcVerifyRelation(ExcVerifyRelation excVerifyRelation) throws Exception;

	void editExcVerifyType(ExcVerifyType excVerifyType);

	void deleteExcVerifyType(String verifyTypeId) throws Exception;

	void deleteExcVerifyRelationByDataTypeCode(String dataTypeCode) throws Exception;
}
