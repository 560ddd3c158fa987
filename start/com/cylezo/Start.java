package com.cylezo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app, starts its launcher activity MainActivity and prints
 * what the screen shows; -Dtaps="btnLangRo item:0 ..." takes those steps (see Host.tap) and
 * prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = new Host(MainActivity.class, null);
		System.out.println(host.screen());
		// Trimming first keeps leading spaces from making an empty first step; an unset or blank
		// value still splits into one empty string, which is skipped below.
		for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
			if (!step.isEmpty()) {
				System.out.println("> " + step);
				System.out.println(host.tap(step).screen());
			}
		}
	}
}
