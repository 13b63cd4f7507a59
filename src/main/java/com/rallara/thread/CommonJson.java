/*
 * Parses the server's JSON replies into string rows for the app's screens, and holds small dialog
 * and toast helpers. Every reply is an object whose "d" member is itself a JSON string carrying
 * Code, Msg and an Info array. getJsonMsgAndCode unwraps that envelope, and getJsonInfos,
 * getJsonList and the exam parsers walk Info. Each per-screen builder fills one String[] per
 * record, growing it one field at a time, so the key-name arrays must list fields in the positions
 * the builder expects. The exam parsers keep their rows in the public map and advance the h and
 * questionNumber counters, which persist across calls on one instance; several results also land
 * in static fields of other classes.
 */
package com.rallara.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.PartnerConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.Constant;
import com.rallara.R;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.CommonClass;
import com.rallara.activity.CropImage;
import com.rallara.activity.Login;
import com.rallara.activity.OrderCollect;
import com.rallara.util.StringUtil;
import com.rallara.view.CustomToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results are left in public fields for the caller to read after a call. Most parse methods print
 * and swallow exceptions instead of throwing, so a failed parse shows up only as missing or
 * partial data.
 */
public class CommonJson {
    
	/**
	 * Shared by the static builders to cut a date-time string to its yyyy-MM-dd part.
	 * parse(String) reads only the date prefix and ignores trailing text, and format writes it
	 * back in the same pattern.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    public String testPaperId;//试卷id
    public String shortDesc;
    public String strCreateTime;
    
	/**
	 * Set from PageDate by getTotalQuestion, with a JSON null turned into "0".
	 */
	public String pageData;//第几页数据
	/**
	 * Written both by getTotalQuestion from TotalPage and by getOrderData.
	 */
	public int totalPage;//总共多少页
	public String totalQuestion;//题目总数
	/**
	 * One toast shared by every instance. It is created from the first Context passed to showToast
	 * and reused afterwards, so each later call only swaps its view and duration.
	 */
	private static CustomToast cToast;
	public String videoUrl;
	public int totalCount;
	/**
	 * Static, so the value left here comes from the last exam reply parsed by any instance.
	 */
	public static String Id_Relation;
	public SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public void showToast(Context context,int time, String string) {
		if (cToast == null) {
			cToast = new CustomToast(context);
		} 
		cToast.setGravity(Gravity.CENTER, 0, 0);
		cToast.setDuration(time);
		TextView txtView = new TextView(context);
		txtView.setText(string);
		txtView.setBackgroundColor(Color.BLACK);
		txtView.setTextColor(Color.WHITE);
		txtView.setPadding(20, 10, 20, 10);
		cToast.setView(txtView);
		cToast.show();
	}
	
