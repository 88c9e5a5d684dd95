/*
 * Lets the web page pick or record a video and upload it. A "chooseVideo" call from the 1.3 SDK
 * opens ChooseDialog; onActivityResult turns the returned Uri into a File, jsonarraytoupload turns
 * its path into a file list, and upload runs SubmitRevelation in the background. The server's
 * video path goes back through callbackContext, while onPostExecute reports through a Handler that
 * upload creates first.
 */
package com.eldero.android.product.base.jssdk.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.DeviceUtils;
import com.eldero.android.platform.util.FileUploader;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.widget.ChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

public class VideoPlugin extends CordovaPlugin {

	/**
	 * Replaced on every execute call, so the upload result, which arrives much later, goes to
	 * whichever call came last.
	 */
	public CallbackContext callbackContext;
	private File file;
	private Handler handler;
	File videoFile = null;
	/**
	 * Reply object sent to the page; as a field, its keys stay set from one successful upload to
	 * the next.
	 */
	JSONObject muijsonobject = new JSONObject();

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		boolean flag = false;
		if ("chooseVideo".equals(action)) {
			// The SDK version is read from the last argument; only "jssdk1.3" opens the chooser,
			// and any other value just shows a toast.
			if("jssdk1.3".equals(args.getString(args.length()-1))){
				chooseVideo();
			}else{
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
			flag = true;
		}
		// Only "chooseVideo" returns true; any other action returns false, which Cordova reports
		// back as an invalid action.
		return flag;
	}
	
	private void chooseVideo(){
		final ChooseDialog dialog = new ChooseDialog(cordova.getActivity(),this,cordova);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ChooseDialog.REQUEST_CODE_PICK_VIDEO) {
				Uri uri = intent.getData();
				if (uri != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						file = FileUtils.getFileFromUri(cordova.getActivity(), uri);
					} else {
						file = FileUtils.getFileFromCursor(cordova.getActivity(), uri);
					}
					Double size = Double.valueOf(FileUtils.getFileSizeMb(file));
					// Picked files over 15 MB are refused with a toast and never uploaded, e.g.
					// 15.2 MB stops here while 14.9 MB goes on; recorded videos skip this check.
					if(size > 15){
						Toast.makeText(cordova.getActivity(), "文件大小大于15M,不能进行上传", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else if (requestCode == ChooseDialog.REQUEST_CODE_RECORD_VIDEO) {
				Uri uri = intent.getData();
				if (uri != null) {
					file = FileUtils.getFileFromCursor(cordova.getActivity(), uri);
				}
			}
			// A file that could not be resolved ends here without answering the callback.
			if (file == null) {
				return;
			}
			JSONArray jsondata = new JSONArray();
			jsondata.put(file.getAbsolutePath());
			jsonarraytoupload(jsondata);
		}
	}
	
	private void upload(ArrayList<File> filelist) {
		// Created before the task starts because onPostExecute posts to it; code 111 shows a
		// network or timeout toast, codes 0 and 456 show nothing.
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
				// Query parameters are appended without a leading separator, so the configured
				// base URL must already end with one; the token is the MD5 of the uuid, the
				// millisecond time and "jssdk" joined together.
				interfaceurl = interfaceurl + "uuid=" + uuid + "&currenttime=" + currenttime + "&version=1.3&token=" + MD5.md5(uuid + currenttime + "jssdk");
				String requestresult = FileUploader.upload(filelist,
						interfaceurl, params1);
				if (!"".equals(requestresult) && requestresult != null) {
					JSONObject jsontoken = new JSONObject(requestresult);
					result = jsontoken.getString("result");
					JSONArray videoarrary = new JSONArray();
					if(!jsontoken.isNull("result")){
						String videojson = jsontoken.getString("videojson");
						// Brackets, quotes and backslashes are stripped so a one-element array
						// such as ["a.mp4"] becomes the plain string a.mp4.
						videojson = videojson.replace("[","").replace("]","").replace("\"","").replace("\\", "");
						if ("true".equals(result)) {
							mesg = "视频保存到云端成功";
							muijsonobject.put("result", "true");
							muijsonobject.put("videoPath", videojson);
							callbackContext.success(muijsonobject);
						} else if ("false".equals(result)) {
							mesg = "视频保存到云端失败";
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(e.toString());
				result = "false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Maps the outcome to handler codes: "true" to 456, "false" to 111, and any other
			// server value to 0.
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
	
	// 将json数组转换成文件集合并上传
	private void jsonarraytoupload(JSONArray jsonarrary) {
		String str = jsonarrary.toString();
		// org.json writes a path such as /sdcard/a.mp4 as ["\/sdcard\/a.mp4"]; removing quotes,
		// brackets, the content Uri prefix and then backslashes leaves /sdcard/a.mp4, and entries
		// are split apart again on commas.
		str = str.replace("\"", "").replace("[", "").replace("]", "").replace("content:\\/\\/com.eldero.android", "").replace("\\", "");
		String[] videosplit = str.split(",");
		ArrayList<File> videolist = new ArrayList<File>();
		for (int i = 0; i < videosplit.length; i++) {
			videoFile = new File(videosplit[i]);
			videolist.add(videoFile);
		}
		upload(videolist);
	}
}
