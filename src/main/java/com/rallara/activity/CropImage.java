/*
 * Lets the user replace their head image from the camera or a picked image, then shows and uploads
 * it. Tapping a row of the two-item list launches the matching activity; onActivityResult turns
 * its result into a Bitmap, crop makes a centred SIZE by SIZE square, and upload sends it as
 * Base64 JPEG on a WebServiceOt thread while a progress dialog is up. The handler, created on the
 * UI thread, receives 10 with the reply, 11 on timeout or -1 without network, and hides the dialog
 * in each case.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 修改头像：拍照或从相册选择，裁剪为正方形后上传
 */
public class CropImage extends MyActivity {
	/** 上传成功后服务器返回的头像地址 */
	public static String imageUrl;
	// 拍照
	private static final int TAKE_PHOTO = 1;
	// 从相册选择
	private static final int CHOOSE_PHOTO = 2;
	// 头像边长(像素)
	private static final int SIZE = 200;

	private ImageView imgHead;
	private ListView listCrop;
	private ProgressDialog pd;
	/**
	 * Used only to read the reply of a successful upload.
	 */
	private CommonJson json = MyApplication.initJson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		initMyActivityTitle(getString(R.string.cropimage_title), true);
		imgHead = (ImageView) findViewById(R.id.imghead);
		listCrop = (ListView) findViewById(R.id.listcrop);
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.takephoto));
		list.add(getString(R.string.choosephoto));
		listCrop.setAdapter(new CommonAdapter(this, list, null));
		listCrop.setOnItemClickListener(listener);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent;
			// Row 0 is the camera item and any other row the picker, matching the order the list
			// was filled in onCreate.
			if (arg2 == 0) {
				// 拍照，相机返回照片的缩略图(不传file://地址，新系统不允许)
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startForResult(intent, TAKE_PHOTO);
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startForResult(intent, CHOOSE_PHOTO);
			}
		}
	};

	/**
	 * When no installed app handles the intent, a toast is shown instead of the activity crashing.
	 */
	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showToast(Toast.LENGTH_SHORT, getString(R.string.readimagefail));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns quietly, with no toast.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		// Each request code reads its own part of the result Intent: the camera thumbnail from the
		// extras, the picker's content Uri from getData.
		if (requestCode == TAKE_PHOTO && data != null && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == CHOOSE_PHOTO && data != null && data.getData() != null) {
			bitmap = decode(data.getData());
		}
		// A missing extra, a missing Uri and a failed decode all end here.
		if (bitmap == null) {
			showToast(Toast.LENGTH_SHORT, getString(R.string.readimagefail));
			return;
		}
		// The cropped image is shown before the upload starts, so it appears even if the upload
		// then fails.
		Bitmap head = crop(bitmap);
		imgHead.setImageBitmap(head);
		upload(head);
	}

	/**
	 * 读取图片，大图按比例缩小读取
	 */
	private Bitmap decode(Uri uri) {
		try {
			byte[] b = FileUtil.readBytes(getContentResolver().openInputStream(uri));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(b, 0, b.length, options);
			int sample = 1;
			// Doubles the sample while the shorter side would still be at least SIZE. Example:
			// 1600 by 1200 goes to sample 2 (1200/2 = 600), then 4 (1200/4 = 300), and stops since
			// 1200/8 = 150 is under 200, decoding 400 by 300 for crop to shrink. If the bounds
			// pass fails the sizes are -1, the loop never runs and the second decode gives null.
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(b, 0, b.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			// Unreadable streams and decode errors give null, which onActivityResult reports as a
			// read failure.
			return null;
		}
	}

	/**
	 * 裁剪中间的正方形并缩放为SIZE*SIZE
	 */
	private Bitmap crop(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		// Example: 300 by 200 gives side 200 and offsets 50 and 0, keeping the middle 200 columns.
		Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
		// Filtering smooths the scaled pixels; a source smaller than SIZE is scaled up.
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	/**
	 * 上传头像
	 */
	private void upload(Bitmap head) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; the bytes are Base64-encoded with NO_WRAP so the string has no line
		// breaks.
		head.compress(Bitmap.CompressFormat.JPEG, 90, out);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserAccount", MyApplication.getUserAccount());
		params.put("ImageData", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		// Starting the thread before pd exists is fine: handler runs on this same UI thread, so no
		// reply is handled until upload returns and pd is set.
		new Thread(new WebServiceOt(handler, params, "userAccount_imageData",
				"UserWebService.asmx/UploadUserHeadImage", null)).start();
		pd = CommonJson.ShowDialog(this, getString(R.string.uploadhead));
		pd.show();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj.toString());
				// 成功时服务器返回的头像地址写入imageUrl
				if ((Integer) list.get(0) == 0) {
					json.getJsonList(msg.obj.toString(), CropImage.this, 14,
							new String[] { "HeadImage" }, null);
				}
				// The server's message is shown for success and failure alike.
				showToast(Toast.LENGTH_SHORT, list.get(1).toString());
				break;
			case 11:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.datatimeout));
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A call still running when the screen closes would leave pd showing, so it is passed to
		// closeProgress here.
		CommonJson.closeProgress(pd);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
