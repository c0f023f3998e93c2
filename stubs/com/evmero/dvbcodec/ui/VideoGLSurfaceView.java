/* Stand-in for the renderer's video view (com.evmero.dvbcodec.ui.VideoGLSurfaceView): it decodes
 * no video. A picture the tuner plays into the view's pipe is drawn as a plain frame with the
 * channel's name, and its size and aspect are reported through onSize on the UI thread. */
package com.evmero.dvbcodec.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.evmero.dvbcodec.GeniaPlayer;

public class VideoGLSurfaceView extends View {
    /** The open pipes: handle to view. */
    private static final SparseArray<VideoGLSurfaceView> sPipes = new SparseArray<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnSizeEventListener {
        void onSize(int width, int height, int num, int den);
    }

    private final Paint mPaint = new Paint();
    private OnSizeEventListener mListener;
    private boolean mSmall;
    /** The shown picture's channel name, null for none. */
    private String mName;

    public VideoGLSurfaceView(Context context) {
        super(context);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(OnSizeEventListener listener) {
        mListener = listener;
    }

    /** 0 draws the picture over the whole view, 1 at half its size. */
    public void TestPictureSize(int size) {
        mSmall = size == 1;
        postInvalidate();
    }

    /** start 1 opens a pipe for the view and gives its handle, 0 closes it (gives 0); both clear the picture. */
    public static int ChangeChannel(int start, VideoGLSurfaceView view) {
        int handle = GeniaPlayer.ChangeChannel(start, 0);
        synchronized (sPipes) {
            int i = sPipes.indexOfValue(view);
            if (i >= 0) sPipes.removeAt(i);
            if (handle != 0) sPipes.put(handle, view);
        }
        view.mName = null;
        view.postInvalidate();
        return handle;
    }

    /** The tuner's end of the pipe: the picture it plays into handle reaches the view on the UI thread. */
    public static void writePipe(final int handle, final int width, final int height, final int num, final int den,
                                 final String name) {
        sMainHandler.post(new Runnable() {
            public void run() {
                VideoGLSurfaceView view;
                synchronized (sPipes) {
                    view = sPipes.get(handle);
                }
                if (view == null) return;
                view.mName = name;
                view.invalidate();
                if (view.mListener != null) view.mListener.onSize(width, height, num, den);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mName == null) return;
        float width = getWidth();
        float height = getHeight();
        float inset = mSmall ? 0.25f : 0f;
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(width * inset, height * inset, width * (1 - inset), height * (1 - inset), mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(height / 10);
        canvas.drawText(mName, width / 2, height / 2, mPaint);
    }
}
