/*
 * Collects a user's answers to a paged test in static maps and turns them into a JSON body for
 * submission. On the first call of an answering session, getAnswerData resets CommonJson's option
 * map and the page counter, then builds the request parameters. The click handlers read a Handler
 * Message and update json.map, where the fourth element of each row is its checked flag. They also
 * update mapQuestion for single answers and mapMoreChoice for checked boxes. submitQuestion merges
 * mapMoreChoice into mapQuestion and writes the JSON. All state is static and shared, so both maps
 * must be assigned before any handler runs.
 */
package com.rallara.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import com.rallara.MyApplication;
import com.rallara.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTest {
	/**
	 * Keyed by question id, and each value is {questionId, type id, answer}, matching the Id,
	 * Id_Types and UserAnswer fields written on submit.
	 */
	public static HashMap<String, String[]> mapQuestion;
	/**
	 * Keyed by the option's position in json.map, and each value is {questionId, typeId, choice}
	 * for one checked box.
	 */
	public static HashMap<Integer,String[]> mapMoreChoice;
	
	/**
	 * getAnswerData resets shared state only while isAnswer is false, and then sets it to true.
	 */
	public static boolean isAnswer = false;
	public static boolean isSumbit = false;
	public static int currentPage = 1;
	
	public static String submitQuestion(HashMap<Integer,String[]> mapMoreChoice,HashMap<String, String[]> mapQuestion,String testId,ProgressDialog pd,Activity context){
		String str = null;
		try {
			isSumbit = true;
			str = submitQuestion(mapMoreChoice, mapQuestion, testId);
			if (null != pd) {
				pd.setMessage(context.getString(R.string.submitanswering));
			}else {
				// The new dialog is held only in the local parameter, so the caller's reference
				// stays null.
				pd = CommonJson.ShowDialog(context, context.getString(R.string.submitanswering));
			}
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * type picks the id key: 0 gives SimulationTestId, 1 gives DetailId, 2 gives QuestionOfDayId
	 * and 3 gives TestOfMonthId, while any other value adds no id.
	 */
	public static  HashMap<String, Object> getAnswerData(CommonJson json,int id,ProgressDialog pd,Activity context ,int type){
		// While isAnswer stays true, repeated calls leave json.map and currentPage as they are.
		if (!isAnswer) {
			json.map = null;
			System.gc();
			json.map = new HashMap<Integer, String[]>();
			currentPage = 1;
			isAnswer = true;
			isSumbit = false;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (type==0) {
			params.put("SimulationTestId", id);
		}else if (type==1) {
			params.put("DetailId", id);
		}else if (type==2) {
			params.put("QuestionOfDayId", id);
		}else if (type==3) {
			params.put("TestOfMonthId", id);
		}

		params.put("CurrentPage", currentPage);
		params.put("UserAccount", MyApplication.getUserAccount());
		if (null != pd) {
			pd.setMessage(context.getString(R.string.answering));
		}else {
			pd = CommonJson.ShowDialog(context, context.getString(R.string.answering));
		}
		pd.show();
		
		return params;
	}
	
	public static String submitQuestion(HashMap<Integer,String[]> mapMoreChoice,HashMap<String, String[]> mapQuestion ,String testId  ){
		
		JSONObject json2 = new JSONObject();
		try {
			json2.put("Id_Relation", CommonJson.Id_Relation);
			json2.put("TestPaperId", testId);
			json2.put("UserAccount", MyApplication.getUserAccount());
			JSONArray jsonA2 = new JSONArray();
			if(mapMoreChoice != null){
				// join the checked choices of each multiple-choice question with '/'
				Object[] key = mapMoreChoice.keySet().toArray();
				// Positions are sorted, and consecutive entries with the same questionId are
				// joined into one answer. For example, positions 3 and 4 of q7 with A and C, then
				// position 6 of q8 with B, give q7 = "A/C" and q8 = "B".
				Arrays.sort(key);
				String questionId = null;
				String answer = null;
				boolean bol = false;
				for(int i = 0;i<key.length;i++){
					String[] str = mapMoreChoice.get(key[i]);
					if(bol == false){
						questionId = str[0]; 
					}
					if(str[0].equals(questionId)){
						if(answer == null){
							answer = str[2];
						}else{
							answer = answer +"/"+str[2];
						}
						bol  = true;
						// The question's entry is overwritten on every option, so the last put
						// holds the full joined answer and replaces any single answer stored
						// earlier.
						mapQuestion.put(questionId, new String[]{str[0],str[1],answer});
					}else{
						 questionId = str[0];
						 answer = str[2];
						 bol = true;
						 mapQuestion.put(questionId, new String[]{str[0],str[1],answer});
					}
				}
			}
			Set<String> set = mapQuestion.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				JSONObject json3 =  new JSONObject();
				String[] str = mapQuestion.get(it.next());
				json3.put("Id",str[0]);
				json3.put("Id_Types", str[1]);
				// URLEncoder also encodes the separator, so "A/C" is sent as "A%2FC".
				String answer =  URLEncoder.encode(str[2],"UTF-8");
				json3.put("UserAnswer",answer);
				jsonA2.put(json3);
			}
			json2.put("QuestionList", jsonA2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return  json2.toString() ;
	}

	/**
	 * msg.arg1 is the clicked option's position in json.map, and the Bundle carries questionId,
	 * choice and typeId.
	 */
	public static void getRadioButtonData(CommonJson json ,Message msg ){
		int position = msg.arg1;
		Bundle b = msg.getData();
		String questionId = b.getString("questionId");
		String choice = b.getString("choice");
		String typeId = b.getString("typeId");
		
		// for single-choice questions, uncheck the other options of the same question
		int len = json.map.size();
		// Rows are looked up by keys 0 to size-1, and rows with four elements or fewer are
		// skipped. For type "1", every row of the same question is set to "0".
		for(int i = 0;i<len;i++){
			String[] strs = json.map.get(i);
			if(strs.length>4){
				if(typeId.equals("1")){
					if(strs[4].equals(questionId)){
						json.map.put(i, new String[]{strs[0],strs[1],strs[2],"0",strs[4]});
					}
				}
			}
		}
		String[] str = json.map.get(position);
		// This runs after the clearing loop, so the clicked row ends up checked even though it was
		// cleared with the rest.
		json.map.put(position, new String[]{str[0],str[1],str[2],"1",str[4]});
		// The row's third element is stored as the question's type id.
		mapQuestion.put(questionId, new String[]{questionId, str[2] , choice});
	
	}
	
	public static void getEditTextData(Message msg ,CommonJson json){
		int position = msg.arg1;
		String[] str = json.map.get(position);
		Bundle b = msg.getData();
		String answer = b.getString("answer");
		String questionId = b.getString("questionId");
		// Each edit replaces the whole stored answer for the question.
		mapQuestion.put(questionId, new String[]{questionId, str[2] , answer});
	}
	
	
	public static void getCheckBoxData(Message msg,CommonJson json){
		int position = msg.arg1;
		Bundle b = msg.getData();
		String questionId = b.getString("questionId");
		String choice = b.getString("choice");
		String typeId = b.getString("typeId");
		String[] str = json.map.get(position);
		json.map.put(position, new String[]{str[0],str[1],str[2],"1",str[4]});
		// The box is recorded by its position, so submitQuestion can later join the choices of one
		// question in list order.
		mapMoreChoice.put(position,new String[]{questionId,typeId,choice});
	}
	
	/**
	 * Undoes getCheckBoxData for the position by removing its choice and clearing the row's flag.
	 */
	public static void getCheckBoxDatas(Message msg, CommonJson json){
		int position = msg.arg1;
		mapMoreChoice.remove(position);
		String[] str = json.map.get(position);
		json.map.put(position, new String[]{str[0],str[1],str[2],"0",str[4]});
	}
}
