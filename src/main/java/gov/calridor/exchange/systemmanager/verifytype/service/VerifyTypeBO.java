/*
 * Verify-type maintenance over a GeneralDAO. Queries return raw row maps from SQL. Saves and
 * deletes build XMLData rows tagged with a table_name naming the mapping class and pass them to
 * the DAO. deleteExcVerifyType deletes nothing from EXC_VERIFY_RELATION; relations are removed
 * only in bulk by data type code. The session year comes from the logged-in user's context.
 */
package gov.calridor.exchange.systemmanager.verifytype.service;

import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;
import com.foundercy.pf.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import mappingfiles.sysdb.ExcVerifyRelation;
import mappingfiles.sysdb.ExcVerifyType;

/**
 * 校验类型服务 on the GeneralDAO: an ExcVerifyType or ExcVerifyRelation is stored as a row named by its
 * mapping (table_name), so the DAO inserts it, or updates the row of the same id.
 */
public class VerifyTypeBO implements IVerifyType {

	private GeneralDAO dao = null;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List getAllExcVerifyTypeList() throws Exception {
		return dao.findBySql("select * from EXC_VERIFY_TYPE order by VERIFY_TYPE_CODE");
	}

	public List getAllExcVerifyTypeListByVerifyTypeCode(String verifyTypeCode) throws Exception {
		return dao.findBySql("select * from EXC_VERIFY_TYPE where VERIFY_TYPE_CODE = ?", new Object[] { verifyTypeCode });
	}

	public int getMaxValueOrderNo() {
		// An aggregate without GROUP BY always returns exactly one row, even over an empty table,
		// so get(0) exists. A null maximum becomes 0; order numbers 1, 2 and 5 give 5.
		Map row = (Map) dao.findBySql("select max(ORDER_NO) as max_order_no from EXC_VERIFY_RELATION").get(0);
		String max = (String) row.get("max_order_no");
		return max == null ? 0 : Integer.parseInt(max);
	}

	public int getSetYear() {
		// The context year is text and is parsed here, so a non-numeric year throws
		// NumberFormatException.
		return Integer.parseInt(SessionUtil.getUserInfoContext().getSetYear());
	}

	public void addExcVerifyType(ExcVerifyType excVerifyType) throws Exception {
		// Add and edit build the same row and both call saveorUpdate, so the DAO's handling of
		// verify_type_id decides between insert and update, not the method called.
		dao.saveorUpdate(toRow(excVerifyType));
	}

	public void editExcVerifyType(ExcVerifyType excVerifyType) {
		dao.saveorUpdate(toRow(excVerifyType));
	}

	public void deleteExcVerifyType(String verifyTypeId) throws Exception {
		XMLData row = new XMLData();
		row.put("table_name", "mappingfiles.sysdb.ExcVerifyType");
		// The row carries only table_name and the id; no other column is supplied for this delete.
		row.put("verify_type_id", verifyTypeId);
		dao.delete(row);
	}

	public void addExcVerifyRelation(ExcVerifyRelation excVerifyRelation) throws Exception {
		XMLData row = new XMLData();
		row.put("table_name", "mappingfiles.sysdb.ExcVerifyRelation");
		row.put("verify_relation_id", excVerifyRelation.getVerifyRelationId());
		row.put("data_type_code", excVerifyRelation.getDataTypeCode());
		row.put("verify_type_id", excVerifyRelation.getVerifyTypeId());
		// The primitive getters are boxed so the row map holds objects.
		row.put("order_no", Integer.valueOf(excVerifyRelation.getOrderNo()));
		row.put("set_year", Integer.valueOf(excVerifyRelation.getSetYear()));
		dao.saveorUpdate(row);
	}

	public void deleteExcVerifyRelationByDataTypeCode(String dataTypeCode) throws Exception {
		// Deletes the data type's relations in every year, because set_year is not part of the
		// condition.
		dao.executeBySql("delete from EXC_VERIFY_RELATION where DATA_TYPE_CODE = ?", new Object[] { dataTypeCode });
	}

	/** The row of a verify type; enabled is stored as ENABLED_TRUE or 0. */
	private XMLData toRow(ExcVerifyType excVerifyType) {
		XMLData row = new XMLData();
		row.put("table_name", "mappingfiles.sysdb.ExcVerifyType");
		row.put("verify_type_id", excVerifyType.getVerifyTypeId());
		row.put("verify_type_code", excVerifyType.getVerifyTypeCode());
		row.put("verify_name", excVerifyType.getVerifyName());
		row.put("file_ext", excVerifyType.getFileExt());
		row.put("verify_impl", excVerifyType.getVerifyImpl());
		// Disabled is stored as Integer 0, and enabled as ExcVerifyType.ENABLED_TRUE unchanged.
		// VerifyModule picks up a type only when its stored enabled value equals 1.
		row.put("enabled", excVerifyType.isEnabled() ? ExcVerifyType.ENABLED_TRUE : Integer.valueOf(0));
		row.put("remark", excVerifyType.getRemark());
		return row;
	}
}
