/*
 * Finds the enabled verify types linked to a data type and year, ordered by order_no, and runs
 * each one that matches by reflection. The first failing check throws and stops the rest.
 */
package gov.calridor.exchange.server.verify;

import com.foundercy.pf.util.dao.springdao.GeneralDAO;

import java.util.List;
import java.util.Map;

/**
 * 按数据类型关联的启用校验类型校验文件: 文件扩展名相符时, 由校验类型的实现类(IVerifyModule)校验
 */
public class VerifyModule implements IVerifyModule {

	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public void verify(String dataType, int setYear, String path) throws Exception {
		List types = dao.findBySql("select t.file_ext, t.verify_impl from EXC_VERIFY_TYPE t, EXC_VERIFY_RELATION r"
				+ " where t.verify_type_id = r.verify_type_id and r.data_type_code = ? and r.set_year = ? and t.enabled = 1"
				+ " order by r.order_no", new Object[] { dataType, Integer.valueOf(setYear) });
		for (int i = 0; i < types.size(); i++) {
			Map type = (Map) types.get(i);
			String ext = (String) type.get("file_ext");
			// A null file_ext applies to every file. Otherwise the path must end with it, ignoring
			// case; for example, ".xml" matches "A.XML".
			if (ext == null || path.toLowerCase().endsWith(ext.toLowerCase())) {
				// Creates a new instance for each check through the no-argument constructor. The
				// class must implement IVerifyModule or the cast fails.
				IVerifyModule impl = (IVerifyModule) Class.forName((String) type.get("verify_impl")).getDeclaredConstructor()
						.newInstance();
				impl.verify(dataType, setYear, path);
			}
		}
	}
}
