/*
 * Full-screen video player screen that takes a Base64-encoded address from its launching Intent
 * and plays it through a MediaPlayer owned by a bound MediaService, with a seek bar, a volume bar
 * and a slide-in menu of question, note, answer and comment actions. Creating the surface binds
 * the service, a background thread opens the player, and play() prepares and starts it. One of the
 * player listeners then runs playAfter, which seeks, reveals the controls and starts the helper
 * threads. All UI changes and network replies are routed through one Handler keyed by integer
 * message codes, and threadType tells the reply code which action it answers.
 */
package com.rallara.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.PartnerConfig;
import com.rallara.IntrusionActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.VideoAdapter;
import com.rallara.broadcast.ScreenObserver;
import com.rallara.broadcast.ScreenObserver.observerScreenStateUpdateListener;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.service.MediaService;
import com.rallara.service.MediaService.MyIbinder;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.kobjects.base64.Base64;

public class PlayVideo extends IntrusionActivity {
	private MediaPlayer mediaPlayer;
	private AudioManager mAudioManager = null;
	private SurfaceView surfaceView = null;
	/**
	 * Its icon shows the action a tap would perform: the play image while paused, the pause image
	 * while playing.
	 */
	private ImageButton pauseBtn = null;// 是否播放
	private TextView playtime = null;// 计时器
	private TextView durationTime = null;// 总共的时间
	/**
	 * Its max is set to the video duration in playAfter, so its progress is a position in
	 * milliseconds.
	 */
	private SeekBar seekbar = null;// 拖动条
	private SeekBar audioSeek = null;// 声音控制条
	private Intent service;
	private LinearLayout mLoadingView;// 加载条
	/**
	 * Guards playAfter so it runs once per surface: set after the first run, cleared in
	 * surfaceDestroyed so a new surface sets up the controls again.
	 */
	private boolean bol = false;
	/**
	 * Loop flag for the progress thread; cleared on surface loss, back press and when the free
	 * preview ends, and set again by playAfter.
	 */
	private boolean isCurrent = true;// 控制进度的线程禁用
	private ImageView btnBack;// 返回
	private TextView fileTitle;// 标题
	private ArrayList<String> listTitle;// PopupList标题
	private int[] imageId = { R.drawable.question, R.drawable.notebook, // 选项的图片Id
		R.drawable.looknote, R.drawable.answer_question, R.drawable.comments };
	private ListView listPop;// 弹出来的界面
	private LinearLayout topView;// 头部区域
	private String path = null;// 视频路径
	/**
	 * Static, so it is shared with other classes; onCreate and the view-notes action reset it to
	 * 0.
	 */
	public static int index = 0;
	private SurfaceHolder mSurfaceHolder = null;
	private String detailId, subjectId;// 获得传过来的ID
	/**
	 * Only the exact string "true" counts as enabled; null or any other value locks the menu and
	 * can start the preview time limit.
	 */
	private String enable = "true";// 判断是否是免费的
	/**
	 * Chosen by questionOrNote: 0 for note, answer and comment submissions, 1 for viewing notes, 2
	 * for question tests; message 10 reads it to interpret the reply.
	 */
	private int threadType = 0;// 线程标志
	private RelativeLayout relPlay;// 底部播放控件区域
	/**
	 * Static so other classes can read it; onCreate clears it and message 10 sets it when a
	 * threadType 0 submission returns a non-zero code.
	 */
	public static boolean isFail = false;// 判断是否提交成功
	private VideoL_Action videoAction;
	private CommonJson json = MyApplication.initJson();
	/**
	 * 0 starts the free-preview time limit when not enabled, and 2 keeps the action menu hidden;
	 * other values do neither.
	 */
	private int three = 0;// 标示免费学习的三个功能
	/**
	 * Kept as the raw Intent string; playAfter parses it as a seek position.
	 */
	private String timePoint;// 获得时间标记点

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		isFail = false;
		// 视频路径
		path = getIntent().getStringExtra("videoUrl");
		// The extra arrives Base64 encoded; it is decoded to bytes and read as UTF-8 to get the
		// address given to setDataSource.
		Log.i("path", path);
		byte[] data = Base64.decode(path);
		path = EncodingUtils.getString(data, "UTF-8");
		// 判断是否免费
		enable = getIntent().getStringExtra("EnableViewVideo");
		// 接受传递的ID
		detailId = getIntent().getStringExtra("detailId");
		// 标示三个功能
		three = getIntent().getIntExtra("three", 0);
		// 获得SubjectID
		subjectId = getIntent().getStringExtra("SubjectId");
		// 获得上个页面传过来的标题
		title = getIntent().getStringExtra("title");
		// 获得当前的播放进度
		currentPosition = getIntent().getIntExtra("position", 0);
		// 获取时间标记点
		timePoint = getIntent().getStringExtra("timePoint");
		playtime = (TextView) findViewById(R.id.mediacontroller_time_current);
		durationTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		// 视频SurfaceView
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(mSHCallback);
		surfaceView.setOnClickListener(click);
		// 媒体音频
		audioSeek = (SeekBar) findViewById(R.id.audioseekbar);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		getTelAudioVolume();
		audioSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					int ScurrentPosition = seekBar.getProgress();
					// Flags of 0 change the music stream without showing the system volume panel;
					// only user drags are applied, so the programmatic setProgress in
					// getTelAudioVolume does not loop back.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							ScurrentPosition, 0);
				}
			}
		});
		// 拖动条
		seekbar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Progress is in milliseconds because the max is the duration, so the value
					// can be handed straight to seekTo.
					mediaPlayer.seekTo(progress);
				}
			}
		});
		// 播放键
		pauseBtn = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		pauseBtn.setOnClickListener(click);
		// 加载条
		mLoadingView = (LinearLayout) findViewById(R.id.video_loading);
		// 播放控件的Layout
		relPlay = (RelativeLayout) findViewById(R.id.relplay);
		// 头部布局
		topView = (LinearLayout) findViewById(R.id.lintop);
		// 返回键
		btnBack = (ImageView) findViewById(R.id.imgback);
		// 标题
		fileTitle = (TextView) findViewById(R.id.txttitle);
		btnBack.setOnClickListener(click);
		if (title != null) {
			fileTitle.setText(title);
		} else {
			fileTitle.setText("智学课堂");
		}
		// PopupList标题
		listTitle = new ArrayList<String>();
		listTitle.add("试    题");
		listTitle.add("记笔记");
		listTitle.add("查看笔记");
		listTitle.add("答    疑");
		listTitle.add("评    论");
		// PopupList显示出来的地方
		listPop = (ListView) findViewById(R.id.pop_list);
		listPop.setOnItemClickListener(itemClick);
		VideoAdapter popAda = new VideoAdapter(this, listTitle, imageId);
		listPop.setAdapter(popAda);
		// 控件默认不显示
		topView.setVisibility(View.GONE);
		listPop.setVisibility(View.GONE);
		relPlay.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		listPop.setEnabled(false);
		pauseBtn.setEnabled(false);
		seekbar.setEnabled(false);
		// 初始化监听器
		initScreenObserver();
		// Question and note state lives in static fields of QuestionTest and in the shared json
		// object, so it is reset here before VideoL_Action gets this handler.
		QuestionTest.mapQuestion = new HashMap<>();
		QuestionTest.mapMoreChoice = new HashMap<>();
		QuestionTest.currentPage = 1;
		QuestionTest.isSumbit = false;
		QuestionTest.isAnswer = false;
		json.map = null;
		json.map = new HashMap<>();
		json.h = 0;
		index = 0;
		QuestionTest.currentPage = 1;
		videoAction = new VideoL_Action(this, ShouYeActivity.metrics, json,
				handler);
	}

	private void startService() {
		service = new Intent(this, MediaService.class);
		// BIND_AUTO_CREATE creates the service if needed; the player is obtained later in
		// onServiceConnected.
		bindService(service, conn, BIND_AUTO_CREATE);
	}

	private void addListener() {
		if (mediaPlayer != null) {
			// play() prepares synchronously, so this is reached only from serviceRunnable's
			// background thread.
			play();
		}
	}

	private MediaService mediaService;
	// 获得系统的观察者
	private ScreenObserver mScreenObserver;

	/**
	 * 获得系统屏幕观察者
	 */
	private void initScreenObserver() {
		mScreenObserver = new ScreenObserver(PlayVideo.this);
		mScreenObserver
				.observerScreenStateUpdate(new observerScreenStateUpdateListener() {
					// 监听器并监听返回的情况
					@Override
					public void onScreenOn() {
						whenScreenOn();
					}

					@Override
					public void onScreenOff() {
						whenScreenOnOff();
					}
				});
	}

	/**
	 * 当屏幕打开执行
	 */
	private void whenScreenOn() {
		System.out.println(" 按下电源键,屏幕现在打开 ");
	}

	/**
	 * 当屏幕关闭时执行
	 */
	private void whenScreenOnOff() {
		// Saves the position to preferences, and if playback has advanced returns result code 10
		// with the position so the caller can resume there.
		System.out.println(" 按下电源键,屏幕现在关闭 ");
		if (mediaPlayer != null) {
			currentPosition = mediaPlayer.getCurrentPosition();
			SharedPreferencePorvider.PlayState(PlayVideo.this, currentPosition);
		}
		if (currentPosition > 0) {
			Intent data = new Intent();
			data.putExtra("position", currentPosition);
			setResult(10, data);
			// 销毁当前的Activity
			finish();
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Opening the video can block, so the rest of the setup goes to a new thread instead
			// of the main thread.
			mediaService = ((MyIbinder) service).getPlayService();
			new Thread(serviceRunnable).start();
		}
	};
	Runnable serviceRunnable = new Runnable() {
		@Override
		public void run() {
			// A service without a player is opened and played from scratch; one that already has a
			// player only gets the new surface and resumes.
			if (mediaService.mediaPlayer == null) {
				mediaService.openVideo();
				mediaPlayer = mediaService.mediaPlayer;
				mediaPlayer.setDisplay(mSurfaceHolder);
				addListener();
			} else {
				mediaPlayer.setDisplay(mSurfaceHolder);
				if (!bol) {
					playAfter(mediaPlayer);
					bol = true;
				}
				startPlayer();
			}

		}
	};
	/**
	 * All UI updates go through this handler so background threads and VideoL_Action can post work
	 * to the main thread by integer code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startService();
				break;
			case 1:
				// Sent by the progress thread every 500 ms; the position is saved in
				// currentPosition, which the preview thread also reads.
				if (mediaPlayer != null && mediaService.getIsPlay()) {
					currentPosition = mediaPlayer.getCurrentPosition();
					seekbar.setProgress(currentPosition);
					playtime.setText(StringUtil.toTime(currentPosition));
				}
				break;
			// 暂停
			case 200:
				stopPlayer();
				break;
			// 开始
			case 201:
				startPlayer();
				break;
			// 返回
			case 202:
				// Result code 8 tells the caller the screen was closed with the back action.
				setResult(8);
				finish();
				break;
			// 显示listView和播放控件区域
			case 210:
				if (three != 2) {
					listPop.setVisibility(View.VISIBLE);
					listPop.setAnimation(MyApplication.getAnimation(
							PlayVideo.this, R.anim.actionanim));
				}
				relPlay.setVisibility(View.VISIBLE);
				relPlay.setAnimation(MyApplication.getAnimation(PlayVideo.this,
						R.anim.playanim));
				topView.setVisibility(View.VISIBLE);
				topView.setAnimation(MyApplication.getAnimation(PlayVideo.this,
						R.anim.topanim));
				break;
			// 隐藏listView和播放控件区域
			case 220:
				// Clearing the flag ends any running auto-hide thread, so a manual hide and the
				// timeout do not race.
				isVisiable = false;
				if (three != 2) {
					listPop.setVisibility(View.GONE);
					listPop.setAnimation(MyApplication.getAnimation(
							PlayVideo.this, R.anim.actionanimapper));
				}

				topView.setVisibility(View.GONE);
				topView.setAnimation(MyApplication.getAnimation(PlayVideo.this,
						R.anim.topanimapper));
				relPlay.setVisibility(View.GONE);
				relPlay.setAnimation(MyApplication.getAnimation(PlayVideo.this,
						R.anim.playanimapper));
				break;
			// 获取手机声音大小
			case 300:
				getTelAudioVolume();
				break;
			case 301:
				getTelAudioVolume();
				break;
			// 提交数据
			case 10:
				// The progress dialog is left up during a question submission, where another
				// request may follow.
				if (!QuestionTest.isSumbit) {
					CommonJson.HideProgress(videoAction.pd);
				}
				// The reply is split into a list whose first element is an Integer status code, 0
				// on success, and whose second is the message text.
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				if (((Integer) list.get(0)).intValue() != 0) {
					showToast(Toast.LENGTH_SHORT, list.get(1).toString());
				}
				// 一般的
				if (threadType == 0) {
					if (((Integer) list.get(0)).intValue() == 0) {
						showToast(Toast.LENGTH_SHORT, list.get(1).toString());
					} else {
						isFail = true;
					}
				}
				// 查看笔记
				else if (threadType == 1) {
					videoAction.getNoteData(msg.obj.toString());
				}
				// 获取选择题
				else if (threadType == 2) {
					// Three paths for question tests: with the bottom bar visible a successful
					// reply loads the questions with mode 0; after an answer it clears the stored
					// answers and reloads with mode 1; otherwise success fetches the answers and
					// failure shows the bottom bar.
					if (videoAction.linBottom.getVisibility() == View.VISIBLE) {
						if (list.get(0).toString().trim().equals("0")) {
							videoAction.startGetData(msg.obj.toString(), 0);
						}
					} else {
						if (QuestionTest.isAnswer) {
							if (list.get(0).toString().trim().equals("0")) {
								QuestionTest.mapMoreChoice = null;
								QuestionTest.mapQuestion = null;
								QuestionTest.isAnswer = false;
								videoAction.startGetData(msg.obj.toString(), 1);
							}
						} else {
							if (list.get(0).toString().trim().equals("0")) {
								videoAction.getAnswerData(detailId,
										videoAction.pd);
							} else {
								videoAction.linBottom.setVisibility(View.VISIBLE);
							}

						}
					}
				}

				break;
			case 11:
				// Timeout: question mode drops its submit and answer flags and restores the bottom
				// bar, while plain submissions show a timeout message.
				CommonJson.HideProgress(videoAction.pd);
				if (threadType == 2) {
					QuestionTest.isSumbit = false;
					QuestionTest.isAnswer = false;
					videoAction.linBottom.setVisibility(View.VISIBLE);
				}
				if (threadType == 0)
					showToast(Toast.LENGTH_SHORT,
							getString(R.string.datacommittimeout));
				break;
			case 13:
				// metrics may be null if the home screen never set it, so the saved copy is loaded
				// first.
				if (ShouYeActivity.metrics == null) {
					ShouYeActivity.metrics = SharedPreferencePorvider
							.getMetricData(PlayVideo.this);
				}
				// The dialog size is the stored metrics minus fixed margins, e.g. 720 and 1280
				// give 540 by 1080.
				videoAction.showBuyDialog(R.string.remark,
						getString(R.string.pleasebuy),
						R.string.buy, 1,
						ShouYeActivity.metrics[0] - 180,
						ShouYeActivity.metrics[1] - 200);

				break;

			// ----具体操作-----
			case 110:
				QuestionTest.getRadioButtonData(json, msg);
				videoAction.adapter.notifyDataSetChanged();
				break;
			case 111:
				QuestionTest.getEditTextData(msg, json);
				break;
			case 112:
				QuestionTest.getCheckBoxData(msg, json);
				break;
			case 113:
				QuestionTest.getCheckBoxDatas(msg, json);
				break;
			case 500:
				videoAction.adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	// 点击事件
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.surfaceView:
				// Taps toggle the overlay: when both bars are hidden they are shown and an
				// 8-second auto-hide thread starts, otherwise they are hidden at once.
				if (relPlay.getVisibility() == View.GONE
						&& topView.getVisibility() == View.GONE) {
					handler.sendEmptyMessage(210);
					isVisiable = true;
					new Thread(runVisiable).start();
				} else {
					handler.sendEmptyMessage(220);
				}
				break;
			case R.id.imgback:
				onBackPressed();
				break;
			case R.id.mediacontroller_play_pause:
				actionPlayer();
				break;
			}
		}
	};
	// ListView的监听时间
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Every menu item is locked when the video is not enabled, whatever its position.
			if (!getEnable()) {
				showToast(Toast.LENGTH_SHORT, "该功能只能购买课程之后才能使用！");
				return;
			} else {
				questionOrNote(arg2);
			}
		}
	};
	// 监听视频的播放
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is saved first because both the service thread and later resumes attach
			// the player to it.
			mSurfaceHolder = holder;
			if (mediaService == null) {
				handler.sendEmptyMessage(0);
			} else {
				// A position saved by onPause or screen-off is used once and then reset to 0, so a
				// later surface does not jump back to it again.
				int position = SharedPreferencePorvider
						.getPlayState(PlayVideo.this);
				if (position > 0) {
					currentPosition = position;
					SharedPreferencePorvider.PlayState(PlayVideo.this, 0);
				}
				mediaPlayer.setDisplay(mSurfaceHolder);
				if (!bol) {
					playAfter(mediaPlayer);
					bol = true;
				}
				startPlayer();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the progress loop and marks the controls for setup again, because the player
			// cannot draw without a surface.
			isCurrent = false;
			bol = false;
			stopPlayer();
		}
	};
	// 准备完毕设置监听
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The prepared, buffering and info listeners all run this same guarded call, so
			// whichever fires first sets up the controls once.
			if (!bol) {
				playAfter(mp);
				bol = true;
			}
		}
	};
	// 同步线程处理
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Ticks twice a second while isCurrent holds; each tick posts message 1 to refresh the
			// seek bar and clock.
			while (isCurrent) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}
	};
	// 控制功能模块的显示时间
	private boolean isVisiable = true;
	private int timeOut = 8000;// 毫秒
	/**
	 * Polls the clock until 8000 ms have passed or isVisiable is cleared, then hides the overlay
	 * once; a new tap starts a new thread with a fresh start time.
	 */
	Runnable runVisiable = new Runnable() {
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			while (isVisiable) {
				if (System.currentTimeMillis() - time > timeOut) {
					isVisiable = false;
					handler.sendEmptyMessage(220);
				}
			}
		}
	};
	// 判断是否是免费阅读
	/**
	 * 是否有免费阅读的权力
	 */
	private boolean isEnable = true;
	Runnable runEnable = new Runnable() {
		@Override
		public void run() {
			// The free preview length in seconds comes from PartnerConfig.FREE_DURATION, with 25
			// seconds used when it cannot be parsed as an integer.
			try {
				previewTime = Integer.parseInt(PartnerConfig.FREE_DURATION);
			} catch (Exception e) {
				e.printStackTrace();
				previewTime = 25;
			}
			// Checks the position kept by message 1 against the preview limit; once past it, the
			// progress loop stops, the service releases the player, the overlay hides and message
			// 13 shows the purchase dialog.
			while (isEnable) {
				if (getSecond(currentPosition) > previewTime) {
					isCurrent = false;
					mediaService.release();
					isEnable = false;
					handler.sendEmptyMessage(220);
					handler.sendEmptyMessage(13);
				}
			}
		}
	};
	private int previewTime;// 免费试听时间
	// 对播放进度条的更新
	MediaPlayer.OnBufferingUpdateListener bufferListener = new MediaPlayer.OnBufferingUpdateListener() {
		// 动态监听缓冲百分比
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (percent != 0) {
				// Divides before multiplying, so integer division drops the remainder: a 123,456
				// ms duration at 50 percent gives 1234 * 50 = 61,700. A 0 percent update is
				// ignored and does not start the controls.
				seekbar.setSecondaryProgress(mp.getDuration() / 100 * percent);
				if (!bol) {
					playAfter(mp);
					bol = true;
				}
			}
		}
	};
	// 播放完成的提示
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			showToast(Toast.LENGTH_SHORT, "该视频已经播放完毕！");
		}
	};
	// 加载完成相关的信息处理
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		// 监听信息处理
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (!bol) {
				playAfter(mp);
				bol = true;
			}
			return true;
		}
	};
	// 异常的处理
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		// 监听异常处理
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Any player error, and any failure in play(), closes the screen.
			finish();
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mScreenObserver != null)
			mScreenObserver.stopScreenStateUpdate();
		// Unbinds once the service has been bound, connected or not.
		if (conn != null&&service!=null) {
			unbindService(conn);
		}
	}

	private boolean getEnable() {
		// The constant is compared first so a null extra gives false.
		if (enable != null && enable.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Saved so surfaceCreated can resume at the same point when the screen returns.
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				SharedPreferencePorvider
						.PlayState(PlayVideo.this, currentPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * 系统返回键
	 */
	@Override
	public void onBackPressed() {
		// Stopping the loop first keeps the progress thread from using the player the service is
		// about to release.
		isCurrent = false;
		// 服务可能尚未连接
		if (mediaService != null) {
			mediaService.release();
		}
		finish();
	}

	// 对问题和笔记的操作
	private void questionOrNote(int arg2) {
		// The position picks the action in listTitle order, and threadType is set first so message
		// 10 knows how to handle the reply. Items 1, 3 and 4 read the player position, which needs
		// a player; the menu is enabled only in playAfter.
		switch (arg2) {
		case 0:// 做题
			threadType = 2;
			videoAction.TestQuestion(detailId, listTitle.get(arg2));
			break;
		case 1:// 记笔记
			threadType = 0;
			videoAction.answerAndNoteAndComment(arg2, detailId,
					listTitle.get(arg2), mediaPlayer.getCurrentPosition(),
					subjectId);
			break;
		case 2:// 查看笔记
			index = 0;
			threadType = 1;
			// Playback is paused before the notes are fetched.
			handler.sendEmptyMessage(200);
			videoAction.lookNoteThread(detailId, listTitle.get(2));
			break;
		case 3:
			threadType = 0;
			videoAction.answerAndNoteAndComment(arg2, detailId,
					listTitle.get(arg2), mediaPlayer.getCurrentPosition(),
					subjectId);
			break;
		case 4:
			threadType = 0;
			videoAction.answerAndNoteAndComment(arg2, detailId,
					listTitle.get(arg2), mediaPlayer.getCurrentPosition(),
					subjectId);
			break;
		}
	}

	/**
	 * 播放方法
	 */
	public void play() {
		// prepare() blocks, so this must run off the UI thread, as serviceRunnable does. A source
		// that cannot be played ends the screen through errorListener.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Each exception is routed to errorListener so that every failure ends the same way.
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * 播放暂停按钮事件处理
	 */
	private void actionPlayer() {
		if (mediaPlayer != null) {
			// The service's playing flag chooses the branch, so the button pauses a playing video
			// and resumes a paused one.
			if (mediaService.getIsPlay()) {
				System.out.println(mediaPlayer.getCurrentPosition() + "stop");
				mediaPlayer.pause();
				pauseBtn.setImageResource(R.drawable.mediacontroller_play_button);
			} else {
				System.out.println(mediaPlayer.getCurrentPosition() + "start");
				mediaPlayer.start();
				pauseBtn.setImageResource(R.drawable.mediacontroller_pause_button);
			}
		}
	}

	/**
	 * 暂停视频
	 */
	private void stopPlayer() {
		// Both helpers check the service's playing flag so repeated calls from the handler and
		// surface callbacks do not pause or start twice.
		if (mediaPlayer != null && mediaService.getIsPlay()) {
			mediaPlayer.pause();
			pauseBtn.setImageResource(R.drawable.mediacontroller_play_button);
		}
	}

	/**
	 * 开始视频
	 */
	private void startPlayer() {
		if (mediaPlayer != null && (!mediaService.getIsPlay())) {
			mediaPlayer.start();
			pauseBtn.setImageResource(R.drawable.mediacontroller_pause_button);
		}
	}

	/**
	 * 获得期前时间
	 * 
	 * @param time
	 * @return
	 */
	private int getSecond(int time) {
		// Whole seconds of a millisecond position: 95,400 ms gives 95 s, split into 1 minute and
		// 35 seconds and joined back to 95.
		int second = time / 1000;
		int mintues = second / 60;
		int seconds = second % 60;
		int totalFree = mintues * 60 + seconds;
		return totalFree;
	}

	/**
	 * 对进行进度添加监听
	 * 
	 * @param mp
	 */
	private void playAfter(MediaPlayer mp) {
		// The seek bar range equals the duration in milliseconds, so progress values map directly
		// to seekTo.
		seekbar.setMax(mp.getDuration());
		playtime.setText(StringUtil.toTime(mp.getCurrentPosition()));
		durationTime.setText(StringUtil.toTime(mp.getDuration()));
		try {
			// A non-null timePoint is parsed as milliseconds and used once; later surfaces resume at
			// currentPosition. The literal string "null" falls back to currentPosition. A parse
			// failure is caught and no seek happens.
			if (timePoint != null) {
				if (!timePoint.equals("null")) {
					mp.seekTo(Integer.parseInt(timePoint));
					timePoint = null;
				} else {
					mp.seekTo(currentPosition);
				}
			} else {
				if (currentPosition > 0) {
					mp.seekTo(currentPosition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From here the loading view gives way to the controls, which auto-hide after the timeout;
		// progress updates start, and a video that is not enabled starts the preview limit when
		// three is 0 or keeps the menu hidden when three is 2.
		mLoadingView.setVisibility(View.GONE);
		handler.sendEmptyMessage(210);
		isVisiable = true;
		new Thread(runVisiable).start();
		pauseBtn.setEnabled(true);
		seekbar.setEnabled(true);
		listPop.setEnabled(true);
		isCurrent = true;
		new Thread(runnable).start();
		if (!getEnable()) {
			if (three == 0) {
				new Thread(runEnable).start();
			}
			if (three == 2) {
				listPop.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 一进来时获取手机声音大小
	 */
	private void getTelAudioVolume() {
		// The volume bar shows the music stream level, so it mirrors the hardware keys as well as
		// its own drags.
		int CurrentSound = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioSeek.setProgress(CurrentSound);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys only post a resync of the volume bar; the key is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			handler.sendEmptyMessage(300);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			handler.sendEmptyMessage(301);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 播放的时间
	 */
	private volatile int currentPosition;
	private String title;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
