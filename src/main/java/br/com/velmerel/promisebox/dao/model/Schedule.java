/*
 * Holds a time of day under an integer id and renders it as zero-padded hour:minute text.
 */
package br.com.velmerel.promisebox.dao.model;

public class Schedule {
	
	private int uniqueId, hour, minute;

	public Schedule(){}

	public Schedule(int uniqueId, int hour,	int minute) {
		this.uniqueId = uniqueId;
		this.hour = hour;
		this.minute = minute;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Each part is padded to two characters with spaces, which then become zeros: hour 9 and
	 * minute 5 give "09:05"; three-digit values are not cut.
	 */
	public String formatTime() {
		String hour = String.format("%2s", getHour()).replace(' ', '0');
		String minute = String.format("%2s", getMinute()).replace(' ', '0');
		return hour + ":" + minute;
	}
}
