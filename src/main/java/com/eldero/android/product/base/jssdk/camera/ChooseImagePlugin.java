/*
 * Lets a web page pick or shoot images, recompress them as JPEG and upload them, then returns the
 * server's paths to the page. execute stores the callback and opens a chooser dialog, and that
 * dialog's activity result comes back to onActivityResult. onActivityResult compresses the chosen
 * files, collects their paths in a JSON array and hands it to jsonarraytoupload, which turns the
 * array into File objects. upload then starts a SubmitRevelation task that posts the files,
 * answers the page through the stored callbackContext and reports failures by a message to a
 * Handler.
 */
package com.eldero.android.product.base.jssdk.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.thirdgit.date.DateUtils;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.util.DeviceUtils;
import com.eldero.android.platform.util.FileUploader;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ChooseImageDialog;
import com.eldero.android.platform.widget.ChooseVideoPicDialog;

import java.io.File;
import java.io.FileOutputStream;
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
 * 图片选择
 */
public class ChooseImagePlugin extends CordovaPlugin {
	/**
	 * Replaced on every execute call, so the later onActivityResult and upload task answer
	 * whichever call came last.
	 */
	public CallbackContext callbackContext;
	File imageFile = null;
	/**
	 * The compress steps compare limit/1024 with a size in megabytes, so the default 500 gives a
	 * threshold of about 0.488. Only chooseImage sets this value, so the video/pic dialog path
	 * keeps the last value set.
	 */
	private Double fileSizeLimit = (double)500;
	/**
	 * Reused across uploads; each success overwrites its keys before the object is sent to the
	 * page.
	 */
	JSONObject muijsonobject = new JSONObject();
	/**
	 * Created anew by each upload call and used by the task's onPostExecute.
	 */
	private Handler handler;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		this.callbackContext = callbackContext;

