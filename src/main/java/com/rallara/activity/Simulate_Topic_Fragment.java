/*
 * Lists the simulation tests of one subject in a grid and opens the chosen one in
 * Simulate_Exam_Test. The request is started by newInstance, or by onCreateView when the system
 * rebuilds the page, and its reply reaches handler. Handler parses the entries into two
 * index-aligned lists: the raw values used for launching and the ImageAndText items the grid
 * shows. A tap arrives as message 100 with the item index in arg1.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Simulate_Topic_Fragment extends Fragment{
	private GridView gridView;
	private Activity mActivity;
	private String id,title;
	private ProgressDialog pd;
	private Button btnRefresh;
	private List<ImageAndText> listData=new ArrayList<ImageAndText>();
	/**
	 * Keys read from each "Info" entry, in this order. The last two are the enabled flag and the
	 * simulation test id, which handler reads by position.
	 */
	private String[] strKey = {"Id_Product","ProductNumber","TestPaperId","TestPaperTitle","TesterCount","IsEnable","SimulationTestId"}; 
	private ArrayList<Object[]> listTestInfo = new ArrayList<Object[]>();

	public static Simulate_Topic_Fragment newInstance(Activity activity, Bundle bundle) {
		Simulate_Topic_Fragment fragment = new Simulate_Topic_Fragment();
		fragment.mActivity = activity;
		fragment.id = bundle.getString("id");
		fragment.title = bundle.getString("title");
		// Kept for a page that the system rebuilds, which comes back without these fields.
		fragment.setArguments(bundle);
		// The request starts before any view exists. A reply that lands first stays in the lists
		// and is shown by the init call in onCreateView.
		fragment.startThread(fragment.id);
		return fragment;
	}
	
	LayoutInflater mInflater;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		view=mInflater.inflate(R.layout.simulate_exam_topic, null);
		gridView=(GridView) view.findViewById(R.id.gridView);
		btnRefresh = (Button) view.findViewById(R.id.btnrefresh);
		btnRefresh.setOnClickListener(click);
		// A page rebuilt by the system reads its fields again and starts its own request.
		if(mActivity == null){
			mActivity = getActivity();
			id = getArguments().getString("id");
			title = getArguments().getString("title");
			startThread(id);
		}
		init();
		return view;
	}
	
	private void startThread(String id){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SubjectId", id);
		map.put("UserAccount", MyApplication.getUserAccount());
		new Thread(new WebServiceOt(handler, map, "subjectId_userAccount", "SimulationTestsWebService.asmx/GetSimulationTestsBySubjectId", null)).start();
	}
	Handler handler=new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {   		
    		case 10:
					CommonJson.HideProgress(pd);
					getData(msg.obj.toString());
					break;
			case -1:
			case 11:
				CommonJson.HideProgress(pd);
				if(btnRefresh != null)
					btnRefresh.setVisibility(View.VISIBLE);
				break;
			case 100:
				 // arg1 indexes listTestInfo, which matches the grid order because getData fills
				 // both lists together. No "position" extra is set, so the exam screen opens in
				 // simulation-test mode.
				 Object[] obj = listTestInfo.get(msg.arg1);
				 // Only a test whose IsEnable value reads "true", in any case, can be opened; the
				 // others show a notice.
				 if(obj[strKey.length-2].toString().trim().toLowerCase().equals("true")){
					 Intent intent = new Intent(mActivity, Simulate_Exam_Test.class);
					 intent.putExtra("subjectTitle", title);
					 intent.putExtra("testId", obj[2].toString());
					 // 测试卷Id
					 intent.putExtra("simulationTestId", (Integer)obj[strKey.length-1]);
					 intent.putExtra("testTitle", obj[3].toString());
					 startActivity(intent); 
				 }else{
					 MyApplication.initJson().showToast(mActivity, Toast.LENGTH_LONG, "该试卷只有购买该课程之后才能测试！");
				 }
					break;
			}
    	};
    };
    View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnrefresh:
				btnRefresh.setVisibility(View.GONE);
				startThread(id);
				break;
			}
		}
	};
	private void init(){
		try {
			ImageAndTextListAdapter ada = new ImageAndTextListAdapter(mActivity,listData,gridView,5,handler);
			gridView.setAdapter(ada);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the third element of the parsed reply as a JSON object holding an "Info" array, and
	 * copies each entry's values in strKey order. A parse error stops at that entry, and the grid
	 * adapter is rebuilt either way.
	 */
	private void getData(String msg){
		try {
			  ArrayList<Object> arrJson = CommonJson.getJsonMsgAndCode(msg);
			  JSONArray ja = CommonJson.getJsonArray(CommonJson.getJsonObject(arrJson.get(2).toString()), "Info");
			  int len = ja.length();
			  for(int i = 0; i < len; i++){
				  JSONObject o = ja.getJSONObject(i);
				  Object[] obj = new Object[strKey.length];
				  int lens = strKey.length;
				  for(int j = 0; j < lens; j++){
					 Object objValue = o.get(strKey[j]);
					 obj[j] = objValue;
				  }
				  listTestInfo.add(obj);
				  // The grid shows the TestPaperTitle and TesterCount values.
				  ImageAndText img=new ImageAndText(null, obj[3].toString(),obj[4].toString(),null,null);  
				  listData.add(img);
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}
}
