/*
 * Drives UsbDRV through device lookup, interface selection, bulk writes, queued reads, closing and
 * a refused open. device() builds the same fake tuner layout for every test under a chosen path,
 * vendor and product, and the shadow UsbManager holds the devices with permission granted. Reads
 * and writes are checked through the ShadowUsbDeviceConnection behind the driver's private
 * connection. A helper thread feeds the incoming packet once the read is queued.
 */
package com.Evtatro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * UsbDRV against Robolectric's USB shadows: a tuner with one interface of bulk endpoints
 * (IN 0x81, OUT 0x02) beside a device of a listed vendor whose product is not in the table.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDRVTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static UsbDevice device(String name, int vendorId, int productId) {
        // Vendor-specific class 0xff; endpoint type 2 is the USB bulk type.
        UsbInterface intf = new UsbInterface(0, 0, "ts", 0xff, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "m", "p", "1.0",
                new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void findsTheTunerOpensItsInterfaceAndTransfers() throws Exception {
        UsbManager usb = app.getSystemService(UsbManager.class);
        // Both devices share the vendor and have permission granted, but only product 0xa691 is
        // expected to be chosen.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1f4d, 0x1234), true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x1f4d, 0xa691), true);
        UsbDRV drv = new UsbDRV(app);
        assertEquals(0xa691, drv.UsbDrv_GetProductId());

        drv.UsbDrv_SelectInterface(0);
        // Counts the endpoints of interface 0.
        assertEquals(2, drv.UsbDrv_GetEpCount());
        assertEquals(64, drv.UsbDrv_getMaxPacketSize(0x81));
        // 0x83 isn't on the interface, yet 512 is expected, the same size as the OUT endpoint.
        assertEquals(512, drv.UsbDrv_getMaxPacketSize(0x83));

        // The connection is a private field, so it is reached by reflection to get its shadow.
        ShadowUsbDeviceConnection device = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(drv, "mUsbconnect"));
        // Returns the number of bytes written; the shadow records them as outgoing data.
        assertEquals(4, drv.UsbDrv_BulkTransfer(0x02, ByteBuffer.wrap(new byte[]{1, 2, 3, 4}), 4, 100, 0));
        byte[] sent = new byte[4];
        device.readOutgoingData(sent);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, sent);

        byte[] packet = new byte[64];
        packet[0] = 0x47;
        // writeIncomingData throws IllegalStateException until the driver has queued its read, so
        // the thread retries up to 200 times, 10 ms apart (about 2 seconds), and stops after the
        // first success.
        Thread tuner = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                try {
                    device.writeIncomingData(packet);
                    return;
                } catch (IllegalStateException notQueuedYet) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        tuner.start();
        ByteBuffer read = ByteBuffer.allocate(64);
        // Blocks until the helper thread's packet arrives; all 64 bytes, starting with 0x47, must
        // come back in the buffer.
        assertEquals(64, drv.UsbDrv_QueueRead(0x81, read, 64));
        assertArrayEquals(packet, read.array());

        drv.UsbDrv_Close();
        // After closing, a transfer moves nothing and returns 0.
        assertEquals(0, drv.UsbDrv_BulkTransfer(0x02, ByteBuffer.allocate(4), 4, 100, 0));

        // without the user's permission the device doesn't open
        UsbManager denied = new UsbManager(app, null) {
            public HashMap<String, UsbDevice> getDeviceList() {
                return usb.getDeviceList();
            }

            public UsbDeviceConnection openDevice(UsbDevice d) {
                return null;
            }
        };
        assertEquals(0, new UsbDRV(new ContextWrapper(app) {
            public Object getSystemService(String name) {
                return denied;
            }
        }).UsbDrv_SelectInterface(0));
    }

    @Test
    public void findsTunersOnceWrittenToOneSlot() {
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice first = device("/dev/bus/usb/001/004", 0x1f4d, 0x3518);
        shadowOf(usb).addOrUpdateUsbDevice(first, true);
        assertEquals(0x3518, new UsbDRV(app).UsbDrv_GetProductId());
        shadowOf(usb).removeUsbDevice(first);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/005", 0x0572, 0xa305), true);
        assertEquals(0xa305, new UsbDRV(app).UsbDrv_GetProductId());
    }
}
