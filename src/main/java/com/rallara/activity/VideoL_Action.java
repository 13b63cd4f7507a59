/*
 * Builds and drives the dialogs shown over a playing video: a mock-exam question list, a text box
 * for notes, questions or comments, a list of saved notes, and a purchase prompt. Each public
 * entry point creates a CustomDialog, starts a WebServiceOt thread for a web service method, and
 * shows the shared ProgressDialog. Results come back through the supplied Handler, whose owner
 * then calls startGetData, getNoteData or getAnswerData on this object. The current dialog,
 * question list, progress dialog and the CommonJson question map persist across calls, so a dialog
 * must already be open when a callback touches its views.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.adapter.VideoAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.rallara.view.CustomDialog;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 视频播放页面的对话框及数据操作
 */
public class VideoL_Action {
	private Activity context;
	/**
	 * Index 0 and index 1 are passed to CustomDialog reduced by 80 and 200; for example 1080 and
	 * 1920 become 1000 and 1720.
	 */
	private int[] screenSize;
	private CustomDialog dialog;
	private ListView lvQuestion;
	public LinearLayout linBottom;
	public ProgressDialog pd;
	public CommonAdapter adapter;
	private CommonJson json;
	// 视频笔记数据
	public static HashMap<Integer, String[]> mapNote;
	/**
	 * Field names handed to getJsonInfos when note records are parsed in getNoteData.
	 */
	private String name[] = { "StrCreateTime", "NoteInfo", "UserAccount",
			"Id_Detail" };
	private Handler handler;
	/**
	 * Text of the last submit attempt, put back into the editor when PlayVideo.isFail is set so a
	 * failed entry need not be retyped.
	 */
	private String failValue;

	public VideoL_Action(Activity mContext, int[] screenSize, CommonJson json,
			Handler handler) {
		super();
		this.context = mContext;
		this.screenSize = screenSize;
		this.json = json;
		this.handler = handler;
		// Each new instance replaces the static note map, so notes loaded through an earlier
		// instance are dropped.
		mapNote = new HashMap<Integer, String[]>();
	}

