/*
 * Records the microphone through one shared instance. startRecordAndFile opens an 8 kHz recorder
 * and a thread that copies samples into memory while recording lasts. stopRecordAndFile stops it,
 * waits for that thread, and writes a 44-byte WAV header plus the samples to a new file. Each
 * start needs its stop before the next start, since a start replaces the record, reader and buffer
 * fields.
 */
package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import FenvaZo.JniHelper;

/** Records the microphone as mono 16-bit PCM; stop writes it as a WAV file in the app's files. */
public class ExtAudioRecorder {
	private static final int RATE = 8000;
	private static final ExtAudioRecorder instance = new ExtAudioRecorder();
	private AudioRecord record;
	private Thread reader;
	private ByteArrayOutputStream samples;

	public static ExtAudioRecorder getInstance() {
		return instance;
	}

	public void startRecordAndFile() {
		final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = this.record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		final ByteArrayOutputStream samples = this.samples = new ByteArrayOutputStream();
		record.startRecording();
		reader = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[size];
				// The loop ends once stop() leaves the recording state, which lets the join in
				// stopRecordAndFile return.
				while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					int read = record.read(buffer, 0, size);
					if (read > 0) {
						samples.write(buffer, 0, read);
					}
				}
			}
		};
		reader.start();
	}

	/** The WAV file's path, or null when nothing is being recorded. */
	public String stopRecordAndFile() {
		if (record == null) {
			return null;
		}
		record.stop();
		try {
			// Joining before release keeps the reader from reading a released record and ensures
			// every sample is in the buffer.
			reader.join();
			record.release();
			record = null;
			byte[] pcm = samples.toByteArray();
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			// The RIFF size is 36 plus the data size, that is, the file size minus 8. The fmt
			// chunk is 16 bytes: PCM format 1, one channel, byte rate 8000 × 2 = 16000, block
			// align 2, 16 bits. For example, 4800 PCM bytes give a RIFF size of 4836.
			header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
					.put("data".getBytes()).putInt(pcm.length);
			File file = new File(JniHelper.MainActivity.getFilesDir(), "voice" + System.currentTimeMillis() + ".wav");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(header.array());
				out.write(pcm);
			}
			return file.getPath();
		} catch (Exception e) {
			Log.e("jni_debug", "recording not saved: " + e);
			return null;
		}
	}
}
