/*
 * Runs a USB TV tuner app: it connects a DVBClient to the attached tuner, opens the device on a
 * worker thread, plays the chosen channel into a VideoGLSurfaceView, and lays control bars, lists
 * and settings fragments over the video. Tuner events from mEventListener, battery and USB
 * broadcasts from mBroadcastReceiver, and timers are all turned into messages for
 * mUpdateUIHandler, so view changes happen on the main thread. mPageID records which overlay is
 * open, and the hide methods, the touch listener and the back key all branch on it. The lifecycle
 * order is onCreate (views, assets, client, receiver), then onResume (USB permission, connect),
 * then onConnected (open device, start play), then onPause (stop play), then onDestroy (close and
 * disconnect). After each startPlay, programBlockCheck polls the current event's ratings and stops
 * playback behind a RatingDialog while a rating is blocked.
 */
package com.talvavia.tvapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareFacade;

import com.Evtatro.tvservice.DVBClient;
import com.Evtatro.tvservice.DVBEvent;
import com.Evtatro.util.AssetsUtil;
import com.Evtatro.util.LogUtils;
import com.Evtatro.util.PermissionUtil;
import com.Evtatro.util.TVDimension;
import com.Evtatro.util.UsbDRV;
import com.evmero.dvbcodec.GeniaHWPlayer;
import com.evmero.dvbcodec.GeniaPlayer;
import com.evmero.dvbcodec.ui.VideoGLSurfaceView;
import com.evmero.mdmlibrary.MdmControl;
import com.evmero.tsplayer.util.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The activity is the listener for RatingDialog, whose password callback resumes playback, and for
 * ChannelFragment, whose selection and EPG callbacks switch channel or open the EPG list.
 */
