/*
 * Tests the rules behind the TV jobs through the same TvHost helpers. The rules are the parental
 * grid's lock spreading, password entry and change, the rating block on ATSC, the per-channel
 * screen mode, and the bar's signal, battery and guide lines. The grid helper turns the adapter
 * into six space-separated rows of six cells, so each click can be checked against the whole grid
 * at once. The tests open the parental page the way the first start's guide does, then drive it
 * with typed passwords and cell clicks.
 */
package com.talvavia.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.Evtatro.util.TVDimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The rules the TV jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TvHost {

	/** The parental page of an ATSC tuner's settings, from the first start's guide. */
	private void parentalPage() throws Exception {
		host(ATSC, AIR);
		start();
		waitFor(() -> shown(R.id.layout_guide));
		click(R.id.button_guide);
		clickItem(R.id.list_setting, 1);
	}

	/** The grid, a row a string: '.' where the rating doesn't apply, else 0 open, 1 locked. */
	private String grid() {
		// The adapter gives one integer per cell: negative where the rating doesn't apply, else 0
		// or 1.
		ListAdapter cells = ((GridView) view(R.id.grid_parentcontrol)).getAdapter();
		StringBuilder grid = new StringBuilder();
		for (int i = 0; i < cells.getCount(); i++) {
			int value = (Integer) cells.getItem(i);
			// A space goes before every sixth cell, so position = row * 6 + column. For example,
			// cell 26 is row 4, column 2.
			grid.append(i % 6 == 0 && i > 0 ? " " : "").append(value < 0 ? "." : String.valueOf(value));
		}
		return grid.toString();
	}

	private void clickCell(int position) {
		((GridView) view(R.id.grid_parentcontrol)).performItemClick(null, position, position);
	}

	@Test
	public void parentalGridClickRules() throws Exception {
		parentalPage();
		type(R.id.edit_first_sure_pwd, "1");
		type(R.id.edit_second_sure_pwd, "1");
		click(R.id.btn_pg_set_pwd_sure);
		type(R.id.edit_pwd, "1");
		click(R.id.btn_pg_pwd_ok);
		// The grid as first shown: every applicable cell locked.
		String all = "1..... 11.... 1..... 1.1111 1.1111 1.111.";
		assertEquals(all, grid());
		// Cell 2 doesn't apply (a dot), so clicking it changes nothing.
		clickCell(2);
		assertEquals(all, grid());
		// unlocking V at TV-14 opens V up to there, and All from TV-PG up to there
		clickCell(26);
		assertEquals("1..... 11.... 1..... 0.0111 0.0111 1.111.", grid());
		// locking All at TV-PG locks every cell from there on
		clickCell(18);
		assertEquals(all, grid());
		// All at TV-Y7 opens All up to there and FV at TV-Y7; locking All at TV-Y undoes it
		clickCell(6);
		assertEquals("0..... 00.... 1..... 1.1111 1.1111 1.111.", grid());
		clickCell(0);
		assertEquals(all, grid());
		// All at TV-MA opens the rows from TV-G on; locking All at TV-14 locks from there on
		clickCell(30);
		assertEquals("1..... 11.... 0..... 0.0000 0.0000 0.000.", grid());
		clickCell(24);
		assertEquals("1..... 11.... 0..... 0.0000 1.1111 1.111.", grid());
		// opening FV at TV-Y7 opens All up to there too
		clickCell(7);
		assertEquals("0..... 00.... 0..... 0.0000 1.1111 1.111.", grid());
	}

	@Test
	public void passwordCreateEnterChangeRefusals() throws Exception {
		parentalPage();
		// An empty password is refused with its own message.
		click(R.id.btn_pg_set_pwd_sure);
		assertEquals("The password can't be empty", text(R.id.text_pwd_desc));
		type(R.id.edit_first_sure_pwd, "12");
		type(R.id.edit_second_sure_pwd, "13");
		click(R.id.btn_pg_set_pwd_sure);
		assertEquals("The passwords don't match", text(R.id.text_pwd_desc));
		assertTrue(shown(R.id.layout_pg_set_pwd));
		// " 12 " matches "12", so spaces around the entry are ignored, and the entry page opens.
		type(R.id.edit_second_sure_pwd, " 12 ");
		click(R.id.btn_pg_set_pwd_sure);
		assertTrue(shown(R.id.layout_pg_pwd));

		// A wrong password shows the error text and the error background, and the entry page
		// stays.
		type(R.id.edit_pwd, "13");
		click(R.id.btn_pg_pwd_ok);
		assertTrue(shown(R.id.text_pwd_desc));
		assertEquals(R.drawable.edit_pg_bg_error, res(view(R.id.edit_pwd).getBackground()));
		assertTrue(shown(R.id.layout_pg_pwd));

		click(R.id.btn_pg_change_pwd);
		// A wrong old password is refused before the new one is looked at.
		type(R.id.edit_old_pwd, "13");
		type(R.id.edit_new_pwd, "34");
		type(R.id.edit_retype_pwd, "34");
		click(R.id.btn_pg_change_ok);
		assertTrue(shown(R.id.text_pwd_desc));
		type(R.id.edit_old_pwd, "12");
		// A mismatched retype marks that field and keeps the change page open.
		type(R.id.edit_retype_pwd, "35");
		click(R.id.btn_pg_change_ok);
		assertEquals(R.drawable.edit_pg_bg_error, res(view(R.id.edit_retype_pwd).getBackground()));
		assertTrue(shown(R.id.layout_pg_new_pwd));
		type(R.id.edit_retype_pwd, "34");
		click(R.id.btn_pg_change_ok);
		// Only the new password opens the page now.
		type(R.id.edit_pwd, "34");
		click(R.id.btn_pg_pwd_ok);
		assertTrue(shown(R.id.button_pg_switch));
	}

	/**
	 * The block check of the news' rating: DVB-T never blocks; on ATSC a locked rating blocks
	 * while the parental control is on; ratings that don't apply or are cut short don't.
	 */
	@Test
	public void blockCheckWithRatings() throws Exception {
		// A clone, so the case loop can change the fourth line without touching the shared AIR.
		String[] air = AIR.clone();
		host(DVBT, air);
		start();
		scan(0);
		activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("parent_control", true).commit();
		// Opens TV-14 under All, yet DVB-T plays on at quality 80 because it never blocks.
		TVDimension.selectByName(activity, 1, "All").setLockStatus(new String[] { "TV-14" }, new int[] { 0 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(80, activity.mDVBClient.getQuality());
		shadowOf(usbManager()).removeUsbDevice(tuner(DVBT));
		shadowOf(usbManager()).addOrUpdateUsbDevice(tuner(ATSC), true);
		// Each case pairs the rating field of the news programme with whether the rating dialog
		// must appear.
		String[][] cases = { { "1 0 4,1 2 4", "true" }, { "1 0 4", "false" }, { "1 1 0,1 2", "false" },
				{ "1 0 5", "true" } };
		for (String[] c : cases) {
			air[3] = "E;101;1;-600;3600;World News;Headlines;" + c[0];
			onAir(air);
			// The restart makes the tuner read the changed air data.
			restart();
			waitFor(() -> text(R.id.text_channelname).equals("News 24"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(c[0], Boolean.parseBoolean(c[1]),
					activity.getFragmentManager().findFragmentByTag("rating dialog") != null);
		}
		// With parental control off, no rating blocks and playback stays at 80.
		activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("parent_control", false).commit();
		restart();
		waitFor(() -> text(R.id.text_channelname).equals("News 24"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(80, activity.mDVBClient.getQuality());
	}

	@Test
	public void screenModeCycleAndAutoDetect() throws Exception {
		// Two extra channels, one with a 1680x1050 picture at 16:10 and one with 1280x1024 at 5:4.
		host(DVBT, AIR[0], "C;177500;90;103;1;Wide;300;1680;1050;16;10;eng",
				"C;177500;90;104;1;Odd;400;1280;1024;5;4;eng");
		start();
		scan(0);
		back();
		ImageView mode = (ImageView) view(R.id.button_screenmode);
		int[] cycle = { R.drawable.btn_screen_16_10, R.drawable.btn_screen_full, R.drawable.btn_screen_4_3,
				R.drawable.btn_screen_16_9 };
		for (int i = 0; i < cycle.length; i++) {
			click(R.id.button_screenmode);
			assertEquals(cycle[i], res(mode.getDrawable()));
			// The tuner's mode number must follow the icon: (i + 2) % 4 + 1 gives 3, 4, 1, 2 for
			// 16:10, full, 4:3, 16:9.
			assertEquals((i + 2) % 4 + 1, activity.mDVBClient.SetChannelScreenMode(0, 0, 0));
		}
		channel(1);
		// The 16:10 channel picks its mode from its picture, and the 5:4 one gets full.
		assertEquals(R.drawable.btn_screen_16_10, res(mode.getDrawable()));
		clickItem(R.id.list_channel, 2);
		assertEquals(R.drawable.btn_screen_full, res(mode.getDrawable()));
	}

	/** The bar's signal and battery levels, and its guide lines now and next. */
	@Test
	public void barLevelsAndGuideLines() throws Exception {
		// Signal values of 100, 19 and 59 map to levels 05, 00 and 02. There are also two extra
		// guide lines: one the radio shows only as its next programme, and one the test expects on
		// no channel's bar.
		host(DVBT, AIR[0].replace(";80;", ";100;"), AIR[1].replace(";60;", ";19;"), AIR[2].replace(";40;", ";59;"),
				AIR[3], AIR[4], AIR[5], "E;201;2;600;600;Late Show;Talk;", "E;999;2;-60;7200;Elsewhere;;");
		start();
		scan(0);
		back();
		// Each guide line is start--end in hours and minutes, a space, then the title.
		String time = "\\d\\d:\\d\\d--\\d\\d:\\d\\d ";
		assertEquals(R.drawable.signal_05, res(view(R.id.image_signal).getBackground()));
		assertTrue(text(R.id.text_firstepg).matches(time + "World News"));
		assertTrue(text(R.id.text_secondepg).matches(time + "Business"));
		channel(1);
		swipe(0, 0);
		assertEquals(R.drawable.signal_00, res(view(R.id.image_signal).getBackground()));
		assertTrue(text(R.id.text_firstepg).matches(time + "Night Train"));
		// Channel 1 has only a current programme, so the second line is empty.
		assertEquals("", text(R.id.text_secondepg));
		channel(2);
		swipe(0, 0);
		assertEquals(R.drawable.signal_02, res(view(R.id.image_signal).getBackground()));
		assertEquals("", text(R.id.text_firstepg));
		assertTrue(text(R.id.text_secondepg).matches(time + "Late Show"));

		// Each row holds level, scale and expected icon. 100% gives 100; 99% and 90% give 85; 74%
		// gives 50; 24% gives 15; 4% and 0% give 00.
		int[][] battery = { { 100, 100, R.drawable.energy_100 }, { 99, 100, R.drawable.energy_85 },
				{ 45, 50, R.drawable.energy_85 }, { 74, 100, R.drawable.energy_50 }, { 24, 100, R.drawable.energy_15 },
				{ 4, 100, R.drawable.energy_00 }, { 0, 100, R.drawable.energy_00 } };
		for (int[] b : battery) {
			activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, b[0])
					.putExtra(BatteryManager.EXTRA_SCALE, b[1]));
			idle();
			assertEquals(b[2], res(view(R.id.image_energy).getBackground()));
		}
	}
}
