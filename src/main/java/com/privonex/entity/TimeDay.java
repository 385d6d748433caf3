/*
 * Groups one display time label with its list of TimeTime entries; both fields are public, so they
 * can be read without the accessors.
 */
package com.privonex.entity;

import java.util.List;

public class TimeDay {

	public String showTime;
	public List<TimeTime> timeList;
	
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public List<TimeTime> getTimeList() {
		return timeList;
	}
	public void setTimeList(List<TimeTime> timeList) {
		this.timeList = timeList;
	}
	
	
}
