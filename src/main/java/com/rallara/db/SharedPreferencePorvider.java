/*
 * Static helpers that save and read small values in four private SharedPreferences files: a path
 * and status pair, screen metrics, a play position and an init flag. Each setter writes with
 * commit, which blocks until the file is written. Each getter falls back to a default when nothing
 * has been saved.
 */
package com.rallara.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class SharedPreferencePorvider {
	public static void MusicAndPlays(Activity context,String path,String status){
		SharedPreferences sp = context.getSharedPreferences("pathAndStatus", 
		        Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("path",path);
		ed.putString("status", status);
		ed.commit();
	}
	public static String[] getPathStatus(Activity context){
		SharedPreferences sp = context.getSharedPreferences("pathAndStatus", 
		        Context.MODE_PRIVATE); 
		// Either entry is null if MusicAndPlays has not stored it.
		String[] arr=new String[]{sp.getString("path", null),sp.getString("status", null)};
		return arr;
	}
	/**
	 * 获取手机尺寸
	 * @param context
	 */
	public static void getWindowMetrics(Activity context){
		 DisplayMetrics metric = new DisplayMetrics();  
		 context.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		 int height = metric.heightPixels;  // 屏幕高度（像素）  
		 int width=metric.widthPixels; //屏幕宽度
		 Rect frame = new Rect(); 
		 // frame.top is where the visible area starts below the status bar, and frame.bottom is
		 // where it ends.
		 context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		 int statusBarHeightTop = frame.top;  
		 int statusBarHeightBottom=frame.bottom;
		 SharedPreferences sp = context.getSharedPreferences("metric", 
		        Context.MODE_PRIVATE);  
		SharedPreferences.Editor edit = sp.edit();  
		
	    edit.putInt("height",height);
	    edit.putInt("width",width);
	    edit.putInt("statusTop",statusBarHeightTop);
	    edit.putInt("statusBottom",statusBarHeightBottom);
	    edit.commit();
	    System.out.println("statusTop"+statusBarHeightTop);
	}
	public static int[] getMetricData(Activity context){
		SharedPreferences sp = context.getSharedPreferences("metric", 
		        Context.MODE_PRIVATE);  
		int height=sp.getInt("height", 800);
		int width=sp.getInt("width", 480);
		int statusHeightTop=sp.getInt("statusTop", 0);
		int statusHeightBottom=sp.getInt("statusBottom", 0);
		// The array order is width, height, top, bottom, unlike the order the values were saved
		// in. With nothing saved it is {480, 800, 0, 0}.
		int[] metrics ={width,height, statusHeightTop,statusHeightBottom};
		return metrics;
	}
	/**
	 * 当前播放页面
	 * @param context
	 */
	public static void PlayState(Activity context,int position){
		SharedPreferences sp = context.getSharedPreferences("play", 
		        Context.MODE_PRIVATE);  
		SharedPreferences.Editor edit = sp.edit();  
		edit.putInt("position",position);
		edit.commit();
	}
	public static int getPlayState(Activity context){
		SharedPreferences sp = context.getSharedPreferences("play", 
		        Context.MODE_PRIVATE); 
		// Defaults to 0 when no position has been saved.
		int position=sp.getInt("position", 0);
		return position;
	}
	/**
	 * 是否初始化
	 * @param context
	 */
	public static void isInit(Activity context,boolean bol){
		SharedPreferences sp = context.getSharedPreferences("init", 
		        Context.MODE_PRIVATE);  
		SharedPreferences.Editor edit = sp.edit();  
		edit.putBoolean("isinit", bol);
		edit.commit();
	}
	public static boolean getInitBool(Activity context){
		SharedPreferences sp = context.getSharedPreferences("init", 
		        Context.MODE_PRIVATE); 
		// Reads false until isInit has stored a value, so a first run reports not initialised.
		boolean bol=sp.getBoolean("isinit", false);
		return bol;
	}
}
