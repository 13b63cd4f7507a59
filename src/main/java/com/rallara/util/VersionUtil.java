/*
 * Checks the installed version name against a supplied latest one, offers an update dialog, and
 * downloads the APK on a background thread while a notification shows progress. Confirming the
 * dialog from checkVersion starts runDownFile, which calls downloadNewFile. The worker posts
 * messages to handler: 3 for progress, 1 for success and 2 for failure, and handler updates the
 * notification and toasts on its own thread. curSize and downLoadFileSize are shared between the
 * worker and handler, and the file always lands at rallara.apk under StrPath().
 */
package com.rallara.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rallara.HomePage;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.activity.Even_More;
import com.rallara.thread.CommonJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class VersionUtil {
	public static String SDPATH=Environment.getExternalStorageDirectory() +"/";
	/**
	 * Static but assigned by every constructor, so the most recently built instance decides the
	 * fallback directory that the static StrPath and deleteFile use.
	 */
	private static String cachePath;
	/**
	 * Taken from the response Content-Length, which URLConnection reports as -1 when the server
	 * sends none.
	 */
	private int downLoadFileSize=0;
	private int curSize=0;
	public static NotificationManager manager;
	private RemoteViews lin;
	private Notification notification;
	/**
	 * The "##" pattern has no fraction digits, so a percentage formats as a whole number that
	 * Integer.parseInt can read.
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("##");
	public Context context;
	public String latestVersion;
	private String updatedUrl,VersionDesc;
	/**
	 * Read by the download loop and runDownFile; the loop stops early once it is false.
	 */
	private boolean FLAG;
	private final static String TAG = "VersionUtil";
	private CommonJson json=MyApplication.initJson();
	
	public VersionUtil(Context context,String Url,String latestVersion,String VersionDesc) {
		this.context = context;
		this.FLAG=true;
		this.latestVersion=latestVersion;
		cachePath = context.getCacheDir()+"/";
		this.updatedUrl=Url;
		this.VersionDesc=VersionDesc;
	}

	public boolean checkVersion() {
		String installedVersion = AndroidUtils.getAppVersionName(context);
		boolean FLAG=false;
		// Plain string comparison, so any difference in the name, not only a higher number, shows
		// the dialog and returns true.
		if (!latestVersion.equals(installedVersion)) {
			StringBuilder sb=new StringBuilder();
			sb.append("当前版本："+installedVersion+"\n");
			sb.append("最新版本：").append(latestVersion).append("\n");
			sb.append("新版本特性：").append("\n");
			sb.append(VersionDesc);
			showInformation(sb.toString());
			FLAG=true;
		}
		return FLAG;
	}
	public void showInformation(String str) {
		AlertDialog.Builder alert=new AlertDialog.Builder(context);
		alert.setTitle("有新版本需要更新");
		alert.setMessage(str);
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			Thread th;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Even_More.bol stays true while a download is under way; handler case 2 clears it
				// on failure.
				Even_More.bol=true;
				th = new Thread(runDownFile);th.start();
			}
		});
		alert.show();
	}
	// External storage when available, otherwise the app cache directory
	private static String StrPath(){
		String StrPath=null;
		if (FileUtil.getExernalState()) {
			StrPath=SDPATH;
		}else {
			StrPath=cachePath;
		}
		return StrPath;
	}
	/**
	 * Removes any earlier rallara.apk and returns a File for the same path, which downloadNewFile
	 * then writes into.
	 */
	public static File deleteFile(){
		String path=StrPath();
		File dlFile = new File(path+"rallara.apk");
		if (dlFile.exists()) {
			dlFile.delete();
		}
		return dlFile;
	}
	/**
	 * Returns the number of bytes written; an invalid URL returns 0 after a toast, and an
	 * exception posts message 2 and returns whatever was written so far.
	 */
	private int downloadNewFile(String urlPath) {
		curSize=0;
		if (!URLUtil.isNetworkUrl(urlPath)) {
			json.showToast(context, Toast.LENGTH_SHORT, "下载路径无效！");
		}else{
			try {
				URL dlURL =new URL(urlPath);
				URLConnection conn = dlURL.openConnection();
				conn.connect();
				downLoadFileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				if (is == null) {
					return 0;
				}
				// The old file is deleted only after the connection succeeded, so a failed connect
				// leaves a previous APK in place.
				File dlFile = deleteFile();
				FileOutputStream fos = new FileOutputStream(dlFile);
				byte[] buf = new byte[2048];
				int numRead=0;
				while (true) {
					numRead = is.read(buf);
					if (numRead<0) {
						break;
					}
					fos.write(buf, 0, numRead);
					curSize+=numRead;
					// Report progress to update the notification
					Message msg = handler.obtainMessage();
					msg.what=3;
					handler.sendMessage(msg);
					// Checked after each 2048-byte chunk, so clearing FLAG ends the download after
					// at most one more write.
					if (!FLAG) {
						break;
					}
				}
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
		return curSize;
	}
	/**
	 * Created during field initialisation with no Looper argument, so it binds to the thread that
	 * constructs VersionUtil, which must have a Looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				json.showToast(context, Toast.LENGTH_SHORT, "下载成功,请点击安装！");
				break;
			case 2:
				Even_More.bol=false;
				json.showToast(context, Toast.LENGTH_SHORT, "下载失败！");
				break;
			case 3:
				// Example: 1024 of 4096 bytes gives 0.25 × 100 = 25.0, formatted as "25" and
				// parsed to 25.
				int percent=Integer.parseInt(decimalFormat.format((float)curSize/downLoadFileSize*100));
				addNotificaction(percent);
				break;
			default:
				break;
			}
		};
	};
	Runnable runDownFile = new Runnable() {
		public void run() {
			System.out.println("updatedUrl=" + updatedUrl);
			int downedSize = downloadNewFile(updatedUrl);
			// Success requires the byte count to equal Content-Length exactly; a short read, an
			// early stop or an unknown length reports failure.
			if (FLAG && downedSize==downLoadFileSize) {
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	private void addNotificaction(int percent) {
		// A fresh notification is built on every progress message, but the fixed id 1 makes each
		// one replace the last.
		manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.niom;
		notification.tickerText = "新知学堂最新版本";

		lin = new RemoteViews(context.getPackageName(), R.layout.download_notitfication_layout);
		lin.setProgressBar(R.id.mediacontroller_seekbar, 100, percent, false);
		String text=percent+"%";
		if (percent==100) {
			text="下载成功，点击安装！";
		}
		lin.setTextViewText(R.id.title, text);
		notification.contentView = lin;
		Intent intent = null;
		// At 100 percent, tapping opens the package installer on the downloaded APK; before that
		// it opens HomePage with "current" set to 3.
		if (percent==100) {
			String SDPath= StrPath();
            intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(SDPath+"rallara.apk")),"application/vnd.android.package-archive");
		}else{
			intent = new Intent(context, HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("current", 3);
		}
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent,PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent=pendingIntent;
        manager.notify(1,notification);
	}
}
