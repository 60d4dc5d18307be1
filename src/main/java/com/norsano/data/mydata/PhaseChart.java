/*
 * Holds chart data for a phase: one list of fat points and one of weight points, each point with
 * its times and range, plus a target weight and a description, all kept as Strings.
 */
package com.norsano.data.mydata;

import java.util.ArrayList;

public class PhaseChart {
   public ArrayList<FatList> fatList;
   public ArrayList<WeightList> weightList;
   public String targetWeight;
   public String description;
   public static class FatList{
	   public FatList(String measuredTime, String tagTime, String fat, String maxFat, String minFat) {
		super();
		this.measured_time = measuredTime;
		this.tagTime = tagTime;
		this.fat = fat;
		this.maxFat = maxFat;
		this.minFat = minFat;
	}
	public FatList() {
		super();
	}
	public String measured_time;
	   public String tagTime;
	   public String fat;
	   public String maxFat;
	   public String minFat;
   }
   public static class WeightList{
	   /**
	    * Unlike FatList, the value comes between max and min here; every argument is a String, so
	    * a swapped order compiles without error.
	    */
	   public WeightList(String measuredTime, String tagTime, String maxWeight, String weight, String minWeight) {
		super();
		this.measured_time = measuredTime;
		this.tagTime = tagTime;
		this.maxWeight = maxWeight;
		this.weight = weight;
		this.minWeight = minWeight;
	}
	public WeightList() {
		super();
	}
	public String measured_time;
	   public String tagTime;
	   public String maxWeight;
	   public String weight;
	   public String minWeight;
   }
}
