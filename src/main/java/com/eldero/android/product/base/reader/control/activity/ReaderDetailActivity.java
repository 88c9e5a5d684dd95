/*
 * Shows one book's details and downloads its PDF, reporting progress to the bookshelf. onCreate
 * reads the ShelfEntity and position from the intent. initHandlers then asks BookDownloader for
 * the details, which come back on resultHandler and are drawn by showBookDetail. The download
 * button either opens the finished file or calls toggleDownload, which runs DownloadTask on a pool
 * thread; the task streams the file to local storage and posts 101 per chunk and 202 at the end to
 * progressHandler. progressHandler updates the bar, writes the download status through
 * ShelfDbHelper and forwards 103, 104 or 105 messages to the ShelfHandler taken from
 * MyApplication.
 */
package com.eldero.android.product.base.reader.control.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.base.reader.db.ShelfDbHelper;
import com.eldero.android.product.base.reader.model.OpenFileUtil;
import com.eldero.android.product.base.reader.model.entity.BookInfo;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;
import com.eldero.android.product.base.reader.model.service.BookDownloader;
import com.eldero.android.product.config.AppConfig;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.reader_detail)
public class ReaderDetailActivity extends BaseActivity {

	@ViewInject(R.id.reader_detail_bigimg)
	private ImageView bigImageView;
	@ViewInject(R.id.reader_detail_img)
	private ImageView coverImageView;
	@ViewInject(R.id.reader_detail_tip2)
	private TextView tip2Text;
	@ViewInject(R.id.reader_detail_downpro)
	private TextView downloadProgressText;
	@ViewInject(R.id.reader_detail_download)
	private TextView downloadButton;
	@ViewInject(R.id.top_title_txt)
	private TextView titleView;
	@ViewInject(R.id.reader_detail_profile)
	private TextView profileView;
	@ViewInject(R.id.reader_detail_name)
	private TextView nameView;
	@ViewInject(R.id.reader_detail_author)
	private TextView authorView;
	@ViewInject(R.id.reader_detail_size)
	private TextView sizeView;
	@ViewInject(R.id.reader_detail_time)
	private TextView timeView;
	@ViewInject(R.id.reader_detail_tip1)
	private TextView tip1View;
	@ViewInject(R.id.reader_detail_progress)
	private ProgressBar downloadProgressBar;
	@ViewInject(R.id.content_progressbarloading)
	private ProgressBar loadingProgressBar;
	@ViewInject(R.id.reader_detail_bigimgRL)
	private RelativeLayout bigImageLayout;
	@ViewInject(R.id.reader_detail_frame)
	private RelativeLayout detailFrame;
	
	/**
	 * Replaced by the BOOK_DETAIL message in resultHandler; showBookDetail reads only its first
	 * element.
	 */
	private ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
	/**
	 * Replaced in initData4 by the "shelfentity" intent extra; its download status is changed in
	 * this class and written back through ShelfDbHelper.
	 */
	private ShelfEntity shelfEntity = new ShelfEntity();
	
	private Handler resultHandler;
	private Handler progressHandler;
	/**
	 * Whole-number percent shown beside the bar and parsed into the 103 message.
	 */
	private String percentText = "0";
	private BookDownloader bookDownloader;
	
	private String coverUrl;
	private String thumbUrl;
	private String downloadUrl;
	private String resourceId;
	private String parId;
	
	/**
	 * Grows by one chunk at a time on the download thread and is read by progressHandler; reset to
	 * 0 after a 202 and on cancel.
	 */
	private int downloadedBytes;
	/**
	 * Content length from the response, -1 when the server sends none; 0 before a download and
	 * after a 202.
	 */
	private long totalBytes;
	private String localFilePath;
	private DownloadTask downloadTask;
	private ShelfDbHelper shelfDbHelper;
	/**
	 * Bookshelf handler taken from MyApplication; receives message 103 with the percent and 104 or
	 * 105 with position when a download ends.
	 */
	private com.eldero.android.product.base.reader.control.bookshelf.BookshelfFragment.ShelfHandler eventHandler = null;
	private MyApplication app = null;
	/**
	 * Row index from the intent, echoed back in 104 and 105 messages and in the result extras.
	 */
	private int position = 0;
	
