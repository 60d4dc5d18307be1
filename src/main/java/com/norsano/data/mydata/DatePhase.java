/*
 * Holds one stage report as a plain data holder: DatePhase wraps a single StageReport whose public
 * String fields carry the report text and the period bounds, and toString prints every field for
 * logging.
 */
package com.norsano.data.mydata;

public class DatePhase {
	public StageReport stageReport;
	public static class StageReport{
		public String uid;
		public String summary;
		public String indexReport;
		public String qualitative;
		public String fatSuggest;
		public String bmrSuggest;
		public String muscleSuggest;
		public String moistureSuggest;
		public String dietSuggest;
		public String sportSuggest;
		public String startTime;
		public String endTime;
		/**
		 * The printed label begins with lowercase stageReport, so log searches must use that exact
		 * spelling.
		 */
		@Override
		public String toString() {
			return "stageReport [uid=" + uid + ", summary=" + summary
					+ ", indexReport=" + indexReport + ", qualitative="
					+ qualitative + ", fatSuggest=" + fatSuggest
					+ ", bmrSuggest=" + bmrSuggest + ", muscleSuggest="
					+ muscleSuggest + ", moistureSuggest=" + moistureSuggest
					+ ", dietSuggest=" + dietSuggest + ", sportSuggest="
					+ sportSuggest + ", startTime=" + startTime + ", endTime="
					+ endTime + "]";
		}
		
	}


}
