/*
 * Holds one point record, keeping the transaction type as a string behind an enum getter and
 * setter.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiUserPoint {

	public String objectId;
	public long userChannelId;
	public long userId;
	public String apiPointType;
	public String apiPointInfo;
	public Date modifiedDate;
	public String description;
	/**
	 * A missing or unknown transactionType yields null. The field is declared further down, which
	 * Java permits.
	 */
	public DsApiEnums.TransactionTypeEnum getTransactionType() {
		try {
			return DsApiEnums.TransactionTypeEnum.valueOf(transactionType);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A null value throws when toString is called on it.
	 */
	public void setTransactionType(DsApiEnums.TransactionTypeEnum value) {
		this.transactionType = value.toString();
	}

	public String pointSourceObjectId;
	public double pointValue;
	public long userPointId;
	public boolean isRedemption;
	public String transactionType;
}
