/* Stand-in for the USB tuner and its TV service (com.Evtatro.tvservice.DVBClient). What is on air
 * is the "broadcast" text file (system property tvservice.broadcast, default stubs/broadcast.txt),
 * read anew on each use; the channel list found by a scan, favourites, current index, screen modes
 * and audio tracks are the service's own data, kept in a file in the app's files dir. */
package com.Evtatro.tvservice;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.Evtatro.util.UsbDRV;
import com.evmero.dvbcodec.ui.VideoGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DVBClient {
    public static final Uri TABLE_EVENT = Uri.parse("content://com.Evtatro.tvservice.event/event");
    private static final String TAG = "DVBClient";
    /** Time a frequency takes to tune during a scan, in ms. */
    private static final int TUNE_MS = 50;

    /** UTC seconds when the broadcast was first read: its times count from here. */
    static long sStart;

    public interface OnEventListener {
        void onEvent(DVBClient dvbClient, DVBEvent event);
        void onConnected(DVBClient dvbClient);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final File mStore;
    /**
     * Found channels: the broadcast's C fields (C, frequency, quality, service id, ts id, name,
     * video pid, width, height, aspect num, aspect den, languages), then favourite, screen mode
     * and audio track.
     */
    private final List<String[]> mChannels = new ArrayList<>();
    private int mCurrent;
    private volatile OnEventListener mListener;
    private UsbDRV mUsbDRV;
    private int mProductId;
    private int mPipe;
    private volatile String[] mPlaying;
    private volatile boolean mScanning;
    private volatile boolean mRecording;
    private Thread mScan;
    private Thread mRecord;

    public DVBClient(Context context) {
        mContext = context;
        mStore = new File(context.getFilesDir(), "tvservice.txt");
        try {
            List<String> lines = Files.readAllLines(mStore.toPath());
            mCurrent = Integer.parseInt(lines.get(0));
            for (String line : lines.subList(1, lines.size())) {
                mChannels.add(line.split(";", -1));
            }
        } catch (IOException e) {
            Log.d(TAG, "no stored channels: " + e);
        }
    }

    /** The broadcast's records of one type ("C" channel, "E" event), split into fields. */
    static synchronized List<String[]> broadcast(String type) {
        List<String[]> records = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("tvservice.broadcast", "stubs/broadcast.txt")));
            if (sStart == 0) sStart = System.currentTimeMillis() / 1000;
            for (String line : lines) {
                String[] fields = line.split(";", -1);
                if (fields[0].equals(type)) records.add(fields);
            }
        } catch (IOException e) {
            Log.d(TAG, "no broadcast: " + e);
        }
        return records;
    }

    /** The channel's signal quality now, 0 when it is no longer on air. */
    private static int quality(String[] channel) {
        if (channel == null) return 0;
        for (String[] c : broadcast("C")) {
            if (c[1].equals(channel[1]) && c[3].equals(channel[3]) && c[4].equals(channel[4])) {
                return Integer.parseInt(c[2]);
            }
        }
        return 0;
    }

    private synchronized String[] channel(int index) {
        return index >= 0 && index < mChannels.size() ? mChannels.get(index) : null;
    }

    private int number(int index, int field) {
        String[] channel = channel(index);
        return channel == null ? 0 : Integer.parseInt(channel[field]);
    }

    private synchronized void store(int index, int field, int value) {
        channel(index)[field] = String.valueOf(value);
        save();
    }

    private synchronized void save() {
        StringBuilder text = new StringBuilder().append(mCurrent);
        for (String[] channel : mChannels) {
            text.append('\n').append(String.join(";", channel));
        }
        try {
            Files.write(mStore.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.d(TAG, "store failed: " + e);
        }
    }

    private void send(int type, int value, String msg) {
        OnEventListener listener = mListener;
        if (listener == null) return;
        DVBEvent event = new DVBEvent();
        event.type = type;
        event.value = value;
        event.msg = msg;
        listener.onEvent(this, event);
    }

    private static void join(Thread thread) {
        try {
            if (thread != null) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reports onConnected on the main thread, to the listener set by then. */
    public void connect() {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (mListener != null) mListener.onConnected(DVBClient.this);
            }
        });
    }

    public void disconnect() {
        mMainHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    public void setEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /** Opens the attached tuner: 100 when there is none. ATSC tuners send their init progress. */
    public int open_device() {
        mUsbDRV = new UsbDRV(mContext);
        if (mUsbDRV.UsbDrv_SelectInterface(0) == 0) return 100;
        mProductId = mUsbDRV.UsbDrv_GetProductId();
        if (getdvbInfo() == 1) {
            for (int progress = 0; progress <= 100; progress += 20) {
                send(78, progress, null);
            }
        }
        return 0;
    }

    public int close_device() {
        if (mUsbDRV != null) mUsbDRV.UsbDrv_Close();
        return 0;
    }

    /** 1 (ATSC) for the opened tuner's ATSC product ids, otherwise 2 (DVB-T). */
    public int getdvbInfo() {
        switch (mProductId) {
            case 0xA681:
            case 0xA691:
            case 0xA692:
            case 0xD692:
            case 0xF691:
                return 1;
        }
        return 2;
    }

    public synchronized int getChannelSize() {
        return mChannels.size();
    }

    public String getChannelName(int index) {
        String[] channel = channel(index);
        return channel == null ? null : channel[5];
    }

    public int getChannelfavor(int index) {
        return number(index, 12);
    }

    public void setChannelfavor(int index, int fav) {
        store(index, 12, fav);
    }

    public synchronized int getCurrentChannelIndex() {
        return mCurrent;
    }

    /** ServiceId, ts_id, Video_pid and aud_langArray (none without languages); empty for no channel. */
    public Bundle get_channel_info(int index) {
        Bundle bundle = new Bundle();
        String[] channel = channel(index);
        if (channel == null) return bundle;
        bundle.putInt("ServiceId", Integer.parseInt(channel[3]));
        bundle.putInt("ts_id", Integer.parseInt(channel[4]));
        bundle.putInt("Video_pid", Integer.parseInt(channel[6]));
        if (!channel[11].isEmpty()) bundle.putStringArray("aud_langArray", channel[11].split(","));
        return bundle;
    }

    /** The playing channel's signal quality, 0 when nothing plays. */
    public int getQuality() {
        return quality(mPlaying);
    }

    public int epg_get_utc_time() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The stand-in's channels need no probing: startPlay reads the picture from the channel. */
    public void setProbe(int index) {
    }

    /** The renderer's pipe that startPlay plays the picture into. */
    public void createPipe(int handle) {
        mPipe = handle;
    }

    /**
     * Makes index the current channel, sends its signal (type 4: 0 none, 1 signal) and, for a
     * video channel with signal, plays its picture into the pipe.
     */
    public void startPlay(int index) {
        String[] channel = channel(index);
        synchronized (this) {
            mCurrent = index;
            save();
        }
        mPlaying = channel;
        int quality = quality(channel);
        send(4, quality == 0 ? 0 : 1, null);
        if (quality > 0 && !channel[6].equals("0") && mPipe != 0) {
            VideoGLSurfaceView.writePipe(mPipe, Integer.parseInt(channel[7]), Integer.parseInt(channel[8]),
                    Integer.parseInt(channel[9]), Integer.parseInt(channel[10]), channel[5]);
        }
    }

    public void stopPlay() {
        mPlaying = null;
        mPipe = 0;
    }

    /**
     * Writes the playing channel's stream to path until stopRecord: 188-byte TS packets of its
     * video pid with a continuity counter, the payload its name padded with 0xFF.
     */
    public void startRecord(String path) {
        final OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            Log.d(TAG, "record failed: " + e);
            return;
        }
        mRecording = true;
        mRecord = new Thread(new Runnable() {
            public void run() {
                byte[] packet = new byte[188];
                try (out) {
                    for (int counter = 0; mRecording; Thread.sleep(10)) {
                        String[] channel = mPlaying;
                        if (channel == null) continue;
                        int pid = Integer.parseInt(channel[6]);
                        byte[] name = channel[5].getBytes(StandardCharsets.UTF_8);
                        Arrays.fill(packet, (byte) 0xFF);
                        packet[0] = 0x47;
                        packet[1] = (byte) (pid >> 8 & 0x1F);
                        packet[2] = (byte) pid;
                        packet[3] = (byte) (0x10 | counter++ & 0x0F);
                        System.arraycopy(name, 0, packet, 4, Math.min(name.length, 184));
                        out.write(packet);
                    }
                } catch (IOException | InterruptedException e) {
                    Log.d(TAG, "record stopped: " + e);
                }
            }
        });
        mRecord.start();
    }

    public void stopRecord() {
        mRecording = false;
        join(mRecord);
    }

    /** Stores track as the current channel's audio track. */
    public void set_channel_audiolist(int track) {
        store(getCurrentChannelIndex(), 14, track);
    }

    /** set 1 stores mode for the channel; gives the stored mode (0 auto detect, 1..4 4:3, 16:9, 16:10, full). */
    public int SetChannelScreenMode(int index, int set, int mode) {
        if (set == 1) store(index, 13, mode);
        return number(index, 13);
    }

    /**
     * Scans the frequencies (kHz) on the service's own thread: type 2 "frequency;percent" for each,
     * type 3 for each channel found there (quality above 0), which joins the new channel list,
     * and percent 101 when done.
     */
    public void startSeachChannel(final int[] frequencies) {
        stopSeachChannel();
        synchronized (this) {
            mChannels.clear();
            mCurrent = 0;
            save();
        }
        mScanning = true;
        mScan = new Thread(new Runnable() {
            public void run() {
                int frequency = 0;
                for (int i = 0; i < frequencies.length; i++) {
                    try {
                        Thread.sleep(TUNE_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!mScanning) return;
                    frequency = frequencies[i];
                    send(2, 0, frequency + ";" + (i + 1) * 100 / frequencies.length);
                    for (String[] c : broadcast("C")) {
                        if (Integer.parseInt(c[1]) != frequency || Integer.parseInt(c[2]) <= 0) continue;
                        int index;
                        synchronized (DVBClient.this) {
                            String[] channel = Arrays.copyOf(c, 15);
                            channel[12] = channel[13] = channel[14] = "0";
                            mChannels.add(channel);
                            index = mChannels.size() - 1;
                            save();
                        }
                        send(3, index, c[5]);
                    }
                }
                send(2, 0, frequency + ";101");
            }
        });
        mScan.start();
    }

    /** Ends a running scan without its done event; the channels found so far stay. */
    public void stopSeachChannel() {
        mScanning = false;
        join(mScan);
    }
}
