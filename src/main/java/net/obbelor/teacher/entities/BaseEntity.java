/*
 * Plain Serializable holder for the three fields that responses share, printed by toString; it has
 * no parsing, so callers assign the public fields directly.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

/** 
 * 功能：基础的数据类,包括非常常用的结果信息及错误信息等 
 */  
public class BaseEntity implements Serializable{

	private static final long serialVersionUID = -6682678914544432943L;
		
	public int result;//0代表成功调用
	public String message;	 	//失败原因
	public String query;		//用于查询参数回显，可选
	
	@Override
	public String toString() {
		return "BaseEntity{" +
				"result=" + result +
				", message='" + message + '\'' +
				", query='" + query + '\'' +
				'}';
	}

}
