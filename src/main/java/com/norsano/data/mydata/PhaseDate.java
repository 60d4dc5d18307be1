/*
 * Lists measurement dates for a calendar; size is set separately, and nothing here keeps it equal
 * to the list length.
 */
package com.norsano.data.mydata;

import java.util.ArrayList;

public class PhaseDate {
      public ArrayList<GetCalendar> getCalendar;
      public int size;
      @Override
  	public String toString() {
  		return "PhaseDate [getCalendar=" + getCalendar + ", size=" + size + "]";
  	}
	public static class GetCalendar{
		public String measured_time;
	}
}
