package com.norsano.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SecondGetData {
	/**
	 * 
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 体脂率kg
	 */
	public static  float getBf(float weight, float height, float age, int sex ){
		// Converts cm to metres so the first term uses BMI. For example, 70 kg at 175 cm gives
		// 70/3.0625 ≈ 22.86.
		height = height/100;
		return (float) (1.38*(weight/(height*height))+0.26*age - 13.5*(sex == 2 ? 0 : sex) - 10);
	}
	/**
	 * 
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 全身水份kg
	 */
	public static  float getTbw(float weight, float height, float age, int sex ){
		return 0.237f*height+0.246f*weight-0.11f*age+4.5f*(sex == 2 ? 0 : sex)-19.2f;
	}
	/**
	 * 
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 全身水份%
	 */
	public static  float getTbwRatio(float weight, float height, float age, int sex ){
		// Divides kg by kg, so the result is a fraction such as 0.6, not a value out of 100.
		return getTbw(weight, height, age, sex == 2 ? 0 : sex)/weight;
	}
	/**
	 * 
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 骨骼肌kg
	 */
	public static  float getMm(float weight, float height, float age, int sex ){
		return 0.107f*height+0.207f*weight-0.12f*age+5.1f*(sex == 2 ? 0 : sex)-4.5f;
	}
	/**
	 * 
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 骨骼肌 %
	 */
	public static  float getMmRatio(float weight, float height, float age, int sex ){
		return getMm(weight,  height,  age,  sex == 2 ? 0 : sex)/weight;
	}
	/**
	 * 基础代谢率，按性别和年龄段分别计算
	 * @param weight 体重 kg
	 * @param height 身高 cm
	 * @param age 年龄 
	 * @param sex 性别 0=男 1=女，2 按 0 计算
	 * @return 基础代谢率
	 */
	public static  float getBmr(float weight, float height, float age, int sex ){

		float bmr = 0;

		// Sex 2 follows the 0 branch. Every other value, not just 1, takes the second branch.
		if( (sex == 2 ? 0 : sex) == 0 )
		{
			// Bands are under 18, 18 to under 30, 30 to under 60, and 60 up. Fractional ages fall
			// into these same ranges.
			if( age < 18 )
			{
				bmr = 7.4f*weight + 4.82f*height+217;
			}

			else if( age < 30 && age > 17 )
			{
				bmr = (float) (13.3*weight + 3.34f*height+35);
			}

			else if( age < 60 && age > 29 )
			{
				bmr = (float) (8.7*weight +0.25*height+865);
			}

			else
			{
				bmr = (float) (9.2*weight + 6.37*height+302);
			}
		}

		else
		{
			if( age < 18 )
			{
				bmr = (float) (16.6*weight + 0.77*height+572);
			}

			else if( age < 30 && age > 17 )
			{
				bmr = (float) (15.4*weight + 0.27*height+717);
			}

			else if( age < 60 && age > 29 )
			{
				bmr = (float) (11.3*weight + 0.16*height+901);
			}

			else
			{
				bmr = (float) (8.8*weight + 11.28*height+1071);
			}
		}

		return bmr;
	}
	/**
	 * 骨量
	 * 使用雅萨公式计算而得。
	 *
	 * 男性：
	 *
	 * (3.2+0.025×身高（㎝）+0.0077×体重（㎏）-0.00636×年龄-0.116)×0.75
	 *
	 * 女性：
	 *
	 * 3.2+0.025×身高（㎝）+0.0077×体重（㎏）-0.00636×年龄-0.116
	 */
	public static float getBone(float weight, float height, float age, int sex){
		float bone = 0f; 
		if((sex == 2 ? 0 : sex) == 0 ){
			// Only sex 0 or 2 gets the 0.75 factor.
			bone = (float) ((3.2+0.025*height+0.0077*weight-0.00636*age-0.116)*0.75);
		}else{
			bone = (float) (3.2+0.025*height+0.0077*weight-0.00636*age-0.116);
		}
		return bone;
	}
	public static int getAge(String birthday) {
		String newTime = getStringDate();
		// Days divided by 365 and truncated. Leap days add up, so the age can rise a few days
		// before the birthday.
		return (int) (getDays(birthday, newTime)/365);
	}
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(currentTime);
	}
	/**
	 * Returns the absolute whole-day gap, so argument order does not matter. A null, empty or
	 * unparseable argument gives 0.
	 */
	public static long getDays(String date1, String date2) {
		if (date1 == null || date1.equals("")) {
			return 0;
		}
		if (date2 == null || date2.equals("")) {
			return 0;
		}
		// 再转换为时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// UTC has no daylight-saving switch, so every day between the dates is 24 hours.
		myFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		Date mydate = null;
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
			return 0;
		}
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		day = Math.abs(day);
		return day;
	}
	/**BMI计算:算法：
	 * BMI＝体重/(身高)2
	 * @param weight 体重kg
	 * @param height 身高cm
	 * @return
	 */
	public static float getBmi(float weight,float height){
		height = height/100;
		return weight/(height*height);
	}
	public static void main(String[] args) {
		long day = getDays("1979-04-13", getStringDate());
		long year =  day/365;
		// Months are counted as 30-day blocks after the whole years, and both month and week start
		// at 1.
		long month = (day-365*year)/30+1;
		long week = day/7 +1;
		System.out.println(year+"岁"+month+"月"+week+"周");
	}
}
