/*
 * Runs fourteen user jobs against MainActivity through TvHost's helpers. host picks the tuner kind
 * (0, DVBT or ATSC) and the air lines the tuner broadcasts. start, restart and stop drive the
 * activity's life, and click, clickItem, swipe, channel and back act on it. waitFor and idle let
 * background work and the main looper catch up before views are read with shown and text. Some
 * tests change air data through onAir or settings through shared preferences, and a later restart
 * picks these up.
 */
package com.talvavia.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.Evtatro.util.PermissionUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

/** TV jobs 1 to 14 of JOBS.md, each through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends TvHost {

	@Test
	public void job1_tuner() throws Exception {
		// No tuner at start, so the no-device layout shows first.
		host(0, AIR);
		start();
		assertTrue(shown(R.id.layout_no_device));
		UsbDevice tuner = tuner(DVBT);
		// The shadow UsbManager must list the tuner and the attach broadcast must go out, so the
		// activity sees the device.
		shadowOf(usbManager()).addOrUpdateUsbDevice(tuner, true);
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner));
		waitFor(() -> !shown(R.id.layout_no_device));
		assertTrue(shown(R.id.control_bar));
		click(R.id.button_setting);
		clickItem(R.id.list_setting, 0);
		click(R.id.button_scan_start);
		// The start button shows again only when the scan ends, so waiting on it waits for the
		// scan.
		waitFor(() -> shown(R.id.button_scan_start));
		assertEquals("Channels found: 3", text(R.id.text_scan_channels));
		// a later run, the tuner plugged in after the start: the current channel plays
		shadowOf(usbManager()).removeUsbDevice(tuner);
		restart();
		shadowOf(usbManager()).addOrUpdateUsbDevice(tuner, true);
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner));
		waitFor(() -> text(R.id.text_channelname).equals("News 24"));
		// Detaching the playing tuner shows the no-device layout and finishes the activity.
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner));
		idle();
		assertTrue(shown(R.id.layout_no_device));
		assertTrue(activity.isFinishing());

		// an ATSC tuner at the start: its init progress, then the first run's guide
		shadowOf(usbManager()).addOrUpdateUsbDevice(tuner(ATSC), true);
		restart();
		waitFor(() -> shown(R.id.layout_guide));
		// The device-open progress bar stops at 80, and the playback progress container stays
		// hidden while the guide shows.
		assertEquals(80, ((ProgressBar) view(R.id.open_device_progress_bar)).getProgress());
		assertFalse(shown(R.id.progress_bar_container));

		// no external storage: the app closes (Android then runs onDestroy alone)
		stop();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Only created: the activity finishes from onCreate when storage is missing, and destroy
		// stands in for Android's own cleanup.
		ActivityController<MainActivity> unmounted = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(unmounted.get().isFinishing());
		unmounted.destroy();
	}

	@Test
	public void job2_scan() throws Exception {
		host(DVBT, AIR);
		start();
		scan(0);
		assertEquals("Channels found: 3", text(R.id.text_scan_channels));
		assertEquals("Scan finished", text(R.id.text_scan_freq));
		assertEquals("News 24", text(R.id.text_channelname));
		// a touch beside the country list closes it; one frequency scans alone
		click(R.id.button_scan_country);
		// Touches point (5, 5) of the settings content, outside the open country list.
		view(R.id.layout_setting_content).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(shown(R.id.list_country));
		click(R.id.button_scan_freq);
		// The third frequency alone holds one of the three channels.
		clickItem(R.id.list_freq, 2);
		click(R.id.button_scan_start);
		waitFor(() -> shown(R.id.button_scan_start));
		assertEquals("Channels found: 1", text(R.id.text_scan_channels));

		// a later run plays the current channel with the bar
		restart();
		waitFor(() -> text(R.id.text_channelname).equals("Radio One"));
		assertTrue(shown(R.id.control_bar));

		// Settings -> Scan keeps the choice; Back during the scan stops it
		click(R.id.button_setting);
		clickItem(R.id.list_setting, 0);
		// The chosen frequency survives the restart and shows on the button.
		assertEquals("191500 kHz", text(R.id.button_scan_freq));
		click(R.id.button_scan_start);
		assertTrue(shown(R.id.layout_scan_progress));
		// Back during the scan hides its progress and brings the start button back.
		back();
		assertFalse(shown(R.id.layout_scan_progress));
		assertTrue(shown(R.id.button_scan_start));
	}

	@Test
	public void job3_watch() throws Exception {
		watch();
		assertTrue(shown(R.id.control_bar));
		assertEquals(R.drawable.logo_news24, res(view(R.id.image_channelImage).getBackground()));
		assertTrue(text(R.id.text_firstepg).endsWith(" World News"));
		assertTrue(text(R.id.text_secondepg).endsWith(" Business"));
		assertTrue(text(R.id.text_time).matches("\\d\\d:\\d\\d"));
		assertEquals(R.drawable.signal_04, res(view(R.id.image_signal).getBackground()));
		// Level 45 of scale 50 is 90%, which maps to energy_85, so the icon follows the percentage
		// rather than the raw level.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		idle();
		assertEquals(R.drawable.energy_85, res(view(R.id.image_energy).getBackground()));
		// A swipe of no distance acts as a tap and toggles the bar.
		swipe(0, 0);
		assertFalse(shown(R.id.control_bar));
		swipe(0, 0);
		assertTrue(shown(R.id.control_bar));
		// Left alone for 3 seconds, the bar hides itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shown(R.id.control_bar));

		// the movie goes off air: no signal; the radio has no picture
		onAir(AIR[0], AIR[1].replace(";60;", ";0;"), AIR[2]);
		channel(1);
		assertTrue(shown(R.id.layout_no_signal));
		channel(2);
		assertFalse(shown(R.id.layout_no_signal));
		assertTrue(shown(R.id.image_radio));
	}

	@Test
	public void job4_changeChannel() throws Exception {
		watch();
		// A swipe of -300 from the first channel wraps to the last (Radio One), and +300 steps
		// back.
		swipe(-300, 0);
		assertEquals("Radio One", text(R.id.text_channelname));
		swipe(300, 0);
		assertEquals("News 24", text(R.id.text_channelname));
		channel(1);
		assertEquals("Movies", text(R.id.text_channelname));
		// Toggles channel 1's favourite flag, which the favourites list then counts.
		click(R.id.button_ex_fav);
		assertEquals(1, activity.mDVBClient.getChannelfavor(1));
		click(R.id.button_fav);
		assertEquals(1, ((ListView) view(R.id.list_channel)).getCount());
		click(R.id.button_ex_fav);
		assertEquals(0, activity.mDVBClient.getChannelfavor(1));
	}

	@Test
	public void job5_guidePage() throws Exception {
		watch();
		click(R.id.button_epg);
		assertEquals("News 24", text(R.id.text_epg_title));
		ListView list = (ListView) view(R.id.list_epg);
		assertEquals(2, list.getCount());
		clickItem(R.id.list_epg, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(row.findViewById(R.id.text_epg_desc).getVisibility() == View.VISIBLE);
		assertEquals("Markets", ((TextView) row.findViewById(R.id.text_epg_desc)).getText().toString());
		// the row recycled for a programme without a description shows none
		((Map<?, ?>) list.getAdapter().getItem(0)).remove(EPGAdapter.ITEM_EPG_DESC);
		clickItem(R.id.list_epg, 0);
		row = list.getAdapter().getView(0, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.text_epg_desc)).getText().toString());
		swipe(0, 0);
		assertFalse(shown(R.id.layout_epg));
		click(R.id.button_channellist);
		click(R.id.button_ex_epg);
		assertTrue(shown(R.id.layout_epg));
		assertFalse(shown(R.id.layout_channel));
	}

	@Test
	public void job6_volume() throws Exception {
		watch();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A swipe up of 100 from 7 must land at 12, with the panel showing 80%.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		swipe(0, -100);
		assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shown(R.id.layout_volume));
		assertEquals("80%", text(R.id.text_volume));
	}

	@Test
	public void job7_screenMode() throws Exception {
		watch();
		ImageView mode = (ImageView) view(R.id.button_screenmode);
		assertEquals(R.drawable.btn_screen_16_9, res(mode.getDrawable()));
		click(R.id.button_screenmode);
		// Each click steps to the next mode, kept for the current channel only.
		assertEquals(R.drawable.btn_screen_16_10, res(mode.getDrawable()));
		channel(1);
		// Another channel brings its own mode, and returning to channel 0 restores 16:10.
		assertEquals(R.drawable.btn_screen_4_3, res(mode.getDrawable()));
		clickItem(R.id.list_channel, 0);
		assertEquals(R.drawable.btn_screen_16_10, res(mode.getDrawable()));

		click(R.id.button_adjust_picture);
		// The picture-adjust choice must survive a restart.
		restart();
		assertEquals(R.drawable.btn_adjust_picture_small, res(view(R.id.button_adjust_picture).getBackground()));
	}

	@Test
	public void job8_recordAndMedia() throws Exception {
		watch();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		click(R.id.button_record);
		assertTrue(shown(R.id.layout_record));
		File dir = new File(Environment.getExternalStorageDirectory(), "PADTV_HD_media");
		File record = dir.listFiles()[0];
		assertTrue(record.getName().matches("News 24-\\d{4}-\\d\\d-\\d\\d-\\d{6}\\.ts"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String timer = text(R.id.text_record);
		// Restored before asserting, so a failed match cannot leave the zone changed for later
		// tests.
		TimeZone.setDefault(zone);
		assertTrue(timer, timer.matches("00:\\d\\d"));
		Thread.sleep(50);
		channel(1);
		assertFalse(shown(R.id.layout_record));
		// A stopped recording holds whole 188-byte transport-stream packets.
		assertTrue(record.length() > 0 && record.length() % 188 == 0);

		swipe(0, 0);
		click(R.id.button_media);
		assertEquals(1, ((ListView) view(R.id.list_media)).getCount());
		clickItem(R.id.list_media, 0);
		// Confirms the delete dialog, after which the file and its list row are gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_yes).performClick();
		assertFalse(record.exists());
		assertEquals(0, ((ListView) view(R.id.list_media)).getCount());

		// the app closed while recording: the recording and its timer stop
		swipe(0, 0);
		click(R.id.button_record);
		// Stopping the activity while recording must stop the timer, so its text is empty 2
		// seconds later.
		stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", text(R.id.text_record));
	}

	@Test
	public void job9_audioTrack() throws Exception {
		watch();
		channel(1);
		swipe(0, 0);
		click(R.id.button_audio);
		// Channel 1 offers two tracks, so the third button stays hidden.
		assertEquals("eng", text(R.id.button_audio_track0));
		assertEquals("fra", text(R.id.button_audio_track1));
		assertFalse(shown(R.id.button_audio_track2));
		click(R.id.button_audio_track1);
		assertFalse(shown(R.id.layout_audio));
		assertEquals("Movies", text(R.id.text_channelname));
		// the tuner keeps the track with the channel
		assertTrue(Files.readAllLines(new File(activity.getFilesDir(), "tvservice.txt").toPath()).get(2).endsWith(";1"));
		// the panel left open until the bar hides; a channel with one track then shows one button
		click(R.id.button_audio);
		// After 4 seconds the hiding bar also closes the open audio panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(shown(R.id.layout_audio));
		channel(0);
		click(R.id.button_audio);
		assertFalse(shown(R.id.button_audio_track1));
	}

	@Test
	public void job10_share() throws Exception {
		watch();
		click(R.id.button_share);
		// The screenshot file must be written and a toast must start with "Picture shared".
		assertTrue(new File(activity.getFilesDir(), "share.png").length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture shared"));
	}

	@Test
	public void job11_settingsAndBack() throws Exception {
		watch();
		click(R.id.button_setting);
		// A DVB-T tuner lists four settings items, and the ATSC test below sees five.
		assertEquals(4, ((ListView) view(R.id.list_setting)).getCount());
		clickItem(R.id.list_setting, 2);
		assertEquals("Version 1.0", text(R.id.text_about_version));
		back();
		assertFalse(shown(R.id.layout_setting));
		click(R.id.button_setting);
		// The fourth item closes settings and leaves the bar showing.
		clickItem(R.id.list_setting, 3);
		assertFalse(shown(R.id.layout_setting));
		assertTrue(shown(R.id.control_bar));
		back();
		assertFalse(shown(R.id.control_bar));
		// With the bar already hidden, Back asks before exiting, and the negative button keeps the
		// activity running.
		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit PadTV HD?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void job12_parentalControl() throws Exception {
		host(ATSC, AIR);
		start();
		waitFor(() -> shown(R.id.layout_guide));
		click(R.id.button_guide);
		assertEquals(5, ((ListView) view(R.id.list_setting)).getCount());
		clickItem(R.id.list_setting, 1);
		// The password is set twice, then entered, before the grid opens.
		type(R.id.edit_first_sure_pwd, "1234");
		type(R.id.edit_second_sure_pwd, "1234");
		click(R.id.btn_pg_set_pwd_sure);
		type(R.id.edit_pwd, "1234");
		click(R.id.btn_pg_pwd_ok);
		assertFalse(shown(R.id.layout_pg));
		click(R.id.button_pg_switch);
		assertTrue(shown(R.id.layout_pg));
		((GridView) view(R.id.grid_parentcontrol)).performItemClick(null, 24, 24);

		// the next visit asks the password and shows the grid kept
		clickItem(R.id.list_setting, 1);
		type(R.id.edit_pwd, "1234");
		click(R.id.btn_pg_pwd_ok);
		assertTrue(shown(R.id.layout_pg));
		assertEquals(0, ((GridView) view(R.id.grid_parentcontrol)).getAdapter().getItem(24));
		assertEquals(1, ((GridView) view(R.id.grid_parentcontrol)).getAdapter().getItem(30));
	}

	@Test
	public void job13_programmeBlock() throws Exception {
		host(ATSC, AIR);
		start();
		// Parental control is switched on before the scan, so the first channel's programme is
		// checked.
		activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("parent_control", true).commit();
		scan(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Quality 0 while the rating dialog blocks playback, and 80 once the right password is
		// given.
		assertEquals(0, activity.mDVBClient.getQuality());
		RatingDialog rating = (RatingDialog) activity.getFragmentManager().findFragmentByTag("rating dialog");
		type(rating.getView(), R.id.edit_rating_pwd, "1111");
		rating.getView().findViewById(R.id.button_rating_ok).performClick();
		assertTrue(rating.getView().findViewById(R.id.text_rating_error).getVisibility() == View.VISIBLE);
		// The test expects 0000 to be accepted here, where no password was set.
		type(rating.getView(), R.id.edit_rating_pwd, "0000");
		rating.getView().findViewById(R.id.button_rating_ok).performClick();
		idle();
		assertFalse(rating.isAdded());
		assertEquals(80, activity.mDVBClient.getQuality());
		// the next channel's locked programme stops and asks again
		channel(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, activity.mDVBClient.getQuality());
		assertTrue(activity.getFragmentManager().findFragmentByTag("rating dialog").isAdded());
	}

	@Test
	public void job14_deviceManagement() throws Exception {
		host(DVBT, AIR);
		start();
		stop();
		// without the storage permission it starts once the user grants it
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtil.permissions);
		start();
		// Granting both permissions with request code 1 lets the start go on.
		activity.onRequestPermissionsResult(1, PermissionUtil.permissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// The device-management calls must be start, stop, then start again after the grant.
		assertEquals(Arrays.asList("start com.talvavia.tvapp", "stop", "start com.talvavia.tvapp"), Mdm.calls);
	}
}
