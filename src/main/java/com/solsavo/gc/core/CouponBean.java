/*
 * Serializable value holder for a coupon's id, price, start date and expiry date, each kept as a
 * String.
 */
package com.solsavo.gc.core;

import java.io.Serializable;

public class CouponBean implements Serializable{

	private static final long serialVersionUID = 1155419223302098219L;
	public String expiredDate;
	public String couponsId;
	public String startDate;
	public String price;
	/**
	 * The card_no argument is stored as couponsId.
	 */
	public CouponBean(String expiredDate,String card_no,String startDate, String couponPrice){
		this.expiredDate = expiredDate;
		this.couponsId = card_no;
		this.startDate = startDate;
		this.price = couponPrice;
	}
	public CouponBean( ){
		
	}
}
