package com.sd.sddemo.bean;

import com.sd.sddemo.util.db.annotate.Column;
import com.sd.sddemo.util.db.annotate.TableName;
import com.sd.sddemo.util.db.annotate.Transient;

import java.io.Serializable;

@TableName(name="ControllerButtonParam")
public class ControllerButtonParam implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	@Transient
	private static final long serialVersionUID = -6033314699538581068L;
	private String btName;
	@Column(name="ykqId")
	private int ykqId;
	@Column(name="btId")
	private int btId; 
	private String data;
	/**
	 * 
	 * @return Button name
	 */
	public String getBtName() {
		return btName;
	}
	/**
	 * Set the Button name
	 * @param btName Button name
	 */
	public void setBtName(String btName) {
		this.btName = btName;
	}
	/**
	 * 
	 * @return control ID
	 */
	public int getYkqId() {
		return ykqId;
	}
	/**
	 * Set the control ID
	 * @param ykqId control ID
	 */
	public void setYkqId(int ykqId) {
		this.ykqId = ykqId;
	}
	/**
	 * 
	 * @return Button ID
	 */
	public int getBtId() {
		return btId;
	}
	/**
	 * Set the Button ID
	 * @param btId Button ID
	 */
	public void setBtId(int btId) {
		this.btId = btId;
	}
	/**
	 * 
	 * @return Transfer instruction
	 */
	public String getData() {
		return data;
	}
	/**
	 * Set the Transfer instruction
	 * @param data Transfer instruction
	 */
	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * Static accessor for the serialization id; it has no effect on serialization itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
