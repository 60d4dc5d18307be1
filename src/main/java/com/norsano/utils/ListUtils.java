package com.norsano.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	/**
	 * from 到 to (含) 每隔 step 一项, 加后缀, 如 "1980年"
	 */
	public static List<String> getNumberList(int from, int to, int step, String suffix) {
		return getNumberList(from, to, step, 1, suffix);
	}

	/**
	 * 数字至少 minDigits 位, 不足补 0, 如 "01月"
	 */
	public static List<String> getNumberList(int from, int to, int step, int minDigits, String suffix) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i += step) {
			list.add(String.format("%0" + minDigits + "d", i) + suffix);
		}
		return list;
	}
}
