package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the cloud's "scale" service: the messages the app sends through
 * AC.sendToService, answered from the logged-in account's data. Times are "yyyy-MM-dd HH:mm:ss"
 * strings; a range end given as a date alone takes in that whole day. Weights are kg. Reports are
 * computed from the stored measurements; with none they answer {"report":{}}, {"stageReport":{}},
 * {} and {"getCalendar":[],"size":0}.
 */
class ScaleService {
	private static final String[] VALUES = {"score", "weight", "fat", "muscle", "moisture", "bone", "bmr"};

	static ACMsg handle(ACCloud.Account a, ACMsg req) throws ACException {
		ACMsg resp = new ACMsg();
		String name = String.valueOf(req.getName());
		switch (name) {
		case "ListUser":
			return list(resp, "userList", a.users);
		case "CreateUser": {
			ACObject user = new ACObject().put("uid", a.nextUid++);
			a.users.add(user);
			copy(req, user, "name", "gender", "height", "birth", "img_url", "target_weight");
			return (ACMsg) resp.put("user_id", user.getLong("uid"));
		}
		case "UpdateUser":
			copy(req, find(a.users, "uid", req.getLong("uid")), "name", "gender", "height", "birth", "img_url",
					"target_weight");
			return resp;
		case "DeleteUser": {
			long uid = req.getLong("uid");
			a.users.remove(find(a.users, "uid", uid));
			for (Iterator<ACObject> it = a.measurements.iterator(); it.hasNext();) {
				if (it.next().getLong("uid") == uid) {
					it.remove();
				}
			}
			return resp;
		}
		case "SetWeightData": {
			ACObject m = new ACObject();
			copy(req, m, "uid", "measured_time");
			copy(req, m, VALUES);
			a.measurements.remove(measurement(a, req));
			a.measurements.add(m);
			return resp;
		}
		case "DeleteWeightData":
			a.measurements.remove(measurement(a, req));
			return resp;
		case "GetWeightData":
			return list(resp, "data", measurements(a, req.getLong("uid"), req, "start_time", "end_time"));
		case "GetWeightDataByDay":
		case "GetWeightDataByWeek":
			return list(resp, "data", average(measurements(a, req.getLong("uid"), req, "start_time", "end_time"),
					name.endsWith("Week")));
		case "GetLastedWeightData": {
			List<ACObject> ms = measurements(a, req.getLong("uid"), req, "start_time", "end_time");
			Collections.reverse(ms);
			return list(resp, "data", ms.subList(0, Math.max(0, Math.min(req.getInt("limit"), ms.size()))));
		}
		case "GetAllLastedWeightData": {
			Map<Long, ACObject> latest = new LinkedHashMap<Long, ACObject>();
			for (ACObject m : measurements(a, null, req, "start_time", "end_time")) {
				latest.put(m.getLong("uid"), m);
			}
			return list(resp, "data", new ArrayList<ACObject>(latest.values()));
		}
		case "CreateDevice":
			a.devices.put(req.getString("deviceAddr"), copy(req, new ACObject(), "deviceAddr", "deviceName"));
			return resp;
		case "UpdateDevice":
			copy(req, found(a.devices.get(req.getString("deviceAddr"))), "deviceName");
			return resp;
		case "DeleteDevice":
			found(a.devices.remove(req.getString("deviceAddr")));
			return resp;
		case "GetDevice":
			return list(resp, "deviceList", new ArrayList<ACObject>(a.devices.values()));
		case "CreateRemind":
			a.reminders.put(req.getInt("id"), reminder(req, new ACObject()));
			return resp;
		case "UpdateRemind":
			reminder(req, found(a.reminders.get(req.getInt("id"))));
			return resp;
		case "DeleteRemind":
			found(a.reminders.remove(req.getInt("id")));
			return resp;
		case "ListRemind":
			return list(resp, "remindList", new ArrayList<ACObject>(a.reminders.values()));
		case "MeasurementReport":
			return ScaleReports.measurementReport(a, resp, req.getLong("uid"),
					measurements(a, req.getLong("uid"), req, "measured_time", "measured_time"));
		case "StageReport":
			return ScaleReports.stageReport(a, resp, req, measurements(a, req.getLong("uid"), req, "startTime", "endTime"));
		case "HealthChar":
			return ScaleReports.healthChart(a, resp, req.getLong("uid"),
					measurements(a, req.getLong("uid"), req, "startTime", "endTime"));
		case "Calendar":
			return ScaleReports.calendar(resp, measurements(a, req.getLong("uid"), req, "startTime", "endTime"));
		default:
			throw new ACException(ACException.BAD_REQUEST, "unknown message " + name);
		}
	}

