/*
 * Keeps one MediaPlayer inside a bound Android service, which clients reach through the binder
 * that onBind returns. A client calls openVideo to throw away any earlier player and create a new
 * one. It then reads the player's state through getIsPlay, getDuration and getCurrentPosition,
 * each of which gives false or 0 when no player exists. onDestroy releases the player.
 */
package com.rallara.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class MediaService extends Service {
	private MyIbinder iBinder =new MyIbinder();
	public MediaPlayer mediaPlayer;
	private String path;
	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	
	public void openVideo() {
		
		// Releasing first keeps at most one native player alive at a time.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
	}
	
	public void release(){
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	public boolean getIsPlay() {
		boolean isBoolean = false;
		if(mediaPlayer==null){
			isBoolean = false;
		} else{
			isBoolean = mediaPlayer.isPlaying();
		}
		return isBoolean;
	}

	public int getDuration() {
		int i = 0;
		// The duration is reported only while the player is playing, so a paused or stopped player
		// gives 0.
		if(mediaPlayer!=null&&getIsPlay()){
			i  =mediaPlayer.getDuration();
		}
		return i;
	}
	public int getCurrentPosition(){
		int i = 0;
		if(mediaPlayer!=null){
			i =mediaPlayer.getCurrentPosition();
		}
		return i;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
 	/**
 	 * onBind returns this binder, so a client can cast it and call getPlayService to use this
 	 * service's methods directly.
 	 */
 	public class MyIbinder extends Binder{
 		public MediaService getPlayService(){
 			return MediaService.this;
 		}
	}
}
