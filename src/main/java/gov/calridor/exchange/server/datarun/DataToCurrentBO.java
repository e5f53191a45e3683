/*
 * Moves received exchange records from the vw_exc_data_received view into exc_data_current, and
 * keeps backups of the matching exc_data and exc_data_owners rows. throwExc runs seven SQL
 * statements through the injected GeneralDAO in a fixed order. First it snapshots the view into
 * exc_data_received_temp, then it backs up, inserts the current rows, deletes the originals and
 * finally empties the temp table. Each later step keys on the exchange_ids held in the temp table,
 * so every step acts on the same set of records.
 */
package gov.calridor.exchange.server.datarun;

import com.foundercy.pf.util.dao.springdao.GeneralDAO;

public class DataToCurrentBO implements IDataToCurrent {

  /**
   * Must be set through setDao before throwExc runs, because throwExc uses it without a null
   * check.
   */
  private GeneralDAO dao;

  private long time = 60000;

  public DataToCurrentBO() {
  }

  public void setDao(GeneralDAO dao) {
    this.dao = dao;
  }

  public GeneralDAO getDao() {
    return this.dao;
  }

    public void throwExc() throws Exception {
        try {
            StringBuffer strSql = new StringBuffer();
            // Copies the view by position with select *, so the view's columns must match the temp
            // table's in count and order.
            strSql.append("insert into exc_data_received_temp select * from vw_exc_data_received");
            dao.executeBySql(strSql.toString());

            strSql.delete(0, strSql.length());
            // DISTINCT collapses repeats from the join: if an exchange_id is in the temp table
            // twice, its exc_data row joins twice but is backed up once.
            strSql.append("insert into exc_data_bak c select distinct a.* from exc_data a,exc_data_received_temp b");
            strSql.append(" where a.exchange_id = b.exchange_id");
            dao.executeBySql(strSql.toString());

            strSql.delete(0, strSql.length());
            strSql.append("insert into  exc_data_owners_bak select distinct a.* from exc_data_owners a,exc_data_received_temp b ");
            strSql.append("where a.exchange_id = b.exchange_id");
            dao.executeBySql(strSql.toString());

            strSql.delete(0, strSql.length());
            // The target column list and the select list below are matched by position, eighteen
            // columns each, so adding or moving a column means editing both together.
            strSql.append("insert into exc_data_current(");
            strSql.append("EXCHANGE_ID,");
            strSql.append("SEND_SYSTEM_CODE,");
            strSql.append("SEND_USER_CODE,");
            strSql.append("DATA_URL,");
            strSql.append("TASK_NAME,");
            strSql.append("UPLOAD_TIME,");
            strSql.append("SET_YEAR,");
            strSql.append("DATA_TYPE_CODE,");
            strSql.append("SEND_FLAG,");
            strSql.append("RECEIVER_SYSTEM_CODE,");
            strSql.append("RECEIVER_USER_CODE,");
            strSql.append("SEND_TIME,");
            strSql.append("ERROR_PROMPT,");
            strSql.append("BUSINESS_ID,");
            strSql.append("CLASS_NAME,");
            strSql.append("BUSINESS_STATUS,");
            strSql.append("BUSINESS_REMARK,");
            strSql.append("CALLBACK_TIME) ");

            strSql.append("select et.exchange_id,");
            strSql.append("et.sender_system_code,");
            strSql.append("et.send_user_code,");
            strSql.append("et.data_url,");
            strSql.append("et.task_name,");
            strSql.append("et.upload_time,");
            strSql.append("et.set_year,");
            strSql.append("et.data_type_code,");
            strSql.append("'0',");
            strSql.append("et.receiver_system_code,");
            strSql.append("et.receiver_user_code,");
            strSql.append("'',"); //send_time
            strSql.append("'',"); //error_prompt
            strSql.append("et.business_id,");
            strSql.append("et.class_name,");
            //send_flag设为0,business_status设为0
            strSql.append("'0',");
            strSql.append("'',"); //BUSINESS_REMARK
            strSql.append("''"); //CALLBACK_TIME
            strSql.append(" from exc_data_received_temp et");

            dao.executeBySql(strSql.toString());

            strSql.delete(0, strSql.length());
            // The deletes run only after the backups and the current insert, so a record is
            // removed from exc_data and exc_data_owners only after it has been copied.
            strSql.append("delete exc_data a where exists (select 1 from  exc_data_received_temp b where a.exchange_id=b.exchange_id)");
            dao.executeBySql(strSql.toString());

            strSql.delete(0, strSql.length());
            strSql.append("delete exc_data_owners a where exists (select 1 from  exc_data_received_temp b where a.exchange_id=b.exchange_id)");
            dao.executeBySql(strSql.toString());


            strSql.delete(0, strSql.length());
            // Emptying the temp table last leaves it ready for the next snapshot. If rows stayed,
            // the next run would back them up and insert them into exc_data_current again.
            strSql.append("delete from exc_data_received_temp ");
            dao.executeBySql(strSql.toString());

        }
        catch (Exception e) {
            // The failure is printed and rethrown; statements that ran before the failing one are
            // not undone here.
            e.printStackTrace();
            throw e;
        }
    }

  public static void main(String[] args) {
  }
}
