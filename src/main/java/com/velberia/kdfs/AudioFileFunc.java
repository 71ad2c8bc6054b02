package com.velberia.kdfs;

import android.os.Environment;

/**
 * Where the chat recording is kept. MediaRecordFunc records into this file and
 * LuaJBridge.sendVoiceMsg sends it.
 */
public class AudioFileFunc {
    // AMR格式的录音文件名
    private static final String AUDIO_AMR_FILENAME = "kdfs_record.amr";

    /**
     * The name is fixed, so each recording overwrites the one before it.
     */
    public static String getAMRFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AUDIO_AMR_FILENAME;
    }
}
