/*
 * Holds wake-up values in boxed fields, so an absent value stays null rather than zero, and checks
 * whether the destination and suggestion groups are complete.
 */
package com.belnovel.pms.module;

import android.text.TextUtils;

import com.belnovel.framework.utils.log.CjiaLog;

import java.io.Serializable;

/**
 * 从外部应用唤起本程序时，传递进来的参数
 */
public class WakeUpParams implements Serializable {

	public String pageTitle;

	public Double lat;
	public Double lon;

	public Long ctOrderId;
	
	public Long rmid;

	public Long hrtid;
	
	public Long productline;
	
	public String title;
	
	public String url;
	
	public String destTitle;
	
	public String desname;
	public Double deslat;
	public Double deslon;

	public Long descid;
	
	public String descname;
	
	public Long desid;

	public String cout;

	public String cin;

	public Long sugwt;

	public Long sugqs;

	public String sugkey;

	public String sugtext;
	
	public Integer back;
	
	public Double suglat;
	public Double suglon;

	public Long oid;
	public Long rid;
	public Long uid;
	public Long dcOrderId;
	public Long orderId;
	public String newprocess;
	public String paytoken;
	public Long rcid;
	public Integer tabindex;
	public String pageurl;

	/**
	 * Pattern for date strings: a four-digit year, a two-digit month and a two-digit day, with no
	 * separators.
	 */
	public static final String paramsDateFormat = "yyyyMMdd";

	/**
	 * True only when all six destination fields are set and both names are non-empty; otherwise it
	 * logs an error and returns false.
	 */
	public boolean hasFullDestination() {
		boolean isFull = descid != null && !TextUtils.isEmpty(descname) && desid != null 
				&& !TextUtils.isEmpty(desname) && deslat != null && deslon != null;
		
		if (!isFull) {
			CjiaLog.e("唤醒参数【目的地】字段不完整");
		}
		return isFull;
	}

	/**
	 * The same rule applies to the six suggestion fields: the four numbers must be non-null, and
	 * the key and text non-empty.
	 */
	public boolean hasFullSuggestion() {
		boolean isFull = sugqs != null && sugwt != null && !TextUtils.isEmpty(sugkey) 
				&& !TextUtils.isEmpty(sugtext) && suglat != null && suglon != null;

		if (!isFull) {
			CjiaLog.e("唤醒参数【关键字】字段不完整");
		}
		return isFull;
	}

}
