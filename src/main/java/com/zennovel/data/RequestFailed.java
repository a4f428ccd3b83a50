/*
 * A plain record of a failed request, with an id, a failure type, a data id, a connect count and a
 * success flag, and no behavior beyond getters and setters.
 */
package com.zennovel.data;

public class RequestFailed {

	private int id;
	private int connectCount=0;
	private int failedType;
	private String dataId;
	private int successOrNot=0;
	

	/**
	 * Package-private, so only classes in com.zennovel.data can create an empty instance.
	 */
	RequestFailed()
	{
		
	}
	/**
	 * Sets every field from the caller, which overrides the zero defaults of connectCount and
	 * successOrNot.
	 */
	public RequestFailed(int id,int failedType,String dataId,int connectCount,int successOrNot)
	{
		this.id = id;
		this.failedType = failedType;
		this.dataId = dataId;
		this.connectCount = connectCount;
		this.successOrNot = successOrNot;
	}
	
	
	/**
	 * Leaves id, connectCount and successOrNot at 0; only the type and the data id are given.
	 */
	public RequestFailed(int failedType,String dataId)
	{
		this.failedType = failedType;
		this.dataId = dataId;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getConnectCount() {
		return connectCount;
	}
	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}
	public int getFailedType() {
		return failedType;
	}
	public void setFailedType(int failedType) {
		this.failedType = failedType;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public int getSuccessOrNot() {
		return successOrNot;
	}
	public void setSuccessOrNot(int successOrNot) {
		this.successOrNot = successOrNot;
	}
	
}