	/**
	 * Builds the dialog but does not show it; the caller calls show(). If construction throws, the
	 * error is printed and null is returned, which closeProgress and HideProgress both accept.
	 */
	public static ProgressDialog ShowDialog(Activity context,String msg){
		ProgressDialog pd =null;
		try {
			pd = new ProgressDialog(context);
			pd.setMessage(msg);
			pd.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		 
		return pd;
	}
	
	//listview
	public static ProgressDialog ShowDialog(Activity context,String msg,final PullToRefreshListView mPullRefreshListView){
		ProgressDialog pd =null;
		try {
			pd = new ProgressDialog(context);
			pd.setMessage(msg);
			pd.setCanceledOnTouchOutside(false);
			// The back key cancels the dialog and, when a list is given, ends its pull-to-refresh
			// state so the list does not stay refreshing. Returning true consumes the key; any
			// other key falls through to the dialog's normal handling.
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					boolean falg=false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
						if(mPullRefreshListView!=null)
						mPullRefreshListView.onRefreshComplete();
						falg = true;
					}
					return falg;
				}
			 });
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
		 
		return pd;
	}
	 
	
	/**
	 * Dismisses the dialog whether or not it is showing. Exceptions from dismiss are printed and
	 * swallowed, and a null dialog is ignored.
	 */
	public static void closeProgress(ProgressDialog mProgress){
			if(mProgress!=null)
			try {
				 mProgress.dismiss();
			 
			} catch (Exception e) {
				 e.printStackTrace();
			}
	}
	
	/**
	 * Checks the mobile number, then the email; a null argument skips that check. Empty or
	 * malformed input shows a toast and returns false at once. Otherwise the result is always
	 * true, whatever risNull holds. The toast uses the context field, which only
	 * CommonJson(Context) sets.
	 */
	public boolean getNotNullData(String mobile,String email){
		boolean risNull = false;
		if (mobile != null){
			 if(mobile.length()==0){
				 risNull = false;
				 showToast(context, Toast.LENGTH_SHORT,context.getString(R.string.telephonenotnull));
				 return risNull;
			 }else{
				 if(!StringUtil.isMobileNO(mobile)){
					 risNull = false;
					 showToast(context, Toast.LENGTH_SHORT,context.getString(R.string.telephoneformat));
					 return risNull;
				 }
			 }
	     }else{
	    	 risNull = true;
	     }
		if (email != null){
			if(email.length()==0){
				 risNull = false;
				 showToast(context, Toast.LENGTH_SHORT,context.getString(R.string.emailnotnull));
				 return risNull;
			}else{
				if(!StringUtil.getEmail(email)){
					risNull = false;
					showToast(context, Toast.LENGTH_SHORT,context.getString(R.string.emailformat));
					return risNull;
				}
			}
		 }else{
			 risNull = true;
		 }
		return true;
	}
	
	
	 
	/**
	 * Unlike closeProgress, this uses cancel, so any cancel listener on the dialog runs. It only
	 * acts on a dialog that is showing.
	 */
	public static void HideProgress(ProgressDialog pd){
		if(pd!=null)
		if(pd.isShowing())
		pd.cancel();
	}
	//单选题：用户所选选项内容
	private void questionOptions1(Object objContent,Object objPicture,Object objPWidth,Object objPHeight){
		// Used by getData_ForError. It rebuilds the current question's row (key questionNumber-1)
		// from its first seven slots and appends the chosen option's content, picture, width and
		// height as slots 7 to 10. A second call for the same row replaces those four slots, so
		// the last match wins.
		String[] str=null;
		if(map.size()>0){
			str=map.get(questionNumber-1);
		}else{
			questionNumber=1;
		}
		map.put(questionNumber-1,new String[]{str[0],str[1], str[2],str[3],str[4],str[5],str[6],objContent.toString(),objPicture.toString(),objPWidth.toString(),objPHeight.toString()});
	}
	//单选题：正确选项内容
	private void questionOptions2(Object objContent,Object objPicture,Object objPWidth,Object objPHeight){
		// Appends the correct option's content, picture, width and height as slots 11 to 14. The
		// row must already hold 11 slots, which a preceding questionOptions1 call guarantees.
		String[] str=null;
		if(map.size()>0){
			str=map.get(questionNumber-1);
		}else{
			questionNumber=1;
		}
		map.put(questionNumber-1,new String[]{str[0],str[1], str[2],str[3],str[4],str[5],str[6],str[7],str[8],str[9],str[10],objContent.toString(),objPicture.toString(),objPWidth.toString(),objPHeight.toString()});
	}
	
	/**
	 * Builds one review row per question at key questionNumber-1; i is the position of the current
	 * key in answerList. Each case copies the earlier slots and appends one more: 0 numbered title
	 * plus picture, 1 user answer, 2 tick or cross, 3 correct answer, 4 analysis plus picture, 5
	 * and 6 title picture width and height. Positions 0, 1, 9 to 11 and 14 write nothing here.
	 */
	private void answerNumber(int i,Object obj,String typeId)throws Exception{
		String[] s=null;
		if(map.size()>0){
			s=map.get(questionNumber-1);
		}else{
			questionNumber=1;
		}
		// The label comes from Id_Types, read one step earlier: "1" single choice, "2" fill in the
		// blank, "3" multiple choice. Any other id writes no row. For example, question 3 of type
		// "1" with title T starts as {"3.(单选题) T"}.
		if(i == 2){
			if(typeId.trim().equals("1")){
				map.put(questionNumber-1,new String[]{questionNumber+".(单选题) "+obj.toString()});
			}else if(typeId.toString().trim().equals("2")){
				map.put(questionNumber-1,new String[]{questionNumber+".(填空题) "+obj.toString()});
			}else if(typeId.toString().trim().equals("3")){
				map.put(questionNumber-1,new String[]{questionNumber+".(多选题) "+obj.toString()});
			}
		}else if(i == 3){
			String img = obj.toString();
			// The text "null", or any value of five characters or fewer, counts as no picture and
			// leaves the row unchanged.
			if(!img.equals("null") && img.length()>5){
				map.put(questionNumber-1,new String[]{s[0]+obj.toString()});
			}
		}else if(i == 4){//用户答案
			String str = "";
			if(!obj.toString().trim().equals("null")){
				str = obj.toString().trim();
			}
			map.put(questionNumber-1,new String[]{s[0],str});
		}else if(i == 5){//是否正确
			String str = "";
			// Only the exact text "false" gives the cross; true, null or anything else shows the
			// tick.
			if(obj.toString().equals("false")){
				str = "×";
			}else{
				str = "√";
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],str});
		}else if(i == 6){
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],obj.toString().trim()});
		}else if(i == 7){//答案解析
			// Replaces a literal "null" user answer with the placeholder "暂无" in the existing
			// array before it is copied.
			if(s[1].trim().equals("null")){
				s[1] ="暂无";
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],obj.toString().trim()});
		}else if(i==8){//答案解析图片
			String img = obj.toString();
			if(!img.equals("null") && img.length()>5){
				map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],s[4]+img});
			}
		}else if(i==12){//题目图片宽
			String strWidth ="";
			if(!obj.toString().trim().equals("null")){
				strWidth = obj.toString().trim();
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],s[4],strWidth});
		}else if(i==13){//题目图片高
			String strHeight ="";
			if(!obj.toString().trim().equals("null")){
				strHeight = obj.toString().trim();
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],s[4],s[5],strHeight});
		}else if(i==15){//答案图片高
			String strAnswerWidth="";
			if(!obj.toString().trim().equals("null")){
				strAnswerWidth = obj.toString().trim();
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],s[4],s[5],s[6],s[7],s[8],s[9],s[10],s[11],s[12],s[13],s[14],strAnswerWidth});
		}else if(i==16){//答案图片宽
			String strAnswerHeight="";
			if(!obj.toString().trim().equals("null")){
				strAnswerHeight = obj.toString().trim();
			}
			map.put(questionNumber-1,new String[]{s[0],s[1],s[2],s[3],s[4],s[5],s[6],s[7],s[8],s[9],s[10],s[11],s[12],s[13],s[14],s[15],strAnswerHeight});
		}
	}
	
	/**
	 * Builds the exam-mode rows, keyed by h rather than by questionNumber; i is again the position
	 * in answerList. A question row is {"", type label plus title and picture, "-1", width,
	 * height}. A fill-in question also reserves {"", "", "2", questionId} at h+1 as its answer
	 * row.
	 */
	private void questionNumber(int i,Object obj,String typeId,String questionId)throws Exception{
		if(i == 1){//题目
			if(typeId.toString().trim().equals("1")){
				map.put(h,new String[]{"",questionNumber+".(单选题) ","-1"});
			}else if(typeId.toString().trim().equals("2")){
				map.put(h,new String[]{"",questionNumber+".(填空题) ","-1"});
			}else if(typeId.toString().trim().equals("3")){
				map.put(h,new String[]{"",questionNumber+".(多选题) ","-1"});
			}
		}else if(i == 2){//题目
			String[] mExamData1 = map.get(h);
			String strimg =obj.toString();
			if(strimg.equals("null")){
				strimg = "";
			}
			map.put(h,new String[]{mExamData1[0],mExamData1[1]+strimg,mExamData1[2]});
		}else if(i==12){//题目图片宽
			String[] mExamData1 = map.get(h);
			String strWidth =obj.toString();
			System.out.println("++++++++++"+h);
			System.out.println(mExamData1);
			map.put(h,new String[]{mExamData1[0],mExamData1[1],mExamData1[2],strWidth});
		}else if(i==13){//题目图片高
			String[] mExamData1 = map.get(h);
			String strHeight =obj.toString();
			map.put(h,new String[]{mExamData1[0],mExamData1[1],mExamData1[2],mExamData1[3],strHeight});
			// Height is the last question field before OptionList, so h moves here. It advances by
			// 2 for fill-in, to step over the reserved answer row, and by 1 otherwise. For
			// example, a fill-in question at h=4 uses rows 4 and 5, and the next row is 6.
			h+=typeId.trim().equals("2")?2:1;
		}
		else if(i == 3){//图片
			String[] mExamData1 = map.get(h);
			String str1 =obj.toString();
			if(!str1.equals("null")){
				map.put(h,new String[]{mExamData1[0],mExamData1[1]+str1,mExamData1[2]});
			}
			// This runs at position 3, before width and height, so the reserved row is written
			// while h still points at the question row.
			if(typeId.trim().equals("2")){//填空题
				map.put(h+1,new String[]{"","",typeId.trim(),questionId});
			}
		}
	}
	/**
	 * Turns one OptionList entry into its own row at h; i is the position in optionList. Option
	 * starts the row. Content rebuilds it as {letter plus ".", content, typeId, "0", questionId},
	 * the picture is appended to the content, then height and width are added. Id and
	 * Id_QuestionBank write nothing. For example, option B with content x for type 3 and question
	 * 17 gives {"B.","x","3","0","17",height,width}.
	 */
	private void questionOptions(int i,Object obj,String typeId,String questionId){
		String[] str=map.get(h);
		if(i ==1){
		  map.put(h,new String[]{obj.toString()});
		}
		if(i == 2 ){
			map.put(h,new String[]{str[0]+".",obj.toString(),typeId.trim(),"0",questionId});
		}else if(i == 3){
			String strimg = obj.toString();
			if(strimg.equals("null")){
				strimg = "";
			}
			map.put(h,new String[]{str[0],str[1]+strimg,str[2],str[3],str[4]});
		}
		if(i == 5 ){
			map.put(h,new String[]{str[0],str[1],str[2],str[3],str[4],obj.toString()});
		}
		if(i == 6 ){
			map.put(h,new String[]{str[0],str[1],str[2],str[3],str[4],str[5],obj.toString()});
			// Width is the last option key, so the next option or question starts on the next row.
			h++;
		}
	}
	
	/**
	 * Copies the paper-level fields by their position in strQuestion: 1 TestPaperId, 2
	 * TotalQuestion, 3 TotalPage, 5 PageDate, and the last one, Id_Relation, into the static
	 * field. Positions 0, 4 and 6 are ignored. TotalPage is cast to Integer, so a non-integer JSON
	 * value throws and the caller's catch ends the parse.
	 */
	private void getTotalQuestion(int j,int len,Object o){
		if(j == len-1){
    		Id_Relation = o.toString();
    	}
		if(j == 2){
			totalQuestion = o.toString();
		}
		if(j ==3){
			totalPage =(Integer) o;
		}
		if(j==1){
			testPaperId =o.toString();
		}
		if(j ==5){
			String str = o.toString();
			if(str.equals("null")){
				str = "0";
			}
			pageData = str;
		}
	}
	
	
	/**
	 * Parses an exam reply. Index 0 builds the answering layout through questionNumber and
	 * questionOptions, one row per question and per option, keyed by h. Index 1 builds one review
	 * row per question through answerNumber. Every key in strQuestion, answerList and optionList
	 * must be present: get throws on a missing key, and the single catch then ends the parse,
	 * keeping the rows built so far.
	 */
	public void getData(String msg,int index){
		 
		try{
			 // Code is not checked here; the third list element is the inner reply string, which
			 // is parsed again to reach Info.
			 ArrayList<Object> list = getJsonMsgAndCode(msg);
			 JSONObject jo1 = getJsonObject(list.get(2).toString());
			 JSONArray ja = getJsonArray(jo1,"Info");
			 int len = ja.length();
			 String typeId = null;
			 String questionId = null;
			 for(int i = 0 ;i< len;i++){
				 JSONObject jsonObj = ja.getJSONObject(i);
				 // QuestionList is first in strQuestion, so an object's questions are parsed
				 // before its paper fields are copied.
				 int lens = strQuestion.length;
				 for(int j=0;j<lens;j++){
					 Object o = jsonObj.get(strQuestion[j]);
					 getTotalQuestion(j,lens,o);
					 if(strQuestion[j].equals("QuestionList")){
						 JSONArray jsonA = getJsonArray(jsonObj,strQuestion[j]);
						 int length = jsonA.length();
						 for(int k = 0;k<length;k++){
							JSONObject ojb1 = jsonA.getJSONObject(k);
							int tlen =answerList.length;
							for(int t=0;t<tlen;t++){
								Object obj = ojb1.get(answerList[t]);
								// Id and Id_Types are positions 0 and 1, so questionId and typeId
								// are set before any later step of the same question uses them.
								if(t==1){
									typeId =obj.toString();
								}else if(t==0){
									questionId =obj.toString();
								}
								if(index==0){
									questionNumber(t,obj,typeId,questionId);
								}else if(index==1 && t<15){//答案图片宽高(15,16)只用于错题的长行
									answerNumber(t,obj,typeId);
								}
								// OptionList comes after the title width and height in answerList,
								// so h already points past the question row when the options are
								// added.
								if(index==0 && answerList[t].equals("OptionList")){
									JSONArray jsonArray = getJsonArray(ojb1,answerList[t]);
									int nlen = jsonArray.length();
									for(int n=0;n<nlen;n++){
										JSONObject obj2 = jsonArray.getJSONObject(n);
										int klen= optionList.length;
										for(int l=0;l<klen;l++){
											Object obj3 = obj2.get(optionList[l]);
											questionOptions(l,obj3,typeId,questionId);
											 
										}
									}
									
								}
							}
							// The counter runs across the whole reply and across calls. A new
							// paper needs questionNumber set back to 1, h to 0 and the map cleared
							// before the call.
							questionNumber++;
						 }
					 }
				 }
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the wrong-question review rows. Every answerList position goes through answerNumber.
	 * For single-choice questions, the OptionList step finds the options whose letters match the
	 * user's answer and the correct answer, and appends their contents. Positions 4 and 6 come
	 * before OptionList, so both answers are captured by then.
	 */
	public void getData_ForError(String msg){
		 
		try{
			 ArrayList<Object> list = getJsonMsgAndCode(msg);
			 JSONObject jo1 = getJsonObject(list.get(2).toString());
			 JSONArray ja = getJsonArray(jo1,"Info");
			 int len = ja.length();
			 String typeId = null;
			 String std=null,stdRight=null;//答案(答案和选项内容)
			 for(int i = 0 ;i< len;i++){
				 JSONObject jsonObj = ja.getJSONObject(i);
				 int lens = strQuestion.length;
				 for(int j=0;j<lens;j++){
					 Object o = jsonObj.get(strQuestion[j]);
					 getTotalQuestion(j,lens,o);
					 if(strQuestion[j].equals("QuestionList")){
						 JSONArray jsonA = getJsonArray(jsonObj,strQuestion[j]);
						 int length = jsonA.length();
						 for(int k = 0;k<length;k++){
							JSONObject ojb1 = jsonA.getJSONObject(k);
							int tlen =answerList.length;
							for(int t=0;t<tlen;t++){
								Object obj = ojb1.get(answerList[t]);
								if(t==1){
									typeId =obj.toString();
								}else if(t==0){
									String questionId =obj.toString();
								}
								 if(t==4){//用户答案
									 // Letters are compared after StringUtil.ToDBC and trimming,
									 // ignoring case, so a user answer "b" matches option "B".
									 std = StringUtil.ToDBC(obj.toString()).trim();
								 }
								if(t==6){//正确答案
									stdRight = StringUtil.ToDBC(obj.toString()).trim();
								}
								answerNumber(t,obj,typeId);
								if(answerList[t].equals("OptionList")&& typeId.trim().equals("1")){
									JSONArray jsonArray = getJsonArray(ojb1,answerList[t]);
									int nlen = jsonArray.length();
									boolean fal = false;
									for(int n=0;n<nlen;n++){
										JSONObject obj2 = jsonArray.getJSONObject(n);
										Object obj3 = obj2.get("Option");
										String test = StringUtil.ToDBC(obj3.toString());
										if(std.equalsIgnoreCase(test.trim())){
											Object obj4 = obj2.get("Content");
											Object obj5 = obj2.get("ContentPicture");
											Object obj6 = obj2.get("ContentPictureWidth");
											Object obj7 = obj2.get("ContentPictureHeight");
											questionOptions1(obj4,obj5,obj6,obj7);
											fal = true;
										}
									}
									// With no matching option, empty values still fill slots 7 to
									// 10, so questionOptions2 finds its eleven slots.
									if(!fal){
										questionOptions1("","","","");
									}
									for(int n=0;n<nlen;n++){
										JSONObject obj2 = jsonArray.getJSONObject(n);
										Object obj3 = obj2.get("Option");
										String test = StringUtil.ToDBC(obj3.toString());
										if(stdRight.equalsIgnoreCase(test.trim())){
											Object obj4 = obj2.get("Content");
											Object obj5 = obj2.get("ContentPicture");
											Object obj6 = obj2.get("ContentPictureWidth");
											Object obj7 = obj2.get("ContentPictureHeight");
											questionOptions2(obj4,obj5,obj6,obj7);
										}
									}
									
								}
								// Pads rows to fifteen slots so that positions 15 and 16 can copy
								// slots 0 to 14. For example, a multi-choice row has 7 slots here;
								// it gets four empty user-option slots and four empty
								// correct-option slots.
								if(answerList[t].equals("OptionList")&& map.get(questionNumber-1).length<15){//多选、填空题或没有匹配的选项：选项内容为空
									if(map.get(questionNumber-1).length<11) questionOptions1("","","","");
									questionOptions2("","","","");
								}
							}
							questionNumber++;
						 }
					 }
				 }
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns null instead of throwing when msg is not a JSON object; the error is printed.
	 */
	public static JSONObject getJsonObject(String msg){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public static JSONObject getJsonObject(){
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}
	
	
	/**
	 * Returns null when the member is missing or not an array; callers that read its length
	 * without checking throw at that point.
	 */
	public static JSONArray getJsonArray(JSONObject jsOb,String name){
		JSONArray jsArray = null;
		try {
			jsArray = jsOb.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray;
	}
	
	/**
	 * Unwraps the reply envelope: the outer "d" member is a string that is itself parsed as JSON.
	 * The list holds Code as an Integer, the Msg text and the raw inner string, in that order. A
	 * JSONException leaves it empty, so indexing it throws in the caller. A null outer object
	 * throws a NullPointerException out of this method, because only JSONException is caught.
	 */
	public static ArrayList<Object> getJsonMsgAndCode(String msg){
		ArrayList<Object> list = new ArrayList<Object>();
		 
		JSONObject jsonObject = getJsonObject(msg);
		try {
			String str = jsonObject.getString("d");
			JSONObject jo1 = getJsonObject(str);
			
			int code = jo1.getInt("Code");
			String str1 = jo1.getString("Msg");
			
			list.add(code);
			list.add(str1);
			list.add(str);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	/**
	 * Leaves context null, so getNotNullData needs the other constructor.
	 */
	public CommonJson(){
		
	}
	public CommonJson(Context c){
		context=c;
	}
	private Context context;
	/**
	 * Exam rows written by getData and getData_ForError, keyed from 0.
	 */
	public HashMap<Integer,String[]> map = new HashMap<Integer,String[]>();
	/**
	 * h is the next free row in exam mode. questionNumber is the 1-based number shown in labels
	 * and, in review mode, one more than the row key.
	 */
	public int h=0,questionNumber=1;
	/**
	 * The parsers dispatch by position in these arrays, not by name. Reordering or inserting a key
	 * shifts which builder case handles each value.
	 */
	private String strQuestion[] = {"QuestionList","TestPaperId","TotalQuestion","TotalPage","CurrentPage","PageDate","TotalGrade","Id_Relation"};
	private String answerList[]={"Id","Id_Types","QuestionTitle","QuestionTitlePicture","UserAnswer","IsRight","Answer","AnswerAnalyse","AnswerAnalysePicture","GetGrade","CreateTime","RemarkInfo","QTPicturewidth","QTPictureheight","OptionList","APictureheight","APicturewidth"};
	private String optionList[] ={"Id","Option","Content","ContentPicture","Id_QuestionBank","ContentPictureHeight","ContentPictureWidth"};
	
	private String key = "YOUR_KEY_HERE";
	
	//获取信息广场
	private void getInformation_Squares(int m,Object obj,String[] infoSquareName,HashMap<Integer,String[]> mapInfo,int Index){
		// Field 0 gives {its key name, value}. Field 1 gives {name0, value0, name1, value1} and
		// also stores the value in Constant.ConValue.information_square at Index; later fields are
		// ignored. getJsonInfos sizes that array to the Info length, so Index must start at 0 to
		// stay in range.
		String[] str=mapInfo.get(Index);
		if(m == 1){
			Constant.ConValue.information_square[Index]=obj.toString();
			mapInfo.put(Index, new String[]{str[0], str[1], infoSquareName[m], obj.toString()});
		}
		if (m == 0) {
			mapInfo.put(Index, new String[]{infoSquareName[m], obj.toString()});
		}
	}
	//获取热点新闻
	private void getNewsHots(int m,Object obj,HashMap<Integer,String[]> mapInfo,int Index){
		// Three fields in order; any beyond the third are ignored.
		String[] str=mapInfo.get(Index);
		if(m == 0){
			mapInfo.put(Index, new String[]{obj.toString()});
		}else if(m ==1){
			mapInfo.put(Index, new String[]{str[0], obj.toString()});
		}else if(m ==2){
			mapInfo.put(Index, new String[]{str[0], str[1], obj.toString()});
		}
	}
	//获取免费课程
	private void getFreeClass(int m,Object obj,HashMap<Integer,String[]> mapCfa,int Index){
		// Six fields, with an empty seventh slot added after the sixth. The local catch means a
		// failure on one field only skips that field.
		try {
			String str[]=mapCfa.get(Index);
			if(m==0){
				mapCfa.put(Index, new String[]{obj.toString()});
			}else if (m ==1) {
				mapCfa.put(Index, new String[]{str[0], obj.toString()});
			}else if (m==2) {
				mapCfa.put(Index, new String[]{str[0], str[1], obj.toString()});
			}else if(m==3){
				mapCfa.put(Index, new String[]{str[0], str[1], str[2],obj.toString().trim()});
			}else if(m==4){
				mapCfa.put(Index, new String[]{str[0], str[1], str[2], str[3],obj.toString()});
			}else if(m == 5){
				mapCfa.put(Index, new String[]{str[0], str[1], str[2], str[3],str[4],obj.toString(),""});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	//获取一课一练
	private void getCfaCourses(int m,Object o,JSONObject jsonObject,HashMap<Integer,String[]> mapCfa,int Index){
		// Field 1 holds a JSON object as text, read by the key names in Cfa_One_Course.freeName.
		// The first value starts the row, the second becomes slot 2, the third sets the static
		// Cfa_One_Course.videoUrl, and the fourth gives {v0, "", v1, "", v3, "", ""}. Field 2 adds
		// the record's ClassList rows; the other fields write nothing.
		JSONObject cfaJson=null;
		try {
			if (m==1) {
	        	 cfaJson=getJsonObject(o.toString());
				 if(cfaJson!=null){
					int l=Cfa_One_Course.freeName.length;
					for (int i = 0; i < l; i++) {
						Object obj = cfaJson.get(Cfa_One_Course.freeName[i]);
						String[] s=mapCfa.get(Index);
						if(i==0){
							mapCfa.put(Index, new String[]{obj.toString()});
						}else if(i==1){
							mapCfa.put(Index, new String[]{s[0],"",obj.toString()});
						}else if(i==2){
							Cfa_One_Course.videoUrl = obj.toString();
						}else if(i == 3){
							mapCfa.put(Index, new String[]{s[0],s[1],s[2],"",obj.toString().trim(),"",""});
						}
					}
				}
			}else if (m==2) {
				// The row at Index is already filled by now, so the class rows start at Index+1.
				// Index is passed by value, so getJsonInfos's own counter does not count these
				// rows.
				jsonArrayData(jsonObject, "ClassList", Cfa_One_Course.cfaName, Index, mapCfa);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//课程内容
	private static void  getClassInfos(int m,Object obj,HashMap<Integer,String[]> mapClass,int Index){
		// The second field is formatted with two decimals, so 5 becomes "5.00". The seventh field
		// adds an empty eighth slot. Every field after the seventh rebuilds from slots 0 to 6 and
		// appends its value and an empty slot.
		String[] str = mapClass.get(Index);
		if(m==0){
			mapClass.put(Index, new String[]{obj.toString()});
		}else if(m==1){
			// format(Object) accepts only a Number. Any other value throws
			// IllegalArgumentException, which getJsonInfos catches, ending the whole parse.
			mapClass.put(Index, new String[]{str[0],new DecimalFormat("#0.00").format(obj)});
		}else if(m==2){
			mapClass.put(Index, new String[]{str[0],str[1],obj.toString()});
		}else if(m ==3){
			mapClass.put(Index, new String[]{str[0],str[1],str[2],obj.toString()});
		}else if(m ==4){
			mapClass.put(Index, new String[]{str[0],str[1],str[2],str[3],obj.toString()});
		}else if(m ==5){
			mapClass.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],obj.toString()});
		}else if(m == 6){
			mapClass.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],str[5],obj.toString(),""});
		}else{
			mapClass.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],str[5],str[6],obj.toString(),""});
		}
	}
	//章节、目录信息
	private static void jsonArrayData(JSONObject jsObject,String keyName,String strClassName[] ,int Index,HashMap<Integer,String[]> mapCfa){
		 // Writes one row per array element, reading keys in strClassName order. Fields 0 to 6 use
		 // the same append pattern, with field 1 at two decimals; any further key is read but not
		 // stored. Index moves before each element only when the map already has entries, so into
		 // an empty map the first element goes to the given Index.
		 try {
			 JSONObject cfa=null;
			 Object cfaObj=null;
			JSONArray  cfaA = getJsonArray(jsObject, keyName);//获取章节信息
			int length = cfaA.length();
			 for (int i = 0; i < length; i++) {
				 cfa=cfaA.getJSONObject(i);
				 if(mapCfa.size()>0)
				 Index++;
				 int lens=strClassName.length;
				 for (int j = 0; j < lens; j++) {
					 cfaObj = cfa.get(strClassName[j]);
					 String[] s=mapCfa.get(Index);
					 if (j==0) {
						 mapCfa.put(Index, new String[]{cfaObj.toString()});
					 }else if (j==1) {
						 mapCfa.put(Index, new String[]{s[0],new DecimalFormat("#0.00").format(cfaObj)});
					} else if(j == 2){
						mapCfa.put(Index, new String[]{s[0],s[1],cfaObj.toString()});
					}else if(j==3){
						mapCfa.put(Index, new String[]{s[0],s[1],s[2],cfaObj.toString()});
					}else if(j==4){
					 	mapCfa.put(Index, new String[]{s[0],s[1],s[2],s[3],cfaObj.toString()});
					}else if(j==5){
					 	mapCfa.put(Index, new String[]{s[0],s[1],s[2],s[3],s[4],cfaObj.toString()});
					}else if(j==6){
					    mapCfa.put(Index, new String[]{s[0],s[1],s[2],s[3],s[4],s[5],cfaObj.toString()});
					}
				}
				 
			}
		 } catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	//将结果记入数组
	private void getOrderClass(int i,Object o,HashMap<Integer,String[]> mapList,int Index){
		// Field 1 is formatted with two decimals. Every field from the ninth on rebuilds from
		// slots 0 to 7 and replaces slot 8, so the last one read remains.
		try {
			String[] str =mapList.get(Index);
			if(i == 0){
				mapList.put(Index, new String[]{o.toString()});
			}else if(i==1){
				mapList.put(Index, new String[]{str[0],new DecimalFormat("#0.00").format(o)});
			}else if(i==2){
				mapList.put(Index, new String[]{str[0],str[1],o.toString()});
			}else if(i==3){
				mapList.put(Index, new String[]{str[0],str[1],str[2],o.toString()});
			}else if(i == 4){
				mapList.put(Index, new String[]{str[0],str[1],str[2],str[3],o.toString()});
			}else if(i==5){
				mapList.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],o.toString()});
			}else if(i==6){
				mapList.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],str[5],o.toString()});
			}else if(i == 7){
				mapList.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],str[5],str[6],o.toString()});
			}else{
				mapList.put(Index, new String[]{str[0],str[1],str[2],str[3],str[4],str[5],str[6],str[7],o.toString()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPrepareData(int i,Object o,HashMap<Integer,String[]> mapList,int index){
		// Fields 0 and 1 fill the first two slots. Every later field replaces slot 2, so only the
		// last one survives.
		String[] str=mapList.get(index);
		if(i == 0)
      	  mapList.put(index, new String[]{o.toString()});
        else if(i==1)
      	  mapList.put(index, new String[]{str[0],o.toString()});
        else
      	  mapList.put(index, new String[]{str[0],str[1],o.toString()});
	}
	/**
	 * 
	 * @param msg 请求服务器返回的信息
	 * @param context 上下文
	 * @param flag 区别不同的请求返回数据
	 * @param infoSquareName 目标需要的key字段
	 * @param mapInfo 存储目标字段
	 * @param Index 循环变量
	 */
	public void getJsonInfos(String msg,Context context,int flag,String[] infoSquareName,HashMap<Integer, String[]> mapInfo,int Index){
		// Walks the reply's Info array. For each element it reads the keys in infoSquareName in
		// order and hands each value, with its position, to the builder chosen by flag, which
		// extends the String[] at mapInfo[Index]. The builder must see position 0 first, because
		// later positions copy the slots already written. The context argument only serves the
		// error toast.
		try {
				JSONArray ja = getJsonArray(msg, context);
				if (ja != null) {
					String Info ="ja=" + ja;
					Log.i("xinxi", Info);

					// Flag 0 replaces the static array with one slot per Info element before any
					// element is read.
					if(flag==0)
					Constant.ConValue.information_square = new String[ja.length()];
					int len = ja.length();
					for (int i = 0; i < len; i++) {

						JSONObject o = ja.getJSONObject(i);
						if (o != null) {

							int lens = infoSquareName.length;

							for (int j = 0; j < lens; j++) {
									                   
								// get throws on a missing key, and the outer catch then drops the
								// remaining elements too.
								Object obj = o.get(infoSquareName[j]);
								if(flag==0){
									getInformation_Squares(j, obj, infoSquareName, mapInfo, Index);
								}else if (flag==1) {
									 getNewsHots(j, obj, mapInfo, Index);
								}else if (flag==3) {
									getCfaCourses(j,obj,o,mapInfo,Index);
								}else if (flag==4) {
									getClassInfos(j, obj, mapInfo, Index);
								}else if (flag==6) {
									getDetailInfos(j, obj, mapInfo, Index);
								}else if(flag==8){
									getNoteInfos(j, obj, mapInfo, Index);
								}else if(flag==9){
									getAnswerDatas(obj, j, mapInfo, Index);
								}else if (flag==11) {
									getDaliyData(j,obj,mapInfo,Index);
								}else if (flag==10) {
									getWrongQuestions(j,obj,mapInfo,Index);
								}else if (flag == 16) {
									 getOrderClass(j, obj, mapInfo, Index);
								}else if (flag == 17) {
									getPrepareData(j, obj, mapInfo, Index);
								}else if (flag == 18) {
										// Field 0 starts the row, and field 1 is cut to
										// yyyy-MM-dd. Every later field replaces slot 2, so with
										// three or more keys the row is {v0, date, last value}.
										String[] str = mapInfo.get(Index);
									if(j==0)
										mapInfo.put(Index, new String[]{obj.toString()});
									else if(j!=1)
								     	mapInfo.put(Index, new String[]{str[0],str[1],obj.toString()});
								    else{
								    	Date t = sdf.parse(obj.toString());
								    	String strs = sdf.format(t);
								    	mapInfo.put(Index, new String[]{str[0],strs});
								    }
								}else if (flag == 19) {
									// Only the first field of each element is used, so videoUrl
									// ends with the last element's value.
									if(j ==0)
										videoUrl = obj.toString();
								}else if (flag == 20) {
									 getFreeClass(j, obj, mapInfo, Index);
								}
								
							}

							// Index is a local copy, so the caller's counter does not change and
							// this reply's rows start at the Index passed in.
							Index++;

						}
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * A non-zero Code shows Msg as a toast with the given context and returns null. Only Code 0
	 * returns the Info array.
	 */
	private  JSONArray getJsonArray(String msg,Context context){
		JSONArray ja = null;
		ArrayList<Object> lists = getJsonMsgAndCode(msg);
		// An empty list from a failed unwrap throws IndexOutOfBoundsException here, which the
		// calling methods' catch absorbs.
		if (((Integer) lists.get(0)) != 0) {
			showToast(context, Toast.LENGTH_SHORT, lists.get(1).toString());
		} else {
			JSONObject jo = getJsonObject(lists.get(2).toString());
			ja = getJsonArray(jo, "Info");
		}

		return ja;
	}
	
	 
	/**
	 * Collects reply fields, chosen by flag, into a flat list or into static fields of other
	 * classes. No row structure is kept, so each element's values are appended one after another.
	 * For example, flag 2 with five keys adds the second to fifth values of every element.
	 */
	public void getJsonList(String msg,Context context,int flag,String[] infoName,ArrayList<String> alist){
		
		
		try {
			
				 
				JSONArray ja = getJsonArray(msg, context);
				 
				 if(ja!=null){
					 for(int i=0;i<ja.length();i++){
						 JSONObject o = ja.getJSONObject(i);
						 if(o!=null){
							 for(int j=0;j<infoName.length;j++){
								 Object obj = o.get(infoName[j]);
								 if(flag==2){
									 if(j==1 || j==2 || j ==3 || j==4)
									 	 alist.add(obj.toString());
								 }else if (flag==5) {
									 // These values go to CommonClass.sectionsId and listSections,
									 // not alist; nothing here clears them, so repeated calls keep
									 // appending.
									 if(j==0)
									 CommonClass.sectionsId.add(obj.toString());
									 else if(j==1)
									 CommonClass.listSections.add(obj.toString());
								}else if (flag==7) {
									 alist.add(obj.toString());
								}else if(flag ==12){
									String str = obj.toString();
									 alist.add(getNotNull(str));
								}else if(flag ==13){
									 // A value of 12 at position 5 is added as "12.00".
									 if(j==5)
								     alist.add(new DecimalFormat("#0.00").format(obj));
									 else
									 alist.add(obj.toString());
								}else if (flag ==14) {
									 // Every field of every element is written here, so only the
									 // last value read remains; the same holds for flag 15.
									 CropImage.imageUrl=obj.toString();
								}else if (flag==15) {
									OrderCollect.orderNumber = obj.toString();
								}else if(flag ==16){
									 getAlipayKey(j,obj);
								}else if(flag==17){
									alist.add(obj.toString());
								}
							}
						 }
					}
				 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * org.json renders a JSON null as the text "null". This maps that text, and a real "null"
	 * string, to an empty string.
	 */
	private static String getNotNull(String str){
		if(str.equals("null")){
			str = "";
		}
		return str;
	}
	/**
	 * Stores reply fields by position into static fields of PartnerConfig and Login, one field
	 * each for positions 0 to 8. Position 9 and beyond all go to the last Login field, so the last
	 * value read wins.
	 */
	private static void getAlipayKey(int j,Object o){
		if(j== 0)
		     PartnerConfig.RSA_PRIVATE = o.toString();
			else if(j==1)
		     PartnerConfig.RSA_ALIPAY_PUBLIC = o.toString();
			else if(j==2)
			PartnerConfig.NOTIFY_URL =o.toString();
			else if (j==3) {
				PartnerConfig.PARTNER = o.toString();
			}
			else if (j==4) {
				PartnerConfig.SELLER = o.toString();
			}else if (j==5) {
				Login.APP_ID = o.toString();
			}else if (j==6) {
				Login.CONSUMER_KEY = o.toString();
			}else if (j==7) {
				Login.REDIRECT_URL = o.toString();
			}else if(j==8){
				PartnerConfig.FREE_DURATION = o.toString();
			}else
				Login.SinaWeiBoAppSecret = o.toString();
	}
	
	 
	//获取每日一考题目
	private static void getDaliyData(int m,Object obj,HashMap<Integer,String[]> mapDaliyTopic,int Index){
		// Every value first has the text "null" mapped to empty. Field 0 is a date cut to
		// yyyy-MM-dd, so an empty date makes parse throw and the local catch leaves the row
		// unwritten. The later fields then find no row and are skipped too, unless the map already
		// held one at that key.
		try {
			String[] str = mapDaliyTopic.get(Index);
		    String strs = getNotNull(obj.toString());
			if (m==0) {
	        	Date t = sdf.parse(strs);
	        	String str1 = sdf.format(t);
		    	mapDaliyTopic.put(Index,new String[]{str1});
			}else if (m==1) {
				mapDaliyTopic.put(Index,new String[]{str[0],strs});
			}else if(m==2){
				mapDaliyTopic.put(Index,new String[]{str[0],str[1],strs});
			}else if(m==3){
				mapDaliyTopic.put(Index,new String[]{str[0],str[1],str[2],strs});
				Index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	//获取每日一考答案
	private  void getWrongQuestions(int m,Object obj,HashMap<Integer,String[]> mapQuestion,int Index){
		try {
			String[] str = mapQuestion.get(Index);
			if(m==0){
				mapQuestion.put(Index, new String[]{obj.toString()});
			}else if(m==1){
				mapQuestion.put(Index, new String[]{str[0],obj.toString()});
			}else if(m == 2){
				Date t = sdf.parse(obj.toString());
		    	String strTime = sdf.format(t);
				mapQuestion.put(Index, new String[]{str[0]+"\u3000"+str[1],strTime});
			}else if(m==3){
				mapQuestion.put(Index, new String[]{str[0],str[1],obj.toString()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 获取产品详细内容
	private static void getDetailInfos(int m,Object obj,HashMap<Integer,String[]> mapDetail,int Index){
		// Four fields in order; later ones are ignored.
		String str[]=mapDetail.get(Index);
		if(m==0){
			mapDetail.put(Index, new String[]{obj.toString()});
		}else if(m==1){
			mapDetail.put(Index, new String[]{str[0],obj.toString()});
		}else if(m==2){
			mapDetail.put(Index, new String[]{str[0],str[1],obj.toString()});
		}else if(m==3){
			mapDetail.put(Index, new String[]{str[0],str[1],str[2],obj.toString()});
		}
	}
	//笔记
	private static void getNoteInfos(int m,Object obj,HashMap<Integer,String[]> mapNote,int Index){
		try {
			// Field 0 is a date cut to yyyy-MM-dd and starts the row; fields 1 to 5 append, giving
			// six slots.
			String[] s = mapNote.get(Index); 
			if(m==0){
				  Date t = sdf.parse(obj.toString());
		    	  String strTime = sdf.format(t);
				  mapNote.put(Index, new String[]{strTime});
			}else if(m==1){
				mapNote.put(Index, new String[]{s[0],obj.toString()});
			}else if(m==2){
				mapNote.put(Index, new String[]{s[0],s[1],obj.toString()});
			}else if(m==3){
				mapNote.put(Index, new String[]{s[0],s[1],s[2],obj.toString()});
			}else if(m==4){
				mapNote.put(Index, new String[]{s[0],s[1],s[2],s[3],obj.toString()});
			}else if(m==5){
				mapNote.put(Index, new String[]{s[0],s[1],s[2],s[3],s[4],obj.toString()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//答案解析
	private static void getAnswerDatas(Object obj,int m,HashMap<Integer,String[]> maps,int Index){
		// Takes the value before the position, unlike the other builders. Field 0 is a date cut to
		// yyyy-MM-dd. Field 3 is trimmed, and "null" becomes "暂无".
		try {
			String[] s = maps.get(Index); 
			if(m==0){
				Date t = sdf.parse(obj.toString());
		    	String strTime = sdf.format(t);
				maps.put(Index, new String[]{strTime});
			}else if(m==1){
				maps.put(Index, new String[]{s[0],obj.toString()});
			}else if(m==2){
				maps.put(Index, new String[]{s[0],s[1],obj.toString()});
			}else if(m==3){
				String os = obj.toString().trim();
				if(os.equals("null")){
					os ="暂无";
				}
				maps.put(Index, new String[]{s[0],s[1],s[2],os});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Positions matter to getOrderData: 0 and 1 go to totalCount and totalPage, PageSize is not
	 * read, and OrderList is found by name.
	 */
	private String[] strOrder = {"TotalCount","TotalPage","PageSize","OrderList"};
	/**
	 * All fourteen keys must be present in each order, since each is fetched with get, but only
	 * the first six are stored.
	 */
	private String[] orderList = {"OrderNumber","OrderPrice","StrCreateTime","PayStatus","Id","OrderStatus","UserAccount","UserName","PayType","CreateTime","ConnectPhone","InvoiceTitle","Email","ProductCount"};
	/**
	 * For every element, testPaperId, shortDesc and strCreateTime are overwritten, so the last
	 * element's values remain. Each entry of the element's PreparationStuffParagraphList adds one
	 * four-slot row, read by the keys in questionName[0..3]. strCreateTime keeps the first ten
	 * characters; a shorter value throws and the catch ends the loop.
	 */
	public void getNewsContent(JSONArray ArrInfo,int Index,HashMap<Integer,String[]> map,String[] questionName){
		JSONArray ja;
		JSONObject jsonObject;
		try {
			 ja = ArrInfo;
			 JSONArray jsonArray;
			 int len = ja.length();
			 for(int i = 0 ;i<len;i++){
				 jsonObject = ja.getJSONObject(i);
				 testPaperId = jsonObject.getString("Id");
				 shortDesc = jsonObject.getString("Title");
				 strCreateTime = jsonObject.getString("StrCreateTime").substring(0,10);
				 String str="PreparationStuffParagraphList";
				 jsonArray = getJsonArray(jsonObject, str);
				 JSONObject jOb;
				 int lens = jsonArray.length();
				 for (int j = 0; j < lens; j++) {
					  jOb = jsonArray.getJSONObject(j);
					 map.put(Index, new String[]{jOb.getString(questionName[0]),jOb.getString(questionName[1]),jOb.getString(questionName[2]),jOb.getString(questionName[3])});
					 Index++;
				  }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	 /**
	  * Reads a paged order reply. totalCount and totalPage come from each element. Each order
	  * becomes a six-slot row at Index: OrderNumber, OrderPrice at two decimals, StrCreateTime,
	  * PayStatus, Id, OrderStatus. Index moves on after the sixth field, but the caller's counter
	  * is not changed.
	  */
	 public void getOrderData(JSONArray ArrInfo,int Index,HashMap<Integer,String[]> map){
			JSONArray ja;
			try {
				 ja = ArrInfo;
				 int len = ja.length();
				 for (int i = 0; i < len; i++) {
					JSONObject jsObject = ja.getJSONObject(i);
					int l =strOrder.length;
					 for (int j = 0; j < l; j++) {
						 String strArr =strOrder[j];
						 if(j==0)
							 totalCount = jsObject.getInt(strArr);
						 if(j==1)
							 totalPage =jsObject.getInt(strArr);
						  if(strArr.equals("OrderList")){
							  JSONArray jsArray = getJsonArray(jsObject,strOrder[j]);
							  JSONObject jOb;int length = jsArray.length();
							  for (int m = 0; m < length; m++) {
								  jOb =jsArray.getJSONObject(m);
								  int l1 =orderList.length;
								  for (int n = 0; n < l1; n++) {
									Object obj = jOb.get(orderList[n]);
									String[] s=map.get(Index);
									if(n==0){
										map.put(Index, new String[]{obj.toString()});
									}else if(n == 1){
										map.put(Index, new String[]{s[0],new DecimalFormat("#0.00").format(obj)});
									}else if(n==2){
										map.put(Index, new String[]{s[0],s[1],obj.toString()});
									}else if(n==3){
										map.put(Index, new String[]{s[0],s[1],s[2],obj.toString()});
									}else if(n==4){
										map.put(Index, new String[]{s[0],s[1],s[2],s[3],obj.toString()});
									}else if(n==5){
										map.put(Index, new String[]{s[0],s[1],s[2],s[3],s[4],obj.toString()});Index++;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
}
