/*
 * Finds one attached USB device whose vendor and product id pair is in a fixed table, then gives a
 * set of int-returning calls over it. The device is picked once, in the constructor.
 * UsbDrv_SelectInterface then opens a connection, claims an interface and indexes its endpoints by
 * address. Bulk and queued reads or writes use that connection and index, and UsbDrv_Close
 * releases them. Transfer calls made with no open connection return 0 and move no data.
 */
package com.Evtatro.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class UsbDRV {
    private String TAG = "UsbDRV PadTV";
    private Context m_context;
    private UsbManager mUsbManager;
    private UsbDevice mUsbdevice = null;
    private UsbInterface mUsbInterface = null;
    private UsbEndpoint mUsbEndpoint;
    private UsbDeviceConnection mUsbconnect = null;

    private final int IdInterface = 0;

    /**
     * Keyed by the full endpoint address, which includes the direction bit. It is filled by
     * UsbDrv_SelectInterface and emptied by it and by UsbDrv_Close.
     */
    private SparseArray<UsbEndpoint> mEndpointlist;

    /**
     * Set during the constructor's scan so the outer device loop can stop after the inner table
     * loop breaks.
     */
    private boolean mbUsbFound = false;

    /**
     * Used only by containEvmeroVendorID, separately from the vendorId/productId pair table below.
     */
    private static final int vendorIDs[] = {0x0485, 0x0572, 0x1f4d, 0x187f};

    // Supported vendor/product id pairs
    int[] vendorId = new int[26];
    /**
     * Parallel to vendorId by index. The constructor fills all 26 slots, not in index order, and a
     * lookup tests every index, so the order does not matter.
     */
    int[] productId = new int[26];

    /**
     * A linear scan with no device or instance needed. For example, 0x0572 gives true and 0x0573
     * gives false.
     */
    public static boolean containEvmeroVendorID(int vendorID) {

        for (int i = 0; i < vendorIDs.length; ++i) {
            if (vendorIDs[i] == vendorID) {
                return true;
            }

        }
        return false;
    }

    /**
     * The device is chosen only here, so a matching device plugged in after construction is not
     * seen. HashMap value order is not defined, so when two matching devices are attached, either
     * may be kept.
     */
    public UsbDRV(Context context) {

        m_context = context;
        mUsbManager = (UsbManager) m_context
                .getSystemService(Context.USB_SERVICE);
        vendorId[0] = 0x0485;
        productId[0] = 0x9006;
        vendorId[1] = 0x0485;
        productId[1] = 0x9135;

        vendorId[2] = 0x187f;
        productId[2] = 0x600;

        vendorId[3] = 0x187f;
        productId[3] = 0x600;

        vendorId[4] = 0x1f4d;
        productId[4] = 0xa270;

        vendorId[5] = 0x0572;
        productId[5] = 0xc688;

        vendorId[6] = 0x0572;
        productId[6] = 0xc689;

        vendorId[7] = 0x0485;
        productId[7] = 0x9175;

        vendorId[8] = 0x1f4d;
        productId[8] = 0xa115;

        vendorId[9] = 0x1f4d;
        productId[9] = 0xa681;

        vendorId[10] = 0x0572;
        productId[10] = 0xd811;

        vendorId[11] = 0x0572;
        productId[11] = 0xd812;

        vendorId[12] = 0x1f4d;
        productId[12] = 0xb115;

        vendorId[13] = 0x0485;
        productId[13] = 0x0275;

        vendorId[14] = 0x0572;
        productId[14] = 0xc68a;

        vendorId[15] = 0x0572;
        productId[15] = 0xc69a;

        vendorId[16] = 0x1f4d;
        productId[16] = 0x3518;

        vendorId[25] = 0x0572;
        productId[25] = 0xa305;

        vendorId[17] = 0x1f4d;
        productId[17] = 0xa692;

        vendorId[18] = 0x1f4d;
        productId[18] = 0xd692;

        vendorId[19] = 0x0485;
        productId[19] = 0xd275;

        vendorId[20] = 0x0572;
        productId[20] = 0xd69a;

        vendorId[21] = 0x0572;
        productId[21] = 0xd96a;

        vendorId[22] = 0x1f4d;
        productId[22] = 0xa691;

        vendorId[23] = 0x1f4d;
        productId[23] = 0xf691;

        vendorId[24] = 0x0485;
        productId[24] = 0xc275;

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        if (deviceList != null) {
            LogUtils.d(LogUtils.TAG, "UsbDRV--UsbDRV deviceList.size="
                    + deviceList.size());
        }

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            int vendorIdDev = device.getVendorId();
            // This local shadows the productId field, which is why the comparison below reads the
            // table through this.productId.
            int productId = device.getProductId();
            LogUtils.d(LogUtils.TAG, "UsbDRV--UsbDRV vendorIdDev="
                    + vendorIdDev + " productId=" + productId);
            // The break only leaves this table loop, so mbUsbFound is checked afterwards to leave
            // the device loop too.
            for (int i = 0; i < vendorId.length; ++i) {
                if (vendorIdDev == vendorId[i] && productId == this.productId[i]) {
                    mUsbdevice = device;
                    mbUsbFound = true;
                    break;
                }
            }
            if (mbUsbFound == true) {
                break;
            }
        }
        // Created after the scan, and every other method that touches the endpoint index relies on
        // it being non-null.
        mEndpointlist = new SparseArray<UsbEndpoint>();
    }

    /**
     * Only logs and always returns 0. It opens nothing, and the constructor has already done the
     * device search.
     */
    public int UsbDrv_Init() {
        Log.d(TAG, "##UsbDrv_Init##");
        return 0;
    }

    /**
     * Returns 0 when no device was found or it can't be opened, otherwise the connection's file
     * descriptor. The list is cleared and an open connection closed first, so endpoints and the
     * claim from an earlier interface don't linger. The true flag asks Android to detach any
     * kernel driver holding the interface.
     */
    public int UsbDrv_SelectInterface(int interfaceId) {
        int i;

        if (mUsbdevice == null) {
            return 0;
        }

        mEndpointlist.clear();

        Log.d(TAG, "##UsbDrv_SelectInterface:" + interfaceId);

        UsbDrv_Close();
        mUsbconnect = mUsbManager.openDevice(mUsbdevice);
        if (mUsbconnect == null) {
            return 0;
        }

        // interfaceId is a position from 0 to UsbDrv_GetInterfaceCount() minus one.
        mUsbInterface = mUsbdevice.getInterface(interfaceId);
        mUsbconnect.claimInterface(mUsbInterface, true);

        // Index the interface's endpoints by address
        int count = mUsbInterface.getEndpointCount();
        for (i = 0; i < count; i++) {
            mUsbEndpoint = mUsbInterface.getEndpoint(i);
            // Callers must pass the full address. For example, IN endpoint 1 is stored under 0x81,
            // while OUT endpoint 2 is stored under 0x02.
            mEndpointlist.append(mUsbEndpoint.getAddress(), mUsbEndpoint);
        }

        int fd = mUsbconnect.getFileDescriptor();
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>:claimInterface <<");
        return fd;
    }

    /**
     * Queues one request of the endpoint's max packet size and blocks until some request
     * completes. Returns the bytes received, or 0 if another request finishes first. ppUserData
     * needs the packet size remaining.
     */
    public int UsbDrv_QueueRead(int endpointAddress, ByteBuffer ppUserData,
                                int bufsize) {
        if (mUsbconnect == null) {
            return 0;
        }

        UsbEndpoint endpoint;

        // The address must have been indexed by the last UsbDrv_SelectInterface call.
        endpoint = mEndpointlist.get(endpointAddress);

        // The read size is one packet, for example 512 bytes on a high-speed bulk endpoint,
        // whatever bufsize says.
        int deaultLen = endpoint.getMaxPacketSize();

        ByteBuffer tmpbuf = ByteBuffer.allocate(deaultLen);

        UsbRequest request = new UsbRequest();

        request.setClientData(this);
        request.initialize(mUsbconnect, endpoint);
        request.queue(tmpbuf, deaultLen);

        // requestWait returns whichever queued request on this connection completes first. So a
        // result for a different request makes this call return 0 after closing its own request.
        if (mUsbconnect.requestWait() == request) {
            // The request leaves tmpbuf's position at the number of bytes received.
            int len = tmpbuf.position();
            ppUserData.put(tmpbuf.array(), 0, len);

            request.close();
            return len;
        }

        request.close();

        return 0;
    }

    public int UsbDrv_BulkTransfer(int endpointAddress, ByteBuffer buf,
                                   int len, int ticks, int rw) {
        // Stays 0 when the address is not in the endpoint index. Otherwise it holds bulkTransfer's
        // byte count, or a negative value when the transfer fails.
        int ResultNo = 0;
        byte[] tmpbuf;
        UsbEndpoint endpoint;

        if (mUsbconnect == null) {
            return 0;
        }

        endpoint = mEndpointlist.get(endpointAddress);

        if (endpoint != null) {
            // rw == 1: read from the device into buf, otherwise write buf to it
            if (rw == 1) {
                tmpbuf = new byte[len];
                // ticks is passed as bulkTransfer's timeout in milliseconds.
                ResultNo = mUsbconnect.bulkTransfer(endpoint, tmpbuf, len,
                        ticks);
                // Moves len bytes and advances buf's position by len, even when fewer were
                // received.
                buf.put(tmpbuf, 0, len);
            } else {
                tmpbuf = new byte[len];
                // buf must have len bytes remaining or get throws.
                buf.get(tmpbuf, 0, len);
                ResultNo = mUsbconnect.bulkTransfer(endpoint, tmpbuf, len,
                        ticks);
            }
        }
        return ResultNo;
    }

    public int UsbDrv_GetVendorId() {
        int id = 0;
        if (mUsbdevice == null) {
            return 0;
        }

        // The id is logged in hex, so 0x1f4d appears as "1f4d".
        id = mUsbdevice.getVendorId();
        Log.d(TAG, "#### usb UsbDrv_GetVendorId:" + Integer.toHexString(id));
        return id;
    }

    public int UsbDrv_GetProductId() {
        int id = 0;
        if (mUsbdevice == null) {
            return 0;
        }
        id = mUsbdevice.getProductId();
        Log.d(TAG, "#### usb UsbDrv_GetProductId:" + Integer.toHexString(id));
        return id;
    }

    public int UsbDrv_GetInterfaceCount() {
        if (mUsbdevice == null) {
            return 0;
        }
        return mUsbdevice.getInterfaceCount();
    }

    /**
     * Counts the endpoints of the last selected interface. UsbDrv_Close does not reset
     * mUsbInterface, so this still answers after a close.
     */
    public int UsbDrv_GetEpCount() {
        if (mUsbdevice == null || mUsbInterface == null) {
            return 0;
        }
        return mUsbInterface.getEndpointCount();
    }

    /**
     * Returns 0 with no connection, and 512 when the address is not indexed. So a nonzero result
     * does not prove the endpoint exists.
     */
    public int UsbDrv_getMaxPacketSize(int endpointAddress) {
        UsbEndpoint endpoint;
        if (mUsbconnect == null) {
            return 0;
        }

        endpoint = mEndpointlist.get(endpointAddress);
        if (endpoint != null) {
            return endpoint.getMaxPacketSize();
        }
        return 512;
    }

    /**
     * The interface is released before the connection closes. Setting mUsbconnect to null makes
     * later transfers return 0 and a repeated close do nothing. mUsbdevice is kept, so
     * UsbDrv_SelectInterface can reopen the device.
     */
    public int UsbDrv_Close() {
        if (mUsbconnect == null) {
            return 0;
        }

        mEndpointlist.clear();
        mUsbconnect.releaseInterface(mUsbInterface);
        mUsbconnect.close();
        mUsbconnect = null;
        return 0;
    }

    /**
     * Returns null when the constructor found no matching device.
     */
    public UsbDevice UsbDrv_getDevice() {

        return mUsbdevice;
    }
}
