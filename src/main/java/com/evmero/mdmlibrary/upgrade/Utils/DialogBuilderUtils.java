/*
 * Builds and at once shows the upgrade flow's alert dialogs, each from a small nested class that
 * takes a Context and, for most, a DialogCallBack. Button presses go to dialogCallBack with a type
 * code for the dialog plus the button's which value. Cancels go to dialogCanche with the same
 * code, so one callback object can handle several dialogs. BuilderDownloading differs: it keeps
 * download progress in fields, builds a progress dialog from them in create(), and redraws the bar
 * and size text whenever a message reaches its Handler.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mdmlibrary.R;

public class DialogBuilderUtils {
	//弹出确认格式化的对话框
	public final static int DIALOG_TYPE_FORMAT = 1;
	//弹出没有空间的对话框
	public final static int DIALOG_TYPE_NOFREE_SPACE = 2;
	//弹出是否下载的对话框
	public final static int DIALOG_TYPE_NEWVERSION = 3;
	//弹出是否下载的对话框中检查版本时下载，即后台下载
	public final static int DIALOG_TYPE_NEWVERSION_DOWNLOAD = 4;
	
	/**
	 * Like the codes above, passed as type to DialogCallBack. CustomDialog takes any such code
	 * through its constructor.
	 */
	public final static int DIALOG_TYPE_ALEARDY_DOWNLOADED = 5;
	
	/**
	 * Both buttons report DIALOG_TYPE_FORMAT, so the callback tells them apart by which:
	 * DialogInterface.BUTTON_POSITIVE (-1) for "ok", BUTTON_NEGATIVE (-2) for "no".
	 */
	public static class FormatDialogBuilder {
		private Context mContext = null;
		private DialogCallBack mCallBack = null;
		
		public FormatDialogBuilder(Context ctx, DialogCallBack callback) {
			mContext = ctx;
			mCallBack = callback;
		}
		
		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.format);
			// Supplies UpdateState.getDownloadPathMsg() as both format arguments of the resource
			// string.
			builder.setMessage(mContext.getString(R.string.no_free_space_msg,UpdateState.getDownloadPathMsg(),UpdateState.getDownloadPathMsg()));
			builder.setPositiveButton("ok", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_FORMAT, dialog, which);
				}
			});
			builder.setNegativeButton("no", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_FORMAT, dialog, which);
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mCallBack.dialogCanche(DIALOG_TYPE_FORMAT, dialog);
				}
			});
			// The dialog is shown before it is returned, so callers receive a dialog that is
			// already visible and only need to keep it in order to dismiss it.
			Dialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
		
	}
	/**
	 * Three buttons under one type code: which is -1 for manual delete, -3 (BUTTON_NEUTRAL) for
	 * format, and -2 for "no".
	 */
	public static class NoFreeSpaceDialogBuilder {
		private Context mContext = null;
		private DialogCallBack mCallBack = null;
		
		public NoFreeSpaceDialogBuilder(Context ctx, DialogCallBack callback) {
			mContext = ctx;
			mCallBack = callback;
		}
		
		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.app_name);
			builder.setMessage(mContext.getString(R.string.no_free_space_msg,UpdateState.getDownloadPathMsg(),UpdateState.getDownloadPathMsg()));
			builder.setPositiveButton(R.string.manual_delete, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_NOFREE_SPACE, dialog, which);
				}
			});
			builder.setNeutralButton(R.string.format, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_NOFREE_SPACE, dialog, which);
				}
			});
			builder.setNegativeButton("no", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_NOFREE_SPACE, dialog, which);
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mCallBack.dialogCanche(DIALOG_TYPE_NOFREE_SPACE, dialog);
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
		
	}
	
	/**
	 * General yes/no dialog whose type code comes from the caller, so its callback events carry
	 * whatever type the caller chose.
	 */
	public static class CustomDialog {
		private Context mContext = null;
		private DialogCallBack mCallBack = null;
		private int mType = 0;
		
		public CustomDialog(Context ctx, DialogCallBack callback, int type) {
			mContext = ctx;
			mCallBack = callback;
			mType = type;
		}
		
		/**
		 * Title, message and button labels are taken as plain strings, not resource ids.
		 */
		public Dialog create(String title, String context, String btn_ok, String btn_no) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(context);
			builder.setPositiveButton(btn_ok, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(mType, dialog, which);
				}
			});
			builder.setNegativeButton(btn_no, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(mType, dialog, which);
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mCallBack.dialogCanche(mType, dialog);
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
	}
	
	/**
	 * Has no callback: both "ok" and cancel just dismiss the dialog, so the caller learns nothing
	 * about how it closed.
	 */
	public static class NoSdcardDialog {
		private Context mContext = null;
		
		public NoSdcardDialog(Context ctx) {
			mContext = ctx;
		}
		
		public Dialog create(String context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.app_name);
			builder.setMessage(context);
			builder.setPositiveButton("ok", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
		
	}
	
	/**
	 * Reports DIALOG_TYPE_NEWVERSION with which -1 for "ok" and -2 for "no".
	 */
	public static class NewVersionDialog {
		private Context mContext = null;
		private DialogCallBack mCallBack = null;
		
		public NewVersionDialog(Context ctx, DialogCallBack callback) {
			mContext = ctx;
			mCallBack = callback;
		}
		
		public Dialog create(String context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.app_name);
			builder.setMessage(context);
			builder.setPositiveButton("ok", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_NEWVERSION, dialog, which);
				}
			});
			builder.setNegativeButton("no", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallBack.dialogCallBack(DIALOG_TYPE_NEWVERSION, dialog, which);
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mCallBack.dialogCanche(DIALOG_TYPE_NEWVERSION, dialog);
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
		
	}
	
	/**
	 * Call the setters first, then create(), then send messages to getHandler() whenever the
	 * fields change, so the open dialog redraws from the new values.
	 */
	public static class BuilderDownloading {
		
		private String mVersion = null;
		private int mProgress = 0;
		private long mDownloaded = 0, mTotal = 0;
		private String mVersionInfo = null;
		private Context mContext = null;
		private ProgressBar mDownloadBar = null;
		private TextView mDownloadedSizeTxt = null;
		private DialogCallBack mCallBack = null;
		
		public BuilderDownloading(Context ctx, DialogCallBack callback) {
			mContext = ctx;
			mCallBack = callback;
		}
		
		public String getTitle() {
			return mContext.getString(R.string.downloading_dialog_title);
		}
		
		public void setVersion(String version) {
			mVersion = version;
		}
		
		public void setProgress(int progress) {
			mProgress = progress;
		}
		public void setTotal(long len) {
			mTotal = len;
		}
		public void setDownloadedSize(long size) {
			mDownloaded = size;
		}
		
		public void setVersionInfo(String info) {
			mVersionInfo = info;
		}
		
		/**
		 * The message's what and contents are ignored. Any message triggers a redraw from the
		 * current fields.
		 */
		public Handler getHandler() {
			return mHandler;
		}
		
		public AlertDialog create() {
			LayoutInflater layout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View contentView = layout.inflate(R.layout.download_dialog, null);
			builder.setView(contentView);
			builder.setTitle(R.string.downloading_dialog_title);
			TextView txt = (TextView) contentView.findViewById(R.id.downloading_version_txt);
			
			mDownloadBar = (ProgressBar) contentView.findViewById(R.id.downloading_pb);
			mDownloadBar.setClickable(false);
			
			mDownloadedSizeTxt = (TextView) contentView.findViewById(R.id.downloading_downloaded_size);
			
			TextView txtDescription = (TextView) contentView.findViewById(R.id.version_info_txt);
			txt.setText(mContext.getString(R.string.downloading_version_msg, mVersion));
			mDownloadBar.setProgress(mProgress);
			// The size line stays empty until a non-zero total is known. This avoids showing a
			// "x/0" size.
			if(mTotal != 0){
				mDownloadedSizeTxt.setText(mContext.getString(R.string.downloaded_and_total_msg, mProgress, mDownloaded, mTotal));
			}
			txtDescription.setText(mVersionInfo);
			builder.setNegativeButton(mContext.getText(R.string.downloading_dialog_btn_hide), new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reports type -1, which none of the DIALOG_TYPE_ constants uses, so a shared
					// callback can recognise this dialog.
					mCallBack.dialogCallBack(-1, dialog, which);
				}
			});
			
			AlertDialog dialog = builder.create();
			
			// Back and outside touches cannot close it, so dialogCanche never fires here. Only the
			// hide button closes it.
			dialog.setCancelable(false);
			dialog.show();
			return dialog;
		}
		
		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs
		 * BuilderDownloading, so that thread must have one (for example the main thread), and
		 * redraws run there.
		 */
		private Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Needs create() to have run first, since both views are null until then. For
				// example, progress 40, downloaded 2048 and total 5120 give "40%(2048/5120)".
				mDownloadedSizeTxt.setText(mProgress + "%(" +mDownloaded +"/" + mTotal +")");
				mDownloadBar.setProgress(mProgress);
			}
		};
	}
	
	/**
	 * which is the value of the pressed button. dialogCanche runs when the dialog is cancelled
	 * instead of a button being pressed.
	 */
	public interface DialogCallBack {
		/**
		 * type is a DIALOG_TYPE_ constant, the type given to CustomDialog, or -1 from the download
		 * dialog.
		 */
		public void dialogCallBack(int type, DialogInterface dialog, int which);
		public void dialogCanche(int type, DialogInterface dialog);
	}
}
