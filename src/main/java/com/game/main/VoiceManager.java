/*
 * Voice messages for Lua: start records mono AAC to a file in the cache folder, stop ends the
 * recording and sends the file's path to the Lua handler named at start, play plays a file.
 */
package com.game.main;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceManager {

    private static final String TAG = "VoiceManager";

    private MainActivity activity;
    private MediaRecorder recorder;
    private String recordPath;
    private String handlerName;

    public void init(MainActivity act) {
        activity = act;
    }

    /**
     * false without the record-audio permission (type 2) or when the recorder fails to start.
     * A running recording is stopped first.
     */
    public boolean start(String handlerName) {
        if (!MainActivity.checkPhonePermission(MainActivity.EPER_TYPE_RECORD_AUDIO)) {
            return false;
        }
        stop();
        this.handlerName = handlerName;
        recordPath = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setOutputFile(recordPath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
            recorder.release();
            recorder = null;
            return false;
        }
        return true;
    }

    public void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopping failed", e);
        }
        recorder.release();
        recorder = null;
        MainActivity.notifyLuaHandler(handlerName, recordPath);
    }

    /**
     * The player is freed when the file ends.
     */
    public void play(String path) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "playing " + path + " failed", e);
            player.release();
        }
    }
}
