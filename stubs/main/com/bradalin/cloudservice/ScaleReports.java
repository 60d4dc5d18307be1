package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the "scale" service's reports (see ScaleService), computed from the account's
 * measurements and the user's gender (1 man, 2 woman), height and birthday. Numbers go out as
 * strings with one decimal; index flag 1 means standard, 2 not.
 */
class ScaleReports {

	/** The day's latest measurement judged index by index. */
	static ACMsg measurementReport(ACCloud.Account a, ACMsg resp, long uid, List<ACObject> day) throws ACException {
		ACObject report = new ACObject();
		resp.put("report", report);
		if (day.isEmpty()) {
			return resp;
		}
		ACObject m = day.get(day.size() - 1);
		List<ACObject> index = index(ScaleService.find(a.users, "uid", uid), m);
		StringBuilder bad = new StringBuilder();
		int nBad = 0;
		for (ACObject i : index) {
			if (i.getInt("flag") == 2) {
				nBad++;
				bad.append(bad.length() > 0 ? "、" : "").append(i.getString("bodyDataName")).append(i.getString("qualitative"));
			}
		}
		boolean good = bad.length() == 0;
		report.put("uid", String.valueOf(uid)).put("measured_time", m.getString("measured_time"))
				.put("healthType", good ? "健康" : "亚健康")
				.put("risk", good ? "无" : bad.toString())
				.put("reminder", good ? "各项指标均达标，请继续保持。" : "有" + nBad + "项指标未达标：" + bad + "。")
				.put("indexReport", (index.size() - nBad) + "项指标达标，" + nBad + "项未达标。")
				.put("dietCause", good ? "饮食结构合理。" : "饮食结构需要调整。")
				.put("dietSuggest", good ? "保持均衡饮食。" : "少油少糖，多吃蔬菜和优质蛋白。")
				.put("sportCause", good ? "运动量适中。" : "运动量不足。")
				.put("sportSuggest", good ? "保持规律运动。" : "每周至少运动三次，每次三十分钟以上。");
		resp.put("score", f(m.getDouble("score")));
		resp.put("indexHealthList", index);
		return resp;
	}

	/** First and last measurement of the range compared; suggestions from the last one. */
	static ACMsg stageReport(ACCloud.Account a, ACMsg resp, ACObject req, List<ACObject> ms) throws ACException {
		ACObject stage = new ACObject();
		resp.put("stageReport", stage);
		if (ms.isEmpty()) {
			return resp;
		}
		long uid = req.getLong("uid");
		ACObject first = ms.get(0);
		ACObject last = ms.get(ms.size() - 1);
		double dw = last.getDouble("weight") - first.getDouble("weight");
		double df = last.getDouble("fat") - first.getDouble("fat");
		stage.put("uid", String.valueOf(uid)).put("startTime", req.getString("startTime")).put("endTime", req.getString("endTime"))
				.put("summary", "阶段内共测量" + ms.size() + "次。")
				.put("qualitative", dw < 0 ? "体重下降" + f(-dw) + "kg" : dw > 0 ? "体重上升" + f(dw) + "kg" : "体重保持不变")
				.put("indexReport", "体重由" + f(first.getDouble("weight")) + "kg变为" + f(last.getDouble("weight"))
						+ "kg，脂肪率由" + f(first.getDouble("fat")) + "%变为" + f(last.getDouble("fat")) + "%。")
				.put("dietSuggest", dw > 0 ? "控制总热量，晚餐少吃。" : "保持当前饮食。")
				.put("sportSuggest", df > 0 ? "增加有氧运动。" : "保持当前运动量。");
		String[][] keys = {{"脂肪率", "fatSuggest"}, {"基础代谢", "bmrSuggest"}, {"肌肉", "muscleSuggest"}, {"人体水分", "moistureSuggest"}};
		for (ACObject i : index(ScaleService.find(a.users, "uid", uid), last)) {
			for (String[] k : keys) {
				if (k[0].equals(i.getString("bodyDataName")) && i.getInt("flag") == 2) {
					stage.put(k[1], k[0] + i.getString("qualitative") + "，" + i.getString("suggest"));
				}
			}
		}
		return resp;
	}

	/** Weight and fat rows of the range; the first and last row get tagTime, the extreme rows max and min. */
	static ACMsg healthChart(ACCloud.Account a, ACMsg resp, long uid, List<ACObject> ms) throws ACException {
		if (ms.isEmpty()) {
			return resp;
		}
		int[] ext = {0, 0, 0, 0};
		for (int i = 0; i < ms.size(); i++) {
			ext[0] = ms.get(i).getDouble("weight") > ms.get(ext[0]).getDouble("weight") ? i : ext[0];
			ext[1] = ms.get(i).getDouble("weight") < ms.get(ext[1]).getDouble("weight") ? i : ext[1];
			ext[2] = ms.get(i).getDouble("fat") > ms.get(ext[2]).getDouble("fat") ? i : ext[2];
			ext[3] = ms.get(i).getDouble("fat") < ms.get(ext[3]).getDouble("fat") ? i : ext[3];
		}
		List<ACObject> weights = new ArrayList<ACObject>();
		List<ACObject> fats = new ArrayList<ACObject>();
		for (int i = 0; i < ms.size(); i++) {
			String t = ms.get(i).getString("measured_time");
			String tag = i == 0 || i == ms.size() - 1 ? t.substring(5, 10) : null;
			String w = f(ms.get(i).getDouble("weight"));
			String fat = f(ms.get(i).getDouble("fat"));
			weights.add(new ACObject().put("measured_time", t).put("tagTime", tag).put("weight", w)
					.put("maxWeight", i == ext[0] ? w : null).put("minWeight", i == ext[1] ? w : null));
			fats.add(new ACObject().put("measured_time", t).put("tagTime", tag).put("fat", fat)
					.put("maxFat", i == ext[2] ? fat : null).put("minFat", i == ext[3] ? fat : null));
		}
		resp.put("weightList", weights).put("fatList", fats)
				.put("targetWeight", f(ScaleService.find(a.users, "uid", uid).getDouble("target_weight")))
				.put("description", "阶段内体重最高" + f(ms.get(ext[0]).getDouble("weight")) + "kg，最低"
						+ f(ms.get(ext[1]).getDouble("weight")) + "kg；脂肪率最高" + f(ms.get(ext[2]).getDouble("fat"))
						+ "%，最低" + f(ms.get(ext[3]).getDouble("fat")) + "%。");
		return resp;
	}

