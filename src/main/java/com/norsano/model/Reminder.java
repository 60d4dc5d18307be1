/*
 * Carries one reminder: an id, a packed time, a weekday bit mask, a note, an on/off flag and a few
 * other public fields. Getters read the fields, the weekday methods test one bit each, and hour
 * and minute come from TimeUtils. parseRemindersFromACMsg builds a list from a server reply; it
 * never fills ringUrl or sync.
 */
package com.norsano.model;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.norsano.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reminder implements Serializable{

	private static final long serialVersionUID = 6176594123687194786L;
	public String id;
	public  int time;
	public int weekMask;
	public String ringUrl;
	public String note;
	public  boolean open;
	public int sync;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public  int getTime() {
		return time;
	}

	public  void setTime( int time) {
		this.time = time;
	}

	public  int getWeekMask() {
		return weekMask;
	}

	public  void setWeekMask( int weekMask) {
		this.weekMask = weekMask;
	}

	public  String getRingUrl() {
		return ringUrl;
	}

	public  void setRingUrl( String ringUrl) {
		this.ringUrl = ringUrl;
	}

	public  String getNote() {
		return note;
	}

	public  void setNote( String note) {
		this.note = note;
	}

	public  boolean isOpen() {
		return  open;
	}

	public  void setOpen( boolean open) {
		this.open = open;
	}
	
	/**
	 * Bit 0 is Monday and bit 6 is Sunday, so weekMask 5, binary 101, fires on Monday and
	 * Wednesday.
	 */
	public boolean isMondayAlarm() {
		return (weekMask & 1) != 0;
	}

	public boolean isTuesdayAlarm() {
		return (weekMask & 1<<1) != 0;
	}

	public boolean isWednesdayAlarm() {
		return (weekMask & 1<<2) != 0;
	}

	public boolean isThursdayAlarm() {
		return (weekMask & 1<<3) != 0;
	}

	public boolean isFridayAlarm() {
		return (weekMask & 1<<4) != 0;
	}

	public boolean isSaturdayAlarm() {
		return (weekMask & 1<<5) != 0;
	}

	public boolean isSundayAlarm() {
		return (weekMask & 1<<6) != 0;
	}

	/**
	 * time holds both parts packed together; TimeUtils does the unpacking, so the layout is
	 * defined there.
	 */
	public int getHour() {
		return TimeUtils.getHour(time);
	}
	
	public int getMinute() {
		return TimeUtils.getMinute(time);
	}
	
	@Override
	public String toString() {
		// sync is not included in this text.
		return "Reminder [id=" + id + ", time=" + time + ", weekMask="
				+ weekMask + ", ringUrl=" + ringUrl + ", note=" + note
				+ ", open=" + open + "]";
	}


	public static List<Reminder> parseRemindersFromACMsg(ACMsg resp) {
		// Always returns a non-null list, empty when "remindList" is missing or empty, unlike
		// MeasureInfo's parser, which returns null.
		List<Reminder> reminderList = new ArrayList<Reminder>();
		List<ACObject> objList = resp.getList("remindList");
		if(objList!=null && objList.size()>0){
			for(ACObject obj:objList){
				Reminder reminder =  new Reminder();
				// The server id arrives as an int and is kept as a String; ringUrl and sync keep
				// their defaults of null and 0.
				reminder.id=String.valueOf(obj.getInt("id"));
				reminder.time=obj.getInt("time");
				reminder.weekMask=obj.getInt("week_mask");
				reminder.open=obj.getBoolean("open");
				reminder.note=obj.getString("note");
				reminderList.add(reminder);
			}
		}
		return reminderList;
	}
}
