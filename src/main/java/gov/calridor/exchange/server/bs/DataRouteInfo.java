/*
 * Holds the sender-side route for one exchange, adding its own fields to the task, sender and year
 * fields inherited from RouteInfo. The added fields are data type, the owner spec, editor code,
 * receiving application, receiver list, exchange type, business id, callback class name and a
 * remark. saveData reads it to fill exchange records: a comma in receiver means several receivers,
 * and data_en_code lists the data owners. Serialization uses the default field form.
 */
package gov.calridor.exchange.server.bs;

import gov.calridor.exchange.server.base.RouteInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>Description: 路由信息包含发送方的信息</p>
 *
 */
public class DataRouteInfo extends RouteInfo implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 7227420142619859097L;
	/**
	 * saveData copies this into each record's data type code.
	 */
	private String dataType;
    //用户在该年度数据录入的级次。
    private String data_en_code;
    private String editorCode;
    //接收方应用系统代码
    private String receivedApp;
    //目标用户
    private String receiver;
    //交换类型
    private String exchange_type;
    //传递单据ID
    private String bussinessId;
    //回调类名
    private String callBackClassName;
    
    /**
     * The shorter constructor sets this to an empty string, while the no-arg constructor leaves it
     * null.
     */
    private String excRemark;
    
    public String getExcRemark() {
		return excRemark;
	}

	public void setExcRemark(String excRemark) {
		this.excRemark = excRemark;
	}

	public DataRouteInfo(){
    	
    }

    /**
     * Leaves bussinessId and callBackClassName null.
     */
    public DataRouteInfo(String taskName, String sendAppCode, String sendUserCode, String sendPassword,
                         String dataType, String data_en_code, int setyear,
                         String editorCode, String receivedApp,String receiver,String exchange_type) {
        // taskName, sendAppCode, sendUserCode, sendPassword and setyear are fields inherited from
        // RouteInfo and are assigned directly.
        this.taskName = taskName;
        this.sendAppCode = sendAppCode;
        this.sendUserCode = sendUserCode;
        this.sendPassword = sendPassword;
        this.dataType = dataType;
        this.data_en_code = data_en_code;
        this.setyear = setyear;
        this.editorCode=editorCode;
        this.receivedApp=receivedApp;
        this.receiver=receiver;
        this.exchange_type=exchange_type;
        this.excRemark="";
    }

    public DataRouteInfo(String taskName, String sendAppCode, String sendUserCode, String sendPassword,
            String dataType, String data_en_code, int setyear,
            String editorCode, String receivedApp,String receiver,String exchange_type,String excRemark,String bussinessId,String callBackClassName) {
		this.taskName = taskName;
		this.sendAppCode = sendAppCode;
		this.sendUserCode = sendUserCode;
		this.sendPassword = sendPassword;
		this.dataType = dataType;
		this.data_en_code = data_en_code;
		this.setyear = setyear;
		this.editorCode=editorCode;
		this.receivedApp=receivedApp;
		this.receiver=receiver;
		this.exchange_type=exchange_type;
		this.excRemark=excRemark;
		this.bussinessId = bussinessId;
		this.callBackClassName = callBackClassName;
	}
    /**
     * Returns receivedApp. receiver, receivedApp and exchange_type have no setters, so only the
     * constructors can set them.
     */
    public String getReceiverApp() {
		return receivedApp;
	}
    /**
     * May hold several codes separated by commas, which saveData splits into one record each.
     */
    public String getReceiver() {
		return receiver;
	}
    public String getExchangeType() {
		return exchange_type;
	}
    
    public String getDataType() {
        return dataType;
    }

    /**
     * Read by saveData as a map spec whose values list org codes or ALL.
     */
    public String getData_en_code() {
        return data_en_code;
    }

    public String getEditorCode() {
        return editorCode;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setData_en_code(String data_en_code) {
        this.data_en_code = data_en_code;
    }

    
    public void setEditorCode(String editorCode) {
        this.editorCode = editorCode;
    }

    /**
     * Both hooks only delegate to default serialization, so every non-transient field, including
     * the inherited sendPassword, is read and written as is.
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException{
        ois.defaultReadObject();
    }
    private void writeObject(ObjectOutputStream oos) throws
                IOException {
        oos.defaultWriteObject();
    }
	public String getBussinessId() {
		return bussinessId;
	}
	public void setBussinessId(String bussinessId) {
		this.bussinessId = bussinessId;
	}

	public String getCallBackClassName() {
		return callBackClassName;
	}

	public void setCallBackClassName(String callBackClassName) {
		this.callBackClassName = callBackClassName;
	}
	
}