	//大小
	double density;
	int screenHeight,screenWidth;
	
	
	/**
	 * Static, so shared by every instance of this activity; while true the download button only
	 * shows a toast.
	 */
	public static boolean isDownloading = false;
	/**
	 * Checked by the read loop on each chunk; clearing it makes the task return "stop".
	 */
	public static boolean keepDownloading = false;
	
	/**
	 * Chooses the branch in toggleDownload: false starts a download, true cancels it.
	 */
	private boolean loading = false;
	private boolean cancelled = false;
	/**
	 * Makes status "2" be written once; it is never set back to true, so a second download in the
	 * same instance skips that write.
	 */
	private boolean firstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData4 must run first: initHandlers requests details for resourceId, and the handlers
		// forward to eventHandler.
		initData4();
		initHandlers();
	}
	
	private void initData4(){
		// Any exception here is only printed and skips the remaining steps, leaving later fields
		// at their defaults.
		try {
			shelfEntity = (ShelfEntity) getIntent().getSerializableExtra("shelfentity");
			position = getIntent().getIntExtra("position", 0);
			titleView.setText(shelfEntity.getName());
			resourceId = shelfEntity.getResourceId();
			parId = shelfEntity.getParId();
			readScreenMetrics();
			app = (MyApplication) getApplication();
			eventHandler = app.getReaderCallback();
			loadingProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void initHandlers(){
		shelfDbHelper = new ShelfDbHelper(this);
		//获取书籍信息的handler
		resultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == BookDownloader.BOOK_DETAIL){
					bookList = (ArrayList<BookInfo>) msg.obj;
					loadingProgressBar.setVisibility(View.GONE);
					showBookDetail();
				} else if(msg.what == AppConfig.limit){
					loadingProgressBar.setVisibility(View.GONE);
				}
			}
		};
		//下载进度
		progressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 101 arrives once per chunk written by DownloadTask; it is ignored once a cancel
				// has set cancelled.
				if(msg.what == 101) {	
					isDownloading = true;
					if(!cancelled){
						NumberFormat i = NumberFormat.getInstance(Locale.US);
						i.setGroupingUsed(false);
						i.setMaximumFractionDigits(2);
						// Example: 5120 of 20000 bytes formats as "25.6"; the step below cuts it
						// to "25" and progressNum becomes 25.
						percentText = i.format(((double)downloadedBytes / (double)totalBytes) * 100);
						// ProgressBar takes an int, so totalBytes is narrowed here.
						downloadProgressBar.setMax((int) totalBytes);
						downloadProgressBar.setProgress(downloadedBytes);
						if(percentText.contains(".")){
							percentText = percentText.substring(0, percentText.indexOf("."));
						}
						downloadProgressText.setText(percentText + "%");
						int progressNum = 0;
						if(!"".equals(percentText)){
							progressNum =  Integer.parseInt(percentText);
						}
						if(firstRun){
							firstRun = false;
							shelfEntity.setDownloadStatus("2");//正在下载
							shelfDbHelper.updateShelf(shelfEntity);
						}
						// Sends resourceId, parId and the whole percent to eventHandler as message
						// 103 on every chunk.
						Message message = new Message();
						message.what = 103;
						Bundle bundle = new Bundle();
						bundle.putString("resourceId", resourceId);
						bundle.putString("parId", parId);
						bundle.putInt("progressnum", progressNum);
						message.setData(bundle);
						eventHandler.sendMessage(message);
					}
				}else if(msg.what == 102){
					isDownloading = false;
					loading = false;
					downloadProgressBar.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
					downloadProgressText.setText("下载");
					ToastHelper.getInstance().showToast(getString(R.string.bad_net), ReaderDetailActivity.this);
					// Deletes the partial file at the same path DownloadTask writes to.
					File file = new File(AppConfig.readerDir+"book_source"+resourceId+".pdf");
					if(file.exists()){
						file.delete();
					}
					shelfEntity.setDownloadStatus("0");//下载失败
					ShelfDbHelper shelfDbHelper = new ShelfDbHelper(ReaderDetailActivity.this);
					shelfDbHelper.updateShelf(shelfEntity);
					//下载失败
					Message message = new Message();
					message.what = 105;
					message.arg1 = position;
					eventHandler.sendMessage(message);	
				}else if(msg.what == 202){//下载完毕
					// Success requires the byte count to equal a positive content length, or any
					// bytes read when the length is unknown (-1). A cancelled loop or a non-200
					// reply falls to "下载".
					if((downloadedBytes == totalBytes && totalBytes>0) || (totalBytes<0 && downloadedBytes>0)){
						downloadProgressText.setText("阅读");
						shelfEntity.setDownloadStatus("1");//结束下载
						ShelfDbHelper shelfDbHelper = new ShelfDbHelper(ReaderDetailActivity.this);
						shelfDbHelper.updateShelf(shelfEntity);
						//下载成功
						Message message = new Message();
						message.what = 104;
						message.arg1 = position;
						eventHandler.sendMessage(message);	
					}else{
						downloadProgressText.setText("下载");
					}
					// Runs for both outcomes, so the next click starts a fresh download with
					// zeroed counters.
					isDownloading = false;
					loading = false;
					downloadedBytes = 0;
					totalBytes = 0;
					downloadProgressBar.setVisibility(View.INVISIBLE);
					downloadButton.setVisibility(View.VISIBLE);
				}
			}
		};
		bookDownloader = new BookDownloader(this,resultHandler);
		bookDownloader.requestBookDetail(resourceId);
	}
	
	@Event(R.id.top_back_btn)
	private void top_back_btnClick(View v){
		finishWithResult();
	}
	@Event(R.id.reader_detail_download)
	private void reader_detail_downloadClick(View v){
		// isDownloading is only set by the first 101 message, so a click between start and the
		// first chunk still reaches toggleDownload and cancels.
		if(isDownloading){
			ToastHelper.getInstance().showToast("图书正在下载，请稍后操作!", this);
		}else{
			File file = new File(localFilePath);
			// Opens the file only when the shelf row has status "1" and the file exists; otherwise
			// starts or cancels a download.
			if("1".equals(shelfEntity.getDownloadStatus())&&file.exists()){
				try {
					Intent it = new Intent();
					// The Intent from OpenFileUtil replaces the empty one; if no app can handle
					// it, startActivity throws and the toast is shown.
					it = OpenFileUtil.getOpenIntent(file);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in, 0);
				} catch (Exception e) {
					ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!", this);
				}
			}else{
				toggleDownload();
			}
		}
	}
	
	public void showBookDetail(){
		BookInfo bookInfo = new BookInfo();
		// Only the first BookInfo in the list is shown.
		bookInfo = bookList.get(0);
		tip1View.setText("内容简介");
		tip2Text.setText("相关信息");
		downloadProgressText.setText("下  载");
		downloadButton.setVisibility(View.VISIBLE);
		downloadProgressText.setVisibility(View.VISIBLE);
		detailFrame.setVisibility(View.VISIBLE);
		profileView.setText(bookInfo.getProfile());
		nameView.setText("名称："+bookInfo.getName());
		authorView.setText("作者："+bookInfo.getAuthor());
		sizeView.setText("大小："+bookInfo.getSize());
		// getTime() is parsed as a long before formatting; text that is not a number throws
		// NumberFormatException here.
		Long timeStamp = Long.parseLong((bookInfo.getTime().toString()));
		String timeString = DateUtils.formatDate(timeStamp);
		timeView.setText("时间："+timeString);
		coverUrl = bookInfo.getBigImageUrl();
		thumbUrl = bookInfo.getImageUrl();
		downloadUrl = bookInfo.getDownloadUrl();
		// Read by the download click to find the finished file.
		localFilePath = AppConfig.readerDir+"book_source"+bookInfo.getResourceId()+".pdf";		
		// Gives the banner a 16:9 box: a screen 1080 pixels wide gets 1080*9/16 = 607 pixels of
		// height after integer division.
		int layoutHeight = screenWidth*9/16;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,layoutHeight);
		bigImageLayout.setLayoutParams(layoutParams);
		//加载图片
		loadImage(bigImageView, coverUrl, "", "");
		loadImage(coverImageView, thumbUrl, "", "");
	}
	
	private void loadImage(ImageView imageView,String url,String loadingRes,String failRes){
		// When loading finishes, the bitmap is set on the view the loader passes back.
		ImageLoaderHelper.displayImage(url, imageView, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				((ImageView) view).setImageBitmap(loadedImage);
			}

		});
	
	}
	
	public void toggleDownload(){
		if(!loading){
			keepDownloading = true;
			cancelled = false;
			loading = true;
			startDownload();
		}else{
			// Clearing keepDownloading makes the read loop return "stop" on its next chunk;
			// cancel(true) also interrupts the task, and a cancelled AsyncTask calls onCancelled
			// instead of onPostExecute, so handleResult is not reached.
			cancelled = true;
			keepDownloading = false;
			downloadedBytes = 0;
			if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
				downloadTask.cancel(true);
			}
			loading = false;
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	private void startDownload() {
		downloadButton.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.VISIBLE);
		loading = true;//正在下载
		downloadTask = new DownloadTask();
		// Runs on the shared thread pool instead of the default serial executor; the "" argument
		// is not read, and the URL comes from downloadUrl, which showBookDetail sets.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");//多线程
	}
	
	private class DownloadTask extends AsyncTask<String, Boolean, String> {

		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Returns "badNet" on IOException, "stop" when keepDownloading is cleared, and null
		 * otherwise, including a non-200 status and a loop left through cancelled.
		 */
		protected String download(String... dwnurl) {			
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(downloadUrl);
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000); // 连接超时
			HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 读取超时
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = response.getEntity().getContent();
					// getContentLength() returns -1 when the length is unknown, a case the 202
					// check accepts.
					totalBytes = response.getEntity().getContentLength();
					//创建目录
					File book_source = new File(AppConfig.readerDir);
					if (!book_source.exists()) {
						book_source.mkdirs();
					}
					//创建文件
	                File localFile = new File(AppConfig.readerDir+"book_source"+resourceId+".pdf"); 
	                FileOutputStream fileOutputStream = new FileOutputStream(localFile);
					// Reads in 5 KB chunks and posts one 101 message per chunk.
					byte buffer[] = new byte[1024 * 5];
					int readsize = 0;
					try {
					while ((readsize = inputStream.read(buffer)) != -1) {
						// keepDownloading is checked before cancelled, so when toggleDownload
						// clears both, the task returns "stop".
						if(!keepDownloading){
							return "stop";
						}else if(cancelled){
							break;
						}
						fileOutputStream.write(buffer, 0, readsize);
						downloadedBytes += readsize;
						//更新进度条
						Message message = progressHandler.obtainMessage();
						message.what = 101;
						progressHandler.sendMessage(message);
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					} finally {
						// Aborting the request and closing both streams happens on every exit from
						// the loop, including the "stop" return.
						get.abort();
						FileUtils.close(fileOutputStream);
						FileUtils.close(inputStream);
					}
				}
				
			} catch (IOException ex) {
				ex.printStackTrace();
				return "badNet";
			} finally {
				// Shuts down the client's connections after success, error or stop.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		protected void handleResult(String result) {
			if("badNet".equals(result)){
				isDownloading = false;
				loading = false;
				downloadProgressBar.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressText.setText("下  载");
				ToastHelper.getInstance().showToast(getString(R.string.bad_net), ReaderDetailActivity.this);
				File file = new File(AppConfig.readerDir+"book_source"+resourceId+".pdf");
				if(file.exists()){
					file.delete();
				}
				shelfEntity.setDownloadStatus("0");//下载失败
				ShelfDbHelper shelfDbHelper = new ShelfDbHelper(ReaderDetailActivity.this);
				shelfDbHelper.updateShelf(shelfEntity);
				//下载失败
				Message message = new Message();
				message.what = 105;
				message.arg1 = position;
				eventHandler.sendMessage(message);
			}else if("stop".equals(result)){//停止下载
				loading = false;
				keepDownloading = false;
				isDownloading = false;
			}else{//下载结束
				// Whether the download succeeded is decided by the 202 handler from the byte
				// counts.
				Message message = progressHandler.obtainMessage();
				message.what = 202;
				progressHandler.sendMessage(message);
				super.onPostExecute(result);
			}
		}
	}
	
	//读取屏幕分辩率
	private void readScreenMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取像素密度
        density = dm.densityDpi/160.0;
		//获取屏幕高度
		screenHeight = dm.heightPixels;
		//获取屏幕宽度
		screenWidth = dm.widthPixels;
	}
	
	//返回带参数
	public void finishWithResult(){
		// Result code 44 carries parid, resourceId and position back to the caller.
		Intent intent = new Intent();
		intent.putExtra("parid", parId);
		intent.putExtra("resourceId",resourceId);
		intent.putExtra("position",position);
		setResult(44, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes; the event still goes on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

}