		if ("chooseImage".equals(action)) {
			// The last argument carries the interface mark. Only jssdk1.3 opens a dialog; any
			// other mark just shows a toast, and the call still returns true.
			String chooseImageIntefaceMark = args.getString(args.length() - 1);
			if ("jssdk1.3".equals(chooseImageIntefaceMark)) {
				// For this action the first argument is the size limit used by the compression
				// steps.
				double fileSizeLimit = args.getDouble(0);
				chooseImage(fileSizeLimit);
			} else {
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		} else if ("chooseVideoAndPic".equals(action)) {
			String chooseImageIntefaceMark = args.getString(args.length() - 1);
			if ("jssdk1.3".equals(chooseImageIntefaceMark)) {
				chooseVideoAndPic();
			} else {
				Toast.makeText(cordova.getActivity(), "旧的jssdk", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Returning false tells Cordova the action is not handled.
			flag = false;
		}
		return flag;
	}

	/**
	 * 选择图片
	 */
	private void chooseImage(double fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
		// The dialog receives this plugin so that its activity result comes back to
		// onActivityResult below.
		new ChooseImageDialog(cordova.getActivity(), this, cordova).show();
	}
	/**
	 * 选择视频和图片
	 */
	private void chooseVideoAndPic() {
		new ChooseVideoPicDialog(cordova.getActivity(), this, cordova).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are dropped without calling back the page.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ChooseImageDialog.ALBUM_REQUEST_CODE) {
				ArrayList<String> list = intent.getStringArrayListExtra("select_result");
				String path = null;
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					try {
						path = list.get(i);
						File file = new File(path);
						Bitmap bitmap = BitmapUtils.decodeFile(path);
						String datetime = DateUtils.getDateTime();
						// Each copy is named from the current date-time, a random number from 0 to
						// 99 and the source extension, e.g. datetime-42.png for a .png source,
						// even though JPEG data is written into it.
						int rand = (int) (Math.random() * 100);
						String saveFolder = AppConfig.jssdkPictureDir + datetime + "-" + rand + "."
								+ file.getName().substring(file.getName().lastIndexOf(".") + 1);
						// The copy is overwritten with a quality-40 JPEG of the decoded original,
						// and its path recorded, only when copyFileToPath returns 0. A failed copy
						// or any exception skips that file without notice.
						if (FileUtils.copyFileToPath(file.getAbsolutePath(), saveFolder) == 0) {
							File fileThumb = new File(saveFolder);
							FileOutputStream fos = new FileOutputStream(fileThumb);
							bitmap.compress(Bitmap.CompressFormat.JPEG,40,fos);
							fos.close();
							double currentsize = Double.valueOf(FileUtils.getFileSizeMb(fileThumb));
							// With the default limit of 500 the threshold is 500/1024 ≈ 0.488 MB.
							// A larger file is rewritten at quality 30 and kept whatever its new
							// size.
							if(currentsize > this.fileSizeLimit/1024){
								fos = new FileOutputStream(fileThumb);
								bitmap.compress(Bitmap.CompressFormat.JPEG,30,fos);
								fos.close();
								// The path gets a fixed content prefix, which jsonarraytoupload
								// strips again.
								jsonArray.put((Uri.decode("content://android.example" + fileThumb.getAbsolutePath())));
							}else{
								jsonArray.put((Uri.decode("content://android.example" + fileThumb.getAbsolutePath())));
							}
						}
					} catch (Exception e) {
					}
				}
				// Even an empty array goes on to upload. Mark 0 is passed through as the task's
				// ismuiti value.
				jsonarraytoupload(jsonArray,"0");
			} else if (requestCode == ChooseImageDialog.CAMERA_REQUEST_CODE) {
				// The dialog keeps the photo file in a static field. The photo is compressed in
				// place, and its path is sent even if compression throws.
				if (ChooseImageDialog.cameraFile != null) {
					JSONArray jsonArray = new JSONArray();
					try {
						Bitmap bitmap = BitmapUtils.decodeFile(ChooseImageDialog.cameraFile.getAbsolutePath());
						FileOutputStream fos = new FileOutputStream(ChooseImageDialog.cameraFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG,40,fos);
						fos.close();
						double currentsize = Double.valueOf(FileUtils.getFileSizeMb(ChooseImageDialog.cameraFile));
						if(currentsize > this.fileSizeLimit/1024){
							fos = new FileOutputStream(ChooseImageDialog.cameraFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG,30,fos);
							fos.close();
						}
					} catch (Exception e) {
					}
					jsonArray.put("content://android.example" + ChooseImageDialog.cameraFile.getAbsolutePath());
					jsonarraytoupload(jsonArray,"0");
				}
			} else if(requestCode == ChooseVideoPicDialog.ALBUM_REQUEST_CODE){
				ArrayList<String> list = intent.getStringArrayListExtra("select_result");
				String path = null;
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					try {
						path = list.get(i);
						File file = new File(path);
						Bitmap bitmap = BitmapUtils.decodeFile(path);
						String datetime = DateUtils.getDateTime();
						int rand = (int) (Math.random() * 100);
						String saveFolder = AppConfig.jssdkPictureDir + datetime + "-" + rand + "."
								+ file.getName().substring(file.getName().lastIndexOf(".") + 1);
						if (FileUtils.copyFileToPath(file.getAbsolutePath(), saveFolder) == 0) {
							File fileThumb = new File(saveFolder);
							FileOutputStream fos = new FileOutputStream(fileThumb);
							bitmap.compress(Bitmap.CompressFormat.JPEG,40,fos);
							fos.close();
							double currentsize = Double.valueOf(FileUtils.getFileSizeMb(fileThumb));
							if(currentsize > this.fileSizeLimit/1024){
								fos = new FileOutputStream(fileThumb);
								bitmap.compress(Bitmap.CompressFormat.JPEG,30,fos);
								fos.close();
								jsonArray.put((Uri.decode("content://android.example" + fileThumb.getAbsolutePath())));
							}else{
								jsonArray.put((Uri.decode("content://android.example" + fileThumb.getAbsolutePath())));
							}
						}
					} catch (Exception e) {
					}
				}
				jsonarraytoupload(jsonArray,"1");
			} else if (requestCode == ChooseVideoPicDialog.CAMERA_REQUEST_CODE) {
				if (ChooseVideoPicDialog.cameraFile != null) {
					JSONArray jsonArray = new JSONArray();
					try {
						Bitmap bitmap = BitmapUtils.decodeFile(ChooseVideoPicDialog.cameraFile.getAbsolutePath());
						FileOutputStream fos = new FileOutputStream(ChooseVideoPicDialog.cameraFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG,40,fos);
						fos.close();
						double currentsize = Double.valueOf(FileUtils.getFileSizeMb(ChooseVideoPicDialog.cameraFile));
						if(currentsize > this.fileSizeLimit/1024){
							fos = new FileOutputStream(ChooseVideoPicDialog.cameraFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG,30,fos);
							fos.close();
						}
					} catch (Exception e) {
					}
					jsonArray.put("content://android.example" + ChooseVideoPicDialog.cameraFile.getAbsolutePath());
					jsonarraytoupload(jsonArray,"1");
				}
			}else if( requestCode == ChooseVideoPicDialog.FILE_REQUEST_CODE){
				// The picked item is resolved to a local file by FileUtils.getFileFromCursor and
				// uploaded without compression. A failure answers the page with error false, and a
				// null uri sends nothing.
				Uri uri = intent.getData();
				JSONArray jsonArray = new JSONArray();
				if(uri!=null){
					try {
						jsonArray.put(FileUtils.getFileFromCursor(cordova.getActivity(), uri).getAbsolutePath());
						jsonarraytoupload(jsonArray, "1");
					} catch (Exception e) {
						e.printStackTrace();
						callbackContext.error("false");
					}
				}
			}
		}
	}
	/**
	 * Turns the array back into File objects by editing its JSON text. Quotes and brackets are
	 * stripped first, then the prefix in its escaped form, then the backslashes that toString puts
	 * before each slash; the rest is split on commas. For example, an entry built from the prefix
	 * plus /a/b.jpg yields the File /a/b.jpg, while an empty array yields one File with an empty
	 * path.
	 */
	private void jsonarraytoupload(JSONArray jsonArray,String indentifymark) {
		String jsonArrystring = jsonArray.toString();
		jsonArrystring = jsonArrystring.replace("\"", "").replace("[", "").replace("]", "");
		jsonArrystring = jsonArrystring.replace("content:\\/\\/android.example", "");
		jsonArrystring = jsonArrystring.replace("\\", "");
		String[] fileArray = jsonArrystring.split(",");
		ArrayList<File> fileArrayList = new ArrayList<File>();
		for(int i = 0; i < fileArray.length; i++){
			// imageFile ends up holding only the last file of the list.
			imageFile = new File(fileArray[i]);
			fileArrayList.add(imageFile);
		}
		upload(fileArrayList,indentifymark);
	}

	/**
	 * 返回结果格式转换
	 *
	 */
	public JSONArray jsontojsonarray(String jsoonstring) {
		// Splits the server's comma-joined path text into a JSON array with one string per entry.
		// Then, for each non-empty entry, it calls deleteFile on the local jssdk picture
		// directory.
		String[] fileArray = jsoonstring.split(",");
		JSONArray jsonArray = new JSONArray();
		for (String str : fileArray) {
			jsonArray.put(str);
		}
		for (int i = 0; i < fileArray.length; i++) {
			if (!StringUtils.isEmpty(fileArray[i])) {
				FileUtils.deleteFile(AppConfig.jssdkPictureDir);
			}
		}
		return jsonArray;
	}


	/**
	 * 图片上传和信息提示
	 *
	 */
	private void upload(ArrayList<File> filearray,String indentifymark) {
		// The Handler binds to the Looper of the thread that calls upload. Only code 111 shows a
		// toast, whose text depends on whether the network is connected; other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 111) {
					if (!NetworkUtils.isNetworkConnected(cordova.getActivity())) {
						Toast.makeText(cordova.getActivity(), "网络连接异常！",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(cordova.getActivity(), "连接超时,图片保存到云端失败！",Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		new SubmitRevelation(AppConfig.uploadUrl, filearray,indentifymark).execute();
	}
	// 异步请求数据
	public class SubmitRevelation extends AsyncTask<String, Integer, String> {
		private String interfaceurl;
		private String mesg;
		private ArrayList<File> filelist = new ArrayList<File>();
		private String ismuiti;
		public SubmitRevelation(String interfaceurl, ArrayList<File> filelist,String ismuiti) {
			super();
			this.interfaceurl = interfaceurl;
			this.filelist = filelist;
			this.ismuiti = ismuiti;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				String deviceid = DeviceUtils.getUuid(cordova.getActivity());
				String currenttime = new Date().getTime() + "";
				// Query parameters are appended directly to uploadUrl, so that URL must already
				// end where a parameter can start. The token is the MD5 of the device id, the time
				// in milliseconds and a fixed suffix.
				interfaceurl = interfaceurl + "uuid=" + deviceid + "&currenttime=" +currenttime + "&version=1.3&token="+MD5.md5(deviceid + currenttime + "jssdk");
				// param is empty, so only the files and the URL query carry data.
				String jsonstring = FileUploader.upload(filelist, interfaceurl,param);
				// An empty or null reply gives the result false.
				if (!"".equals(jsonstring) && jsonstring != null) {
					JSONObject jsonobject = new JSONObject(jsonstring);
					// getString throws when result is missing, and the catch below turns that into
					// false.
					result = jsonobject.getString("result");
					JSONArray jsonarray = null;
					if(!jsonobject.isNull("result")){
						// Both path lists are flattened to comma-joined text by removing brackets,
						// quotes and backslashes. videojson may be absent, and then it becomes
						// empty.
						String picPath =jsonobject.getString("picjsonArray");
						picPath = picPath.replace("[","");
						picPath = picPath.replace("]","");
						picPath = picPath.replace("\"","");
						picPath = picPath.replace("\\","");
						picPath = picPath.trim();
						String videoPath =jsonobject.optString("videojson","");
						videoPath = videoPath.replace("[","");
						videoPath = videoPath.replace("]","");
						videoPath = videoPath.replace("\"","");
						videoPath = videoPath.replace("\\","");
						videoPath = videoPath.trim();
						// The success callback is sent here, on the background thread. A result
						// other than true or false leaves mesg unset and sends nothing from here.
						if("true".equals(result)) {
							mesg = "图片保存到云端成功";
							jsonarray = jsontojsonarray(picPath);
							muijsonobject.put("result","true");
							muijsonobject.put("picPath",jsonarray);
							muijsonobject.put("videoPath",videoPath);
							muijsonobject.put("voicePath",(""));
							callbackContext.success(muijsonobject);
						}else if("false".equals(result)){
							mesg = "图片保存到云端失败";
						}
					}
				} else {
					result = "false";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than true is reported to the page as an error carrying the result
			// string.
			if (!"true".equals(result)) {
				callbackContext.error(result);
			}
			// Of the codes sent below, only the false branch sends one that the handler acts on.
			if ("true".equals(result)) {
				Message msg = new Message();
				msg.what = 456;
				msg.obj = mesg;
				handler.sendMessage(msg);
			} else if ("false".equals(result)) {
				Message msg = new Message();
				msg.what = 111;
				msg.obj = mesg;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}
}
