/*
 * Single-method callback: create is handed a SwipeMenu to act on.
 */
package com.norsano.ui.device.swipelist;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
