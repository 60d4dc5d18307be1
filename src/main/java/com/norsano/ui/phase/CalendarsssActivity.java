/*
 * Lets the user pick a range of at least 13 days from a scrolling list of five month grids that
 * ends at the current month, then passes the range to PhaseMeasurActivity. On creation it shows a
 * tip dialog, and init asks NetworkManager for the measured days from six months back through
 * today; only when that reply arrives does it build one DoubleCalendar per month, marked with
 * those days, and scroll to the bottom. A first tap stores inday and its month and cell position
 * in map. A second tap far enough away stores outday, paints the cells between and sets
 * bothSelected, and the next tap rebuilds everything through init and clears the selection. The
 * confirm button orders the two ends with isNotAfter and sends them on.
 */
package com.norsano.ui.phase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.norsano.PhaseMeasurActivity;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.mydata.PhaseDate;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.dialog.TimeDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click listener for back, today and confirm; the month grids get an anonymous
 * listener from init that follows the same steps as onDaySelectListener below.
 */
public class CalendarsssActivity extends Activity implements
		DoubleCalendar.OnDaySelectListener, View.OnClickListener {
	/**
	 * State codes for setState: FIRST records the first end, SECOND the second, and any other
	 * value, THIRD here, empties the map.
	 */
	public static int FIRST = 0, SECOND = 1, THIRD = 2;
	private ButtonImageView butImg;
	private Button today, sure;
	private TextView calen_calen;
	SimpleDateFormat simpleDateFormat, yearFormat, dayFormat;
	Date date;
	String nowday;

	LinearLayout ll;
	public ArrayList<DoubleCalendar> mCalen = new ArrayList<DoubleCalendar>();
	DoubleCalendar myCalendar;
	ScrollView scro;
	/**
	 * Milliseconds in a day, 86,400,000, used to turn the gap between two parsed days into a day
	 * count.
	 */
	long nd = 1000 * 24 * 60 * 60;
	private String inday, outday; // the two selected ends of the range
	private boolean bothSelected = false; // true once both ends are selected
	private TimeDialog mDialog;

	public ArrayList<String> pointDate; // days that already have measurements

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendarsss);

		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		nowday = simpleDateFormat.format(new Date());
		yearFormat = new SimpleDateFormat("yyyy");
		dayFormat = new SimpleDateFormat("dd");
		ll = (LinearLayout) findViewById(R.id.calen_ll);
		scro = (ScrollView) findViewById(R.id.calen_scro);
		// Shown before the grids exist; type 1 is the tip asking the user to choose a range.
		showConfirmDialog(1);

		initView();
		init();
	}

	private void initView() {
		butImg = (ButtonImageView) findViewById(R.id.calen_back);
		today = (Button) findViewById(R.id.calen_today);
		sure = (Button) findViewById(R.id.calen_but_sure);
		calen_calen = (TextView) findViewById(R.id.calen_calen);

		butImg.setOnClickListener(this);
		today.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	private void init() {
		pointDate = new ArrayList<String>();
		// Refreshed on every rebuild so the cutoff for future days follows the clock.
		nowday = simpleDateFormat.format(new Date()); // today, as the month grids take it
		// Asks for measured days from getMonth (the 1st of the month six months back) to today.
		// The reply is asynchronous, so the layout stays empty until success runs; on error only a
		// toast appears and no grids are built.
		NetworkManager.getInstance().getPhaseDate(AccountInfo.getInstance().getCurrentUserId(),
				getMonth(new Date()), simpleDateFormat.format(new Date()),new PayloadCallback<ACMsg>() {
					@Override
					public void success(ACMsg arg0) {
						Gson gson=new Gson();
						// The message text is read as JSON; when size is 0 no days are collected,
						// but the grids are still built, just without marked days.
						PhaseDate pdate=gson.fromJson(arg0.toString(), PhaseDate.class);
						Log.e("ACMsg arg0 :\t", arg0.toString());
						if(pdate.size!=0){
							ArrayList<PhaseDate.GetCalendar> arrs=pdate.getCalendar;
							for (int i = 0; i < pdate.getCalendar.size(); i++) {
								PhaseDate.GetCalendar arr=arrs.get(i);
								// The measured_time strings are kept as they come and the same
								// list goes to every month grid, which uses it to mark days.
								pointDate.add(arr.measured_time); 
							}
						}

						// Five month strings, oldest first; index i becomes both the grid's
						// position and its view id, which the range painting later looks up
						// through ll.findViewById.
						List<String> listDate = getDateList();
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						for (int i = 0; i < listDate.size(); i++) {
							myCalendar = new DoubleCalendar(
									getApplicationContext());
							myCalendar.setLayoutParams(layoutParams);

							Date date = null;
							try {
								// If parsing fails, date stays null and is still handed to
								// setTheDay.
								date = simpleDateFormat
										.parse(listDate.get(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// i is passed as the position that a tap reports back as calenPos.
							myCalendar.setTheDay(date, i, pointDate);
							myCalendar.setId(i); // the id doubles as the month's position
							myCalendar
									.setOnDaySelectListener(new DoubleCalendar.OnDaySelectListener() {
										@Override
										public void onDaySelectListener(
												AdapterView<?> parent,
												View view, String day, int pos,
												int calenPos) {
											// A tap after a complete range starts over instead of
											// extending it.
											if (bothSelected == true) {
												ll.removeAllViews();
												// init is asynchronous, so the fields below are
												// reset at once, while the new grids appear only
												// when the reply arrives.
												init();
												Toast.makeText(
														getApplication(),
														"刷新", Toast.LENGTH_SHORT).show();
												inday = null;
												outday = null;
												bothSelected = false;
											} else {
												try {
													// days after today can't be selected
													if (simpleDateFormat.parse(
															day).getTime() > simpleDateFormat
															.parse(nowday)
															.getTime()) {
														return;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

												// Day of the month without its leading zero, so a
												// day string ending in -07 shows 7; replace strips
												// every 0, but for values under 10 only the leading
												// one exists.
												String dd = day.split("-")[2];
												if (Integer.parseInt(dd) < 10) {
													dd = day.split("-")[2]
															.replace("0", "");
												}
												TextView tv_calendar_day = (TextView) view
														.findViewById(R.id.tv_calendar_day);
												TextView tv_calendar = (TextView) view
														.findViewById(R.id.tv_calendar);
												LinearLayout tv_calendar_liner1 = (LinearLayout) view
														.findViewById(R.id.tv_calendar_liner1);
												RelativeLayout tv_calendar_liner2 = (RelativeLayout) view
														.findViewById(R.id.tv_calendar_liner2);
												// inday is null before any tap and "" after a
												// deselect; both send the tap to the first-end
												// branch below.
												if (inday != null
														&& !inday.equals("")) {
													if (inday.equals(day)) {// same day tapped again: deselect it
														tv_calendar_liner1
																.setBackgroundColor(Color.TRANSPARENT);
														tv_calendar_liner2
																.setBackgroundColor(Color.TRANSPARENT);
														tv_calendar_day
																.setText(dd);
														tv_calendar_day
																.setTextColor(Color.WHITE);
														tv_calendar.setText("");
														inday = "";

														// Empties map, so the next tap is treated as a new
														// first end.
														setState(calenPos, pos,
																THIRD);
													} else {

														// the range must span at least 13 days
														try {
															long startP = simpleDateFormat
																	.parse(day)
																	.getTime();
															long endP = simpleDateFormat
																	.parse(inday)
																	.getTime();
														
															long per = Math
																	.abs(startP
																			- endP);
															// Whole days between the two ends, rounded, so the hour
															// a daylight-saving change adds or takes away does not
															// count. The 1st and the 14th of a month give 13, which
															// passes. The 1st and the 13th give 12, and the failure
															// dialog is shown.
															int days = (int) Math.round((double) per / nd);

															 if (days < 13) {
																 showConfirmDialog(2);
																 return;
																}
														} catch (Exception e) {
															e.printStackTrace();
														}

														// Reached when the span is 13 days or more, or when
														// a parse failed and the check was skipped.
														setState(calenPos, pos,
																SECOND);

														tv_calendar_day.setText(dd);
														tv_calendar.setText("");
														outday = day;
														// The header always shows the earlier end first,
														// whichever end was tapped first.
														if (isNotAfter(inday,
																outday) == true) {
															calen_calen.setText(string2string(inday) + "-" + string2string(outday));
														} else {
															calen_calen.setText(string2string(outday)+ "-" + string2string(inday));
														}

														bothSelected = true;

														// Month index and cell position of the first end,
														// stored by setState(FIRST).
														int firParPos = map
																.get(1);
														int firstPos = map
																.get(2);

														// Second end lies in an earlier month: walk the
														// months from the tapped one up to the first end's
														// month.
														if (calenPos < firParPos) {
															for (int i = calenPos; i <= firParPos; i++) {
																DoubleCalendar mCal = (DoubleCalendar) ll
																		.findViewById(i);
																DoMyGridView gv = (DoMyGridView) mCal
																		.findViewById(R.id.gv_calendar);

																if (i == calenPos) {
																	// In the tapped month, every laid-out cell after the
																	// tapped one is in range, and the tapped cell
																	// becomes the left end.
																	for (int j = pos + 1; j < getGvCount(gv); j++) {
																		setInRangeBgPosition(gv, j);
																	}
																	tv_calendar_liner1
																			.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
																	tv_calendar_liner2
																			.setBackgroundResource(R.drawable.measure_item_view_point_bg);
																} else if (i == firParPos) {
																	// In the first end's month, cells before it are in
																	// range, and the first end switches to the right-end
																	// background.
																	for (int j = 0; j < firstPos; j++) {
																		setInRangeBgPosition(gv, j);
																	}
																	setViewBgPosition(
																			gv,
																			firstPos);
																} else {
																	for (int j = 0; j < getGvCount(gv); j++) {
																		setInRangeBgPosition(gv, j);
																	}
																}

															}
														} else if (calenPos > firParPos) {
															// Second end lies in a later month: the first end
															// keeps the left-end background from its own tap.
															for (int i = firParPos; i <= calenPos; i++) {
																DoubleCalendar mCal = (DoubleCalendar) ll
																		.findViewById(i);
																DoMyGridView gv = (DoMyGridView) mCal
																		.findViewById(R.id.gv_calendar);

																if (i == firParPos) {
																	for (int j = firstPos + 1; j < getGvCount(gv); j++) {
																		setInRangeBgPosition(gv, j);
																	}
																} else if (i == calenPos) {
																	// Cells before the tapped one are in range, and the
																	// tapped cell becomes the right end.
																	for (int j = 0; j < pos; j++) {
																		setInRangeBgPosition(
																				gv,
																				j);
																	}
																	tv_calendar_liner1
																			.setBackgroundResource(R.drawable.measure_item_view_right_bg);
																	tv_calendar_liner2
																			.setBackgroundResource(R.drawable.measure_item_view_point_bg);
																} else {
																	for (int j = 0; j < getGvCount(gv); j++) {
																		setInRangeBgPosition(
																				gv,
																				j);
																	}
																}
															}
														} else { // both ends in the same month
															DoubleCalendar calendar = (DoubleCalendar) ll
																	.findViewById(calenPos);
															// Same month, where the tapped cell's parent is that
															// month's grid. With the first end at 5 and a tap at
															// 20, cells 6 to 19 are in range, 20 is the right
															// end and 5 keeps its left end.
															if (pos > firstPos) {
																for (int j = firstPos + 1; j < pos; j++) {
																	setInRangeBgPosition(
																			(DoMyGridView) view
																					.getParent(),
																			j);
																}

																tv_calendar_liner1
																		.setBackgroundResource(R.drawable.measure_item_view_right_bg);
																tv_calendar_liner2
																		.setBackgroundResource(R.drawable.measure_item_view_point_bg);
															} else {
																// Tapped before the first end: the cells between are
																// filled, the tapped cell becomes the left end and
																// the first end is turned into the right end.
																for (int j = pos + 1; j < firstPos; j++) {
																	setInRangeBgPosition(
																			(DoMyGridView) view
																					.getParent(),
																			j);
																}

																tv_calendar_liner1
																		.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
																tv_calendar_liner2
																		.setBackgroundResource(R.drawable.measure_item_view_point_bg);
																setViewBgPosition(
																		(DoMyGridView) view
																				.getParent(),
																		firstPos);
															}
														}
													}
												} else {
													// No first end yet: this tap becomes it, with the
													// left-end background and a half-filled header.
													setState(calenPos, pos,
															FIRST);

													tv_calendar_liner1
															.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
													tv_calendar_liner2
															.setBackgroundResource(R.drawable.measure_item_view_point_bg);
													tv_calendar_day
															.setTextColor(Color.WHITE);
													tv_calendar_day.setText(dd);
													tv_calendar.setText("");

													inday = day;
													calen_calen.setText(string2string(inday)+ "-");
													pos1 = pos;
												}
											}
										}
									});
							// Each month is appended below the previous one, so the newest month
							// sits at the bottom.
							mCalen.add(myCalendar);
							ll.addView(myCalendar);
							// fullScroll alone may act before the new month is laid out; the
							// posted scrollTo runs afterwards and leaves the current month in
							// view.
							scro.fullScroll(ScrollView.FOCUS_DOWN);
							scro.post(new Runnable() { 
								@Override
								public void run() { 
									scro.scrollTo(0, 10000);
								} 
							});
						}
					
					}
					
					@Override
					public void error(ACException arg0) {
						// Network failure leaves the list empty, with just a short notice.
						Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	int pos1 = -1;

	@Override
	public void onDaySelectListener(AdapterView<?> parent, View view,
			String day, int pos, int calenPos) {
		// Once both ends are set, any tap clears the layout and requests the data again rather
		// than changing the range.
		if (bothSelected == true) {
			ll.removeAllViews();
			init();
			Toast.makeText(getApplication(), "刷新",
					Toast.LENGTH_SHORT).show();
			inday = null;
			outday = null;
			bothSelected = false;
		} else {
			// Days later than today are ignored; if either string fails to parse, the tap goes on
			// as if the day were allowed.
			try {
				// days after today can't be selected
				if (simpleDateFormat.parse(day).getTime() > simpleDateFormat
						.parse(nowday).getTime()) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same trimming as in init's listener: a day string ending in -03 gives 3.
			String dd = day.split("-")[2];
			if (Integer.parseInt(dd) < 10) {
				dd = day.split("-")[2].replace("0", "");
			}
			TextView tv_calendar_day = (TextView) view
					.findViewById(R.id.tv_calendar_day);
			TextView tv_calendar = (TextView) view
					.findViewById(R.id.tv_calendar);
			LinearLayout tv_calendar_liner1 = (LinearLayout) view
					.findViewById(R.id.tv_calendar_liner1);
			RelativeLayout tv_calendar_liner2 = (RelativeLayout) view
					.findViewById(R.id.tv_calendar_liner2);
			// A non-empty inday means the first end exists, so this tap is either a deselect or
			// the second end.
			if (inday != null && !inday.equals("")) {
				if (inday.equals(day)) {// same day tapped again: deselect it
					tv_calendar_liner1.setBackgroundColor(Color.TRANSPARENT);
					tv_calendar_liner2.setBackgroundColor(Color.TRANSPARENT);
					tv_calendar_day.setText(dd);
					tv_calendar_day.setTextColor(Color.WHITE);
					tv_calendar.setText("");
					inday = "";

					// Clears map, so the following tap starts a new range.
					setState(calenPos, pos, THIRD);
				} else {

					// the range must span at least 13 days
					try {
						// The order does not matter: the gap is taken as an absolute value, so the
						// second end may fall before or after the first.
						long startP = simpleDateFormat.parse(day).getTime();
						long endP = simpleDateFormat.parse(inday).getTime();
						
						long per = Math.abs(startP - endP);
						int days = (int) Math.round((double) per / nd); // whole days, rounded across a clock change

						 // A short span leaves inday, map and the header as they are, so the user
						 // can tap another second end.
						 if (days < 13) {
							 showConfirmDialog(2);
							 return;
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Adds keys 3 and 4 and keeps 1 and 2, which the painting below reads.
					setState(calenPos, pos, SECOND);

					
					tv_calendar_day.setText(dd);
					tv_calendar.setText("");
					outday = day;
					// Equal strings count as not after, though the 13-day rule keeps the two ends
					// apart.
					if (isNotAfter(inday, outday) == true) {
						calen_calen.setText(string2string(inday) + "-" + string2string(outday));
					} else {
						calen_calen.setText(string2string(outday) + "-" + string2string(inday));
					}

					bothSelected = true;

					// Unboxed from map; setState(FIRST) always ran before a non-empty inday
					// existed, so keys 1 and 2 are present here.
					int firParPos = map.get(1);
					int firstPos = map.get(2);

					// Months between the two ends are filled completely; only the end months are
					// filled in part.
					if (calenPos < firParPos) {
						for (int i = calenPos; i <= firParPos; i++) {
							DoubleCalendar mCal = (DoubleCalendar) ll
									.findViewById(i);
							DoMyGridView gv = (DoMyGridView) mCal
									.findViewById(R.id.gv_calendar);

							// getGvCount counts laid-out children, so only those cells after pos
							// are painted.
							if (i == calenPos) {
								for (int j = pos + 1; j < getGvCount(gv); j++) {
									setInRangeBgPosition(gv, j);
								}
								tv_calendar_liner1
										.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
								tv_calendar_liner2
										.setBackgroundResource(R.drawable.measure_item_view_point_bg);
							} else if (i == firParPos) {
								for (int j = 0; j < firstPos; j++) {
									setInRangeBgPosition(gv, j);
								}
								setViewBgPosition(gv, firstPos);
							} else {
								for (int j = 0; j < getGvCount(gv); j++) {
									setInRangeBgPosition(gv, j);
								}
							}

						}
					} else if (calenPos > firParPos) {
						// Walk forward from the first end's month to the tapped month.
						for (int i = firParPos; i <= calenPos; i++) {
							DoubleCalendar mCal = (DoubleCalendar) ll
									.findViewById(i);
							DoMyGridView gv = (DoMyGridView) mCal
									.findViewById(R.id.gv_calendar);

							if (i == firParPos) {
								for (int j = firstPos + 1; j < getGvCount(gv); j++) {
									setInRangeBgPosition(gv, j);
								}
							} else if (i == calenPos) {
								for (int j = 0; j < pos; j++) {
									setInRangeBgPosition(gv, j);
								}
								tv_calendar_liner1
										.setBackgroundResource(R.drawable.measure_item_view_right_bg);
								tv_calendar_liner2
										.setBackgroundResource(R.drawable.measure_item_view_point_bg);
							} else {
								for (int j = 0; j < getGvCount(gv); j++) {
									setInRangeBgPosition(gv, j);
								}
							}
						}
					} else { // both ends in the same month
						DoubleCalendar calendar = (DoubleCalendar) ll
								.findViewById(calenPos);
						// Cells strictly between the two positions are painted, and the tapped
						// cell gets the right-end background.
						if (pos > firstPos) {
							for (int j = firstPos + 1; j < pos; j++) {
								setInRangeBgPosition((DoMyGridView) view
										.getParent(), j);
							}

							tv_calendar_liner1
									.setBackgroundResource(R.drawable.measure_item_view_right_bg);
							tv_calendar_liner2
									.setBackgroundResource(R.drawable.measure_item_view_point_bg);
						} else {
							// Tapped earlier in the same month: the tapped cell becomes the left
							// end and the first end is repainted as the right end.
							for (int j = pos + 1; j < firstPos; j++) {
								setInRangeBgPosition((DoMyGridView) view
										.getParent(), j);
							}

							tv_calendar_liner1
									.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
							tv_calendar_liner2
									.setBackgroundResource(R.drawable.measure_item_view_point_bg);
							setViewBgPosition((DoMyGridView) view
									.getParent(), firstPos);
						}
					}
				}
			} else {
				// Starts a new range: map is reset to hold only this month and cell.
				setState(calenPos, pos, FIRST);

				tv_calendar_liner1
						.setBackgroundResource(R.drawable.measure_item_view_lift_bg);
				tv_calendar_liner2
						.setBackgroundResource(R.drawable.measure_item_view_point_bg);
				tv_calendar_day.setTextColor(Color.WHITE);
				tv_calendar_day.setText(dd);
				tv_calendar.setText("");

				inday = day;
				// The trailing dash shows the range is still open.
				calen_calen.setText(string2string(inday) + "-");

				pos1 = pos;
			}
		}
	}

	/**
	 * Keys 1/2 hold the month and day position of the first selection,
	 * keys 3/4 those of the second one.
	 **/
	HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	/**
	 * FIRST clears map and stores keys 1 and 2, SECOND adds keys 3 and 4 beside them, and any
	 * other state ends with an empty map.
	 */
	public void setState(int parPos, int pos, int state) {
		if (state == FIRST) {
			map.clear();
			map.put(1, parPos);
			map.put(2, pos);
		}else if(state == SECOND){
			map.put(3, parPos);
			map.put(4, pos);
		}else {
			map.remove(pos);
			map.clear();

		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids of the three views wired up in initView.
		switch (v.getId()) {
		case R.id.calen_back:
			onBackPressed();
			break;
		case R.id.calen_today:
			// The current month is the last grid, so scrolling to the bottom shows today; the
			// posted scrollTo lets the scroll happen after layout.
			scro.fullScroll(ScrollView.FOCUS_DOWN);
			scro.post(new Runnable() {
				@Override
				public void run() {
					scro.scrollTo(0, 10000);
				}
			});
			break;
		case R.id.calen_but_sure:
			// An end that is null (never chosen) or "" (deselected) counts as missing, and the tip
			// dialog is shown again.
			if (outday == null || outday.equals("") || inday == null
					|| inday.equals("")) {
				showConfirmDialog(1);
			} else {
				Intent it = new Intent(this, PhaseMeasurActivity.class);
				
				// start is always the earlier day and end the later one, whichever was tapped
				// first.
				if (isNotAfter(inday, outday) == true) {
					it.putExtra("start", inday);
					it.putExtra("end", outday);
					it.putExtra("date", string2string(inday) + "-" + string2string(outday));
				} else {
					it.putExtra("end", inday);
					it.putExtra("start", outday);
					it.putExtra("date", string2string(outday) + "-"+ string2string(inday));
				}
				
				startActivity(it);
				// Finishing removes this screen, so going back from the measure screen skips it.
				finish();
			}
			break;
		}
	}

	// Dates of the months to show, oldest first, ending with the current month
	public List<String> getDateList() {
		List<String> list = new ArrayList<String>();
		Date date = new Date();
		// Date.getMonth counts from 0, so 1 is added to give 1 to 12.
		int nowMon = date.getMonth() + 1;
		String yyyy = yearFormat.format(date);
		// Every month is taken from its 1st, so a month shorter than today's day of the month is
		// neither skipped nor rolled into the next one.
		String dd = "01";
		// In January the current-month entry is today's full date rather than the 1st, and the
		// four earlier months are written with the previous year, September as -9-.
		if (nowMon == 1) {
			// Each insert goes to the front, so the last one added ends up first and the list runs
			// oldest to newest.
			list.add(0, simpleDateFormat.format(date));
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-12-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-11-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-10-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-9-" + dd);
		} else if (nowMon == 2) {
			list.add(0, yyyy + "-02-" + dd);
			list.add(0, yyyy + "-01-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-12-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-11-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-10-" + dd);
		} else if (nowMon == 3) {
			list.add(0, yyyy + "-03-" + dd);
			list.add(0, yyyy + "-02-" + dd);
			list.add(0, yyyy + "-01-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-12-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-11-" + dd);
		} else if (nowMon == 4) {
			list.add(0, yyyy + "-04-" + dd);
			list.add(0, yyyy + "-03-" + dd);
			list.add(0, yyyy + "-02-" + dd);
			list.add(0, yyyy + "-01-" + dd);
			list.add(0, (Integer.parseInt(yyyy) - 1) + "-12-" + dd);
		} else if (nowMon == 5 || nowMon == 7 || nowMon == 8 || nowMon == 10
				|| nowMon == 12) {
			list.add(0, yyyy + "-" + getMon(nowMon) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 1)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 2)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 3)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 4)) + "-" + dd);
		} else {
			list.add(0, yyyy + "-" + getMon(nowMon) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 1)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 2)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 3)) + "-" + dd);
			list.add(0, yyyy + "-" + getMon((nowMon - 4)) + "-" + dd);
		}
		return list;
	}

	public String getMon(int mon) {
		// Pads to two digits: 3 gives 03, 11 stays 11.
		String s = "0";
		if (mon < 10) {
			s = "0" + mon;
		} else {
			s = mon + "";
		}
		return s;
	}

	/**
	 * Type 1 shows the choose-a-range tip and any other type the failure message; mDialog is
	 * replaced on each call, and both buttons dismiss the current dialog.
	 */
	private void showConfirmDialog(int type) {
		String title = "";
		String tip = "";
		if (type == 1) {
			title = getString(R.string.choose_time_section);
			tip = getString(R.string.choose_time_section_tip);
		} else {
			title = getString(R.string.choose_time_failure);
			tip = getString(R.string.choose_time_failure_cause);
		}

		mDialog = TimeDialog.createDialog(this, title, tip,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}, getString(R.string.got_it));
		mDialog.show();
	}

	public String string2string(String s) {
		// Fixed offsets assume yyyy-MM-dd with two-digit month and day, as the selected day
		// strings have.
		int m = Integer.parseInt(s.substring(5, 7));
		int d = Integer.parseInt(s.substring(8, 10));
		
		String text="";
		if(isLanguageEnglish()){
			StringBuilder b = new StringBuilder();
			// The Calendar starts at the current moment and only month and day are changed.
			// Date.toString gives fields such as weekday, month abbreviation, two-digit day and
			// time separated by spaces, so parts 1 and 2 give a text like Mar,07.
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.MONTH,m-1);
			ca.set(Calendar.DATE,d);
			String[] mm = ca.getTime().toString().split(" ");
			text=(b.append(mm[1]).append(',').append(mm[2])).toString();
		}else{
			// Other languages keep the two-digit month and day, leading zeros included, each
			// followed by a fixed character.
			text=s.substring(5, 7) + "月" + s.substring(8, 10) + "日" ;
		}
		return text;
	}
	
	private boolean isLanguageEnglish(){
		// Falls back to English when no LANGUAGE value is stored.
		int state = IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
		return IFitScaleConstains.LANGUAGE_ENGLISH == state;
	}

	// "yyyy-MM-dd" to yyyyMMdd as a number
	public int string2int(String s) {
		// Joining year, month and day digits makes a number whose order matches date order,
		// because the year outweighs the month and the month the day; it needs two-digit month and
		// day.
		return Integer.parseInt(s.substring(0, 4) + s.substring(5, 7)
				+ s.substring(8, 10));
	}

	// true if s1 is not later than s2
	public boolean isNotAfter(String s1, String s2) {
		// Equal dates count as not after.
		boolean notAfter = true;
		int first = string2int(s1);
		int second = string2int(s2);
		if (first > second) {
			notAfter = false;
		}
		return notAfter;
	}

	/**
	 * Counts laid-out cells, not all days the grid's adapter holds.
	 */
	public int getGvCount(DoMyGridView b){
		return b.getChildCount();
	}

	// Gives the visible day cell at pos the in-range background
	public void setInRangeBgPosition(DoMyGridView b, int pos) {
		// Positions outside the laid-out window are skipped without error.
		final int firstListItemPosition = b.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ b.getChildCount() - 1;

		if (pos >= firstListItemPosition && pos <= lastListItemPosition) {
			View children = b.getChildAt(pos);
			LinearLayout tv_calendar_liner1_bg = (LinearLayout) children
					.findViewById(R.id.tv_calendar_liner1);
			tv_calendar_liner1_bg.setBackgroundResource(R.drawable.measure_item_view_bg);
		}
	}


	/**
	 * Gives the cell the right-end background. Like setInRangeBgPosition, it skips cells that aren't
	 * laid out.
	 */
	public void setViewBgPosition(DoMyGridView b, int pos) {
		final int firstListItemPosition = b.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ b.getChildCount() - 1;

		// Out of the window nothing happens; the empty branch is the skip.
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
		} else {
			View children = b.getChildAt(pos);
			LinearLayout tv_calendar_liner1 = (LinearLayout) children
					.findViewById(R.id.tv_calendar_liner1);
			tv_calendar_liner1
					.setBackgroundResource(R.drawable.measure_item_view_right_bg);
		}
	}

	// First day of the month six months before d
	public String getMonth(Date d) {
		int nowMon = d.getMonth() + 1;
		String yyyy = yearFormat.format(d);
		dayFormat.format(d);
		String s = "";
		// From July on the result stays in the same year: August gives month 02. Up to June it
		// falls in the previous year: March gives month 09, June gives month 12.
		if (nowMon > 6) {
			int month = nowMon - 6;
			s = Integer.parseInt(yyyy) + "-" + getMon(month) + "-01";
		} else {
			int month = nowMon + 6;
			s = (Integer.parseInt(yyyy) - 1) + "-" + getMon(month) + "-01";
		}
		return s;
	}

}
