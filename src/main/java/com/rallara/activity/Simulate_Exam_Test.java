/*
 * Shows one exam paper page by page and submits its answers, in one of three modes chosen by the
 * "position" extra: -1 for a simulation test keyed by simulationTestId, 0 for a daily question and
 * 2 for a monthly test, both keyed by the "id" extra. Each request runs a WebServiceOt on a new
 * thread, which reports back to handler with message codes. Handler then either fills the list
 * through CommonJson and CommonAdapter or starts the next step. Paging, submit and answer state
 * live in static QuestionTest fields, so onCreate resets them before the first request. A
 * countdown thread, restarted across pause and resume, submits the paper when it reaches zero.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Simulate_Exam_Test extends Activity{
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private String threeId,threeTitle,time;
	private ProgressDialog pd;
	private LinearLayout linTitle;
	private RelativeLayout linBottom;
	private ImageButton imgBack;
	private CommonAdapter ada;
	private TextView txtTitle,txtTitles,txtTotalQuestion,txtTime;
	private Button  btnSubmit;
	/**
	 * Holds the parsed paper: pages, totals, time and paper id. It is set to null in onDestroy.
	 */
	private CommonJson json=new CommonJson();
	/**
	 * The mode read from the intent stays -1 when the extra is absent, as when
	 * Simulate_Topic_Fragment opens this screen.
	 */
	private int position=-1;
    /**
     * Makes the last-page toast appear only once; it is reset when answer pages load, so the toast
     * can show again for them.
     */
    private boolean bol = false;
    private String subjectTitle,testTitle;
    private String testId,userAccount;
    private int simulationTestId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam_test);
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.listask);
		listView=mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		threeId=getIntent().getStringExtra("id");
		threeTitle=getIntent().getStringExtra("title");
		position=getIntent().getIntExtra("position", -1);
		time=getIntent().getStringExtra("time");
		linTitle=(LinearLayout) findViewById(R.id.lintitle);
		imgBack=(ImageButton) findViewById(R.id.btn_back);
		txtTitle=(TextView) findViewById(R.id.tv_title);
		txtTitles=(TextView) findViewById(R.id.tv_titles);
		txtTotalQuestion=(TextView) findViewById(R.id.txttotalquestion);
		txtTime=(TextView) findViewById(R.id.txttime);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(click);
		subjectTitle = getIntent().getStringExtra("subjectTitle");
	    testTitle = getIntent().getStringExtra("testTitle");
	    simulationTestId = getIntent().getIntExtra("simulationTestId", 0);
	    testId = getIntent().getStringExtra("testId");
		linBottom=(RelativeLayout) findViewById(R.id.lin);
		// Without a "title" extra, the subject and test titles from the intent fill the header.
		if(threeTitle == null){
			txtTitle.setText(subjectTitle);
			txtTitles.setText(testTitle);
		}else{
			txtTitles.setVisibility(View.GONE);
		}
		// The daily mode shows the extra title bar with the question's title and time; the monthly
		// mode uses the title as the header.
		if(position==0){
			txtTitle.setText("每日一题");
			linTitle.setVisibility(View.VISIBLE);
			TextView txtDailyTitle=(TextView) findViewById(R.id.txtdaliytitle);
			TextView txtDailyTime=(TextView) findViewById(R.id.txtdaliytime);
			txtDailyTitle.setText(threeTitle);
			txtDailyTime.setText(time);
		}else if(position==2){
			txtTitle.setText(threeTitle);
		}
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(click);
		// These fields are static and would otherwise carry the answers, page and flags of an
		// earlier paper into this one.
		QuestionTest.mapQuestion=new HashMap<>();
		QuestionTest.mapMoreChoice=new HashMap<>();
		QuestionTest.currentPage=1;
		QuestionTest.isSumbit=false;
		QuestionTest.isAnswer=false;
		startThread(position);
		userAccount=MyApplication.getUserAccount();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// pauseTime is non-zero only after onPause stopped a running countdown, so no timer starts
		// here on first launch or for an untimed paper; the first one is started by timeStart once
		// page 1 arrives.
		if(pauseTime!=0){
			longTime=pauseTime;
			pauseTime=0;
			create();
			timeThread.start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only a running countdown is kept: the remaining time plus one second, e.g. 90000 ms left
		// resumes from 91000. Its thread is interrupted and leaves its loop, so only the one that
		// onStart starts counts down.
		if(timeThread!=null){
			pauseTime=longTime+1000;
			timeThread.interrupt();
		}
		longTime=0;
		timeThread=null;
		MobclickAgent.onPause(this);
	}
	/**
	 * Turns the paper time in minutes into milliseconds, e.g. 30 gives 1800000.
	 */
	private void timeStart(int pageDate){
		longTime=pageDate*60*1000;
		create();
		timeThread.start();
	}
	//刷新listview
	  PullToRefreshBase.OnRefreshListener<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener<ListView>(){
	    	@Override
	    	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	    		// The page number is advanced before the request, and the failure cases in handler
	    		// step it back. While answers are shown, the next page of answers is fetched
	    		// instead of questions.
	    		QuestionTest.currentPage++;
                 if(!QuestionTest.isAnswer)
                	startThread(position);
                 else
                     getAnswerData();
	    	}};
	/**
	 * Remaining countdown in ms. It is written by the timer thread and reset by onPause on the
	 * main thread, hence volatile.
	 */
	private volatile int longTime;
	private int pauseTime;
	Thread timeThread = null;
    
	
    
    /**
     * A new thread is built each time because a Thread can only be started once; onPause interrupts
     * and drops the old one.
     */
    private void create(){
    	timeThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				// Sends the remaining milliseconds as message 120 once per second, including a
				// last tick of 0, and stops when the value goes negative or when interrupted.
				while(longTime>=0){
					Message msg=handler.obtainMessage();
					msg.what=120;
					msg.arg1=longTime;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
						longTime=longTime-1000;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
    }
	
	    /**
	     * Builds the page request for the current mode from QuestionTest.currentPage and shows a
	     * progress dialog. The reply reaches handler as message 10, 11 or -1.
	     */
	    private void startThread(int position){
	    	HashMap<String, Object> params = new HashMap<String, Object>();
	    	String method = null;
	    	String key = null;
	    	if(position == -1){
	    		params.put("SimulationTestId", simulationTestId);
	    		method = "GetSimulationTestPaperInfo";
	    		key = "simulationTestId_currentPage";
	    	}
	    	
	    	if(position == 0){
	    		params.put("QuestionOfDayId", threeId);
	    		method = "GetQuestionOfDayTestPaperInfo";
	    		key = "questionOfDayId_currentPage";
	    	}else if(position == 2){
	    		params.put("TestOfMonthId", threeId);
	    		method = "GetTestOfMonthTestPaperInfo";
	    		key = "testOfMonthId_currentPage";
	    	}
	    	params.put("CurrentPage", QuestionTest.currentPage);
	    	new Thread(new WebServiceOt(handler, params, key, "SimulationTestsWebService.asmx/"+method, null)).start();
	    	pd = CommonJson.ShowDialog(Simulate_Exam_Test.this, getString(R.string.questioning));
			pd.show();
			// Back while the dialog shows finishes the activity; other keys are not consumed.
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag=false;
					if(keyCode==KeyEvent.KEYCODE_BACK){
						finish();
						flag=true;
					}
					return flag;
				}
			});
	    }
	 
	    
	    /**
	     * Receives network replies, list callbacks and timer ticks on the main thread, keyed by
	     * msg.what.
	     */
	    Handler handler=new Handler(){
	    	@Override
	    	public void handleMessage(android.os.Message msg) {
	    		switch (msg.what) {
				case -1:
					// json is null once the screen is destroyed, and a late failure is dropped.
					if(json==null)
						break;
					CommonJson.HideProgress(pd);
					mPullRefreshListView.onRefreshComplete();
					// A failed submit brings back the bar to send it again; a failed page is asked
					// for again by the next pull.
					if(QuestionTest.isSumbit){
						QuestionTest.isSumbit=false;
						linBottom.setVisibility(View.VISIBLE);
						if(position==0)
						linTitle.setVisibility(View.VISIBLE);
					}else
						QuestionTest.currentPage--;
					json.showToast(Simulate_Exam_Test.this, Toast.LENGTH_SHORT,getString(R.string.notnetwork));
					break;
					    
				// A reply whose first field is "0" counts as success. A visible bottom bar means
				// this is a question page. A hidden bar means a submit or answer request, and
				// QuestionTest.isAnswer tells which of the two it is.
				case 10:
					// During a submit the dialog is left open for the answer request that follows.
					if(!QuestionTest.isSumbit)
						CommonJson.HideProgress(pd);
					mPullRefreshListView.onRefreshComplete();
					try {
						ArrayList<Object> listizeCodeMsg = CommonJson.getJsonMsgAndCode(msg.obj.toString());
						if(linBottom.getVisibility() == View.VISIBLE){
							if(listizeCodeMsg.get(0).toString().trim().equals("0"))
								startGetData(msg.obj.toString(), 0);
						}else{
							if(QuestionTest.isAnswer){
		                		// Answer page: parsed with count 1, then the answer maps are
		                		// dropped and pulling is enabled again for further answer pages.
		                		if(listizeCodeMsg.get(0).toString().trim().equals("0")){
		                			startGetData(msg.obj.toString(), 1);
		                			QuestionTest.mapMoreChoice=null;
		                			QuestionTest.mapQuestion=null;
		                			mPullRefreshListView.setPullToRefreshEnabled(true);
		                			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		                			bol = false;
		                		}
		                	}else{
		                		// Submit reply: success fetches the answers; failure restores the
		                		// bars so the user can submit again.
		                		if(listizeCodeMsg.get(0).toString().trim().equals("0")){
		                			getAnswerData();
		                		}else{
		    						linBottom.setVisibility(View.VISIBLE);
		    						linTitle.setVisibility(View.VISIBLE);
		    						QuestionTest.isSumbit=false;
		    						CommonJson.HideProgress(pd);
		    					}
		                	}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A failed request clears the submit and answer flags and brings back the bar; a
				// failed page is asked for again by the next pull.
				case 11:
					CommonJson.HideProgress(pd);
					if(!QuestionTest.isSumbit)
						QuestionTest.currentPage--;
					QuestionTest.isSumbit=false;
					QuestionTest.isAnswer=false;
					mPullRefreshListView.onRefreshComplete();
					linBottom.setVisibility(View.VISIBLE);
					if(position==0)
					linTitle.setVisibility(View.VISIBLE);
					break;
				// Refreshes the list after a page lands. Once currentPage passes totalPage,
				// pulling stops; e.g. with totalPage 3, the reply to the pull that asks for page 4
				// disables it.
				case 12:
					ada.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					if(QuestionTest.currentPage>json.totalPage){
						mPullRefreshListView.setPullToRefreshEnabled(false);
						if(!bol){
							json.showToast(Simulate_Exam_Test.this, Toast.LENGTH_SHORT,getString(R.string.newdata));
							bol = true;
						}
					}
					break;
				// Codes 110 to 113 are handed to QuestionTest with json by question type; only the
				// radio-button case refreshes the list itself.
				case 110:
					QuestionTest.getRadioButtonData(json,msg);
					handler.sendEmptyMessage(12);
					break;
				case 111:
					QuestionTest.getEditTextData(msg, json);
					break;
				case 112:
					QuestionTest.getCheckBoxData(msg,json);
					break;
				case 113:
					QuestionTest.getCheckBoxDatas(msg, json);
					break;
				case 120:
					int longTime=msg.arg1;
					// The local longTime shadows the field. A 0 tick submits only when not paused
					// and while the bar shows, that is while the paper is not yet handed in; onPause
					// sets pauseTime, so its final 0 tick does not submit.
					if(longTime==0 && pauseTime == 0 && linBottom.getVisibility() == View.VISIBLE){
						clickSubmit();
						timeThread=null;
					}
					String timeText=StringUtil.toTime(longTime);
					txtTime.setText(timeText);
					break;
				case 500:
					ada.notifyDataSetChanged();
					break;
				} 
	    	};
	    };
	    /**
	     * Count 0 parses a question page, count 1 an answer page. Page 1 builds a new adapter,
	     * kind 8 for questions and 12 for answers. For timed papers (no title extra, or monthly
	     * mode) page 1 also starts the countdown from pageData minutes, or hides the clock when
	     * pageData is 0 or less. Later pages only trigger message 12.
	     */
	    private void startGetData(String msg,int count){
	    	try {
				if(count==1){
					json.getData_ForError(msg);
				}else{
					json.getData(msg, count);
				}
				if(QuestionTest.currentPage==1){
					if(count==0){
						init(8);
						// A literal "null" total is shown as 0.
						if(json.totalQuestion.equals("null")){
							json.totalQuestion="0";
						}
						if(threeTitle == null || position == 2){
							if(Integer.parseInt(json.pageData)>0){
								timeStart(Integer.parseInt(json.pageData));
							}else{
								txtTime.setVisibility(View.GONE);
							}
						}
						txtTotalQuestion.setText("共有"+json.totalQuestion+"题");
					}else if(count==1){
						init(12);
					}
				}else{
					handler.sendEmptyMessage(12);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * The integer goes to CommonAdapter as given: 8 on question pages, 12 on answer pages.
	     */
	    private void init(int i){
	    	ada=new CommonAdapter(Simulate_Exam_Test.this, json.map,i,handler,listView);
	    	listView.setAdapter(ada);
	    }
	    /**
	     * Requests the saved answers for the current mode. QuestionTest.getAnswerData builds the
	     * parameters from json and the paper id, with 0, 2 or 3 marking the mode. The reply
	     * returns as message 10 while the bar is hidden.
	     */
	    private void getAnswerData(){
	    	HashMap<String, Object> map = null;
	    	String method = null;
	    	String key = null;
	    	if(position == -1){
	    		key = "simulationTestId_currentPage_userAccount";
		    	method = "GetSimulationTestPaperAnswerInfo";
	    		map = QuestionTest.getAnswerData(json, simulationTestId, pd, this, 0);
	    	}else if(position == 0){
	    		key = "questionOfDayId_currentPage_userAccount";
		    	method = "GetQuestionOfDayTestPaperAnswerInfo";
	    		map = QuestionTest.getAnswerData(json, Integer.valueOf(threeId), pd, this, 2);
	    	}else if(position == 2){
	    		key = "testOfMonthId_currentPage_userAccount";
		    	method = "GetTestOfMonthTestPaperAnswerInfo";
	    		map = QuestionTest.getAnswerData(json, Integer.valueOf(threeId), pd, this, 3);
	    	}
			new Thread(new WebServiceOt(handler, map, key, "SimulationTestsWebService.asmx/"+method, null)).start();
	    }  
	    View.OnClickListener click=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					onBackPressed();
					break;
				case R.id.btnSubmit:
					clickSubmit();
					break;
				}
			}
		};
		//提交问题
		private void submitQuestion(){
			// The answers are serialised by QuestionTest into one string, which is sent as the
			// request body with no parameter map.
			try {
				String mapAnswer = QuestionTest.submitQuestion(QuestionTest.mapMoreChoice, QuestionTest.mapQuestion,json.testPaperId,pd,this);
				String method = null;
				String key = null;
				if(position == -1){
					method = "AddSimulationTestPaperAnswerInfo";
					key = "testPaperAnswer";
				}else if(position == 0){
					method = "AddQuestionOfDayTestPaperAnswerInfo";
					key = "testPaperAnswer";
				}else if(position == 2){
					method = "AddTestOfMonthTestPaperAnswerInfo";
					key = "testPaperAnswer";
				}
				// Empty text between the first '[' and the last ']' means nothing was answered,
				// e.g. a string ending in "[]"; nothing is sent and the bar returns.
				if(mapAnswer.substring(mapAnswer.indexOf("[")+1, mapAnswer.lastIndexOf("]")).equals("")){
					json.showToast(Simulate_Exam_Test.this, Toast.LENGTH_SHORT,getString(R.string.dati));
					QuestionTest.isSumbit=false;
					CommonJson.closeProgress(pd);
					linBottom.setVisibility(View.VISIBLE);
					linTitle.setVisibility(View.VISIBLE);
				}else{
					new Thread(new WebServiceOt(handler, null, key, "SimulationTestsWebService.asmx/"+method,mapAnswer)).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			json=null;
			CommonJson.closeProgress(pd);
			// The static answer maps are cleared so they do not outlive this paper.
			QuestionTest.mapMoreChoice=null;
			QuestionTest.mapQuestion=null;
			
		}
	    //提交答案
	 private void clickSubmit(){
		 // Without a signed-in account the user is sent to registration and nothing is submitted.
		 // Hiding the bottom bar marks the paper as handed in: handler then routes 10 replies as
		 // submit or answer steps, and the timer's 0 tick no longer submits.
		 if(MyApplication.getUserAccount() == null){
				MyApplication.registerUser(this);
		 }else{
			    linBottom.setVisibility(View.GONE);
			    linTitle.setVisibility(View.GONE);
		        submitQuestion();
		 }
	 }
	 @Override
	 public void onResume() {
	 	super.onResume();
	 	MobclickAgent.onResume(this);
	 }
}