public class MainActivity extends Activity implements RatingDialog.RatingDialogListener,
		ChannelFragment.ChannelListListener{
	/******************************
	 * TV define
	 *****************************************/
	private static String TAG = "MainActivity";

	static {
		// The native library is loaded once, when the class is first initialized, so its code is
		// available before any instance is created.
		System.loadLibrary("DVBCodec");
	}

	/**
	 * Page identifiers are stored in mPageID to mark which overlay is open. PAGE_NULL (255) means
	 * nothing is shown and PAGE_BAR means only the control bars are shown.
	 */
	private final int      PAGE_SETTING=1;
	private final int      PAGE_SCAN=2;
	private final int	   PAGE_SCAN_COUNTRIES = 3;
	private final int	   PAGE_SCAN_FREQS = 4;
	private final int	   PAGE_SCAN_START = 5;

	private final int	   PAGE_CHANNEL_LIST = 6;
	private final int	   PAGE_EPG = 7;

	private final int      PAGE_BAR = 8;

	private final int	   PAGE_FAV_LIST = 9;
	private final int	   PAGE_MEDIA_LIST = 10;
	private final int	   PAGE_UPGRADE = 11;
	private final int      PAGE_AUDIO_LIST = 12;
	private final int 	   PAGE_ABOUT = 13;
	private final int 	   PAGE_GUIDE = 14;
	private final int	   PAGE_PARENT_CONTROL = 15;
	private final int      PAGE_NULL = 255;
	/**
	 * These are the what codes handled by mUpdateUIHandler. They only need to be distinct from
	 * each other within that handler.
	 */
	private final int 	   MSG_UPDATE_ENERGY = 1;
	private final int 	   MSG_HIDE_BAR = 2;
	private final int 	   MSG_NEW_VERSION = 4;
	private final int 	   MSG_UPDATE_ERROR = 5;
	private final int 	   MSG_UPDATE_SCAN = 6;
	private final int 	   MSG_NEW_CHANNEL = 7;
	private final int 	   MSG_SCAN_FINISHED = 8;
	private final int	   MSG_EPG_UPDATED = 9;
	private final int 	   MSG_SIGNAL_QUALITY = 10;
	private final int 	   MSG_UPDATE_RECORD = 11;
	private final int 	   MSG_NO_SIGNAL = 12;
	private final int      MSG_UPDATE_MEDIA_LIST = 13;
	private final int      MSG_HIDE_VOLUME = 14;
	private final int      TOKEN_FULL_EPG = 1;
	private final int      TOKEN_NOW_EPG = 2;
	private final int      TOKEN_NEXT_EPG = 3;
	/**
	 * Screen mode codes: the screen mode button cycles 4:3, 16:9, 16:10, full screen and back to
	 * 4:3. The same codes are stored per channel through SetChannelScreenMode and compared with
	 * its return value in onSize.
	 */
	private final int      SCREEN_MODE_4_3 = 1;
	private final int      SCREEN_MODE_16_9 = 2;
	private final int      SCREEN_MODE_16_10 = 3;
	private final int      SCREEN_MODE_FULL_SCREEN = 4;
	private final int	   MSG_DEVICE_INIT_PROGRESS=15;
	private final int	   MSG_OPEN_DEVICE=16;
	private final int	   MSG_RE_OPEN_DEVICE=17;

	/**
	 * The background threads in the USB attach branch and in onConnected write this field. Event
	 * 78 reads it to decide whether init progress is shown, so it holds the product ID of the
	 * device opened most recently.
	 */
	private int current_Device_ProductId = 0;

	/**
	 * These are fractions of the display size that configureUIByCode uses to place the guide
	 * button. On a 1280x720 display they give a width of 315, a height of 144, a left margin of
	 * 800 and a top margin of 382.
	 */
	private static final float SCAN_LEFT_PERCENT     = 0.625f;
	private static final float SCAN_TOP_PERCENT      = 0.53125f;
	private static final float SCAN_WIDTH_PERCENT    = 0.246094f;
	private static final float SCAN_HEIGHT_PERCENT   = 0.2f;

	/**
	 * This field tracks the mode shown on the screen mode button. onCreate resets it to 4:3, and
	 * the button handler and onSize update it.
	 */
	private int     mScreenMode = SCREEN_MODE_4_3;
	/**
	 * These are keys in the private preferences file named by SHARE_FILE. SHARE_FIRST_RUN gates
	 * the one-time guide and SHARE_PICTURE_SIZE holds the small-picture toggle used in onCreate
	 * and by the adjust picture button.
	 */
	private final String SHARE_FILE =             "config";
	private final String SHARE_COUNTRY =          "share_country";
	private final String SHARE_FREQ =             "share_freq";
	private final String SHARE_HARD_DECODE =      "share_hard_decode";
	private final String SHARE_FIRST_RUN =        "first_run";
	private final String SHARE_PARENT_CONTROL =   "parent_control";
	private final String SHARE_PICTURE_SIZE =     "picture_size";
	/****************************************************************************/

	private int    mPageID = PAGE_NULL;
	/**
	 * This is the delay in milliseconds before the control bars and the volume overlay hide
	 * themselves.
	 */
	private int				TIMEOUT = 3000;
	private MdmControl  mMdmControl;
	/**
	 * Each of these fragment references is replaced with a new instance when its settings page
	 * opens. The matching hide method removes the instance stored here.
	 */
	private ScanFragment mScanFregment;
	private AboutFragment mAboutFragment;
	private UpgradeFragment mUpgradeFregment;
	private ParentControlFragment mPGFregment;

	/**************************** Fungsi TV *****************************************/
	public DVBClient mDVBClient = null;
	/**
	 * This flag becomes true only after open_device returns something other than 100, and a detach
	 * clears it. It guards close_device on detach and makes MSG_NO_SIGNAL handling a no-op while
	 * no device is open.
	 */
	private boolean mIsConnected = false;
	private Context  mContext;
	/**
	 * These are delivery system codes compared with DVBClient.getdvbInfo(). checkProgramBlock
	 * tests only for DVB_ATSC.
	 */
	private final int DVB_DVBS = 0;
	private final int DVB_ATSC = 1;
	private final int DVB_DVBT = 2;
	private final int DVB_DVBC = 3;
	private final int DVB_CLEAR_QAM = 4;

	/****************** FIN Fungsi TV *********************************************/

	private boolean mIsRaido = false;
	/**
	 * This flag is set when the share sheet opens, so onPause keeps playing and the next onResume
	 * does not restart playback or redraw overlays. onResume clears it again at its end.
	 */
	private boolean isPIP = false;
	/**
	 * In ThreadHandler this flag picks the hardware player over the software player when a channel
	 * is started on the worker thread.
	 */
	private boolean mIsHwDecoder =false;
	/**
	 * This flag is true between startPlay and stopPlay. It is passed to the share facade together
	 * with the surface view.
	 */
	private boolean mVideoGLSurfaceViewIsPlaying;
	/**
	 * This handler is created by mOrderedThread on that thread's own looper, and it is null until
	 * that thread has run.
	 */
	ThreadHandler mThreadHandler;
	/*****************************************************************/

	private final String PATH_MEDIA = "PADTV_HD_media";
	/**
	 * mIsRecord and mRecordTime hold the recording state. mRecordTime is the wall-clock start in
	 * milliseconds, and the elapsed time shown is derived from it.
	 */
	private boolean mIsRecord = false;
	private long mRecordTime = 0;

	private RelativeLayout mLayoutControlbar;
	private LinearLayout mLayoutLeftbar;
	private LinearLayout mLayoutRightbar;
	private RelativeLayout mLayoutVolume;
	/**
	 * The setting layouts, mLayoutAudio and mLayoutGuide are only looked up when their view is
	 * first opened. Code that can run earlier, such as directHideBar and the touch listener,
	 * null-checks them.
	 */
	private LinearLayout mLayoutSetting;
	private RelativeLayout mLayoutSettingContent;
	private RelativeLayout mLayoutSettingList;
	private LinearLayout mLayoutNoDevice;
	private LinearLayout mLayoutNoSignal;
	private LinearLayout mLayoutRecord;
	private RelativeLayout mLayoutGuide;
	private LinearLayout mLayoutAudio;

	private ListView mListSetting;

	private ImageView mImageLoading;
	private ImageView mImageLoad;
	private ImageView mImageFM;
	private ImageView mImageChannelLogo;
	private ImageView mImageFav;
	private ImageView mImageEnergy;
	private ImageView mImageSignal;
	private ImageView mImageRecord;
	private ImageView mImageVolume;
	private ImageView mImageAudioDiv1;
	private ImageView mImageAudioDiv2;
	private ImageView mImageAudioDiv3;

	private TextView mTextChannelName;
	private TextView mTextFirstEPG;
	private TextView mTextSecondEPG;
	private TextView mTextTime;
	private TextView mTextRecord;
	private TextView mTextVolume;

	private Button   mBtnRecord;
	private ImageView   mBtnEPG;
	private ImageView   mBtnChannelList;
	private ImageView   mBtnScreenMode;
	private Button   mBtnAdjustPicture;
	private ImageView   mBtnMedia;
	private ImageView   mBtnShare;
	private Button   mBtnGuide;
	private ImageView   mBtnAudio;
	private ImageView   mBtnSetting;

	private Button   mBtnAudioTrack0;
	private Button   mBtnAudioTrack1;
	private Button   mBtnAudioTrack2;
	private Button   mBtnAudioTrack3;

	/**
	 * Swipe limits for onFling: the minimum horizontal travel and the maximum vertical drift are
	 * in pixels, and the minimum horizontal speed is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 10;

	private GestureDetector mGestureDetector;
	private SettingAdapter mAdapterSetting;
	private ArrayList<HashMap<String, Object>> mArraySetting;
	VideoGLSurfaceView mVideoGLSurfaceView;
	public  AssetsUtil mAssetsUtil;
	private AnimationDrawable mAnimationLoading;
	private RelativeLayout mProgressContainer;
	private ProgressBar mOpenProgressBar;
	private TextView mProgressValueDisplay;
	private LayoutInflater mLayoutInflater = null;

	/**
	 * This is the action of the PendingIntent passed to UsbManager.requestPermission. The user's
	 * answer comes back to mBroadcastReceiver under this action.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * The action is public so other components can broadcast a delete request. The receiver passes
	 * the named file to MediaFragment's dialog.
	 */
	public static final String ACTION_MEDIA_DELETE = "com.evmero.padtv.media.delete";

	/**
	 * These are the what codes for ThreadHandler, which starts and stops the players on
	 * mOrderedThread.
	 */
	private static final int MSG_THREAD_HANDLER_STOP_PLAY = 291;
	private static final int MSG_THREAD_HANDLER_START_PLAY = 292;
	/**
	 * This flag records which player ThreadHandler started, so the stop message calls
	 * ChangeChannel on the same player.
	 */
	private boolean isHwStart  =false;

	private boolean isDayChanged = false ;

	/**
	 * muteVolume flips this flag before applying it, so starting from true its first call sets
	 * mute to false.
	 */
	private boolean isMute=true;

	/**
	 * This flag is true while a USB permission request is waiting for an answer. onResume uses it
	 * to avoid asking twice and to hold off connect until the answer arrives.
	 */
	private boolean mIsShowPermission = false;


	/**
	 * The device is read from the intent's EXTRA_DEVICE, so the intent must carry one, as USB
	 * attach and detach broadcasts do. The result is whether UsbDRV lists that vendor ID.
	 */
	private boolean isEvmeroDevice(Intent intent){
		boolean b=false;
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		int vendorId=device.getVendorId();
		b=UsbDRV.containEvmeroVendorID(vendorId);
		LogUtils.d(LogUtils.TAG, "MainActivity--isEvmeroDevice vendorId="+vendorId + " b="+b);
		return b;
	}

	/**
	 * This receiver handles every action added in registerUSBReceiver. It is registered without a
	 * handler, so onReceive runs on the main thread and may touch views directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent != null)
				LogUtils.d(LogUtils.TAG, "MainActivity--onReceive intent="+intent.getAction());
			// The battery percentage is level times 100 divided by scale, in integer math. For
			// example, level 45 with scale 50 gives 90, and "90%" is sent with arg1 90.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int percent = level * 100 / scale;
				String value = percent + "%";
				Message msg = mUpdateUIHandler.obtainMessage(MSG_UPDATE_ENERGY);
				msg.obj = value;
				msg.arg1 = percent;
				mUpdateUIHandler.sendMessage(msg);
			}
			else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()))
			{
				// Detaching a device whose vendor is not listed is ignored, so other USB devices
				// do not end the session.
				if(!isEvmeroDevice(intent)) return;
				Log.d(TAG, "ACTION_USB_DEVICE_DETACHED" + " " + mIsConnected);

				// close_device is called only when open_device had succeeded, and playback is
				// stopped before the device is closed.
				if(mIsConnected)
				{
					mIsConnected = false;
					stopPlay();
					mDVBClient.close_device();
				}

				hideAllViews();
				hideBar();

				mLayoutNoDevice.setVisibility(View.VISIBLE);
				mLayoutNoSignal.setVisibility(View.GONE);
				mImageFM.setVisibility(View.GONE);
				// After a tuner is detached, the activity finishes once the no-device layout has
				// been set.
				exitActivity();
			}
			else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
			{
				if(!isEvmeroDevice(intent)) return;

				final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				UsbManager mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
				boolean hasPermission=mUsbManager.hasPermission(device);
				Log.d(TAG, "ACTION_USB_DEVICE_ATTACHED"+" hasPermission"+hasPermission);
				// Without permission the attach is ignored here. onResume asks for permission, and
				// the ACTION_USB_PERMISSION branch then connects.
				if( !hasPermission ) return;

				Log.d(TAG, "ACTION_USB_DEVICE_ATTACHED"+" " + mIsConnected);
				if(!mIsConnected )
				{
					mDVBClient.setEventListener(mEventListener);
					// open_device runs on a new thread. Its result is sent back as
					// MSG_OPEN_DEVICE, and the view changes are posted to mUpdateUIHandler so they
					// run on the main thread.
					new Thread(new Runnable() {
						public void run() {
							UsbDRV usbDRV;
							usbDRV = new UsbDRV(mContext);
							current_Device_ProductId = usbDRV.UsbDrv_GetProductId();
							int ret = mDVBClient.open_device();
							LogUtils.d(LogUtils.TAG, "MainActivity--BroadcastReceiver run ACTION_USB_DEVICE_ATTACHED ret="+ret);
							// A return value of 100 is treated as a failed open, the same test
							// onConnected uses. On failure nothing is posted and mIsConnected
							// stays false.
							if(ret != 100)
							{
								mIsConnected=true;
								Message msg = new Message();
								msg.arg1=ret;
								msg.what=MSG_OPEN_DEVICE;
								mUpdateUIHandler.sendMessage(msg);
								mUpdateUIHandler.post(new Runnable() {
									public void run() {
										mLayoutNoDevice.setVisibility(View.GONE);
										if(mDVBClient.getChannelSize() > 0)
											startPlay(mDVBClient.getCurrentChannelIndex());
										showBar();
									}
								});

							}

						}
					}).start();
				}

				// The open thread sets mIsConnected later, so on a fresh attach this is still
				// false here. This branch only acts when a device was already open.
				if(mIsConnected)
				{
					mLayoutNoDevice.setVisibility(View.GONE);
					showBar();
				}
			}
			else if(UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction()))
			{
				Log.d(TAG, "ACTION_USB_ACCESSORY_ATTACHED");
			}
			else if(UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction()))
			{
				Log.d(TAG, "ACTION_USB_ACCESSORY_DETACHED");
			}
			else if(ACTION_USB_PERMISSION.equals(intent.getAction()))
			{
				Log.d(TAG, "ACTION_USB_PERMISSION");
				// Clearing the flag lets onResume ask again later if permission was refused.
				mIsShowPermission = false;
				boolean b = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false);
				if(b)
				{
					// connect only starts the client connection; opening the device follows in
					// mEventListener.onConnected.
					mDVBClient.connect();
					mDVBClient.setEventListener(mEventListener);
				}
				Log.d(TAG, "ACTION_USB_PERMISSION permission="+b);
			}
			else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				Log.d(TAG, "screen off");
			}
			else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			{
				Log.d(TAG, "screen on");
			}
			else if(ACTION_MEDIA_DELETE.equals(intent.getAction())){
				Log.d(TAG, "ACTION_MEDIA_DELETE name="+intent.getStringExtra("media_name"));
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putString("media_name", intent.getStringExtra("media_name"));
				MediaFragment fragment = (MediaFragment) getFragmentManager().findFragmentById(R.id.fragment_media);
				fragment.showDialog(bundle);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mUpdateUIHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			if (OnekeyShare.debug) Log.e("Share", "OnekeyShare--MainActivity msg.what:"+msg.what);

			switch (msg.what){
				case MSG_UPDATE_ENERGY :
					updateEnergyImage(msg.arg1);
					break;
				case MSG_HIDE_BAR :
					hideBar();
					break;
				case MSG_UPDATE_SCAN:
					// Scan progress only arrives while a scan started from ScanFragment is
					// running, so mScanFregment is set by then.
					mScanFregment.UpdateScanProgress(msg.arg1, msg.obj.toString());
					break;
				case MSG_NEW_CHANNEL:
					mScanFregment.UpdateScanChannelNum(mDVBClient.getChannelSize());
					break;
				// When a scan finishes, playback starts on channel 0 if the scan found any
				// channels.
				case MSG_SCAN_FINISHED:
					mScanFregment.ScanFinished();
					if(mDVBClient.getChannelSize() > 0)
					{
						startPlay(0);
					}
					break;
				case MSG_SIGNAL_QUALITY:
					// Signal quality is only read while the bars are visible. showBar queues this
					// message each time it runs.
					if(mPageID == PAGE_BAR)
					{
						int signalQuality = mDVBClient.getQuality();
						Log.d(TAG, "MSG_SIGNAL_QUALITY="+signalQuality);
						updateSignalImage(signalQuality);
					}
					break;
				case MSG_UPDATE_RECORD:
					// The elapsed milliseconds are shown as a Date formatted mm:ss in UTC so that
					// the time zone adds no offset; 75000 ms shows "01:15". The message reposts
					// itself every second until the stop branch of the record button removes it.
					long time = System.currentTimeMillis() - mRecordTime;
					if(time >= 0){
						Date dt = new Date(time);
						SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						String curDate = sdf.format(dt);
						Log.d(TAG,"Record time is "+curDate);
						mTextRecord.setText(curDate);
					}
					mUpdateUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD, 1000);
					break;
				case MSG_NO_SIGNAL:
					Log.d(TAG, "MSG_NO_SIGNAL "+msg.arg1);
					if(!mIsConnected) break;
					// arg1 comes from tuner event 4. 0 shows the no-signal layout, 1 hides it and
					// restores the radio image on audio-only channels, and 5 shows the no-device
					// layout and closes overlays. Each case acts only when the layout is not
					// already in the target state.
					switch(msg.arg1){
						case 0:
							if(mLayoutNoSignal.getVisibility() == View.GONE) {
								mLayoutNoSignal.setVisibility(View.VISIBLE);
								mImageFM.setVisibility(View.GONE);
								hideLoadingView();
							}
							break;
						case 1:
							if(mLayoutNoSignal.getVisibility() == View.VISIBLE) {
								mLayoutNoSignal.setVisibility(View.GONE);
								if (mIsRaido)
									mImageFM.setVisibility(View.VISIBLE);
							}
							break;
						case 5:
							if(mLayoutNoDevice.getVisibility() == View.GONE)
							{
								mLayoutNoDevice.setVisibility(View.VISIBLE);
								hideLoadingView();
								hideAllViews();
							}
							break;
						default:
							break;
					}
					break;

				case MSG_HIDE_VOLUME:
					hideVolume();
					break;
				case MSG_DEVICE_INIT_PROGRESS:
					LogUtils.d(LogUtils.TAG, "MainActivity--handleMessage msg.arg1="+msg.arg1);
					// Progress of 99 or more hides the progress container and returns. Below that,
					// the container is shown and the bar and label are updated; 42 shows "42%".
					if(msg.arg1 >= 99)
					{
						if(mProgressContainer.getVisibility() != View.GONE)
							mProgressContainer.setVisibility(View.GONE);
						return;
					}

					if(mProgressContainer.getVisibility() != View.VISIBLE)
						mProgressContainer.setVisibility(View.VISIBLE);
					mProgressValueDisplay.setText(msg.arg1+"%");
					mOpenProgressBar.setProgress(msg.arg1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * When the boot-completed broadcast arrives, this receiver unregisters itself and finishes the
	 * activity.
	 */
	private class BootUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(LogUtils.TAG, "BootUpReceiver--onReceive ");
			MainActivity.this.unregisterBootUpReceiver();
			MainActivity.this.exitActivity();
		}
	}

	/**
	 * Fragments call this to mark that no overlay is open, so the next touch or back key treats
	 * the screen as bare video.
	 */
	public void changePageIdToDefault(){
		mPageID = PAGE_NULL;
	}

	private BootUpReceiver mBootUpReceiver = new BootUpReceiver();
	private Process mLogcatProcess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each launch deletes the previous log file, clears the logcat buffer and starts a logcat
		// process writing to that file, which onDestroy ends. The processes are not waited on.
		String filePath = Environment.getExternalStorageDirectory() + "/logcat.txt";
		LogUtils.d(LogUtils.TAG, "MainActivity--onCreate filePath="+filePath);
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
			mLogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", filePath});
		} catch (IOException e) {
			Toast.makeText(MainActivity.this, "!!Cannot write log", Toast.LENGTH_SHORT).show();
		}
		// super.onCreate runs only after the log capture is set up, so the log starts before any
		// view or client work.
		super.onCreate(savedInstanceState);

		mContext=this;
		LogUtils.d(LogUtils.TAG, "MainActivity--onCreate ");
		setContentView(R.layout.activity_main);
		// The result is checked now, and MDM only uses it further down on API 23 and later.
		boolean bRequestPermission=PermissionUtil.checkIfHasPermissions(this, PermissionUtil.permissions);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mImageLoading = (ImageView)findViewById(R.id.image_loading);
		mVideoGLSurfaceView = (VideoGLSurfaceView)findViewById(R.id.videoGLSurfaceViewID);
		// The surface gets the touch listener for gestures and the size listener, which hides the
		// loading spinner and applies the aspect ratio once a picture arrives.
		mVideoGLSurfaceView.setOnTouchListener(mTouchListener);
		mVideoGLSurfaceView.setOnClickListener(mClickListener);
		mVideoGLSurfaceView.setEventListener(mOnEventListener);
		mVideoGLSurfaceView.setLongClickable(true);
		mLayoutControlbar=(RelativeLayout)findViewById(R.id.control_bar);
		mLayoutLeftbar=(LinearLayout)findViewById(R.id.left_bar);
		mLayoutRightbar=(LinearLayout)findViewById(R.id.right_bar);
		mLayoutNoDevice = (LinearLayout)findViewById(R.id.layout_no_device);
		mLayoutNoSignal = (LinearLayout)findViewById(R.id.layout_no_signal);
		mImageLoad = (ImageView) findViewById(R.id.image_load);

		// The startup image is also hidden after 100 ms. onConnected hides it too, whichever runs
		// first.
		mImageLoad.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageLoad.setVisibility(View.GONE);
			}
		}, 100);

		mImageFM = (ImageView) findViewById(R.id.image_radio);
		mTextChannelName = (TextView)findViewById(R.id.text_channelname);
		mTextFirstEPG=(TextView)findViewById(R.id.text_firstepg);
		mTextSecondEPG=(TextView)findViewById(R.id.text_secondepg);
		mTextTime=(TextView)findViewById(R.id.text_time);
		mImageChannelLogo = (ImageView)findViewById(R.id.image_channelImage);
		mImageFav = (ImageView)findViewById(R.id.image_favorite);
		mImageEnergy = (ImageView) findViewById(R.id.image_energy);
		mImageSignal = (ImageView) findViewById(R.id.image_signal);
		mBtnRecord = (Button)findViewById(R.id.button_record);
		mBtnRecord.setOnClickListener(mClickListener);
		mBtnEPG=(ImageView) findViewById(R.id.button_epg);
		mBtnEPG.setOnClickListener(mClickListener);
		mBtnChannelList=(ImageView)findViewById(R.id.button_channellist);
		mBtnChannelList.setOnClickListener(mClickListener);
		mBtnScreenMode=(ImageView)findViewById(R.id.button_screenmode);
		mBtnScreenMode.setOnClickListener(mClickListener);
		mScreenMode = SCREEN_MODE_4_3;
		mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
		mBtnAudio = (ImageView) findViewById(R.id.button_audio);
		mBtnAudio.setOnClickListener(mClickListener);
		mBtnMedia =(ImageView) findViewById(R.id.button_media);
		mBtnMedia.setOnClickListener(mClickListener);
		mBtnShare=(ImageView) findViewById(R.id.button_share);
		mBtnShare.setOnClickListener(mClickListener);
		mBtnSetting=(ImageView) findViewById(R.id.button_setting);
		mBtnSetting.setOnClickListener(mClickListener);
		mBtnAdjustPicture = (Button)findViewById(R.id.button_adjust_picture);
		mBtnAdjustPicture.setOnClickListener(mClickListener);
		mLayoutRecord = (LinearLayout) findViewById(R.id.layout_record);
		mImageRecord = (ImageView) findViewById(R.id.image_record);
		mTextRecord = (TextView) findViewById(R.id.text_record);
		mLayoutVolume = (RelativeLayout)findViewById(R.id.layout_volume);
		mImageVolume = (ImageView) findViewById(R.id.image_volume);
		mTextVolume=(TextView)findViewById(R.id.text_volume);
		mProgressContainer = (RelativeLayout)findViewById(R.id.progress_bar_container);
		mOpenProgressBar = (ProgressBar)findViewById(R.id.open_device_progress_bar);
		mProgressValueDisplay = (TextView)findViewById(R.id.progress_bar_value);
		mGestureDetector = new GestureDetector(this,mGestureListener);

		String state = Environment.getExternalStorageState();
		// Without mounted external storage, everything below is skipped: assets, the DVB client,
		// picture size, MDM and the USB/battery receiver. The activity finishes.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			finish();
			return;
		}

		String path = getFilesDir().getAbsolutePath();
		Log.d(TAG, "path="+path);
		// Assets are unpacked into the app's private files directory. The setting list starts in
		// non-ATSC form (2), and onResume chooses the form again from the attached device's
		// product ID.
		mAssetsUtil = new AssetsUtil(MainActivity.this, path);
		mAssetsUtil.initAssetsResource();
		mAssetsUtil.initCountryList();
		mAssetsUtil.initSettingList(2);
		mAssetsUtil.initPGList();

		// The client is created here but not connected; onResume connects it once a device is
		// present and permission is held.
		mDVBClient = new DVBClient(MainActivity.this);
		SharedPreferences share = getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
		Boolean bsmall = share.getBoolean(SHARE_PICTURE_SIZE, false);
		LogUtils.d(LogUtils.TAG, "MainActivity--onCreate bsmall="+bsmall);
		// The saved picture size is applied before any playback: false uses size 0 and the normal
		// button image, true uses size 1 and the small image.
		if(!bsmall)
		{
			mVideoGLSurfaceView.TestPictureSize(0);
			mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture);
		}
		else
		{
			mVideoGLSurfaceView.TestPictureSize(1);
			mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture_small);
		}

		ShareSDK.initSDK(this);

		// The activity registers itself with the app's ActivityManager singleton.
		initATMS();

		mMdmControl = new MdmControl();
		// Below API 23, MDM starts at once. On 23 and later it starts here only if the permissions
		// are already held; otherwise onRequestPermissionsResult starts it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startMDM();
		} else if (bRequestPermission){
			startMDM();
		}

		// The receiver is registered last, so USB and battery events only arrive after mDVBClient
		// and the views exist.
		registerUSBReceiver();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtils.d(LogUtils.TAG, "MainActivity--onRequestPermissionsResult requestCode="+requestCode);
		if(!PermissionUtil.hasBeGranted(grantResults)) {
			exitActivity();
		}
		if( mMdmControl!=null) startMDM();
	}

	/**
	 * This registers the boot receiver at filter priority 1000 for ACTION_BOOT_COMPLETED.
	 */
	private void registerBootUpReceiver()
	{
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentfilter.setPriority(1000);
		registerReceiver(mBootUpReceiver, intentfilter);
	}

	private void unregisterBootUpReceiver()
	{
		unregisterReceiver(mBootUpReceiver);
	}

	private void hideNavigationBar(){
		// Only API level 18 takes the first branch, where a raw visibility value is set. From
		// KitKat on, immersive sticky mode hides both the navigation and status bars. The method
		// is re-applied from onResume and hideBar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
			getWindow().getDecorView().setSystemUiVisibility(8);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	private void initATMS(){
		LogUtils.d(LogUtils.TAG,"MainActivity--initATMS ");
		ActivityManager.getInstance().addActivity(this);
	}

	private void exitActivity()
	{
		finish();
	}


	@Override
	protected void onStart() {
		Log.d(TAG,"onStart");
		super.onStart();
	}

	/**
	 * onResume asks for USB permission if it is missing, picks the ATSC or standard setting list,
	 * connects when possible and then puts the screen into the no-device, guide, no-signal or
	 * playing state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideNavigationBar();

		LogUtils.d(LogUtils.TAG, "MainActivity--onResume ");
		UsbManager mUsbManager;
		UsbDRV mUsbDRV;
		mUsbDRV = new UsbDRV(mContext);
		UsbDevice device = mUsbDRV.UsbDrv_getDevice();
		mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
		boolean hasPermission = false;
		LogUtils.d(LogUtils.TAG, "MainActivity--onResume device="+ device);
		if(device != null)
		{
			hasPermission = mUsbManager.hasPermission(device);
			LogUtils.d(LogUtils.TAG, "MainActivity--onResume hasPermission="+hasPermission+" mIsShowPermission="+mIsShowPermission);
			if(!hasPermission && !mIsShowPermission)
			{
				mIsShowPermission = true;
				// The permission answer arrives as an ACTION_USB_PERMISSION broadcast. The request
				// code and flags here are 0.
				PendingIntent iPermission = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
				mUsbManager.requestPermission(device, iPermission);
			}
		}

		// This local variable hides the field of the same name. The field is only written by the
		// background open threads.
		int current_Device_ProductId = mUsbDRV.UsbDrv_GetProductId();
		if(hitProduct(current_Device_ProductId)) {	//ATSC
			LogUtils.d(LogUtils.TAG, "MainActivity--onResume DVB_ATSC");
			mAssetsUtil.initSettingList(1);
		}
		else
		{
			LogUtils.d(LogUtils.TAG, "MainActivity--onResume DVB_DVBT");
			mAssetsUtil.initSettingList(2);
		}

		LogUtils.d(LogUtils.TAG, "MainActivity--onResume mIsShowPermission="+mIsShowPermission+" device="+device);
		// The client connects only when no permission request is pending and a device was found.
		// Its onConnected callback then opens the device.
		if(!mIsShowPermission && device != null)
		{
			mDVBClient.connect();
			mDVBClient.setEventListener(mEventListener);
		}

		// While returning from the share sheet, playback was never stopped, so the restart and
		// overlay changes are skipped.
		if(!isPIP){
			if(mIsConnected){
				mLayoutNoDevice.setVisibility(View.GONE);
				// initGuideView returns true only on the first run. In that case the guide is
				// shown instead of starting playback.
				if(!initGuideView())
				{
					if(mDVBClient.getChannelSize() > 0) {
						int index = mDVBClient.getCurrentChannelIndex();
						startPlay(index);
						showBar();
					}else{
						hideLoadingView();
						mLayoutNoSignal.setVisibility(View.VISIBLE);
					}
				}
			}else{
				hideLoadingView();
				mLayoutNoDevice.setVisibility(View.VISIBLE);
				hideBar();
			}
		}
		isPIP = false;
	}

	/**
	 * One receiver handles battery, USB device and accessory events, the USB permission answer,
	 * screen on and off, and media delete requests.
	 */
	private void registerUSBReceiver()
	{
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intentfilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		intentfilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		intentfilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		intentfilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		intentfilter.addAction(ACTION_USB_PERMISSION);
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction(ACTION_MEDIA_DELETE);
		registerReceiver(mBroadcastReceiver, intentfilter);
	}

	@Override
	protected void onPause() {
		LogUtils.d(LogUtils.TAG, "MainActivity--onPause isPIP="+isPIP);
		super.onPause();
		hideAllViews();
		if(!isPIP) {
			stopPlay();
		}
	}

	@Override
	protected void onStop() {
		LogUtils.d(LogUtils.TAG, "MainActivity--onStop ");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mLogcatProcess != null) mLogcatProcess.destroy();
		// Without external storage onCreate set up none of the rest.
		if (mDVBClient == null) {
			super.onDestroy();
			return;
		}
		// The receiver is unregistered first, so no USB events arrive while the device is being
		// closed. A running recording is stopped by the record button's own click path. The
		// device is closed before the client disconnects.
		unregisterReceiver(mBroadcastReceiver);
		LogUtils.d(LogUtils.TAG, "MainActivity--onDestory ");
		mdmOnDestroy();
		if(mIsRecord) mClickListener.onClick(mBtnRecord);
		mDVBClient.close_device();
		mDVBClient.disconnect();
		super.onDestroy();
	}

	/**
	 * This method sets PAGE_BAR, slides in any bar that is INVISIBLE, sets the clock in HH:mm,
	 * refreshes the now and next EPG lines and restarts the auto-hide countdown. Removing the
	 * pending MSG_HIDE_BAR first means every call gives the full TIMEOUT again.
	 */
	private void showBar(){
		mPageID = PAGE_BAR;
		if(mLayoutControlbar.getVisibility() == View.INVISIBLE){
			mLayoutControlbar.setVisibility(View.VISIBLE);
			mLayoutControlbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
		}
		if(mLayoutLeftbar.getVisibility() == View.INVISIBLE){
			mLayoutLeftbar.setVisibility(View.VISIBLE);
			mLayoutLeftbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		}
		if(mLayoutRightbar.getVisibility() == View.INVISIBLE){
			mLayoutRightbar.setVisibility(View.VISIBLE);
			mLayoutRightbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String curDate = sdf.format(date);
		mTextTime.setText(curDate);
		showEPG();
		mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
		mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, TIMEOUT);
		mUpdateUIHandler.sendEmptyMessage(MSG_SIGNAL_QUALITY);
	}

	/**
	 * This hides the bars without animation and without hiding the navigation bar. The share
	 * button uses it so the share sheet opens over plain video.
	 */
	private void directHideBar()
	{
		mPageID = PAGE_NULL;
		mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
		if(mLayoutControlbar.getVisibility() == View.VISIBLE){
			mLayoutControlbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutLeftbar.getVisibility() == View.VISIBLE){
			mLayoutLeftbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutRightbar.getVisibility() == View.VISIBLE){
			mLayoutRightbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutAudio != null){
			mLayoutAudio.setVisibility(View.GONE);
		}
	}

	/**
	 * This sets PAGE_NULL, cancels the pending auto-hide, animates out only the bars that are
	 * visible, hides the audio list and re-applies the hidden navigation bar.
	 */
	private void hideBar(){

		LogUtils.d(LogUtils.TAG, "MainActivity--hideBar ");

		mPageID = PAGE_NULL;
		mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
		if(mLayoutControlbar.getVisibility() == View.VISIBLE){
			mLayoutControlbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
			mLayoutControlbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutLeftbar.getVisibility() == View.VISIBLE){
			mLayoutLeftbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
			mLayoutLeftbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutRightbar.getVisibility() == View.VISIBLE){
			mLayoutRightbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
			mLayoutRightbar.setVisibility(View.INVISIBLE);
		}
		if(mLayoutAudio != null){
			mLayoutAudio.setVisibility(View.GONE);
		}
		hideNavigationBar();
	}

	/**
	 * The icon level comes from thresholds against maxVolume, and the label is an integer
	 * percentage. With max 15, volume 7 gives the level 2 icon (7 is at least 15/2 = 7) and "46%";
	 * volume 15 gives level 3 and "100%". The overlay hides after TIMEOUT.
	 */
	private void showVolume(int volume,int maxVolume){
		int i;
		if(mLayoutVolume.getVisibility() == View.GONE)
			mLayoutVolume.setVisibility(View.VISIBLE);
		if(volume == maxVolume)
			mImageVolume.setBackgroundResource(R.drawable.image_volume_3);
		else if(volume >= (maxVolume/2))
			mImageVolume.setBackgroundResource(R.drawable.image_volume_2);
		else if(volume > 0)
			mImageVolume.setBackgroundResource(R.drawable.image_volume_1);
		else if(volume == 0)
			mImageVolume.setBackgroundResource(R.drawable.image_volume_0);
		i=volume*100/maxVolume;
		mTextVolume.setText(i+"%");
		mUpdateUIHandler.removeMessages(MSG_HIDE_VOLUME);
		mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, TIMEOUT);
	}
	private void hideVolume(){
		mUpdateUIHandler.removeMessages(MSG_HIDE_VOLUME);
		if(mLayoutVolume.getVisibility() == View.VISIBLE)
			mLayoutVolume.setVisibility(View.GONE);
	}

	/**
	 * Clicks are dispatched by comparing view IDs. The audio track and guide buttons are null
	 * until their views are opened, which is why those branches check for null first.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == mBtnSetting.getId()){
				hideBar();
				initSettingView();
			}else if(v.getId() == mBtnChannelList.getId()){
				hideBar();
				initChannelList(PAGE_CHANNEL_LIST);
			}else if(v.getId() == mBtnEPG.getId()){
				hideBar();
				initEPGList();
			}else if(v.getId() == mBtnScreenMode.getId()){
				// The second argument 1 stores the new mode for the current channel; onSize passes
				// 0 to read it back. Resize_Video(0,0) fills the whole container.
				int index =  mDVBClient.getCurrentChannelIndex();
				switch(mScreenMode){
					case SCREEN_MODE_4_3:
						mScreenMode = SCREEN_MODE_16_9;
						mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_9);
						mDVBClient.SetChannelScreenMode(index, 1, SCREEN_MODE_16_9);
						Resize_Video(16,9);
						break;
					case SCREEN_MODE_16_9:
						mScreenMode = SCREEN_MODE_16_10;
						mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_10);
						mDVBClient.SetChannelScreenMode(index, 1, SCREEN_MODE_16_10);
						Resize_Video(16,10);
						break;
					case SCREEN_MODE_16_10:
						mScreenMode = SCREEN_MODE_FULL_SCREEN;
						mBtnScreenMode.setImageResource(R.drawable.btn_screen_full);
						mDVBClient.SetChannelScreenMode(index, 1, SCREEN_MODE_FULL_SCREEN);
						Resize_Video(0, 0);
						break;
					case SCREEN_MODE_FULL_SCREEN:
						mScreenMode = SCREEN_MODE_4_3;
						mDVBClient.SetChannelScreenMode(index, 1, SCREEN_MODE_4_3);
						mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
						Resize_Video(4,3);
						break;
				}
				showBar();
			}else if(v.getId() == mBtnAdjustPicture.getId()) {
				LogUtils.d(LogUtils.TAG, "MainActivity--onClick mBtnAdjustPicture");
				// The saved flag is read, inverted, applied to the surface and written back. The
				// button image is kept matching the size in use.
				SharedPreferences share = getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
				Boolean bsmall = share.getBoolean(SHARE_PICTURE_SIZE, false);
				LogUtils.d(LogUtils.TAG, "MainActivity--onClick bsmall="+bsmall);
				if(!bsmall)
				{
					mVideoGLSurfaceView.TestPictureSize(1);

					SharedPreferences.Editor editor = share.edit();
					editor.putBoolean(SHARE_PICTURE_SIZE, true);
					editor.commit();

					mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture_small);
				}
				else
				{
					mVideoGLSurfaceView.TestPictureSize(0);

					SharedPreferences.Editor editor = share.edit();
					editor.putBoolean(SHARE_PICTURE_SIZE, false);
					editor.commit();

					mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture);
				}
				// The surface view's visibility is toggled after the size change, the same step
				// startPlay and stopPlay use.
				mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
				mVideoGLSurfaceView.setVisibility(View.VISIBLE);
			}else if(v.getId() == mBtnRecord.getId()){
				// Stopping clears the recorded index, the timer message and the record UI before
				// the client stops writing.
				if(mIsRecord){//停止录制
					mCurrentRecordIndex = -1;
					mIsRecord = false;
					mRecordTime = 0;
					mBtnRecord.setBackgroundResource(R.drawable.btn_record_default);
					mTextRecord.setText("");
					mLayoutRecord.setVisibility(View.INVISIBLE);
					mUpdateUIHandler.removeMessages(MSG_UPDATE_RECORD);
					mDVBClient.stopRecord();
				}else{
					// The recorded channel index is kept in mCurrentRecordIndex, and -1 means no
					// recording. The file is written to <external storage>/PATH_MEDIA/<channel
					// name>-yyyy-MM-dd-HHmmss.ts, with path separators in the name made "_".
					mCurrentRecordIndex = mDVBClient.getCurrentChannelIndex();
					mIsRecord = true;
					mRecordTime = System.currentTimeMillis();
					mBtnRecord.setBackgroundResource(R.drawable.btn_record_active);
					mLayoutRecord.setVisibility(View.VISIBLE);
					mUpdateUIHandler.removeMessages(MSG_UPDATE_RECORD);
					mUpdateUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD, 1000);
					// Only the media folder itself is created; the external storage directory
					// above it is assumed to exist.
					String dirName = Environment.getExternalStorageDirectory() + File.separator + PATH_MEDIA;
					File dir = new File(dirName);
					if(!dir.exists()){
						dir.mkdir();
					}
					Date dt = new Date(mRecordTime);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
					String curDate = sdf.format(dt);

					String name = Environment.getExternalStorageDirectory() + File.separator + PATH_MEDIA
							+ File.separator + mDVBClient.getChannelName(mDVBClient.getCurrentChannelIndex()).replace(File.separator, "_") + "-" + curDate + ".ts";
					mDVBClient.startRecord(name);
				}

			}else if(v.getId() == mBtnMedia.getId()){
				hideBar();
				initMediaList();
			}else if(v.getId() == mBtnShare.getId()){
				// isPIP is set before the share sheet opens, so the onPause that follows keeps the
				// channel playing.
				directHideBar();
				isPIP = true;
				ShareFacade FacadeShare = ShareFacade.getInShareFacade();
				String imageSavePath = FacadeShare.getImageSavePath(MainActivity.this);
				FacadeShare.showShare(MainActivity.this, null, true, imageSavePath, mVideoGLSurfaceView,mVideoGLSurfaceViewIsPlaying);

			}else if(v.getId() == mBtnAudio.getId()){
				initAudioList();
			}else if(mBtnAudioTrack0 != null && v.getId() == mBtnAudioTrack0.getId()){
				// Choosing a track stops playback, sets the audio index on the client and restarts
				// the current channel so the new track is used.
				stopPlay();
				mDVBClient.set_channel_audiolist(0);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			}else if(mBtnAudioTrack1 != null && v.getId() == mBtnAudioTrack1.getId()){
				stopPlay();
				mDVBClient.set_channel_audiolist(1);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			}else if(mBtnAudioTrack2 != null && v.getId() == mBtnAudioTrack2.getId()){
				stopPlay();
				mDVBClient.set_channel_audiolist(2);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			}else if(mBtnAudioTrack3 != null && v.getId() == mBtnAudioTrack3.getId()){
				stopPlay();
				mDVBClient.set_channel_audiolist(3);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			}else if(mBtnGuide != null && v.getId() == mBtnGuide.getId()){
				// The guide's button closes the guide and opens the settings view with the scan
				// page, so a first run leads straight into a channel scan.
				hideGuideView();
				initSettingView();
				initScanView();
			}
		}
	};

	private AdapterView.OnItemClickListener mSettingClickListener = new AdapterView.OnItemClickListener() {
		private final int ITEM_SCAN = 0;
		private final int ITEM_PARENT_CONTROL = 1;
		private final int ITEM_UPGRADE = 2;
		private final int ITEM_ABOUT = 3;
		private final int ITEM_EXIT = 4;
		// Clicks are ignored while a scan is running. The position indexes the same string array
		// the list was built from (the ATSC one for listed products), and the item is matched by
		// its text. The upgrade item has no action.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.d(LogUtils.TAG, "MainActivity--onItemClick mPageID="+mPageID);
			if(PAGE_SCAN == mPageID && mScanFregment.isStartScan())
			{
				return;
			}

			LogUtils.d(LogUtils.TAG, "MainActivity--onItemClick ");
			UsbDRV mUsbDRV;
			boolean hitProduct=false;
			mUsbDRV = new UsbDRV(mContext);
			int current_Device_ProductId = mUsbDRV.UsbDrv_GetProductId();

			hitProduct=hitProduct(current_Device_ProductId);
			String strArray[]=mContext.getResources().getStringArray(R.array.setting_name_array);
			if(hitProduct) {	//ATSC
				strArray = mContext.getResources().getStringArray(R.array.setting_name_array_atsc);
			}

			String strItem=strArray[position];
			LogUtils.d(LogUtils.TAG, "MainActivity--onItemClick strItem="+strItem);
			String str = getResources().getString(R.string.setting_item_scan);
			if(strItem.equals(str)) { //SETTING_SCAN
				initScanView();
			} else if(strItem.equals(getResources().getString(R.string.setting_item_parentControl))){
				initPGView();
			} else if(strItem.equals(getResources().getString(R.string.setting_item_upgrade))){
				// no action for upgrade
			}
			else if(strItem.equals(getResources().getString(R.string.setting_item_about)))
				initAboutView();
			else if(strItem.equals(getResources().getString(R.string.setting_item_exit))) {
				// Leaving settings clears the static parental control flag in
				// ParentControlFragment before returning to the bars.
				ParentControlFragment.isSettingPC = false;
				hideAllViews();
				showBar();
			}
			mAdapterSetting.setSelected(position);
			mAdapterSetting.notifyDataSetChanged();
		}
	};
	/**
	 * programBlockCheck runs on this main-thread handler. startPlay schedules it and stopPlay
	 * removes it.
	 */
	private Handler checkBlockHandler = new Handler();
	private RatingDialog ratingDialog;


	/**
	 * Tuner events are forwarded to mUpdateUIHandler as messages rather than changing views here.
	 * Other event types are ignored.
	 */
	DVBClient.OnEventListener mEventListener = new DVBClient.OnEventListener(){
		@Override
		public void onEvent(DVBClient dvbClient, DVBEvent event) {
			switch(event.type){
				case 2:	// search progress
					// The event message has the form "frequency;progress", for example
					// "474000;35". A progress below 101 updates the scan page, and 101 or more
					// ends the scan.
					String[] str = event.msg.split(";");
					String frequency = str[0];
					int progress = Integer.valueOf(str[1]);
					if(progress < 101)
					{
						Message msg = mUpdateUIHandler.obtainMessage(MSG_UPDATE_SCAN);
						msg.arg1 = progress;
						msg.obj = String.format(getString(R.string.start_scan_freq), frequency);
						mUpdateUIHandler.sendMessage(msg);
					}
					else
					{
						mUpdateUIHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
					}
					break;
				case 3:	// new channel found
					// The handler shows the client's channel count rather than arg1, so the count
					// always matches what the client holds.
					Message msg = mUpdateUIHandler.obtainMessage(MSG_NEW_CHANNEL);
					msg.arg1 = event.value;
					msg.obj = event.msg;
					mUpdateUIHandler.sendMessage(msg);
					break;
				case 4:	// signal status update
					Message msgNoSignal = mUpdateUIHandler.obtainMessage(MSG_NO_SIGNAL);
					msgNoSignal.arg1 = event.value;
					mUpdateUIHandler.sendMessage(msgNoSignal);
					break;
				case 78:	// device init progress
					LogUtils.d(LogUtils.TAG, "MainActivity--onEvent EVENT_DEVICE_INIT_PROGRESS current_Device_ProductId="+current_Device_ProductId);

					// Init progress is shown only for the product IDs listed in hitProduct.
					if(hitProduct(current_Device_ProductId)) {
						Message msgProgress = mUpdateUIHandler.obtainMessage(MSG_DEVICE_INIT_PROGRESS);
						msgProgress.arg1 = event.value;
						mUpdateUIHandler.sendMessage(msgProgress);
					}

					break;
			}
		}

		@Override
		public void onConnected(DVBClient dvbClient) {
			LogUtils.d(LogUtils.TAG, "MainActivity--onConnected ");

			new Thread(new Runnable() {
				public void run() {
					UsbDRV usbDRV;
					int ret;
					usbDRV = new UsbDRV(mContext);
					current_Device_ProductId = usbDRV.UsbDrv_GetProductId();
					ret = mDVBClient.open_device();
					LogUtils.d(LogUtils.TAG, "MainActivity--onConnected current_Device_ProductId="+current_Device_ProductId + " ret="+ret);

					if(ret == 100)
					{
						mUpdateUIHandler.post(new Runnable() {
							public void run() {
								hideLoadingView();
								mLayoutNoDevice.setVisibility(View.VISIBLE);
								hideBar();
							}
						});
					}
					else
					{
						mUpdateUIHandler.post(new Runnable() {
							public void run() {
								mIsConnected = true;
								mLayoutNoDevice.setVisibility(View.GONE);
								if(!initGuideView())
								{
									if(mDVBClient.getChannelSize() > 0) {
										int index = mDVBClient.getCurrentChannelIndex();
										startPlay(index);
										showBar();
									}else{
										hideLoadingView();
										mLayoutNoSignal.setVisibility(View.VISIBLE);
										// With no channels the method returns before
										// MSG_OPEN_DEVICE is sent, leaving the no-signal layout
										// shown.
										return;
									}
								}

								Message msg = new Message();
								msg.arg1=ret;
								msg.what=MSG_OPEN_DEVICE;
								mUpdateUIHandler.sendMessage(msg);
							}
						});

					}
				}
			}).start();

			// This runs on the calling thread right after the open thread starts, without waiting
			// for the result.
			mImageLoad.setVisibility(View.GONE);
		}
	};

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event != null)
				LogUtils.d(LogUtils.TAG, "MainActivity--onTouch action="+event.getAction());
			// Touches are swallowed while the no-device layout or the init progress bar is shown.
			// After that, the open page in mPageID is checked before the touched view, so a tap
			// anywhere closes the channel list, EPG or media list and shows the bars.
			if(mLayoutNoDevice.getVisibility() == View.VISIBLE || mProgressContainer.getVisibility() == View.VISIBLE)
			{
				return true;
			}
			if(mPageID == PAGE_CHANNEL_LIST){
				hideChannelList();
				showBar();
				return true;
			}else if(mPageID == PAGE_EPG){
				hideEPGList();
				showBar();
				return true;
			}
			else if(mLayoutAudio != null && mLayoutAudio.getId() == v.getId()){
				hideAudioList();
				showBar();
				return true;
			}else if(mPageID == PAGE_MEDIA_LIST){
				hideMediaList();
				showBar();
				return true;
			}else if(mLayoutSettingContent!=null && mLayoutSettingContent.getId()==v.getId()) {
				// While a scan is running, touches on the content area are consumed without
				// closing anything. Otherwise they only collapse the scan page's country and
				// frequency lists.
				if(mPageID == PAGE_SCAN){
					if(mScanFregment!=null && mScanFregment.isStartScan()){
						return true;
					}
				}
				if(mScanFregment!=null){
					mScanFregment.hideCountryList(); mScanFregment.hideFreqList();
				}
				return true;
			}
			else if(mLayoutSetting!=null && mLayoutSetting.getId()==v.getId()) {
				if(mPageID==PAGE_SETTING){
					hideSettingView();
					showBar();
				}
				return true;
			}
			else if (mVideoGLSurfaceView.getId()==v.getId()){
				// On the video surface, lifting the finger schedules the auto-hide and every other
				// action cancels it, so the bars stay while a finger is down. The event then goes
				// to the gesture detector.
				if (event.getAction() == MotionEvent.ACTION_UP)
					mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, TIMEOUT);
				else
					mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
				return mGestureDetector.onTouchEvent(event);
			}else
				return false;
		}
	};

	/**
	 * A press toggles the bars or closes open lists, a vertical drag changes the volume and a
	 * horizontal fling changes the channel.
	 */
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		private boolean isDirection = false;
		private boolean isX = false;
		@Override
		public boolean onDown(MotionEvent e) {
			// PAGE_BAR hides the bars and PAGE_NULL shows them. Any other page closes every list
			// and settings view (each hide checks mPageID itself) and then shows the bars.
			switch (mPageID){
				case PAGE_BAR:
					hideBar();
					break;
				case PAGE_NULL:
					showBar();
					break;
				default:
					hideChannelList();
					hideEPGList();
					hideAudioList();
					hideMediaList();
					hideSettingView();
					showBar();
					break;
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "onShowPress");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			if(!isDirection)
			{
				// The direction is chosen again on each scroll event. For example, 12,4 gives a
				// ratio of 3, so horizontal. 2,8 gives 0.25 and more than 5 vertical, so vertical.
				// 0,0 gives NaN and keeps the previous choice.
				if(Math.abs(distanceX)/Math.abs(distanceY) >= 1)
				{
					isX = true;
				}
				else if(Math.abs(distanceY) > 5){
					isX = false;
				}
			}

			if(!isX)
				adjustVolume((int)distanceY);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtils.d(LogUtils.TAG, "MainActivity--onLongPress ");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			isDirection = false;
			// Only drags last judged horizontal change channel. The vertical drift must stay below
			// SWIPE_MAX_OFF_PATH and the horizontal speed must be above SWIPE_THRESHOLD_VELOCITY.
			if(!isX) return false;

			if(e1 == null) return false;
			if(e2 == null) return false;
			Log.d(TAG, "Y ="+(Math.abs(e1.getY() - e2.getY())));
			if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// Moving more than 100 px left goes to the previous channel and more than 100 px
				// right goes to the next. changeChannel wraps at both ends.
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE){  /*Left*/
					LogUtils.d(LogUtils.TAG, "MainActivity--onFling onFling left");
					changeChannel(-1);
				}
				else  if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){ /*Right*/
					LogUtils.d(LogUtils.TAG, "MainActivity--onFling onFling right");
					changeChannel(1);
				}
			}
			return false;
		}
	};

	private VideoGLSurfaceView.OnSizeEventListener mOnEventListener = new VideoGLSurfaceView.OnSizeEventListener()
	{
		// The surface reports the picture size and aspect ratio once the video starts, which is
		// when the loading spinner is hidden. A stored mode of 0 means auto-detect from nPicNum
		// and nPicDen; any other stored mode is applied directly.
		public void onSize(int width, int height, int nPicNum, int nPicDen)
		{
			Log.d(TAG,">>>>>>>>>>>>>>>> onSize:" + width + "," + height + ",num"+ nPicNum+ ",nPicDen"+nPicDen );
			hideLoadingView();
			int index = mDVBClient.getCurrentChannelIndex();
			int ret = mDVBClient.SetChannelScreenMode(index, 0, 0);	//get screen mode
			if(ret == 0)//auto detect
			{
				// The ratios are compared by cross-multiplying. 16/9 fails the 16:10 test (160 is
				// not 144) and passes the 16:9 test (144 equals 144). 4/3 fails both and passes 12
				// = 12. Any other ratio falls through to full screen.
				if(nPicNum*10 == nPicDen*16)	//16 : 10
				{
					mScreenMode = SCREEN_MODE_16_10;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_10);
					Resize_Video(16,10);
				}
				else if(nPicNum*9 == nPicDen*16)	//16 : 9
				{
					mScreenMode = SCREEN_MODE_16_9;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_9);
					Resize_Video(16,9);
				}
				else if(nPicNum*3 == nPicDen*4)//4:3
				{
					mScreenMode = SCREEN_MODE_4_3;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
					Resize_Video(4,3);
				}
				else
				{
					mScreenMode = SCREEN_MODE_FULL_SCREEN;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_full);
					Resize_Video(0,0);
				}
			}
			else if(ret == SCREEN_MODE_16_10)	//16:10
			{
				mScreenMode = SCREEN_MODE_16_10;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_10);
				Resize_Video(16,10);
			}
			else if(ret == SCREEN_MODE_16_9)	//16:9
			{
				mScreenMode = SCREEN_MODE_16_9;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_9);
				Resize_Video(16,9);
			}
			else if(ret == SCREEN_MODE_4_3) //4:3
			{
				mScreenMode = SCREEN_MODE_4_3;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
				Resize_Video(4,3);
			}
			else  //full screen
			{
				mScreenMode = SCREEN_MODE_FULL_SCREEN;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_full);
				Resize_Video(0,0);
			}
		}
	};

	private void changeChannel(int offset){
		// With no channels nothing changes. Otherwise the index wraps: with 10 channels, index 0
		// and offset -1 gives 9, and index 9 and offset +1 gives 0.
		int channelSize = mDVBClient.getChannelSize();
		if(channelSize == 0) return;
		int index = mDVBClient.getCurrentChannelIndex() + offset;
		if(index < 0) index = channelSize - 1;
		else if(index >= channelSize) index = 0;
		stopPlay();
		startPlay(index);
	}

	private void adjustVolume(int n){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Only even, non-zero scroll distances change the volume, and the rest return here. This
		// thins out the steps, so a drag moves the volume by at most one step per even-valued event.
		if(n == 0 || Math.abs(n)%2 != 0) return;

		// Each accepted event moves the volume by one step, clamped to 0 through the stream
		// maximum, and showVolume displays the result.
		if(n>0) vol = vol+1;
		else vol = vol-1;

		if(vol < 0) vol = 0;
		else if(vol > maxVol) vol = maxVol;

		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		showVolume(vol, maxVol);

	}

	private void muteVolume(){
		// Each call flips isMute and applies it to the music stream.
		AudioManager audioManager;
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		if(isMute)
		{
			isMute = false;
		}
		else
		{
			isMute = true;
		}

		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
	}

	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.dialog_text))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes finishes the activity and then ends the process with System.exit(0).
						// The dialog cannot be cancelled with the back key.
						finish();
						System.exit(0);
					}
				})
				.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showEPG(){
		// The current channel's ServiceId and ts_id, plus the tuner's UTC time in seconds, select
		// the EPG rows for the two text lines. Without channels the lines are left as they are.
		if(mDVBClient.getChannelSize() <= 0) return;
		int nChannelIndex = mDVBClient.getCurrentChannelIndex();
		Bundle bundle = mDVBClient.get_channel_info(nChannelIndex);
		int serviceId = bundle.getInt("ServiceId");
		int tsId = bundle.getInt("ts_id");
		int utc_time = mDVBClient.epg_get_utc_time();
		get_epg_now(serviceId,tsId,utc_time);
		get_epg_next(serviceId,tsId,utc_time);
	}

	private void get_epg_now(int serviceId,int tsId,int utc_time)
	{
		String text ="";
		// The query finds the event whose start and end cover the current time. The sort argument
		// "start limit 1" also limits the result to one row. A null cursor clears the line; no row
		// or a null name leaves it empty.
		Cursor cur = getContentResolver().query(DVBClient.TABLE_EVENT, null, "db_srv_id="+serviceId+" and db_ts_id="+tsId+" and start<="+ utc_time+" and end>="+utc_time, null, "start limit 1");

		if(cur == null ){
			mTextFirstEPG.setText("");
			return;
		}
		if(cur.getCount() == 0){
			LogUtils.d(LogUtils.TAG, "MainActivity--get_epg_now cur.getCount() == 0 ");
		}else{
			if (cur.moveToFirst()) {
				int start   =   cur.getInt(cur.getColumnIndex("start"));
				int end     =   cur.getInt(cur.getColumnIndex("end"));
				String name =   cur.getString(cur.getColumnIndex("name"));
				if( name != null) {
					text = refresh_event_time(start, end) + " " + name;
				}
			}
		}
		cur.close();
		mTextFirstEPG.setText(text);
	}

	private void get_epg_next(int serviceId,int tsId,int utc_time)
	{
		String text ="";
		// The next event is the earliest one that starts after the current time, in ascending
		// order. Only the first row is read.
		Cursor cursor = getContentResolver().query(DVBClient.TABLE_EVENT,null,"db_srv_id="+serviceId+" and db_ts_id="+tsId+" and start >"+utc_time, null,"start ASC");
		if(cursor == null ){
			mTextSecondEPG.setText("");
			return;
		}
		if(cursor.getCount() == 0){
			LogUtils.d(LogUtils.TAG, "MainActivity--get_epg_next cur.getCount() == 0");
		}else{
			if (cursor.moveToFirst()) {
				int start   =   cursor.getInt(cursor.getColumnIndex("start"));
				int end     =   cursor.getInt(cursor.getColumnIndex("end"));
				String name =   cursor.getString(cursor.getColumnIndex("name"));
				if( name != null) {
					text = refresh_event_time(start, end) + " " + name;
				}
			}
		}
		cursor.close();
		mTextSecondEPG.setText(text);
	}

	private Date formate_event_time(int utc_time){
		// EPG times are in seconds. The cast to long comes before the multiply by 1000, because a
		// seconds value like 1700000000 times 1000 would overflow an int.
		Date epg_time = new Date((long)utc_time*1000);
		return epg_time;
	}
	/**
	 * This returns "HH:mm--HH:mm" in the device's default time zone, for example "20:00--21:30".
	 */
	private String refresh_event_time(int start ,int end){
		String curDate = "";
		Date stime = formate_event_time(start);
		Date etime = formate_event_time(end);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		curDate = sdf.format(stime) + "--"+sdf.format(etime);
		return curDate;
	}

	private void showLoadingView()
	{
		LogUtils.d(LogUtils.TAG, "MainActivity--showLoadingView ");
		mImageLoading.setVisibility(View.VISIBLE);

		Animation mLoading = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		mLoading.setInterpolator(lin);
		mImageLoading.startAnimation(mLoading);
	}

	private void hideLoadingView()
	{
		mImageLoading.clearAnimation();
		mImageLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * The order matters: recording on another channel is stopped, the spinner is shown, the
	 * surface is hidden, the channel is probed, the surface's ChangeChannel(1) handle becomes the
	 * client's pipe, and then the client starts. A block check is scheduled one second later.
	 */
	private void startPlay(int index){
		LogUtils.d(LogUtils.TAG, "MainActivity--startPlay ");
		judgeIfRecordingAndChangeChannel(index);
		showLoadingView();
		mVideoGLSurfaceView.setVisibility(View.INVISIBLE);

		mDVBClient.setProbe(index);
		int handle =  VideoGLSurfaceView.ChangeChannel(1,mVideoGLSurfaceView);
		mDVBClient.createPipe(handle);
		mDVBClient.startPlay(index);
		mVideoGLSurfaceViewIsPlaying = true;
		mTextChannelName.setText(mDVBClient.getChannelName(index));
		int resID=setChannelLogo(mDVBClient.getChannelName(index));
		if(resID!=-1)
			mImageChannelLogo.setBackgroundResource(resID);
		else
			mImageChannelLogo.setBackgroundResource(R.drawable.image_channel);
		if(mDVBClient.getChannelfavor(mDVBClient.getCurrentChannelIndex())==0)
			mImageFav.setVisibility(View.INVISIBLE);
		else
			mImageFav.setVisibility(View.VISIBLE);

		Bundle bundle = mDVBClient.get_channel_info(index);
		int nVideoPid = bundle.getInt("Video_pid");
		// A Video_pid of 0 is treated as a radio channel. The radio image is shown and the spinner
		// is hidden here, since for video channels onSize hides it when a picture arrives.
		if(nVideoPid == 0){
			mIsRaido = true;
			mImageFM.setVisibility(View.VISIBLE);
			mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
			mVideoGLSurfaceView.setVisibility(View.VISIBLE);
			hideLoadingView();
		}
		else
		{
			mIsRaido = false;
			mImageFM.setVisibility(View.GONE);
			mLayoutNoSignal.setVisibility(View.GONE);
			mVideoGLSurfaceView.setVisibility(View.VISIBLE);
		}

		showEPG();
		checkBlockHandler.postDelayed(programBlockCheck, 1000);
	}

	/**
	 * This undoes startPlay: the surface channel is closed before the client stops, and the
	 * pending block check is removed so a stopped channel is not checked.
	 */
	public void stopPlay(){
		LogUtils.d(LogUtils.TAG, "MainActivity--stopPlay ");

		hideLoadingView();
		VideoGLSurfaceView.ChangeChannel(0, mVideoGLSurfaceView);
		mDVBClient.stopPlay();
		mVideoGLSurfaceViewIsPlaying = false;
		checkBlockHandler.removeCallbacks(programBlockCheck);
		mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
		mVideoGLSurfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each list or page hide method returns unless mPageID names its page, so only the open one
	 * acts. mPageID itself is not changed here.
	 */
	private void hideAllViews(){
		hideVolume();
		hideChannelList();
		hideEPGList();
		hideAudioList();
		hideMediaList();
		hideScanView();
		hideUpgradeView();
		hideAboutView();
		hidePGView();
		hideSettingView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK){
			if (OnekeyShare.debug) Log.e("Share", "OnekeyShare--MainActivity KeyEvent.KEYCODE_BACK:"+mPageID);
			LogUtils.d(LogUtils.TAG, "MainActivity--onKeyDown mPageID="+mPageID);
			if(mPageID == PAGE_NULL){
				showExitDialog();
			}else if(mPageID == PAGE_BAR){
				hideBar();
			}else if(mPageID == PAGE_SCAN && mScanFregment.isStartScan()){
				mDVBClient.stopSeachChannel();
				mScanFregment.hideStartFreq();
			}else{
				hideAllViews();
				showBar();
			}
			return true;
		}
		return false;
	}

	private void updateEnergyImage(int value){

		// The battery image is chosen by descending thresholds; 60 gives energy_50 and 90 gives
		// energy_85. A value of 0 or less leaves the image unchanged.
		if(value == 100 ){
			mImageEnergy.setBackgroundResource(R.drawable.energy_100);
		}else if(value >= 85){
			mImageEnergy.setBackgroundResource(R.drawable.energy_85);
		}else if(value >= 75){
			mImageEnergy.setBackgroundResource(R.drawable.energy_75);
		}else if(value >= 50){
			mImageEnergy.setBackgroundResource(R.drawable.energy_50);
		}else if(value >= 25){
			mImageEnergy.setBackgroundResource(R.drawable.energy_25);
		}else if(value >= 15){
			mImageEnergy.setBackgroundResource(R.drawable.energy_15);
		}else if(value >= 5){
			mImageEnergy.setBackgroundResource(R.drawable.energy_05);
		}else if(value > 0){
			mImageEnergy.setBackgroundResource(R.drawable.energy_00);
		}
	}

	private void updateSignalImage(int value){
		// The signal image uses steps of 20; 73 gives signal_03 and exactly 100 gives signal_05.
		// Negative values leave the image unchanged.
		if(value == 100 ){
			mImageSignal.setBackgroundResource(R.drawable.signal_05);
		}else if(value >= 80){
			mImageSignal.setBackgroundResource(R.drawable.signal_04);
		}else if(value >= 60){
			mImageSignal.setBackgroundResource(R.drawable.signal_03);
		}else if(value >= 40){
			mImageSignal.setBackgroundResource(R.drawable.signal_02);
		}else if(value >= 20){
			mImageSignal.setBackgroundResource(R.drawable.signal_01);
		}else if(value >= 0){
			mImageSignal.setBackgroundResource(R.drawable.signal_00);
		}
	}


	/**
	 * The name is lowercased and its spaces removed, so "My TV 1" becomes "mytv1", and it is
	 * compared with channel_name_array. The resource at the same index in channel_id_array is
	 * returned, so the two arrays must be parallel. If several entries match, the last one wins;
	 * no match gives -1.
	 */
	private int setChannelLogo(String name){
		int ProgramesResID=-1;
		String strArray[]=getResources().getStringArray(R.array.channel_name_array);
		name=name.toLowerCase().replaceAll(" ", "");
		LogUtils.d(LogUtils.TAG, "MainActivity--setChannelLogo name="+name);
		for(int i=0;i<strArray.length;i++)
		{
			if(name.equals(strArray[i]))
			{
				Log.d(TAG,name+","+strArray[i]);
				TypedArray typedArray=getResources().obtainTypedArray(R.array.channel_id_array);
				ProgramesResID=typedArray.getResourceId(i, -1);
				typedArray.recycle();
			}
		}
		return ProgramesResID;
	}

	private void showRatingDialog(){
		ratingDialog = new RatingDialog();
		ratingDialog.show(getFragmentManager(), "rating dialog");
	}

	@Override
	public void onRatingPwdInput() {
		ratingDialog.dismiss();
		programBlocked = false;
		startPlay(mDVBClient.getCurrentChannelIndex());
		checkBlockHandler.removeCallbacks(programBlockCheck);
	}

	//check block state every 2s
	private Runnable programBlockCheck = new Runnable() {
		@Override
		public void run() {
			// Playback is only changed when the blocked state flips: it stops and shows the dialog
			// when a block starts, and restarts the channel when the block ends. The first run
			// comes one second after startPlay.
			boolean block = checkProgramBlock();
			if(programBlocked != block){
				programBlocked = block;
				if(programBlocked){
					stopPlay();
					showRatingDialog();
				}else {
					//resume the current channel
					startPlay(mDVBClient.getCurrentChannelIndex());
				}
			}
			checkBlockHandler.postDelayed(this, 2000);
		}
	};
	/**
	 * This holds the last result of checkProgramBlock, so programBlockCheck acts only on changes.
	 */
	private boolean programBlocked = false;
	/**
	 * Only ATSC tuners are checked. The ratings of the event airing now are a comma-separated list
	 * of space-separated integer triples, for example "1 2 3,1 4 0", and each triple becomes a
	 * VChipRating. Entries with fewer than three parts become null. The method returns true if
	 * TVDimension blocks any entry.
	 */
	private boolean checkProgramBlock(){
		int ret = mDVBClient.getdvbInfo();
		LogUtils.d(LogUtils.TAG, "MainActivity--checkProgramBlock ret="+ret+" DVB_ATSC="+DVB_ATSC);
		if(ret != DVB_ATSC) return false;
		int nChannelIndex = mDVBClient.getCurrentChannelIndex();
		Bundle bundle = mDVBClient.get_channel_info(nChannelIndex);
		int serviceId = bundle.getInt("ServiceId");
		int tsId = bundle.getInt("ts_id");
		int utc_time = mDVBClient.epg_get_utc_time();
		Cursor cur = getContentResolver().query(DVBClient.TABLE_EVENT, null, "db_srv_id="+serviceId+" and db_ts_id="+tsId+" and start<="+ utc_time+" and end>="+utc_time, null, "start limit 1");
		if(cur == null)
			return false;
		int count = cur.getCount();
		LogUtils.d(LogUtils.TAG, "MainActivity--checkProgramBlock count="+count);
		if(count == 0) {
			cur.close();
			return false;
		}
		String rrtRatings = null;
		if (cur.moveToFirst()) {
			// isDayChanged stays false here, so the loop ends only when the rows run out; the last
			// row's ratings are kept.
			do{
				rrtRatings = cur.getString(cur.getColumnIndex("rrt_ratings"));
				LogUtils.d(LogUtils.TAG, "MainActivity--checkProgramBlock do while rrtRatings="+rrtRatings);
			}while (cur.moveToNext() && !isDayChanged);
		}

		cur.close();
		LogUtils.d(LogUtils.TAG, "MainActivity--checkProgramBlock rrtRatings="+rrtRatings);
		if(rrtRatings == null) return false;

		String[] ratings = rrtRatings.split(",");
		if(ratings == null || ratings.length <= 0) return false;
		TVDimension.VChipRating[] vchipRatings = new TVDimension.VChipRating[ratings.length];
		TVDimension tvDimension = new TVDimension();
		for(int i = 0; i < ratings.length; i++){
			String[] rating = ratings[i].split(" ");
			if(rating.length >= 3)
				vchipRatings[i] = tvDimension.new VChipRating(Integer.parseInt(rating[0]),Integer.parseInt(rating[1]),Integer.parseInt(rating[2]));
			else
				vchipRatings[i] = null;
		}

		for(int i = 0; i < vchipRatings.length; i++){
			if(TVDimension.isBlocked(this, vchipRatings[i]))
				return true;
		}
		return false;
	}

	/**
	 * The video is fitted inside the container at ratio x:y and centered. In a 1280x800 container,
	 * 16:9 keeps the width and gives a height of 720, and 4:3 keeps the height and gives a width
	 * of 1066. x or y of 0 fills the container.
	 */
	private void Resize_Video(int x, int y){
		RelativeLayout full_screen = (RelativeLayout)findViewById(R.id.id_Fulscreen);
		int width = full_screen.getWidth();
		int height = full_screen.getHeight();

		if( x != 0 && y != 0) {
			if (width * y > height * x) {
				width = (height * x) / y;
			}
			else {
				height = (width * y) / x;
			}
		}

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mVideoGLSurfaceView.getLayoutParams();
		layout.height = height;
		layout.width = width;
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoGLSurfaceView.setLayoutParams(layout);
	}

	/*
	 *************Channel List
	 */
	private int mCurrentRecordIndex = -1;
	@Override
	public void onChannelSelected(int index) {
		// Playback is stopped before the selected channel starts, the same sequence changeChannel
		// uses.
		stopPlay();
		startPlay(index);
	}

	/*
	 * EPG List
	 */
	@Override
	public void onShowEPG() {
		initEPGList();
	}

	// stops the running record when switching to another channel
	private void judgeIfRecordingAndChangeChannel(int index){
		LogUtils.d(LogUtils.TAG, "MainActivity--judgeIfRecordingAndChangeChannel index="+index+" mCurrentRecordIndex="+mCurrentRecordIndex);
		// Recording is stopped only when a different channel is about to play; restarting the same
		// channel keeps it. The stop goes through the record button's own click path so the UI is
		// reset too.
		if(mIsRecord && mCurrentRecordIndex != -1 && mCurrentRecordIndex != index){
			if(mClickListener != null && mBtnRecord != null)
				mClickListener.onClick(mBtnRecord);
		}
	}

	/****************************************************************************/
	/*
	 *channel view===================================================================
	 */
	private void initChannelList(int id){
		// mPageID is set to the given page so hideChannelList, the touch listener and the back key
		// know the list is open.
		mPageID = id;
		ChannelFragment fragment = (ChannelFragment) getFragmentManager().findFragmentById(R.id.fragment_channel);
		fragment.showChannelFragment();
	}

	private void hideChannelList(){
		// The channel fragment serves both the channel list and the favourite list, so either page
		// ID lets it be hidden.
		if(mPageID != PAGE_CHANNEL_LIST && mPageID != PAGE_FAV_LIST ) return;

		ChannelFragment fragment = (ChannelFragment) getFragmentManager().findFragmentById(R.id.fragment_channel);
		fragment.hideChannelFragment();
	}


	/*audio =========================================================================*/
	private void initAudioList(){
		Bundle bundle = mDVBClient.get_channel_info(mDVBClient.getCurrentChannelIndex());
		// Without an audio language array for the current channel nothing opens. The views are
		// looked up on every call.
		String[] str = bundle.getStringArray("aud_langArray");
		if(str==null) return;

		mPageID = PAGE_AUDIO_LIST;
		mLayoutAudio = (LinearLayout)findViewById(R.id.layout_audio);
		mLayoutAudio.setOnTouchListener(mTouchListener);

		mBtnAudioTrack0 = (Button)findViewById(R.id.button_audio_track0);
		mBtnAudioTrack0.setOnClickListener(mClickListener);
		mBtnAudioTrack1 = (Button)findViewById(R.id.button_audio_track1);
		mBtnAudioTrack1.setOnClickListener(mClickListener);
		mBtnAudioTrack2 = (Button)findViewById(R.id.button_audio_track2);
		mBtnAudioTrack2.setOnClickListener(mClickListener);
		mBtnAudioTrack3 = (Button)findViewById(R.id.button_audio_track3);
		mBtnAudioTrack3.setOnClickListener(mClickListener);

		mImageAudioDiv1 = (ImageView) findViewById(R.id.image_audio_div1);
		mImageAudioDiv2 = (ImageView) findViewById(R.id.image_audio_div2);
		mImageAudioDiv3 = (ImageView) findViewById(R.id.image_audio_div3);
		// This has to run after mPageID is set, because hideAudioList returns unless the audio
		// page is open. It resets all four buttons and dividers before the visible ones are
		// chosen.
		hideAudioList();

		str=convertToLocalLang(str);

		// Up to four tracks are supported. Each extra track shows one more button and the divider
		// before it.
		switch(str.length){
			case 1:
				mBtnAudioTrack0.setText(str[0]);
				mBtnAudioTrack0.setVisibility(View.VISIBLE);
				break;
			case 2:
				mBtnAudioTrack0.setText(str[0]);
				mBtnAudioTrack1.setText(str[1]);
				mBtnAudioTrack0.setVisibility(View.VISIBLE);
				mBtnAudioTrack1.setVisibility(View.VISIBLE);
				mImageAudioDiv1.setVisibility(View.VISIBLE);
				break;
			case 3:
				mBtnAudioTrack0.setText(str[0]);
				mBtnAudioTrack1.setText(str[1]);
				mBtnAudioTrack2.setText(str[2]);
				mBtnAudioTrack0.setVisibility(View.VISIBLE);
				mBtnAudioTrack1.setVisibility(View.VISIBLE);
				mBtnAudioTrack2.setVisibility(View.VISIBLE);
				mImageAudioDiv1.setVisibility(View.VISIBLE);
				mImageAudioDiv2.setVisibility(View.VISIBLE);
				break;
			case 4:
				mBtnAudioTrack0.setText(str[0]);
				mBtnAudioTrack1.setText(str[1]);
				mBtnAudioTrack2.setText(str[2]);
				mBtnAudioTrack3.setText(str[3]);
				mBtnAudioTrack0.setVisibility(View.VISIBLE);
				mBtnAudioTrack1.setVisibility(View.VISIBLE);
				mBtnAudioTrack2.setVisibility(View.VISIBLE);
				mBtnAudioTrack3.setVisibility(View.VISIBLE);
				mImageAudioDiv1.setVisibility(View.VISIBLE);
				mImageAudioDiv2.setVisibility(View.VISIBLE);
				mImageAudioDiv3.setVisibility(View.VISIBLE);
				break;
		}
		mLayoutAudio.setVisibility(View.VISIBLE);
	}

	/**
	 * If the first entry of AudioTracksValues contains "Lang", the stream's own names are kept.
	 * Otherwise the first len entries of that resource replace them, so two tracks show entries 0
	 * and 1. An empty array, or one with more than four entries, is returned as is.
	 */
	private String[] convertToLocalLang(String[] str){
		String[] newStr;
		String[] AudioTracks;
		int len;
		boolean containsLang;
		AudioTracks=mContext.getResources().getStringArray(R.array.AudioTracksValues);
		containsLang=AudioTracks[0].contains("Lang");
		LogUtils.d(LogUtils.TAG, "MainActivity--convertToLocalLang containsLang="+containsLang);
		len=str.length;
		if((len==0)||(len>4)||(containsLang))
			return str;

		newStr=new String[len];

		for(int i=0;i<len;i++)
		{
			newStr[i]=AudioTracks[i];
		}

		return newStr;
	}

	private void hideAudioList(){
		// Nothing happens unless the audio page is open, because the buttons and layout are null
		// before initAudioList.
		if(mPageID != PAGE_AUDIO_LIST) return;
		mBtnAudioTrack0.setVisibility(View.GONE);
		mBtnAudioTrack1.setVisibility(View.GONE);
		mBtnAudioTrack2.setVisibility(View.GONE);
		mBtnAudioTrack3.setVisibility(View.GONE);
		mImageAudioDiv1.setVisibility(View.GONE);
		mImageAudioDiv2.setVisibility(View.GONE);
		mImageAudioDiv3.setVisibility(View.GONE);
		mLayoutAudio.setVisibility(View.GONE);

	}
	/*
	 *epg list ================================================================================
	 */
	private void initEPGList(){
		// The EPG fragment must exist in the layout; it is shown instead of being added by a
		// transaction.
		mPageID = PAGE_EPG;
		EpgFragment fragment = (EpgFragment) getFragmentManager().findFragmentById(R.id.fragment_epg);
		fragment.showEpgFragment();
	}

	private void hideEPGList(){
		// The EPG fragment is hidden only while mPageID is PAGE_EPG.
		if(mPageID != PAGE_EPG) return;
		EpgFragment fragment = (EpgFragment) getFragmentManager().findFragmentById(R.id.fragment_epg);
		fragment.hideEpgFragment();
	}


	/*
	 *media list ================================================================================
	 */

	private void initMediaList(){
		// The media fragment must exist in the layout; mPageID lets later touches and the back key
		// close it.
		mPageID = PAGE_MEDIA_LIST;
		MediaFragment fragment = (MediaFragment) getFragmentManager().findFragmentById(R.id.fragment_media);
		fragment.showMediaFragment();
	}

	private void hideMediaList(){
		// The media fragment is hidden only while mPageID is PAGE_MEDIA_LIST.
		if(mPageID != PAGE_MEDIA_LIST) return;
		MediaFragment fragment = (MediaFragment) getFragmentManager().findFragmentById(R.id.fragment_media);
		fragment.hideMediaFragment();
	}
	/*
	 *upgrade settings==========================================================================
	 */

	private void initUpgradeView(){
		// The content area is emptied and a new fragment is added by a transaction that is
		// committed, not run at once.
		mPageID = PAGE_UPGRADE;
		mLayoutSettingContent.setVisibility(View.VISIBLE);
		mLayoutSettingContent.removeAllViews();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mUpgradeFregment = new UpgradeFragment();
		ft.add(R.id.layout_setting_content, mUpgradeFregment, "Upgrade");
		ft.commit();
	}

	private void hideUpgradeView(){
		// Removal uses the instance saved when the page opened, and the whole settings layout is
		// hidden as well.
		if(mPageID != PAGE_UPGRADE) return;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mUpgradeFregment);
		fragmentTransaction.commit();
		mLayoutSettingContent.removeAllViews();
		mLayoutSettingContent.setVisibility(View.INVISIBLE);
		mLayoutSetting.setVisibility(View.GONE);
	}

	/*
	 * ABOUT	==============================================================================
	 */
	private void initAboutView(){
		// About, parental control and scan open in the same way as upgrade, each storing its new
		// fragment for its own hide method.
		mPageID = PAGE_ABOUT;
		mLayoutSettingContent.setVisibility(View.VISIBLE);
		mLayoutSettingContent.removeAllViews();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mAboutFragment = new AboutFragment();
		ft.add(R.id.layout_setting_content, mAboutFragment, "About");
		ft.commit();
	}

	private void hideAboutView(){
		// The about fragment is removed and the settings layout hidden only while PAGE_ABOUT is
		// open.
		if(mPageID != PAGE_ABOUT) return;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mAboutFragment);
		fragmentTransaction.commit();
		mLayoutSettingContent.removeAllViews();
		mLayoutSettingContent.setVisibility(View.INVISIBLE);
		mLayoutSetting.setVisibility(View.GONE);
	}
	/*
	 *Parent Control==================================================================================
	 */
	private void initPGView()
	{
		// The parental control fragment is stored in mPGFregment so hidePGView can remove that
		// same instance.
		mPageID = PAGE_PARENT_CONTROL;
		mLayoutSettingContent.setVisibility(View.VISIBLE);
		mLayoutSettingContent.removeAllViews();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mPGFregment = new ParentControlFragment();
		ft.add(R.id.layout_setting_content, mPGFregment, "ParentControl");
		ft.commit();
	}

	private void hidePGView(){
		// The parental control fragment is removed and the settings layout hidden only while
		// PAGE_PARENT_CONTROL is open.
		if(mPageID != PAGE_PARENT_CONTROL) return;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mPGFregment);
		fragmentTransaction.commit();
		mLayoutSettingContent.removeAllViews();
		mLayoutSettingContent.setVisibility(View.INVISIBLE);
		mLayoutSetting.setVisibility(View.GONE);
	}
	/*
	 * guide ==============================================================================
	 */
	private boolean initGuideView(){
		LogUtils.d(LogUtils.TAG, "MainActivity--initGuideView ");
		// The first-run flag is cleared as soon as the guide is shown, before the user taps its
		// button, so the guide appears only once.
		SharedPreferences share = getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
		Boolean bfirstrun = share.getBoolean(SHARE_FIRST_RUN, true);
		LogUtils.d(LogUtils.TAG, "MainActivity--initGuideView isFirst="+bfirstrun);
		if(!bfirstrun) return false;

		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(SHARE_FIRST_RUN, false);
		editor.commit();
		mLayoutGuide = (RelativeLayout)findViewById(R.id.layout_guide);

		mBtnGuide = (Button) findViewById(R.id.button_guide);
		mBtnGuide.setOnClickListener(mClickListener);
		mLayoutGuide.setVisibility(View.VISIBLE);
		return true;
	}

	private void configureUIByCode(View v){
		// Only the guide button with ID button_guide_new is positioned, at fractions of the
		// display size given by the SCAN_*_PERCENT constants. Other views, and null, are left
		// alone.
		if(v == null)	return;

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point =  new Point();

		display.getSize(point);
		if(v.getId() == R.id.button_guide_new){
			LogUtils.d(LogUtils.TAG, "MainActivity--configureUIByCode point.x="+point.x + " point.y="+point.y);
			int width = (int)(point.x * SCAN_WIDTH_PERCENT);
			int height = (int)(point.y * SCAN_HEIGHT_PERCENT);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);
			param.leftMargin = (int)(point.x * SCAN_LEFT_PERCENT);
			param.topMargin = (int)(point.y * SCAN_TOP_PERCENT);
			v.setLayoutParams(param);
		}
	}

	private void hideGuideView(){
		LogUtils.d(LogUtils.TAG, "MainActivity--hideGuideView mPageID="+mPageID);

		// The guide layout is null unless initGuideView showed it, so in that case there is
		// nothing to hide.
		if(mLayoutGuide == null ) return;

		mLayoutGuide.setVisibility(View.GONE);
	}

	/*
	 * SETTING============================================================================
	 */

	private void initSettingView(){
		// The settings views are looked up and the list is rebuilt from AssetsUtil's current
		// setting list, which onResume chose for the attached product. The list pane gets layout
		// weight 2 and slides in.
		mPageID = PAGE_SETTING;
		mLayoutSetting = (LinearLayout)findViewById(R.id.layout_setting);
		mLayoutSettingContent = (RelativeLayout)findViewById(R.id.layout_setting_content);
		mLayoutSettingList = (RelativeLayout)findViewById(R.id.layout_setting_list);
		mListSetting = (ListView)findViewById(R.id.list_setting);
		mLayoutSetting.setOnTouchListener(mTouchListener);
		mLayoutSettingContent.setOnTouchListener(mTouchListener);
		mLayoutSettingList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		mLayoutSetting.setVisibility(View.VISIBLE);
		mLayoutSettingList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		mListSetting.setOnItemClickListener(mSettingClickListener);
		mArraySetting = mAssetsUtil.getSettingList();
		LogUtils.d(LogUtils.TAG, "MainActivity--initSettingView mArraySetting.size="+mArraySetting.size());
		mAdapterSetting = new SettingAdapter(this,
				mArraySetting,
				R.layout.setting_item,
				new String[]{"setting_icon", "setting_name"},
				new int[]{R.id.image_setting, R.id.text_setting});
		mListSetting.setAdapter(mAdapterSetting);
		mAdapterSetting.setMode(0);	// normal mode
		mAdapterSetting.notifyDataSetChanged();

	}

	private void hideSettingView(){
		// Only the settings container is cleared and hidden; any fragment added to it is not
		// removed here.
		if(mPageID != PAGE_SETTING) return;

		{mLayoutSettingContent.removeAllViews(); mLayoutSettingContent.setVisibility(View.INVISIBLE); mLayoutSetting.setVisibility(View.GONE);}
	}

	private void initScanView(){
		// A new ScanFragment is created each time, so scan progress messages reach the page opened
		// most recently.
		mPageID = PAGE_SCAN;
		mLayoutSettingContent.setVisibility(View.VISIBLE);
		mLayoutSettingContent.removeAllViews();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mScanFregment = new ScanFragment();
		ft.add(R.id.layout_setting_content, mScanFregment, "Scan");
		ft.commit();
	}

	private void hideScanView(){
		// The scan fragment is removed and the settings layout hidden only while PAGE_SCAN is
		// open.
		if(mPageID != PAGE_SCAN) return;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mScanFregment);
		fragmentTransaction.commit();
		mLayoutSettingContent.removeAllViews();
		mLayoutSettingContent.setVisibility(View.INVISIBLE);
		mLayoutSetting.setVisibility(View.GONE);
	}

	private void startMDM(){
		// MDM is started and stopped only after mMdmControl has been created in onCreate.
		if(mMdmControl != null)
			mMdmControl.startMDM(MainActivity.this, getPackageName());
	}

	private void mdmOnDestroy(){
		// onDestroy calls this after the receiver is unregistered and before the device is closed.
		if(mMdmControl != null)
			mMdmControl.stopMDM(MainActivity.this);
	}

	private class ThreadHandler extends Handler{
		/**
		 * This runs on mOrderedThread, so player calls are queued there in order. Starting picks
		 * the player from mIsHwDecoder, probes the channel, passes the player's handle to the
		 * client pipe and starts the client, then hides the spinner one second later on the main
		 * thread.
		 */
		@Override
		public void handleMessage(Message msg) {
            /* 子线程中接收主线程的数据，并进行处理
                获取主线程传递过来的参数 */
			switch (msg.what) {
				case MSG_THREAD_HANDLER_STOP_PLAY:
					LogUtils.d(LogUtils.TAG, "ThreadHandler--handleMessage MSG_THREAD_HANDLER_STOP_PLAY mDVBClient=" + mDVBClient);
					if (mDVBClient == null) return;
					// isHwStart picks the stop call for the player that was started. The radio
					// flag tells the player whether the channel has video.
					if (!isHwStart) {
						GeniaPlayer.ChangeChannel(0, mIsRaido ? 1 : 0);
					} else {
						GeniaHWPlayer.ChangeChannel(0, 1, mIsRaido ? 1 : 0);
					}
					mDVBClient.stopPlay();
					break;
				case MSG_THREAD_HANDLER_START_PLAY:
					if (mDVBClient == null) break;
					int index = msg.arg1;
					int handle = 0;
					if (!mIsHwDecoder) {
						isHwStart = false;
						mDVBClient.setProbe(index);
						handle = GeniaPlayer.ChangeChannel(1, mIsRaido ? 1 : 0);
					} else {
						isHwStart = true;
						mDVBClient.setProbe(index);
						handle = GeniaHWPlayer.ChangeChannel(1, 1, mIsRaido ? 1 : 0);
					}
					LogUtils.d(LogUtils.TAG, "ThreadHandler--handleMessage fdPipeWrite=" + handle);
					mDVBClient.createPipe(handle);
					mDVBClient.startPlay(index);
					mUpdateUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideLoadingView();
						}
					},1000);
					break;
				default:
					break;
			}
		}
	}

	Thread mOrderedThread = new Thread() {
		@Override
		public void run() {
			// Looper.prepare must come before the handler is created, so that ThreadHandler binds
			// to this thread's queue. loop then blocks while serving messages.
			Looper.prepare();
			mThreadHandler = new ThreadHandler();
			Looper.loop();
		}
	};

	/**
	 * Per the code's comment these five product IDs are ATSC devices. Any other value returns
	 * false, including 0.
	 */
	private boolean hitProduct(int current_Device_ProductId){
		boolean hitProduct = false;

		switch (current_Device_ProductId)
		{
			// ATSC products
			case 0xA681:
			case 0xA691:
			case 0xA692:
			case 0xD692:
			case 0xF691:
				hitProduct = true;
				break;
		}

		return hitProduct;
	}
}
