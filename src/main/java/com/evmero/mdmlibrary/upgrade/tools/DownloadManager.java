/*
 * Downloads files over HTTP in three ways and copies files with an MD5 check. downloadFile
 * enqueues an OkHttp call and parks the calling thread on an instance lock until the callback
 * signals. The Context and Handler variant of downloadUrl runs a FileDownloader task and parks on
 * a static lock in the same way. It keeps the task id and path in static fields so that pause and
 * delete act on the last started task. init must run before that variant. The File variant of
 * downloadUrl streams a HttpURLConnection body to disk on the caller's own thread.
 */
package com.evmero.mdmlibrary.upgrade.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evmero.mdmlibrary.upgrade.Utils.MD5;
import com.evmero.mdmlibrary.utils.FileUtil;
import com.evmero.mdmlibrary.utils.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadManager {
    /**
     * Monitor shared between downloadFile, which waits on it, and notifyBlock, which the OkHttp
     * callback calls from either branch.
     */
    private Object block=new Object();
    /**
     * Guarded by block; each downloadFile resets it so a flag left over from an earlier call
     * cannot end the new wait.
     */
    private boolean blockNotified;
    private static final String TAG="DownloadManager";
    /**
     * Returns only after the response body has been written to filePath or the request failed.
     * Failures are logged, not thrown, so callers learn the outcome only by inspecting filePath.
     */
    public void downloadFile(final String url, final String filePath) {
        long mStartTime = System.currentTimeMillis();
        LogUtils.i(""+TAG+"--downloadFile--startTime="+mStartTime);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Cleared before the call is enqueued, so a callback that finishes before the wait below
        // still leaves it true and the loop exits at once.
        blockNotified = false;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Releases the waiting caller even though the failure is only logged.
                notifyBlock();
                LogUtils.e(""+TAG+"downloadFile--download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // Creates this fixed directory whatever filePath is; the parent of filePath
                    // itself is not created here.
                    File dest_dir = new File("/storage/emulated/0/manger");
                    FileUtil.createMkdirs(dest_dir);
                    File dest = new File(filePath);
                    if (dest.exists()){
                        dest.delete();
                    }
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());
                    sink.close();
                    LogUtils.i("" + TAG + "--downloadFile--download success");
                    long totalTime = System.currentTimeMillis() - mStartTime;
                    LogUtils.i("" + TAG + "--downloadFile--totalTime=" + totalTime);
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtils.i(""+TAG+"--downloadFile--download failed");
                }finally {
                    if (sink!=null){
                        sink.close();
                    }
                    notifyBlock();
                }

            }
        });
        // wait until the callback has finished
        synchronized (block){
            // The while loop tolerates spurious wakeups. An interrupt ends the wait early, and the
            // method returns while the download may still be writing.
            try {
                while (!blockNotified) block.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets the flag and notifies under the same lock the caller waits on, so the wake-up cannot
     * fall between the caller's check and its wait.
     */
    private void notifyBlock() {
        synchronized (block){
            blockNotified = true;
            block.notify();
        }
    }

    /**
     * Requests the whole resource with a Range header starting at byte 0 and writes the body to
     * tmpFile only for status 200 or 206. Any other status returns before tmpFile is opened.
     * Exceptions are logged rather than thrown.
     */
    static public void downloadUrl(Context context, String upgradeUrl,File tmpFile, int timeout, int readTimeout) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        OutputStream out = null;
        try{
            URL url = new URL(upgradeUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // the last argument is used as connect timeout, reading never times out
            urlConnection.setConnectTimeout(readTimeout);
            urlConnection.setReadTimeout(0);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setRequestProperty("RANGE", "bytes=0-");
            urlConnection.connect();
            if(!(urlConnection.getResponseCode() == 206 || urlConnection.getResponseCode() == 200)) return;
            out = new FileOutputStream(tmpFile);
            int bytesRead;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[1024];
            in = urlConnection.getInputStream();
            while ((bytesRead = in.read(buff)) != -1) {
                out.write(buff, 0, bytesRead);
            }
            LogUtils.d(LogUtils.TAG, TAG + "--downloadUrl tmpFile=" + tmpFile.length());
        }catch (Exception e){
            LogUtils.e(LogUtils.TAG,TAG + "--downloadUrl ",e);
        }finally {
            if (in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection!=null){
                urlConnection.disconnect();
            }
        }
    }
    /**
     * Static monitor for the FileDownloader variant. Because that method is static synchronized,
     * only one such download runs at a time in the process.
     */
    private static Object secondBlock=new Object();
    private static boolean secondBlockNotified;
    /**
     * Path and task id of the most recent FileDownloader task, read later by pause and delete.
     */
    private static String mTempPath;
    private static int mDownloadTaskId;
    /**
     * Starts a FileDownloader task and blocks until completed, paused, error or warn fires.
     * Progress reaches the handler as a message with what=1 and the bytes so far in arg1. pause is
     * not synchronized, so another thread can call it during the wait, and the resulting paused
     * callback releases this call.
     */
    public synchronized static void downloadUrl(final Context context,final Handler handler, String upgradeUrl,String tmpFile) {
        mTempPath=tmpFile;
        // Cleared before start so a callback that fires early still leaves it set and the wait
        // below falls through.
        secondBlockNotified = false;
        mDownloadTaskId = FileDownloader.getImpl().create(upgradeUrl)
            .setPath(tmpFile,false)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(500)
            .setListener(new FileDownloadSampleListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"pending ");
                    super.pending(task, soFarBytes, totalBytes);
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"progress soFarBytes="+soFarBytes);
                    super.progress(task, soFarBytes, totalBytes);
                    // Each progress callback sends a new message to the handler's thread;
                    // soFarBytes is an int count of bytes.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = soFarBytes;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // The toast is posted through the handler rather than shown on the callback
                    // thread. The wait is then released, and the caller returns without a complete
                    // file.
                    LogUtils.e(LogUtils.TAG,TAG+"--"+"error ",new Exception(e));
                    if (handler!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context!=null){
                                    Toast.makeText(context,"Download fail!Please download again!",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    notifySecondBlock();
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"connected ");
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"paused ");
                    super.paused(task, soFarBytes, totalBytes);
                    notifySecondBlock();
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"completed ");
                    super.completed(task);
                    notifySecondBlock();
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    LogUtils.d(LogUtils.TAG,"SingleTaskTestActivity--"+"warn ");
                    super.warn(task);
                    // FileDownloader calls warn when an identical task is already pending or
                    // running, so this call stops waiting even though that other task continues.
                    notifySecondBlock();
                }
            }).start();
        // wait until the download has ended, paused or failed
        synchronized (secondBlock){
            // The loop tolerates spurious wakeups. An interrupt returns early while the task keeps
            // running.
            try {
                while (!secondBlockNotified) secondBlock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    private static void notifySecondBlock() {
        synchronized (secondBlock){
            secondBlockNotified = true;
            secondBlock.notify();
        }
    }

    /**
     * Acts on the task from the latest FileDownloader call; before any such call the id is still
     * its default of 0.
     */
    public static void pause(){
        FileDownloader.getImpl().pause(mDownloadTaskId);
    }

    public static void delete(){
        // Must follow at least one Handler-based downloadUrl call, since mTempPath is only set
        // there. Removes both the target file and FileDownloader's temporary file derived from the
        // same path.
        File f = new File(mTempPath);
        f.delete();
        File ftmp = new File(FileDownloadUtils.getTempPath(mTempPath));
        ftmp.delete();
    }

    public static void init(Context context) {
        // Must run before the Handler-based downloadUrl, which relies on FileDownloader.getImpl.
        FileDownloader.setup(context);
    }

    /**
     * 比较dstPath内容的MD5值和srcMd5是否相等，不相等则数据有可能不完整，需重新拷贝
     *
     * @param srcPath 源文件路径
     * @param dstPath 目标文件路径
     * @param srcMd5 源文件的MD5值
     * @return true拷贝成功
     */
    static public boolean copyFile(String srcPath, String dstPath,String srcMd5) {
        return copyFile(new File(srcPath), new File(dstPath) , srcMd5);
    }
    /**
     * 比较dstPath内容的MD5值和srcMd5是否相等，不相等则数据有可能不完整，需重新拷贝
     *
     * @param src 源文件
     * @param dst 目标文件
     * @param srcMd5 源文件的MD5值
     * @return true拷贝成功
     */
    static public boolean copyFile(File src, File dst,String srcMd5) {
        // If dst exists and its MD5 matches srcMd5 ignoring case, returns true without reading
        // src. For example, an uppercase srcMd5 still matches a lowercase digest of the same
        // bytes. Otherwise dst is recreated empty, src is copied in 1024-byte chunks, and dst is
        // hashed after a one-second pause. The result is whether that hash matches. A missing file
        // or an I/O error returns false.
        MD5 md5 = new MD5();
        LogUtils.d(LogUtils.TAG,TAG + "--copyFile src=" + src.getPath());
        LogUtils.d(LogUtils.TAG,TAG + "--copyFile dst=" + dst.getPath());
        LogUtils.d(LogUtils.TAG,TAG + "--copyFile srcMd5=" + srcMd5);
        boolean b;
        try {
            String md5Dst;
            if (dst.exists()) {
                md5Dst = md5.md5sum(dst.getAbsolutePath());
                b = srcMd5.equalsIgnoreCase(md5Dst);
                LogUtils.d(LogUtils.TAG,TAG + "--copyFile dst exists md5Dst=" + md5Dst + " b=" + b);
                if (b){
                    return true;
                } else{
                    dst.delete();
                    dst.createNewFile();
                }
            } else {
                dst.createNewFile();
            }
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dst);
            try {
                int bytesRead;
                byte[] buffer = new byte[1024];
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                md5Dst = md5.md5sum(dst.getAbsolutePath());
                LogUtils.d(LogUtils.TAG,TAG + "--copyFile dstPath=" + dst.getAbsolutePath());
                b = srcMd5.equalsIgnoreCase(md5Dst);
                LogUtils.d(LogUtils.TAG,TAG + "--copyFile md5_str=" + md5Dst + " srcMd5=" + srcMd5 + " equals=" + b);
                out.flush();
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(LogUtils.TAG,TAG + "--copyFile ",e);
            return false;
        } catch (IOException e) {
            LogUtils.e(LogUtils.TAG,TAG + "--copyFile ",e);
            return false;
        }
        // b now holds the post-copy comparison. On a mismatch the copied dst is left on disk and
        // the method returns false.
        if (!b) return false;
        return true;
    }

}
