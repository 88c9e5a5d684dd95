/*
 * Records MP3 audio, uploads it and plays audio files for the web page. Each of the four actions
 * runs only when the last argument is "jssdk1.3": startVoice starts an MP3Recorder into a new
 * file, stopVoice stops it and hands the file through jsonarraytoupload to upload, which runs
 * SubmitRevelation in the background, and playVoice and stopPlayVoice drive the VoicePlayer's
 * mediaPlayer. The isrecording flag blocks a second start and gates stop, and callbackContext is
 * replaced on each call, so late results go to the latest caller.
 */
package com.eldero.android.product.base.jssdk.voice;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.thirdgit.audio.TimeUtils;
import com.eldero.android.platform.thirdgit.audio.VoicePlayer;
import com.eldero.android.platform.util.DeviceUtils;
import com.eldero.android.platform.util.FileUploader;
import com.eldero.android.platform.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

/**
 * 录音、播放及上传音频的插件
 */
public class VoicePlugin extends CordovaPlugin {

	public CallbackContext callbackContext;
	private Handler handler;
	File soundFile;
	private MP3Recorder mRecorder;
	public VoicePlayer player = VoicePlayer.getInstance();
	public boolean isrecording = false;
	/**
	 * Count shown in the start toast; it starts at 1 and goes up once per recorder created, even
	 * if that recorder then fails to start.
	 */
	public int recodernum = 1;
	File voiceFile=null;
	JSONObject muijsonobject = new JSONObject();

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("startVoice".equals(action)) {
			if("jssdk1.3".equals(args.getString(args.length()-1))){
				// A start while isrecording is set only shows a toast, so a second start does not
				// replace the recorder in use.
				if (!isrecording) {
					Toast.makeText(cordova.getActivity(), "第" + recodernum + "次录音！", Toast.LENGTH_SHORT).show();
					startRecoderVoice();
				} else {
					Toast.makeText(cordova.getActivity(), "正在录音！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		} else if ("stopVoice".equals(action)) {
			if("jssdk1.3".equals(args.getString(args.length()-1))){
				stopRecoderVoice();
			}else{
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		} else if ("playVoice".equals(action)) {
			if("jssdk1.3".equals(args.getString(args.length()-1))){
				playVoice(args.getString(0));
			}else{
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		} else if ("stopPlayVoice".equals(action)) {
			if("jssdk1.3".equals(args.getString(args.length()-1))){
				stopVoice();
			}else{
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// When the page is destroyed, a recorder is stopped if a sound file exists, and the flag
		// is cleared so a later start is accepted.
		if (soundFile != null && soundFile.exists()) {
			if (mRecorder != null) {
				mRecorder.stop();
			}
		}
		isrecording = false;
		super.onDestroy();
	}

	private void startRecoderVoice() {
		// Set first so the flag is already on while the checks run; each failure path below clears
		// it again.
		isrecording = true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(cordova.getActivity(), "SD卡不存在，请插入SD卡！", Toast.LENGTH_SHORT).show();
			isrecording = false;
		} else if (!DeviceUtils.hasRecordPermission()) {
			Toast.makeText(cordova.getActivity(), "录音权限未开，请到设置中打开录音权限!", Toast.LENGTH_SHORT).show();
			isrecording = false;
		} else {
			try {
				int randomlong = (int) (Math.random() * 100);
				// The name is a timestamp from TimeUtils plus a number from 0 to 99, e.g.
				// Math.random() returning 0.437 gives 43, so files made at the same timestamp
				// rarely collide.
				soundFile = new File(AppConfig.jssdkPictureDir, TimeUtils.getTimestamp() + "-"+ randomlong + ".mp3");
				mRecorder = new MP3Recorder(soundFile);
				recodernum++;
				mRecorder.start();
				// This reply only confirms the start; the upload answer comes later from
				// SubmitRevelation through the callback of the stopVoice call.
				callbackContext.success("开始录音");
			} catch (Exception e) {
				e.printStackTrace();
				isrecording = false;
				callbackContext.error(String.valueOf(e.getMessage()));
			}
		}
	}
	
	public void stopRecoderVoice(){
		// Stop needs an open recording with an existing file; otherwise nothing happens and the
		// callback is not answered.
		if (isrecording && soundFile != null && soundFile.exists()) {
			isrecording = false;
			mRecorder.stop();
			JSONArray jsondata = new JSONArray();
			jsondata.put(soundFile.getAbsolutePath());
			jsonarraytoupload(jsondata);
		}
	}

	private void playVoice(final String filePath){
		if(filePath != null && !"".equals(filePath)){
			try {
				player.mediaPlayer.reset();
				player.mediaPlayer.setDataSource(filePath);
				// Preparation runs asynchronously; the OnPreparedListener starts playback and
				// replies with the duration formatted by TimeUtils.
				player.mediaPlayer.prepareAsync();
				player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						player.mediaPlayer.start();
						int duration = player.mediaPlayer.getDuration();
						String timeStr = TimeUtils.formatDuration(duration);
						callbackContext.success(timeStr);
					}
				});
				player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Resetting on completion leaves the player idle, ready for the next
						// setDataSource.
						player.mediaPlayer.reset();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				player.mediaPlayer.reset();
				callbackContext.error(String.valueOf(e.getMessage()));
			}
		}else{
			// A null or empty path still answers the call, with a null message.
			callbackContext.success((String)null);
		}
	}
	
	private void stopVoice(){
		// reset stops any playback and clears the source; stopping does not answer the callback.
		player.mediaPlayer.reset();
	}
	
	private void jsonarraytoupload(JSONArray jsonarrary) {
		String str = jsonarrary.toString();
		// The same path cleanup as for video: /sdcard/x.mp3 serialises as ["\/sdcard\/x.mp3"] and
		// comes back as /sdcard/x.mp3.
		str = str.replace("\"", "").replace("[", "").replace("]", "").replace("content:\\/\\/com.eldero.android", "").replace("\\", "");
		String[] voicesplit = str.split(",");
		ArrayList<File> voicelist = new ArrayList<File>();
		for (int i = 0; i < voicesplit.length; i++) {
			voiceFile = new File(voicesplit[i]);
			voicelist.add(voiceFile);
		}
		upload(voicelist);
	}
	
	private void upload(ArrayList<File> filelist) {
		// The handler must exist before the task runs, since onPostExecute posts to it; only code
		// 111 shows a toast, and network availability picks its message.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					break;
				case 111:
					if (!NetworkUtils.isNetworkAvailable(cordova.getActivity())) {
						Toast.makeText(cordova.getActivity(), "网络连接异常！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(cordova.getActivity(), "连接超时,图片保存到云端失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 456:
					break;
				}
			}
		};
		SubmitRevelation submitRevelation = new SubmitRevelation(AppConfig.uploadUrl, filelist);
		submitRevelation.execute();
	}

	/** 
	* 文件上传AsyncTask
	*/
	public class SubmitRevelation extends AsyncTask<String, Integer, String> {
		private ArrayList<File> filelist = new ArrayList<File>();
		private String interfaceurl;
		private String mesg;
		public SubmitRevelation(String interfaceurl, ArrayList<File> filelist) {
			this.interfaceurl = interfaceurl;
			this.filelist = filelist;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "false";
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				String uuid = DeviceUtils.getUuid(cordova.getActivity());
				String currenttime = "" + new Date().getTime();
				// Parameters go onto the base URL with no separator added; the token is the MD5 of
				// the uuid, the millisecond time and "jssdk".
				interfaceurl = interfaceurl + "uuid=" + uuid + "&currenttime=" + currenttime + "&version=1.3&token=" + MD5.md5(uuid + currenttime + "jssdk");
				String requestresult = FileUploader.upload(filelist,
						interfaceurl, params1);
				if (!"".equals(requestresult) && requestresult != null) {
					JSONObject jsontoken = new JSONObject(requestresult);
					result = jsontoken.getString("result");
					JSONArray videoarrary = new JSONArray();
					if(!jsontoken.isNull("result")){
						String voicejson = jsontoken.getString("voicejson");
						// Strips brackets, quotes and backslashes from the server's voicejson so a
						// one-element array becomes a plain path string.
						voicejson = voicejson.replace("[","").replace("]","").replace("\"","").replace("\\", "");
						if ("true".equals(result)) {
							mesg = "音频保存到云端成功";
							// Only audioPath is set here; the object is a field, so a key set
							// earlier stays in later replies.
							muijsonobject.put("audioPath", voicejson);
							callbackContext.success(muijsonobject);
						} else if ("false".equals(result)) {
							mesg = "音频保存到云端失败";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a reply with no "result" key, sends a fixed error message
				// and returns "false", which onPostExecute maps to code 111.
				result = "false";
				callbackContext.error("音频保存到云端失败");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("true".equals(result)) {
				Message message = new Message();
				message.what = 456;
				message.obj = mesg;
				handler.sendMessage(message);
			} else if ("false".equals(result)) {
				Message message = new Message();
				message.what = 111;
				message.obj = mesg;
				handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
			super.onPostExecute(result);
		}
	}
}
