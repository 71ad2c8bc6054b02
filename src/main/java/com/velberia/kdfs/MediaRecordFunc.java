package com.velberia.kdfs;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone as AMR into AudioFileFunc.getAMRFilePath(). One recording at a time: a
 * start while recording and a stop while idle do nothing.
 */
public class MediaRecordFunc {
    private static MediaRecordFunc mInstance;

    /** Set while recording, null while idle. */
    MediaRecorder mMediaRecorder;

    /**
     * Synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized MediaRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRecordFunc();
        }
        return mInstance;
    }

    //开始录音
    public void startRecordAndFile() {
        if (mMediaRecorder != null) {
            return;
        }
        // The recorder is kept only once start succeeds. A failed start is released and leaves the
        // instance idle, so a later start can try again.
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare before start. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(AudioFileFunc.getAMRFilePath());
            recorder.prepare();
            recorder.start();
            mMediaRecorder = recorder;
        } catch (Exception e) {
            Log.e("MediaRecordFunc", "startRecordAndFile failed", e);
            recorder.release();
        }
    }

    //停止录音
    public void stopRecordAndFile() {
        if (mMediaRecorder == null) {
            return;
        }
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
    }
}
