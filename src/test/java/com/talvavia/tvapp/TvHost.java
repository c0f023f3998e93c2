package com.talvavia.tvapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Evtatro.util.PermissionUtil;
import com.evmero.mdmlibrary.MdmControl;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: a tuner attached and permitted, external storage
 * mounted, the app's permissions granted and a broadcast file; then MainActivity in Robolectric.
 * The native DVBCodec that MainActivity loads can be loaded by one class loader of a JVM only, so
 * every test class that starts it keeps this configuration (one Robolectric sandbox).
 */
@Config(shadows = { TvHost.Connection.class, TvHost.Mdm.class })
public abstract class TvHost {
	/** A DVB-T and an ATSC product of the tuner vendor 0x1f4d (UsbDRV's table) */
	static final int DVBT = 0xa270, ATSC = 0xa681;
	/** On air at the first country's (Australia's) frequencies; the news is TV-14 with V. */
	static final String[] AIR = {
			"C;177500;80;101;1;News 24;256;1920;1080;16;9;eng",
			"C;177500;60;102;1;Movies;512;720;576;4;3;eng,fra",
			"C;191500;40;201;2;Radio One;0;0;0;0;0;deu",
			"E;101;1;-600;3600;World News;Headlines;1 0 4,1 2 4",
			"E;101;1;3000;1800;Business;Markets;",
			"E;102;1;-60;7200;Night Train;A thriller;1 0 2" };

	/** Robolectric's connection has no file descriptor (it is native); an opened tuner's has. */
	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@Implementation
		protected int getFileDescriptor() {
			return 42;
		}
	}

	/** Device management as the app calls it: each call is noted, then made. */
	@Implements(MdmControl.class)
	public static class Mdm {
		static final List<String> calls = new ArrayList<String>();
		@RealObject
		private MdmControl real;

		@Implementation
		protected void startMDM(Context context, String packageName) {
			calls.add("start " + packageName);
			reflector(Calls.class, real).startMDM(context, packageName);
		}

		@Implementation
		protected void stopMDM(Context context) {
			calls.add("stop");
			reflector(Calls.class, real).stopMDM(context);
		}

		@ForType(MdmControl.class)
		interface Calls {
			@Direct
			void startMDM(Context context, String packageName);

			@Direct
			void stopMDM(Context context);
		}
	}

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private File broadcast;

	/** The tuner: one interface with a bulk endpoint each way. */
	static UsbDevice tuner(int productId) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "tuner", 255, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 512, 0),
				new UsbEndpoint(0x01, 2, 512, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "tuner", 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1f4d, productId, 0, 0, 0, "tuner", "tuner",
				"1", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}

	/** The host: the broadcast on air, a permitted tuner (productId, 0 for none), storage, permissions. */
	protected void host(int productId, String... lines) throws IOException {
		Mdm.calls.clear();
		broadcast = File.createTempFile("broadcast", ".txt");
		broadcast.deleteOnExit();
		System.setProperty("tvservice.broadcast", broadcast.getPath());
		onAir(lines);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.permissions);
		if (productId != 0)
			shadowOf(usbManager()).addOrUpdateUsbDevice(tuner(productId), true);
		// the update check asks this machine, where nothing answers
		try (ServerSocket socket = new ServerSocket(0)) {
			ShadowSystemProperties.override("online.ip", "http://127.0.0.1:" + socket.getLocalPort() + "/update/");
		}
	}

	/** Puts the lines on air from now on. */
	protected void onAir(String... lines) throws IOException {
		Files.write(broadcast.toPath(), Arrays.asList(lines));
	}

	static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected void restart() {
		stop();
		start();
	}

	/** Runs the main looper until done holds: the app opens the tuner and scans on other threads. */
	protected void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The drawable's resource */
	static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	protected void type(int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A finger on the picture moved by dx, dy in 5 steps over 100 ms; 0, 0 is a tap. */
	protected void swipe(float dx, float dy) {
		View video = view(R.id.videoGLSurfaceViewID);
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++)
			video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					200 + dx * i / 5, 200 + dy * i / 5, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
		idle();
	}

	/** The channel list's row. */
	protected void channel(int position) {
		click(R.id.button_channellist);
		clickItem(R.id.list_channel, position);
	}

	protected void clickItem(int listId, int position) {
		((ListView) view(listId)).performItemClick(null, position, position);
		idle();
	}

	/**
	 * The first start's guide: its scan button, the country (position in the list), start, until the
	 * scan ends and the first channel plays.
	 */
	protected void scan(int country) {
		waitFor(() -> shown(R.id.layout_guide));
		click(R.id.button_guide);
		if (country != 0) {
			click(R.id.button_scan_country);
			clickItem(R.id.list_country, country);
		}
		click(R.id.button_scan_start);
		waitFor(() -> view(R.id.button_scan_start).getVisibility() == View.VISIBLE);
	}

	/** A DVB-T tuner with AIR on, scanned: the first channel plays with the bar. */
	protected void watch() throws IOException {
		host(DVBT, AIR);
		start();
		scan(0);
		back();
	}

	@After
	public void stop() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}
}
