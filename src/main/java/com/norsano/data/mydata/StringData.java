/*
 * Models one health assessment result: an overall score, a Report with text sections and a
 * measurement time, and a list of IndexHealthList rows, one per body index, shaped like the sample
 * record in the comment below. IndexHealth names the six keys that each row carries. The nested
 * classes are plain mutable holders whose toString methods print every field for logging.
 */
package com.norsano.data.mydata;

import java.util.ArrayList;

public class StringData {
	// "suggest": "",
	// "flag": 0,
	// "bodyDataName": "体重",
	// "description": "欠轻，为了保持健康的状态，您现在需要饮食规律，
	// 科学进食以保证身体所需营养物质的摄入；还需要适度的进行一些有针对性的运动，
	// 改善身体的素质，增加自身的新陈代谢；多摄入富含蛋白质的食物，饮食上注重营养搭配，
	// 全面摄取多种维生素和矿物质，食物要荤素搭配，尤其以增加牛奶和豆制品摄入量为主。",
	// "bodyDataValue": "49.8",
	// "qualitative": "过轻"
	//
	public String score;
	/**
	 * Left null until assigned, as is indexHealthList; nothing here creates either one.
	 */
	public Report report;

	public ArrayList<IndexHealthList> indexHealthList;

	/**
	 * Constant names equal the first six field names of IndexHealthList and the key constants in
	 * NameForSwitch, so renaming one side breaks the name match.
	 */
	public enum IndexHealth {
		suggest, flag, bodyDataName, description, bodyDataValue, qualitative

	}

	public static class IndexHealthList {
		public String suggest;
		/**
		 * The only int field, matching the unquoted flag value in the sample record; it defaults
		 * to 0 when not set, while every String field defaults to null.
		 */
		public int flag;
		public String bodyDataName;
		public String description;
		public String bodyDataValue;
		public String qualitative;
		/**
		 * These extra per-index strings are set by neither constructor and appear only in
		 * toString, so they stay null unless assigned directly.
		 */
		public String weight01;
		public String weight02;
		public String weight03;
		public String weight04;
		public String fat01;
		public String fat02;
		public String fat03;
		public String muscle01;
		public String muscle02;
		public String muscle03;
		public String bmr01;
		public String moisture01;
		public String moisture02;
		public String bone01;
		public String bmi01;
		public String bmi02;
		public String bmi03;

		/**
		 * Separates fields with tabs so that rows print as columns; a null field prints as the
		 * text null.
		 */
		@Override
		public String toString() {
			return "IndexHealthList [suggest=" + suggest + "\t"
					+ " flag=" + flag + "\t"
					+ " bodyDataName=" + bodyDataName + "\t"
					+ " description=" + description + "\t"
					+ " bodyDataValue=" + bodyDataValue + "\t"
					+ " qualitative=" + qualitative + "\t"
					+ " weight01=" + weight01 + "\t"
					+ " weight02=" + weight02 + "\t"
					+ " weight03=" + weight03 + "\t"
					+ " weight04=" + weight04 + "\t"
					+ " fat01=" + fat01 + "\t"
					+ " fat02=" + fat02 + "\t"
					+ " fat03=" + fat03 + "\t"
					+ " muscle01=" + muscle01 + "\t"
					+ " muscle02=" + muscle02 + "\t"
					+ " muscle03=" + muscle03 + "\t"
					+ " bmr01=" + bmr01 + "\t"
					+ " moisture01=" + moisture01 + "\t"
					+ " moisture02=" + moisture02 + "\t"
					+ " bone01=" + bone01 + "\t"
					+ " bmi01=" + bmi01 + "\t"
					+ " bmi02=" + bmi02 + "\t"
					+ " bmi03=" + bmi03 + "]";
		}

		public IndexHealthList() {
			super();
		}

		/**
		 * Fills only the six keyed fields; the extra per-index strings remain null.
		 */
		public IndexHealthList(String suggest, int flag, String bodyDataName,
				String description, String bodyDataValue, String qualitative) {
			super();
			this.suggest = suggest;
			this.flag = flag;
			this.bodyDataName = bodyDataName;
			this.description = description;
			this.bodyDataValue = bodyDataValue;
			this.qualitative = qualitative;
		}

	}
	/**
	 * Report exposes both public fields and getter/setter pairs, so a write through either path
	 * changes the same value.
	 */
	public static class Report {
		public String risk;
		public String uid;
		public String reminder;
		public String indexReport;
		public String dietCause;
		public String sportSuggest;
		public String healthType;
		public String sportCause;
		public String measured_time;
		public String dietSuggest;

		public String getRisk() {
			return risk;
		}

		public void setRisk(String risk) {
			this.risk = risk;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;

		}

		public String getReminder() {
			return reminder;
		}

		public void setReminder(String reminder) {
			this.reminder = reminder;
		}

		public String getIndexReport() {
			return indexReport;
		}

		public void setIndexReport(String indexReport) {
			this.indexReport = indexReport;
		}

		public String getDietCause() {
			return dietCause;
		}

		public void setDietCause(String dietCause) {
			this.dietCause = dietCause;
		}

		public String getSportSuggest() {
			return sportSuggest;
		}

		public void setSportSuggest(String sportSuggest) {
			this.sportSuggest = sportSuggest;
		}

		public String getHealthType() {
			return healthType;
		}

		public void setHealthType(String healthType) {
			this.healthType = healthType;
		}

		public String getSportCause() {
			return sportCause;
		}

		public void setSportCause(String sportCause) {
			this.sportCause = sportCause;
		}

		public String getMeasured_time() {
			return measured_time;
		}

		/**
		 * The method name keeps the underscore of measured_time, matching the field rather than
		 * camel case.
		 */
		public void setMeasured_time(String measuredTime) {
			this.measured_time = measuredTime;
		}

		public String getDietSuggest() {
			return dietSuggest;
		}

		public void setDietSuggest(String dietSuggest) {
			this.dietSuggest = dietSuggest;
		}

		@Override
		public String toString() {
			return "Report [risk=" + risk + ", uid=" + uid + ", reminder="
					+ reminder + ", indexReport=" + indexReport + ", dietCause="
					+ dietCause + ", sportSuggest=" + sportSuggest
					+ ", healthType=" + healthType + ", sportCause="
					+ sportCause + ", measured_time=" + measured_time
					+ ", dietSuggest=" + dietSuggest + "]";
		}

		public Report() {
			super();
		}

		/**
		 * All ten arguments are Strings in field order, from risk to dietSuggest; a swapped pair
		 * compiles without error, so callers must follow this order exactly.
		 */
		public Report(String risk, String uid, String reminder,
				String indexReport, String dietCause, String sportSuggest,
				String healthType, String sportCause, String measured_time,
				String dietSuggest) {
			super();
			this.risk = risk;
			this.uid = uid;
			this.reminder = reminder;
			this.indexReport = indexReport;
			this.dietCause = dietCause;
			this.sportSuggest = sportSuggest;
			this.healthType = healthType;
			this.sportCause = sportCause;
			this.measured_time = measured_time;
			this.dietSuggest = dietSuggest;
		}

	}

}
