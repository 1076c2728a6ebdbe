/*
 * Plays audio through one MediaPlayer held by a lazily created singleton: streamed URLs, raw
 * resources, and cloud speech fetched as a signed stream URL. init must run before inputText or
 * playRaw, because they use the engine and context it stores. The MusicPlayListener set with
 * setCompleteListener is told when playback ends.
 */
package com.zalsalio.oldfix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.zalsalio.oldfix.engine.IEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.Config;

import java.net.URLEncoder;

public class VoiceUtil {
	private static String TAG = VoiceUtil.class.getSimpleName();
	private static VoiceUtil voiceUtil;
	private static Context mContext;
	private Handler handler = new Handler();
	private TextToSpeech textToSpeech;
	private IEngine mEngine;
	/**
	 * Set by stopMusic and pauseMusic and cleared by playMusic; it is checked once preparation
	 * finishes, so a stop issued while a stream is still preparing keeps it from starting.
	 */
	private boolean stoped = false;
	private MusicPlayListener listener;
	/**
	 * Static and read only in onPrepared, so setPlayerSpeed affects players prepared afterwards,
	 * not one already playing.
	 */
	public static float speedAll = 1.0f;
	/**
	 * Milliseconds of the last call that inputText accepted.
	 */
	public static long time = 0L;

	public static VoiceUtil getInstance() {
		if (voiceUtil == null) {
			synchronized (VoiceUtil.class) {
				if (voiceUtil == null) {
					voiceUtil = new VoiceUtil();
				}
			}
		}
		return voiceUtil;
	}

	public void init(Context context, IEngine engine) {
		mContext = context;
		mEngine = engine;
	}

	public void setPlayerSpeed(float speed) {
		speedAll = speed;
	}


	/**
	 * Releases any current player first, so one stream plays at a time. On API 23 and later the
	 * prepared callback applies speedAll, and it starts playback unless stoped is set. Errors are
	 * logged.
	 */
	public synchronized void playMusic(String pathString) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			stoped = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(pathString);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(player -> {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					PlaybackParams params =player.getPlaybackParams();
					params.setSpeed(speedAll);
					player.setPlaybackParams(params);
				}
				if (!stoped){
					player.start();
				}
			});
			// The listener fires when playback ends.
			mediaPlayer.setOnCompletionListener(player -> {
				if (listener != null){
					listener.onComplete();
				}
			});
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
	}

	public synchronized void stopMusic() {
		if (mediaPlayer != null) {
			stoped = true;
			mediaPlayer.stop();
		}
	}

	public synchronized void pauseMusic() {
		if (mediaPlayer!=null){
			stoped = true;
			mediaPlayer.pause();
		}
	}
	public synchronized void release() {
		if (mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer =null;
		}
	}

	private MediaPlayer mediaPlayer;
	/**
	 * Creates an idle player when none exists; getMediaPlayer1 returns the field as it is, which
	 * may be null.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public MediaPlayer getMediaPlayer1() {
		return mediaPlayer;
	}


	public void setCompleteListener(MusicPlayListener listener) {
		this.listener = listener;
	}
	public void removeCompleteListener(){
		listener = null;
	}

	/**
	 * 播放提示音
	 *
	 * @param resId res资源id
	 */
	public synchronized boolean playRaw(int resId) {
		try {
			// 如果正在播放，先停止
			if (!releasePlayingMediaPlayer())
				return false;
			// 释放旧的（或刚为判断而创建的）播放器，再创建新的
			release();
			// 根据资源id创建播放器
			mediaPlayer = MediaPlayer.create(mContext, resId);
			// 创建好了mediaPlayer播放器就可以start
			getMediaPlayer().start();
			mediaPlayer.setOnErrorListener((player, what, extra) -> false);
			// Releases and clears the player before notifying the listener, so isPlaying reports
			// false inside onComplete.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (listener != null){
						listener.onComplete();
					}
				}
			});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true whether or not something was playing and false only on an exception;
	 * getMediaPlayer creates a player if none existed.
	 */
	public boolean releasePlayingMediaPlayer() {
		try {
			if (getMediaPlayer().isPlaying()) {
				getMediaPlayer().stop();
				getMediaPlayer().release();
				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		if (mediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	public void inputText(String text,String txt){
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// With time at 1000, a call at 1400 is dropped, and one at 1500 passes and sets time to
		// 1500.
		if (System.currentTimeMillis()-time<500){
			return;
		}
		time = System.currentTimeMillis();
		// The cloud path speaks text on the engine's executor, while the local path speaks txt.
		if (mEngine.getSpeechOnCloud()) {
				mEngine.getThreadEngine().execute(()-> playTextByNetNew(text));
		} else {
			OldFixEngine.getInstance().getSpeechManager().toSpeak(txt);
		}
	}

	/**
	 * 云端语音播报
	 */
	private void playTextByNetNew(String text) {
		try {
			String baseUrl = mEngine.getBaseUrl();

			String url = baseUrl + Config.VOICE_STREAM_NEW;
			long timestamp = System.currentTimeMillis() / 1000;
			StringBuilder builder = new StringBuilder(url);
			// Newlines are stripped before UTF-8 URL encoding; the token combines both keys with
			// the timestamp in seconds, for example 12345678 ms gives 12345.
			builder.append("?text=")
					.append(URLEncoder.encode(text.replace("\n",""), "UTF-8"))
					.append("&appId=")
					.append(mEngine.getPubKey())
					.append("&timestamp=")
					.append(timestamp)
					.append("&token=")
					.append(DesUtils.GetSha1(mEngine.getPubKey(), mEngine.getPriKey(), timestamp));
			playMusic(builder.toString().replace("\n",""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface MusicPlayListener{
		void onComplete();
	}
}
