/*
 * Checks that VoiceEncoder records a voice note into a new file under ChatFileCacheManager's voice
 * folder. With RECORD_AUDIO granted, startRecord must set its MediaRecorder to the microphone,
 * AMR-NB and that path, and leave it recording. stopRecord must then release the recorder, which
 * leaves the private mRecorder field null.
 */
package com.solvivo.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;

import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class VoiceEncoderTest {

	/** A voice note is recorded from the microphone as AMR-NB into the chat voice folder, and stopped. */
	@Test
	public void recordsAVoiceNote() throws Exception {
		// The permission is granted before the encoder starts, so recording runs with microphone
		// access in place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		String path = ChatFileCacheManager.getInstance().getVoicePath() + File.separator
				+ ChatFileCacheManager.getInstance().createVoiceFile();
		VoiceEncoder encoder = new VoiceEncoder(path);
		encoder.startRecord();
		// The recorder is private, so reflection reads it to reach its Robolectric shadow, which
		// reports the source, encoder, path and state that were set on it.
		Field f = VoiceEncoder.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(encoder));
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(path, recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		encoder.stopRecord();
		// stopRecord clears the field, so the same reflective read now yields null.
		assertEquals(null, f.get(encoder));
	}
}
