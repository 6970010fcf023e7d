/*
 * Records microphone audio into a given file as AAC in MPEG-4, 16 kHz mono, and plays sound from a
 * path or URL. One static recorder is shared. startRecording checks record permission, stops any
 * current recording, then sets up a new recorder. stopRecording finishes, releases and clears it.
 * playSound prepares a new player asynchronously, starts it once prepared and releases it on
 * completion. Its true result only means preparation began.
 */
package com.welvatia.main;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class VoiceManager  {

	public final String tag = "VoiceManager";

	//录音声明
	private static MediaRecorder recorder;

	private static MainActivity activity;

	public void setActivity(MainActivity act)
	{
		activity = act;
	}

	boolean playSound(final String url)
	{
		Log.d(tag,"播放录音");
		final MediaPlayer player = new MediaPlayer();
		try {
			// 设置要播放的文件
			player.setDataSource(url);
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
					}
				});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {

						if (player != null) {
							player.release();
						}
						Log.d(tag, "onCompletion: play sound.");
					}
				});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.d(tag, "Play online sound onError: " + what + ", " + extra);
						// Returning false makes MediaPlayer call the completion listener, which
						// releases the player.
						return false;
					}
				});

			return true;

		} catch (IOException e) {
			Log.e(tag, "播放失败");
			player.release();
		}

		return false;
	}

    //开始录音，参数recordFile是录音文件路径
	public boolean startRecording(String recordFile)
	{
	
		// Returns false and leaves any current recorder untouched if
		// MainActivity.checkPhonePermission(MainActivity.EPER_TYPE_RECORD_AUDIO) fails.
		if (!MainActivity.checkPhonePermission(MainActivity.EPER_TYPE_RECORD_AUDIO))
		{
			return false;
		}
		
		// Finishes and releases any earlier recorder before the static field is replaced.
		stopRecording();

		Log.d(tag,"开始录音");
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: audio source, then output format, then encoder and
		// its settings.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setAudioSamplingRate(16000);
		recorder.setAudioChannels(1);
		recorder.setOutputFile(recordFile);
		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			recorder.release();
			// Clearing the field makes a later stopRecording return early.
			recorder = null;
			return false;
		}

		return true;
	}

	//停止录音
	void stopRecording()
	{

		Log.d(tag,"停止录音");

		if (recorder == null) return;
		try {
			// Throws when no audio was captured yet, as right after startRecording.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// The recorder is reset and released whether or not stop succeeded, so it is always freed.
		recorder.reset();
		recorder.release();
		recorder = null;
	}

}
