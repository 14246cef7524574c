/*
 * Wraps the system AudioManager taken from the given Context to read and set music-stream volume,
 * request and abandon audio focus, register playback and recording callbacks, and list active
 * playback and recording configurations. Client uid, pid, player state and client package name are
 * read by reflection on hidden getters; each Method is looked up on first use, kept in its own
 * field and reused after that. When the lookup or the call throws a reflective exception, it is
 * logged and the method returns -1, or an empty string for the package name.
 */
package com.vivo.accessibility.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppAudioManager {
	public final String AUDIO_STATE_ARGS = "TrackState:";
	public AudioManager audioManager;
	/**
	 * Each cached Method stays null until its first use. Playback and recording uid have separate
	 * fields because the getter belongs to a different class in each case.
	 */
	public Method clientUidMethod = null;
	public Method clientPidMethod = null;
	public Method playerStateMethod = null;
	public Method recordingClientUidMethod = null;
	public Method clientPackageNameMethod = null;

	public AppAudioManager(Context context) {
		// Only getActiveRecordingConfigurations checks this for null; every other method expects
		// it to be non-null.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void abandonAudioFocus(AudioFocusRequest focusRequest) {
		// Expects the same AudioFocusRequest that was passed to requestAudioFocus.
		audioManager.abandonAudioFocusRequest(focusRequest);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public List<AudioPlaybackConfiguration> getActivePlaybackConfigurations() {
		return audioManager.getActivePlaybackConfigurations();
	}

	/**
	 * Returns null when there is no AudioManager, not an empty list.
	 */
	public List<AudioRecordingConfiguration> getActiveRecordingConfigurations() {
		if (audioManager != null) {
			return audioManager.getActiveRecordingConfigurations();
		}
		return null;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public int getClientUid(AudioRecordingConfiguration configuration) {
		int uid = -1;
		try {
			if (recordingClientUidMethod == null) {
				// Looked up once; if the lookup throws, the field stays null and the lookup is
				// tried again on the next call.
				recordingClientUidMethod = AudioRecordingConfiguration.class.getDeclaredMethod("getClientUid");
			}
			Object o = recordingClientUidMethod.invoke(configuration);
			// The result of invoke is a boxed Integer, which the cast unboxes.
			uid = (int) o;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Logit.e("CaptionAudioManager", "", e);
		}
		return uid;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public int getClientUid(AudioPlaybackConfiguration configuration) {
		int uid = -1;
		try {
			if (clientUidMethod == null) {
				clientUidMethod = AudioPlaybackConfiguration.class.getDeclaredMethod("getClientUid");
			}
			Object o = clientUidMethod.invoke(configuration);
			uid = (int) o;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Logit.e("CaptionAudioManager", "", e);
		}
		return uid;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public int getClientPid(AudioPlaybackConfiguration configuration) {
		int uid = -1;
		try {
			if (clientPidMethod == null) {
				// The local variable holds a pid here; -1 still means the value could not be read.
				clientPidMethod = AudioPlaybackConfiguration.class.getDeclaredMethod("getClientPid");
			}
			Object o = clientPidMethod.invoke(configuration);
			uid = (int) o;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Logit.e("CaptionAudioManager", "", e);
		}
		return uid;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public int getMaxVolumeIndex() {
		// getMaxVolumeIndex and getVolumeIndex both use STREAM_MUSIC, so together they give a
		// level such as 7 of 15.
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public int getMode() {
		return audioManager.getMode();
	}

	@TargetApi(Build.VERSION_CODES.O)
	public int getPlayerState(AudioPlaybackConfiguration configuration) {
		// -1 is the "unknown" result returned when reflection fails.
		int state = -1;
		try {
			if (playerStateMethod == null) {
				playerStateMethod = AudioPlaybackConfiguration.class.getDeclaredMethod("getPlayerState");
			}
			Object o = playerStateMethod.invoke(configuration);
			state = (int) o;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Logit.e("CaptionAudioManager", "", e);
		}
		return state;
	}

	@TargetApi(Build.VERSION_CODES.O)
	public int getActiveRecorderCount() {
		List<AudioRecordingConfiguration> configurations = getActiveRecordingConfigurations();
		// Returns 0 when ListUtils reports the list as empty, otherwise the number of active
		// recordings.
		return ListUtils.INSTANCE.isListEmpty(configurations) ? 0 : configurations.size();
	}

	public int getVolumeIndex() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void registerAudioPlaybackCallback(AudioManager.AudioPlaybackCallback audioPlaybackCallback, Handler handler) {
		audioManager.registerAudioPlaybackCallback(audioPlaybackCallback, handler);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public void registerAudioRecordingCallback(AudioManager.AudioRecordingCallback audioRecordingCallback, Handler handler) {
		// A null callback is ignored rather than passed to the system.
		if (audioRecordingCallback != null) {
			audioManager.registerAudioRecordingCallback(audioRecordingCallback, handler);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void requestAudioFocus(AudioFocusRequest focusRequest) {
		audioManager.requestAudioFocus(focusRequest);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setPhoneOn() {
		// Turns speakerphone off, whatever the method name suggests.
		audioManager.setSpeakerphoneOn(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void stopBluetoothSco() {
		audioManager.stopBluetoothSco();
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void unregisterAudioPlaybackCallback(AudioManager.AudioPlaybackCallback audioPlaybackCallback) {
		// Null callbacks are skipped, so callers can unregister without checking first.
		if (audioPlaybackCallback != null) {
			audioManager.unregisterAudioPlaybackCallback(audioPlaybackCallback);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public void unregisterAudioRecordingCallback(AudioManager.AudioRecordingCallback audioRecordingCallback) {
		if (audioRecordingCallback != null) {
			audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public String getClientPackageName(AudioRecordingConfiguration audioRecordingConfiguration) {
		// Starts empty so that failures return ""; if the hidden getter returns null, null is
		// returned.
		String clientPackageNameStr = "";
		try {
			if (clientPackageNameMethod == null) {
				clientPackageNameMethod = AudioRecordingConfiguration.class.getDeclaredMethod("getClientPackageName");
			}
			Object packageObj = clientPackageNameMethod.invoke(audioRecordingConfiguration);
			clientPackageNameStr = (String) packageObj;
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Logit.e("CaptionAudioManager", "", e);
		}
		return clientPackageNameStr;
	}
}