	private static ACMsg list(ACMsg resp, String key, List<ACObject> items) {
		List<ACObject> copies = new ArrayList<ACObject>();
		for (ACObject o : items) {
			copies.add(o.copy());
		}
		resp.put(key, copies);
		return resp;
	}

	private static ACObject copy(ACObject from, ACObject to, String... keys) {
		for (String k : keys) {
			if (from.get(k) != null) {
				to.put(k, from.get(k));
			}
		}
		return to;
	}

	private static ACObject reminder(ACObject req, ACObject r) {
		// the client sends weekMask and reads week_mask
		copy(req, r, "id", "open", "time", "note");
		return r.put("week_mask", req.get("weekMask"));
	}

	static ACObject found(ACObject o) throws ACException {
		if (o == null) {
			throw new ACException(ACException.BAD_REQUEST, "no such record");
		}
		return o;
	}

	static ACObject find(List<ACObject> list, String key, long value) throws ACException {
		for (ACObject o : list) {
			if (o.getLong(key) == value) {
				return o;
			}
		}
		return found(null);
	}

	private static ACObject measurement(ACCloud.Account a, ACObject req) {
		for (ACObject m : a.measurements) {
			if (m.getLong("uid") == req.getLong("uid") && m.getString("measured_time").equals(req.getString("measured_time"))) {
				return m;
			}
		}
		return null;
	}

	/** The user's (or with uid null every user's) measurements in the request's range, oldest first. */
	static List<ACObject> measurements(ACCloud.Account a, Long uid, ACObject req, String startKey, String endKey) {
		String start = req.getString(startKey);
		String end = req.getString(endKey);
		List<ACObject> result = new ArrayList<ACObject>();
		for (ACObject m : a.measurements) {
			String t = m.getString("measured_time");
			if ((uid == null || m.getLong("uid") == uid) && (start == null || t.compareTo(start) >= 0)
					&& (end == null || t.substring(0, Math.min(t.length(), end.length())).compareTo(end) <= 0)) {
				result.add(m);
			}
		}
		Collections.sort(result, new Comparator<ACObject>() {
			@Override
			public int compare(ACObject x, ACObject y) {
				return x.getString("measured_time").compareTo(y.getString("measured_time"));
			}
		});
		return result;
	}

	/** Averages per day, or per week from Monday; each record is timed at its day's or week's start. */
	private static List<ACObject> average(List<ACObject> ms, boolean byWeek) {
		Map<String, List<ACObject>> groups = new LinkedHashMap<String, List<ACObject>>();
		for (ACObject m : ms) {
			String day = m.getString("measured_time").substring(0, 10);
			String key = (byWeek ? monday(day) : day) + " 00:00:00";
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList<ACObject>());
			}
			groups.get(key).add(m);
		}
		List<ACObject> result = new ArrayList<ACObject>();
		for (Map.Entry<String, List<ACObject>> g : groups.entrySet()) {
			ACObject avg = new ACObject().put("uid", g.getValue().get(0).getLong("uid")).put("measured_time", g.getKey());
			for (String k : VALUES) {
				double sum = 0;
				for (ACObject m : g.getValue()) {
					sum += m.getDouble(k);
				}
				avg.put(k, sum / g.getValue().size());
			}
			result.add(avg);
		}
		return result;
	}

	private static String monday(String day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(day));
		} catch (ParseException e) {
			return day;
		}
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return f.format(c.getTime());
	}

}