	/**
	 * 模拟考试页面
	 * 
	 * @param detailId
	 *            模拟考试Id
	 * @param info
	 *            对话框标题
	 */
	public void TestQuestion(String detailId, String info) {
		if (dialog != null)
			dialog = null;
		dialog = new CustomDialog(context, R.layout.questiondialog,
				screenSize[0] - 80, screenSize[1] - 200, R.style.Theme_dialog);
		dialog.show();
		lvQuestion = (ListView) dialog.findViewById(R.id.listquestion);
		linBottom = (LinearLayout) dialog.findViewById(R.id.linbtn);
		// An empty question map means nothing is loaded yet, so numbering restarts at 1 and
		// questions are fetched; otherwise the cached questions are rebound with type 8 and no
		// request is made.
		if (json.map.size() == 0) {
			json.questionNumber = 1;
			videoQuestion(detailId);
		} else
			init(8);
		Button btnConfirm = (Button) dialog.findViewById(R.id.btnconfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitQuestion();
				// Hiding the button bar marks the exam as submitted; the close button later checks
				// for GONE to decide whether to reset question state.
				linBottom.setVisibility(View.GONE);
			}
		});
		commonDialog(info);
	}

	/**
	 * 加载适配器
	 * 
	 * @param flag
	 *            数据解析类型
	 */
	private void init(int flag) {
		// A new adapter is bound over json.map each time; startGetData uses flag 8 for type 0 and
		// 9 for type 1.
		adapter = new CommonAdapter(context, json.map, flag, handler, lvQuestion);
		lvQuestion.setAdapter(adapter);
	}

	/**
	 * 模拟考试提交答案
	 */
	private void submitQuestion() {
		try {
			// The request body is built from the answers held in QuestionTest's static maps plus
			// the paper id; if this throws, neither the request nor the progress message happens.
			String str = QuestionTest.submitQuestion(
					QuestionTest.mapMoreChoice, QuestionTest.mapQuestion,
					json.testPaperId, pd, context);
			new Thread(new WebServiceOt(handler, null, "testPaperAnswer",
					"SimulationTestsWebService.asmx/"
							+ "AddDetailTestPaperAnswerInfo", str)).start();
			commonDialog(R.string.submitanswering);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取视频模拟考试所有数据
	 * 
	 * @param detailId
	 *            模拟考试Id
	 */
	private void videoQuestion(String detailId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DetailId", detailId);
		// The page index comes from QuestionTest's static state, not from this object.
		map.put("CurrentPage", QuestionTest.currentPage);
		new Thread(new WebServiceOt(handler, map, "detailId_currentPage",
				"SimulationTestsWebService.asmx/"
						+ "GetDetailTestPaperInfo", null)).start();
		commonDialog(R.string.questioning);
	}

	/**
	 * 通用对话框
	 */
	private void commonDialog(int info) {
		// The progress dialog is created once and reused, with later calls only changing its
		// message.
		if (pd == null)
			pd = CommonJson.ShowDialog(context, context.getString(info));
		else
			pd.setMessage(context.getString(info));
		pd.show();
	}

	/**
	 * 解析所有数据
	 * 
	 * @param json
	 *            查询出来的数据
	 * @param type
	 *            显示类型
	 */
	public void startGetData(String json, int type) {
		// Parses into the shared CommonJson first, then rebinds the list; a type other than 0 or 1
		// is parsed without rebinding.
		this.json.getData(json, type);
		if (type == 0)
			init(8);
		else if (type == 1)
			init(9);
	}

	/**
	 * 获取所有答案
	 * 
	 * @param detailId
	 *            细则Id
	 * @param pd
	 *            对话框
	 */
	public void getAnswerData(String detailId, ProgressDialog pd) {
		// detailId is parsed to an Integer here, so a non-numeric id throws NumberFormatException
		// before any thread starts.
		HashMap<String, Object> map = QuestionTest.getAnswerData(json,
				Integer.valueOf(detailId), pd, context, 1);
		new Thread(new WebServiceOt(handler, map,
				"detailId_currentPage_userAccount",
				"SimulationTestsWebService.asmx/"
						+ "GetDetailTestPaperAnswerInfo", null)).start();
	}

	/**
	 * 通用对话框
	 */
	private void commonDialog(String info) {
		// Close type 0 keeps the activity open and, after a submitted exam, resets the question
		// state.
		DialogClose(0);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtremark);
		txtTitle.setText(info);
		// Message 200 is sent only while the dialog is still on screen.
		if (dialog.isShowing())
			handler.sendEmptyMessage(200);
	}

	/**
	 * 对话框关闭按钮
	 */
	private void DialogClose(final int closeType) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key means the dialog can be dismissed only through the close
				// image or a button.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		imgClose(closeType);
	}

	/**
	 * 关闭按钮
	 */
	private void imgClose(final int closeType) {
		ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgclose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Type 1 also finishes the host activity, type 0 reports closing with message 201,
				// and any other value only cancels the dialog.
				if (closeType == 1)
					context.finish();
				else if (closeType == 0) {
					// A GONE bar means the exam was submitted, so maps, counters and linBottom are
					// reset; the empty json.map then makes the next TestQuestion fetch questions
					// again.
					if (linBottom != null
							&& linBottom.getVisibility() == View.GONE) {
						json.map = null;
						QuestionTest.mapMoreChoice = null;
						QuestionTest.mapQuestion = null;
						QuestionTest.mapQuestion = new HashMap<>();
						json.map = new HashMap<>();
						json.h = 0;
						json.questionNumber = 1;
						linBottom = null;
						QuestionTest.mapMoreChoice = new HashMap<>();
					}
					handler.sendEmptyMessage(201);
				}
			}
		});
	}

	/**
	 * 提交笔记及互动
	 * 
	 * @param type
	 *            标识类型
	 * @param detailId
	 *            细则Id
	 * @param info
	 *            提示
	 * @param TimePoint
	 *            播放时间点
	 * @param SubjectId
	 *            模块Id
	 */
	public void answerAndNoteAndComment(final int type, final String detailId,
			String info, final int TimePoint, final String SubjectId) {
		if (dialog != null)
			dialog = null;
		dialog = new CustomDialog(context, R.layout.customdialog,
				screenSize[0] - 80, screenSize[1] - 200, R.style.Theme_dialog);
		dialog.show();
		final EditText editText = (EditText) dialog
				.findViewById(R.id.etcontent);
		// Types 1, 4 and 3 select the note, comment and question hints; any other type leaves the
		// hint unset.
		if (type == 1)
			editText.setHint(R.string.inputnote);
		else if (type == 4)
			editText.setHint(R.string.inputcommits);
		else if (type == 3)
			editText.setHint(R.string.inputquestion);
		// The field is filled before the confirm button is wired, so the restored text is what
		// gets resubmitted if unchanged.
		if (PlayVideo.isFail)
			editText.setText(failValue);
		Button btnConfirms = (Button) dialog
				.findViewById(R.id.btnconfirm);
		btnConfirms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitThread(editText.getText().toString(), type, detailId,
						TimePoint, SubjectId);
			}
		});
		commonDialog(info);
	}

	/**
	 * 多线程提交笔记及互动
	 * 
	 * @param value
	 *            输入内容
	 * @param type
	 *            标识类型
	 * @param detailId
	 *            细则Id
	 * @param TimePoint
	 *            播放时间点
	 * @param SubjectId
	 *            模块Id
	 */
	private void submitThread(String value, final int type,
			final String detailId, int TimePoint, String SubjectId) {
		try {
			failValue = value;
			// failValue is saved before the blank check, so even whitespace input is restored;
			// blank input only shows a toast and sends nothing.
			if (value.trim().length() == 0) {
				json.showToast(context, Toast.LENGTH_SHORT,
						context.getString(R.string.notnulldata));
				return;
			}
			// The text is URL-encoded as UTF-8 before sending, so a space becomes a plus sign.
			String note = URLEncoder.encode(value, "UTF-8");
			String methodName = null, info = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UserAccount", MyApplication.getUserAccount());
			map.put("DetailId", detailId);
			// Only notes carry the playback time point and the optional module id; questions and
			// comments send just account, detail id and text.
			if (type == 1) {
				map.put("Note", note);
				map.put("TimePoint", TimePoint);
				if (SubjectId != null)
					map.put("SubjectId", SubjectId); // 模块Id
				methodName = "AddUserNote";
				info = "userAccount_detailId_note";
			} else if (type == 3) {
				map.put("QuesInfo", note);
				methodName = "AddUserQandA";
				info = "userAccount_detailId_quesInfo";
			} else if (type == 4) {
				map.put("Content", note);
				methodName = "AddUserComment";
				info = "userAccount_detailId_content";
			}
			new Thread(new WebServiceOt(handler, map, info,
					"UserWebService.asmx/" + methodName, null)).start();
			commonDialog(R.string.submitquestion);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查看笔记
	 * 
	 * @param detailId
	 *            细则Id
	 * @param info
	 *            提示
	 */
	public void lookNoteThread(String detailId, String info) {
		dialog = new CustomDialog(context, R.layout.looknote,
				screenSize[0] - 80, screenSize[1] - 200, R.style.Theme_dialog);
		dialog.show();
		HashMap<String, Object> md = new HashMap<String, Object>();
		md.put("UserAccount", MyApplication.getUserAccount());
		md.put("DetailId", detailId);
		new Thread(new WebServiceOt(handler, md, "userAccount_detailId",
				"UserWebService.asmx/"
						+ "GetUserNotesByUserAccountAndDetailId", null)).start();
		// The first call sets the dialog title from info; the second switches the progress message
		// to the note-loading text.
		commonDialog(info);
		commonDialog(R.string.getnote);
	}

	/**
	 * 获取笔记信息
	 */
	public void getNoteData(String textInfo) {
		// The static map is replaced so each load starts empty, then filled from the fields in
		// name; the close button is rewired with type 0.
		mapNote = new HashMap<Integer, String[]>();
		json.getJsonInfos(textInfo, context, 8, name, mapNote, 0);
		ListView listView = (ListView) dialog.findViewById(R.id.listnote);
		VideoAdapter ada = new VideoAdapter(context, mapNote, 1);
		listView.setAdapter(ada);
		imgClose(0);
	}

	/**
	 * 购买对话框
	 * 
	 * @param title
	 *            对话框标题
	 * @param content
	 *            提示内容
	 * @param btnText
	 *            按钮文本
	 * @param t
	 *            关闭界面类型
	 * @param height
	 *            对话框高度
	 * @param width
	 *            对话框宽度
	 */
	public void showBuyDialog(int title, String content, int btnText,
			final int t, int height, int width) {
		try {
			// Only a dialog that is still showing is cancelled before the new one replaces it.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Unlike the other dialogs, the size comes from the caller rather than from
			// screenSize.
			dialog = new CustomDialog(context, R.layout.questiondialog, height,
					width, R.style.Theme_dialog);
			dialog.show();
			LinearLayout linQuestion = (LinearLayout) dialog
					.findViewById(R.id.linquestion);
			// The question list is hidden and the plain text area shown instead, reusing the
			// question layout as a message box.
			linQuestion.setVisibility(View.GONE);
			TextView txt = (TextView) dialog.findViewById(R.id.txtremark);
			txt.setText(title);
			TextView txtContent = (TextView) dialog
					.findViewById(R.id.txtcontent);
			txtContent.setText(content);
			txtContent.setVisibility(View.VISIBLE);
			Button btnConfirm = (Button) dialog.findViewById(R.id.btnconfirm);
			btnConfirm.setText(btnText);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Confirming closes the dialog first, then reports the choice with message
					// 202.
					handler.sendEmptyMessage(202);
				}
			});
			// t picks the close behaviour, where 1 also finishes the activity.
			DialogClose(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
