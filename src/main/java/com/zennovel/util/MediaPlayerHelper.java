/*
 * Sets the music stream to its maximum volume and plays the default notification sound through a
 * new MediaPlayer, which is returned for the caller to stop and release; on an exception it logs
 * and returns whatever player exists, possibly null or unstarted.
 */
package com.zennovel.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

public class MediaPlayerHelper {
	public static MediaPlayer playAlarmMusic(Context context){
		MediaPlayer lMediaPlayer=null;
		try{
			 AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			 int max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
			 lMediaPlayer=new MediaPlayer();
			 lMediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			 lMediaPlayer.prepare();
			 lMediaPlayer.start();
		}catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
		return lMediaPlayer;
	}
}
