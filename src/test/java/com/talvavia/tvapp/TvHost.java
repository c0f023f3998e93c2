package com.talvavia.tvapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import android.view.View;
import android.widget.ListView;

import com.Evtatro.util.PermissionUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: a tuner attached and permitted, external storage
 * mounted, the app's permissions granted and a broadcast file; then MainActivity in Robolectric.
 */
@Config(shadows = TvHost.Connection.class)
public abstract class TvHost {
	/** A DVB-T and an ATSC product of the tuner vendor 0x1f4d (UsbDRV's table) */
	static final int DVBT = 0xa270, ATSC = 0xa681;

	/** Robolectric's connection has no file descriptor (it is native); an opened tuner's has. */
	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@Implementation
		protected int getFileDescriptor() {
			return 42;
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

	@After
	public void stop() {
		if (controller != null)
			controller.pause().stop().destroy();
	}
}