	/** The days of the range with a measurement, as "yyyyMMdd". */
	static ACMsg calendar(ACMsg resp, List<ACObject> ms) {
		Set<String> days = new LinkedHashSet<String>();
		for (ACObject m : ms) {
			days.add(m.getString("measured_time").substring(0, 10).replace("-", ""));
		}
		List<ACObject> list = new ArrayList<ACObject>();
		for (String d : days) {
			list.add(new ACObject().put("measured_time", d));
		}
		resp.put("getCalendar", list).put("size", list.size());
		return resp;
	}

	/** The seven indexes of one measurement with their bands. */
	private static List<ACObject> index(ACObject user, ACObject m) {
		boolean man = user.getInt("gender") != 2;
		int age = age(user.getString("birth"));
		double h = user.getDouble("height") / 100;
		double weight = m.getDouble("weight");
		double bmi = weight / (h * h);
		List<ACObject> list = new ArrayList<ACObject>();

		double[] wb = {16 * h * h, 18.5 * h * h, 24 * h * h, 28 * h * h};
		list.add(item("体重", weight, level(weight, wb, "体重不足", "过轻", "正常", "过重", "肥胖"), "正常", "体重反映身体的总重量。")
				.put("weight01", f(wb[0])).put("weight02", f(wb[1])).put("weight03", f(wb[2])).put("weight04", f(wb[3])));

		double[] fb = age <= 30 ? (man ? new double[] {14, 20, 25} : new double[] {17, 24, 30})
				: (man ? new double[] {17, 23, 30} : new double[] {20, 27, 33});
		list.add(item("脂肪率", m.getDouble("fat"), level(m.getDouble("fat"), fb, "廋", "标准", "偏高", "严重偏高"), "标准", "脂肪率是体内脂肪占体重的比例。")
				.put("fat01", f(fb[0])).put("fat02", f(fb[1])).put("fat03", f(fb[2])));

		double[] mb = man ? new double[] {73, 82} : new double[] {69, 78};
		list.add(item("肌肉", m.getDouble("muscle"), level(m.getDouble("muscle"), mb, "不足", "标准", "优"), "标准优", "肌肉率是肌肉占体重的比例。")
				.put("muscle01", f(mb[0])).put("muscle02", f(mb[1])));

		double[] bb = {bmr(age, man)};
		list.add(item("基础代谢", m.getDouble("bmr"), level(m.getDouble("bmr"), bb, "偏低", "标准"), "标准", "基础代谢是静息时一天消耗的热量。")
				.put("bmr01", f(bb[0])));

		double[] wa = man ? new double[] {55, 69.5} : new double[] {50, 69.5};
		list.add(item("人体水分", m.getDouble("moisture"), level(m.getDouble("moisture"), wa, "不足", "标准", "优"), "标准优", "人体水分是体内水分占体重的比例。")
				.put("moisture01", f(wa[0])).put("moisture02", f(wa[1])));

		double bone = man ? (weight < 60 ? 2.4 : weight < 75 ? 2.8 : 3.1) : (weight < 45 ? 1.7 : weight < 60 ? 2.1 : 2.5);
		list.add(item("骨量", m.getDouble("bone"), level(m.getDouble("bone"), new double[] {bone, bone + 0.2}, "不足", "标准", "优"), "标准优",
				"骨量是骨骼中矿物质的重量。").put("bone01", f(bone)));

		double[] ib = {18.5, 24, 28};
		list.add(item("BMI", bmi, level(bmi, ib, "偏瘦", "标准", "超重", "肥胖"), "标准", "BMI是体重除以身高的平方。")
				.put("bmi01", f(ib[0])).put("bmi02", f(ib[1])).put("bmi03", f(ib[2])));
		return list;
	}

	private static ACObject item(String name, double value, String qualitative, String goodLevels, String description) {
		boolean good = goodLevels.contains(qualitative);
		return new ACObject().put("bodyDataName", name).put("bodyDataValue", f(value)).put("qualitative", qualitative)
				.put("flag", good ? 1 : 2).put("description", description)
				.put("suggest", good ? "继续保持当前的饮食和运动习惯。" : "注意均衡饮食，坚持适量运动。");
	}

	/** levels[i] for a value below bounds[i], the last level above all bounds. */
	private static String level(double value, double[] bounds, String... levels) {
		int i = 0;
		while (i < bounds.length && value >= bounds[i]) {
			i++;
		}
		return levels[i];
	}

	private static double bmr(int age, boolean man) {
		int[] ages = {2, 5, 8, 11, 14, 17, 29, 49, 69};
		int[] men = {700, 900, 1090, 1290, 1480, 1610, 1550, 1500, 1350, 1220};
		int[] women = {700, 860, 1000, 1180, 1340, 1300, 1210, 1170, 1110, 1010};
		int i = 0;
		while (i < ages.length && age > ages[i]) {
			i++;
		}
		return man ? men[i] : women[i];
	}

	private static int age(String birth) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	private static String f(double v) {
		return String.format(Locale.US, "%.1f", v);
	}
}
