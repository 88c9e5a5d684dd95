// Plain stand-in for the MP3 recorder library (com.czt.mp3recorder), written for this project; not the library.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从麦克风录音到给定的文件. 这里没有 LAME 编码器：录音交给 android.media.MediaRecorder，文件里写的是它给出的
 * AAC（ADTS）数据，不是 MP3（播放器按内容识别）. 与原库一样，start 时即创建文件，stop 时结束并关闭.
 */
public class MP3Recorder {

    private final File recordFile;
    private MediaRecorder recorder;
    private FileOutputStream output;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recorder != null) {
            return;
        }
        output = new FileOutputStream(recordFile);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            throw e;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before it got any data; the file then stays empty.
        }
        release();
    }

    private void release() {
        recorder.release();
        recorder = null;
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        output = null;
    }
}
