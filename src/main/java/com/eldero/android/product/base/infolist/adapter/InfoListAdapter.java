/*
 * Binds a list of InfoListEntity rows to ListView items, choosing one of fifteen layouts per row
 * from its list type string. Most layouts are filled through a view holder; the tagged-item and
 * audio layouts are freshly inflated on each bind. Image cells go through loadImage, which shows a
 * default picture and leaves out network images while the save-flow preference read in initConfig
 * is on. Audio rows drive one static MediaPlayer through playAudio, and a Timer ticking each
 * second on the UI thread writes progress into the current row's time text. The entities'
 * isVideoShow flags, playingPosition and playState tie playback to a row, and notifyDataSetChanged
 * re-binds rows so getView can restore icons and restart the timer.
 */
package com.eldero.android.product.base.infoList.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 栏目下信息列表适配器 列表条目共享数据
 * 
 */

@SuppressLint("NewApi")
public class InfoListAdapter extends BaseAdapter {
	/**
	 * Used for inflating, resources, starting activities, posting to the UI thread and as the
	 * MediaPlayer data-source context; it must have a window, since the constructor reads display
	 * metrics through its WindowManager.
	 */
	private Activity activity;
	private SharedPreferences prefs;
	/**
	 * Read only by the column header's "more" click, which searches it for a column whose resource
	 * id matches the row's.
	 */
	private ArrayList<ColumnEntity> columns = new ArrayList<ColumnEntity>();
	/**
	 * Backs getCount, getItem and getView; setData swaps the reference rather than copying, and
	 * the audio callbacks write isVideoShow flags into these same entities.
	 */
	private ArrayList<InfoListEntity> infoEntities = new ArrayList<InfoListEntity>();
	// 列表条目类型
	private final int viewTypeOnlyTitle = 0;
	/**
	 * Values must stay distinct and within 0 to getViewTypeCount() minus one, because ListView
	 * keeps recycled views per type by these numbers.
	 */
	private final int viewTypeTitleTime = 1;
	private final int viewTypeNoPic = 2;
	private final int viewTypeLeftPic = 3;
	private final int viewTypeRightPic = 4;
	private final int viewTypeThreePic = 5;
	private final int viewTypeBigPic = 6;
	private final int viewTypeLeftOneRightTwo = 7;
	private final int viewTypeLeftTwoRightOne = 8;
	private final int viewTypeLeftPicComment = 9;
	private final int viewTypeBigVideo = 10;
	private final int viewTypeLeftVideo = 11;
	private final int viewTypeTitleTimeItem = 12;
	private final int viewTypeAudio = 13;
	/**
	 * Chosen for rows whose list type is empty; such rows render as a column header, not as an
	 * article.
	 */
	private final int viewTypeColumn = 14;
	/**
	 * Read once in initConfig; when true, loadImage and the big-video thumbnail skip network
	 * images, and a later preference change only takes effect after initConfig runs again.
	 */
	private Boolean saveFlowOpen;
	/**
	 * Static, so one player is shared by every adapter instance; it is null until the first audio
	 * tap and is replaced rather than reused when another row is tapped.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Length of the loaded audio in whole seconds, set when the player is prepared; formatTime and
	 * the progress tick compare playedSeconds against it.
	 */
	private int audioDuration;
	int screenHeight;
	int screenWidth;
	/**
	 * Screen density as densityDpi divided by 160, e.g. 480 dpi gives 3.0; used to size the
	 * one-big-two-small image rows.
	 */
	double density;
	/**
	 * -1 means no row is loaded in the player.
	 */
	private int playingPosition = -1;
	private int playState = 0; // 播放器状态 0未播放 1播放中 2暂停
	private int playedSeconds = 0; // 播放了多少秒
	/**
	 * Created together with progressTask in startProgressTimer and nulled together by stopTimer; a
	 * non-null task means progress is already ticking into some TextView.
	 */
	private Timer progressTimer;
	private TimerTask progressTask;
	/**
	 * 构造方法，初始化
	 * 
	 * @param activity
	 * @param columns
	 * @param infoEntities
	 */

	public InfoListAdapter(Activity activity, ArrayList<ColumnEntity> columns, ArrayList<InfoListEntity> infoEntities) {
		// The activity is assigned before initConfig because that method reads display metrics and
		// preferences through it.
		this.activity = activity;
		this.columns = columns;
		this.infoEntities = infoEntities;
		initConfig();
	}

	/**
	 * 初始化配置信息
	 */
	public void initConfig() {
		initScreenMetrics();
		// Read through the application context from the config_info file; only the save-flow flag
		// is used, defaulting to off.
		prefs = activity.getApplicationContext().getSharedPreferences("config_info", Activity.MODE_PRIVATE);
		saveFlowOpen = prefs.getBoolean("issetting_saveflowopen", false);
	}

	/**
	 * 设置需要加载的数据
	 * 
	 * @param columns
	 * @param infoEntities
	 */
	public void setData(ArrayList<ColumnEntity> columns, ArrayList<InfoListEntity> infoEntities) {
		// The lists are kept by reference, and notifyDataSetChanged makes the ListView call
		// getCount and getView again; playingPosition is not reset, so it still refers to a
		// position in the old list.
		this.columns = columns;
		this.infoEntities = infoEntities;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Header rows and article rows count alike, since both live in the same entity list.
		return infoEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return infoEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an entity when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps the list type string to a view-type constant. Types "4" and "5" fall back to the
		// title-time layout when the image url is null or empty, and any unlisted string such as
		// "15" also gives viewTypeTitleTime. Example: list type "4" with image url "" returns 1,
		// and with "x.jpg" it returns 3.
		InfoListEntity infoListEntity = infoEntities.get(position);
		String infoimg = infoListEntity.getImageurl();
		String contenttype = infoListEntity.getListType();
		int viewtype = viewTypeTitleTime;

		// An empty list type marks a column header row rather than an article.
		if (StringUtils.isEmpty(contenttype)) {
			viewtype = viewTypeColumn;
		} else if ("1".equals(contenttype)) {
			viewtype = viewTypeOnlyTitle;
		} else if ("2".equals(contenttype)) {
			viewtype = viewTypeTitleTime;
		} else if ("3".equals(contenttype)) {
			viewtype = viewTypeNoPic;
		} else if ("4".equals(contenttype)) {
			viewtype = (infoimg != null && !"".equals(infoimg)) ? viewTypeLeftPic : viewTypeTitleTime;
		} else if ("5".equals(contenttype)) {
			viewtype = (infoimg != null && !"".equals(infoimg)) ? viewTypeRightPic : viewTypeTitleTime;
		} else if ("6".equals(contenttype)) {
			viewtype = viewTypeThreePic;
		} else if ("7".equals(contenttype)) {
			viewtype = viewTypeBigPic;
		} else if ("8".equals(contenttype)) {
			viewtype = viewTypeLeftOneRightTwo;
		} else if ("9".equals(contenttype)) {
			viewtype = viewTypeLeftTwoRightOne;
		} else if ("10".equals(contenttype)) {
			viewtype = viewTypeLeftPicComment;
		} else if ("11".equals(contenttype)) {
			viewtype = viewTypeBigVideo;
		} else if ("12".equals(contenttype)) {
			viewtype = viewTypeLeftVideo;
		} else if ("13".equals(contenttype)) {
			viewtype = viewTypeTitleTimeItem;
		} else if ("14".equals(contenttype)) {
			viewtype = viewTypeAudio;
		}
		return viewtype;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest constant, 14, because ListView needs every type returned by
		// getItemViewType to lie between 0 and this count minus one.
		return 15;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// The type picks the switch case; ListView hands back only a convertView that was built
		// for the same type, which is why each case can cast the view's tag to its own holder
		// class.
		final int type = getItemViewType(position);
		final InfoListEntity infoListEntity = infoEntities.get(position);
		String resourceId = infoListEntity.getResourceId();
		String title = infoListEntity.getInfotitle();
		String content = infoListEntity.getTitleSubtext();
		String time = "";
		// When present, the time field must be a decimal long; any other text makes Long.parseLong
		// throw NumberFormatException.
		if (!StringUtils.isEmpty(infoListEntity.getTime())) {
			time = DateUtils.formatDate(Long.parseLong(infoListEntity.getTime()));
		}
		final String infoType = infoListEntity.getInfoType();
		final String poitype = infoListEntity.getPoitype();
		String image1 = "";
		String image2 = "";
		String image3 = "";
		String bigImage = "";
		String imgurls = infoListEntity.getImageurl();
		// Splits the comma-separated urls into up to three cells and ignores any extras; the big
		// picture comes from the first url with _middle replaced by _big. Example:
		// "a_middle.jpg,b.jpg" gives image1 a_middle.jpg, image2 b.jpg, image3 empty and bigImage
		// a_big.jpg. "a," splits to a single element, because split drops trailing empty strings.
		if (imgurls != null && !"".equals(imgurls)) {
			if (!imgurls.contains(",")) {
				image1 = imgurls;
				bigImage = imgurls.replaceAll("_middle", "_big");
			} else {
				String[] imgs = imgurls.split(",");
				bigImage = imgs[0].replaceAll("_middle", "_big");
				if (imgs.length == 1) {
					image1 = imgs[0];
				} else if (imgs.length == 2) {
					image1 = imgs[0];
					image2 = imgs[1];
				} else if (imgs.length >= 3) {
					image1 = imgs[0];
					image2 = imgs[1];
					image3 = imgs[2];
				}
			}
		}
		boolean isRead = infoListEntity.isRead();
		final String source = infoListEntity.getSource();
		int commentcount = infoListEntity.getCommentcount();
		// Builds res<resourceId>/info<infoId>/ under AppConfig.infoPicDir and the name
		// <infoId>.png; both are handed to loadImage along with each image.
		final String infoimgdir = AppConfig.infoPicDir + "res" + infoListEntity.getResourceId() + "/" + "info"
				+ infoListEntity.getInfoId() + "/";
		final String infoimgName = infoListEntity.getInfoId() + ".png";
		final String videoUrl = infoListEntity.getUrl();
		switch (type) {
		// Header rows reuse convertView but keep no holder, so their views are looked up on every
		// bind.
		case viewTypeColumn: {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.column_infolist_addview, null);
			}
			TextView topClassName = (TextView) convertView.findViewById(R.id.class_title);
			TextView topClassMore = (TextView) convertView.findViewById(R.id.class_more);
			View view = convertView.findViewById(R.id.topline);

			// The first row hides its top line, so no divider is drawn above the list's first
			// header.
			if (position == 0) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			topClassName.setText(infoListEntity.getSubTilte());
			topClassMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent intent = new Intent(activity, WrapFragmentActivity.class);
					// Opens WrapFragmentActivity for each column whose resource id matches this
					// header row's, passing the column entity and asking for the top bar; if no
					// column matches, the tap does nothing.
					for (ColumnEntity columnEntity : columns) {
						if (columnEntity.getResourceId().equals(resourceId)) {
							intent.putExtra("from", "classify");
							intent.putExtra("classifyEntity", columnEntity);
							intent.putExtra("showtopbar", "show");
							activity.startActivity(intent);
						}
					}
				}
			});
			break;
		}
		case viewTypeOnlyTitle: {
			OnlyTitleHolder holder = null;
			if (convertView == null) {
				holder = new OnlyTitleHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_onlytitle, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				convertView.setTag(holder);
			} else {
				holder = (OnlyTitleHolder) convertView.getTag();
			}
			holder.title.setText(infoListEntity.getInfotitle());
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			break;
		}
		case viewTypeTitleTime: {
			TitleTimeHolder holder = null;
			if (convertView == null) {
				holder = new TitleTimeHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (TitleTimeHolder) convertView.getTag();
			}
			// Re-applied on every bind because a recycled view may still carry the previous row's
			// icon and hidden time text.
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			holder.time.setText(time);
			holder.source.setText(source);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			break;
		}
		case viewTypeNoPic: {
			NoPicHolder holder = null;
			if (convertView == null) {
				holder = new NoPicHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_nopic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.content = (TextView) convertView.findViewById(R.id.infolist_item_content);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (NoPicHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			// Titles longer than 25 characters are cut to their first 25 followed by an ellipsis;
			// a 30-character title shows 25 characters and then the ellipsis.
			if (title.length() > 25) {
				holder.title.setText(title.subSequence(0, 25) + "…");
			} else {
				holder.title.setText(title);
			}
			holder.content.setText(content);
			holder.time.setText(time);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			break;
		}
		case viewTypeLeftPic: {
			LeftPicHolder holder = null;
			if (convertView == null) {
				holder = new LeftPicHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (LeftPicHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			holder.time.setText(time);
			holder.source.setText(source);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			loadImage(holder.image, image1, infoimgdir, infoimgName);
			break;
		}
		case viewTypeRightPic: {
			RightPicHolder holder = null;
			if (convertView == null) {
				holder = new RightPicHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_rightpic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (RightPicHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			holder.time.setText(time);
			holder.source.setText(source);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			loadImage(holder.image, image1, infoimgdir, infoimgName);
			break;
		}
		case viewTypeThreePic: {
			ThreePicHolder holder = null;
			if (convertView == null) {
				holder = new ThreePicHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_threepic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.linear1);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.linear2);
				holder.layout3 = (LinearLayout) convertView.findViewById(R.id.linear3);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (ThreePicHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			holder.time.setText(time);
			holder.source.setText(source);
			// Each of the three cells takes a third of the screen width less 50 dp, at a 3:2
			// ratio. On a 1080 px screen where dip2px returns 150, each cell is 310 by 206 px.
			int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 50f)) / 3;
			int height = width * 2 / 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			holder.layout1.setLayoutParams(params);
			holder.layout2.setLayoutParams(params);
			holder.layout3.setLayoutParams(params);
			loadImage(holder.image1, image1, infoimgdir, infoimgName);
			loadImage(holder.image2, image2, infoimgdir, infoimgName);
			loadImage(holder.image3, image3, infoimgdir, infoimgName);
			break;
		}
		case viewTypeBigPic: {
			BigPicHolder holder = null;
			if (convertView == null) {
				holder = new BigPicHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigpic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_first_text);
				holder.image = (ImageView) convertView.findViewById(R.id.infolist_item_first_img);
				convertView.setTag(holder);
			} else {
				holder = (BigPicHolder) convertView.getTag();
			}
			holder.title.setText(title);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			// Full screen width at 2:1, so 1080 px wide gives a 1080 by 540 image, loaded from the
			// _big url derived above.
			int width = screenWidth;// 全屏宽度
			int height = width * 1 / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			holder.image.setLayoutParams(params);
			loadImage(holder.image, bigImage, infoimgdir, infoimgName);
			break;
		}
		case viewTypeLeftOneRightTwo: {
			LeftOneRightTwoHolder holder = null;
			if (convertView == null) {
				holder = new LeftOneRightTwoHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftonerighttwo, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.bigImage = (ImageView) convertView.findViewById(R.id.bigimage);
				holder.small1 = (ImageView) convertView.findViewById(R.id.small1);
				holder.small2 = (ImageView) convertView.findViewById(R.id.small2);
				convertView.setTag(holder);
			} else {
				holder = (LeftOneRightTwoHolder) convertView.getTag();
			}
			holder.title.setText(title);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			holder.time.setText(time);
			// The big image takes two thirds of the width less 9.5 dp, and each small image takes
			// half of it in both directions. At 1080 px and density 3.0 this gives 701 by 467 for
			// the big image and 350 by 233 for each small one.
			int bigwidth = (int) (((screenWidth - 9.5 * density) * 2) / 3);
			int bigheight = bigwidth * 2 / 3;
			int smallwidth = bigwidth / 2;
			int smallheight = bigheight / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bigwidth, bigheight);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(smallwidth, smallheight);
			holder.bigImage.setLayoutParams(params);
			holder.small1.setLayoutParams(params2);
			holder.small2.setLayoutParams(params2);
			loadImage(holder.bigImage, image1, infoimgdir, infoimgName);
			loadImage(holder.small1, image2, infoimgdir, infoimgName);
			loadImage(holder.small2, image3, infoimgdir, infoimgName);
			break;
		}
		case viewTypeLeftTwoRightOne: {
			LeftTwoRightOneHolder holder = null;
			if (convertView == null) {
				holder = new LeftTwoRightOneHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_lefttworightone, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.small1 = (ImageView) convertView.findViewById(R.id.small1);
				holder.small2 = (ImageView) convertView.findViewById(R.id.small2);
				holder.bigImage = (ImageView) convertView.findViewById(R.id.bigimage);
				convertView.setTag(holder);
			} else {
				holder = (LeftTwoRightOneHolder) convertView.getTag();
			}
			holder.title.setText(title);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			holder.time.setText(time);
			// Same sizing as the one-big-two-small rows; only the inflated layout places the
			// images differently.
			int bigwidth = (int) (((screenWidth - 9.5 * density) * 2) / 3);
			int bigheight = bigwidth * 2 / 3;
			int smallwidth = bigwidth / 2;
			int smallheight = bigheight / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bigwidth, bigheight);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(smallwidth, smallheight);
			holder.bigImage.setLayoutParams(params);
			holder.small1.setLayoutParams(params2);
			holder.small2.setLayoutParams(params2);
			loadImage(holder.bigImage, image1, infoimgdir, infoimgName);
			loadImage(holder.small1, image2, infoimgdir, infoimgName);
			loadImage(holder.small2, image3, infoimgdir, infoimgName);
			break;
		}
		case viewTypeLeftPicComment: {
			LeftPicCommentHolder holder = null;
			if (convertView == null) {
				holder = new LeftPicCommentHolder();
				// Reuses the left-picture layout, whose source TextView holds the comment count
				// here.
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.comment = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (LeftPicCommentHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			holder.time.setText(time);
			// A positive count shows as the number followed by 评, e.g. 12评; zero clears any text
			// left by a recycled view.
			if (commentcount > 0) {
				holder.comment.setText(commentcount + "评");
			} else {
				holder.comment.setText("");
			}
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			loadImage(holder.image, image1, infoimgdir, infoimgName);
			break;
		}
		case viewTypeBigVideo: {
			BigVideoHolder holder = null;
			if (convertView == null) {
				holder = new BigVideoHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigvideo, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_first_text);
				holder.player = (JCVideoPlayerStandard) convertView.findViewById(R.id.infolist_item_video);
				convertView.setTag(holder);
			} else {
				holder = (BigVideoHolder) convertView.getTag();
			}
			holder.title.setText(title);
			// setUp runs on every bind so that a recycled player points at this row's video url.
			holder.player.setUp(videoUrl, JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, "");
			// Moves the start button into a 90 by 90 box at the bottom left with 20-unit margins;
			// these are raw pixels, not dp.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(90, 90);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParam.setMargins(20, 0, 0, 20);
			holder.player.startButton.setLayoutParams(layoutParam);
			// 省流模式下不加载视频封面图
			if (!saveFlowOpen) {
				ImageLoader.getInstance().displayImage(bigImage, holder.player.thumbImageView);
			}
			break;
		}
		case viewTypeLeftVideo: {
			LeftVideoHolder holder = null;
			if (convertView == null) {
				holder = new LeftVideoHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftvideo, null);
				holder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
				holder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
				holder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
				holder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
				convertView.setTag(holder);
			} else {
				holder = (LeftVideoHolder) convertView.getTag();
			}
			setTypeIcon(infoType, poitype, holder.typeIcon, holder.time);
			holder.title.setText(title);
			holder.time.setText(time);
			holder.source.setText(source);
			if (isRead) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
			} else {
				holder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
			}
			loadImage(holder.image, image1, infoimgdir, infoimgName);
			break;
		}
		case viewTypeTitleTimeItem: {
			// This layout and the audio one are inflated on every bind and ignore convertView, so
			// they keep no holder.
			convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime_i, null);
			TextView titles = (TextView) ViewFinder.findView(convertView, R.id.infolist_item_title);
			TextView times = (TextView) ViewFinder.findView(convertView, R.id.infolist_item_time);
			TextView state = (TextView) ViewFinder.findView(convertView, R.id.item_state);
			LinearLayout llstate = (LinearLayout) ViewFinder.findView(convertView, R.id.state_l1);
			ImageView image = (ImageView) ViewFinder.findView(convertView, R.id.infolist_item_image);
			titles.setText(title);
			times.setText(time);
			String tagcolor = infoListEntity.getTagcolor();
			String tagName = infoListEntity.getTagname();
			// Receives the whole image url string, unsplit.
			loadImage(image, imgurls, infoimgdir, infoimgName);
			// The tag strip shows only when the tag name is non-empty, and then tagcolor must be a
			// string Color.parseColor accepts, such as #FF0000, or it throws
			// IllegalArgumentException.
			if (tagName != null && !tagName.equals("")) {
				llstate.setVisibility(View.VISIBLE);
				state.setText(tagName);
				state.setTextColor(Color.parseColor(tagcolor));
			} else {
				llstate.setVisibility(View.GONE);
			}
			break;
		}
		case viewTypeAudio: {
			final String audiourl = infoListEntity.getAudiourl();
			convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic_audio, null);
			TextView titles = (TextView) ViewFinder.findView(convertView, R.id.infolist_item_title);
			TextView times = (TextView) ViewFinder.findView(convertView, R.id.infolist_item_time);
			ImageView image = (ImageView) ViewFinder.findView(convertView, R.id.infolist_item_image);
			TextView state = (TextView) ViewFinder.findView(convertView, R.id.item_state);
			LinearLayout llstate = (LinearLayout) ViewFinder.findView(convertView, R.id.state_l1);
			RelativeLayout r1 = (RelativeLayout) ViewFinder.findView(convertView, R.id.item_relative1);
			RelativeLayout rl = (RelativeLayout) ViewFinder.findView(convertView, R.id.rl_iv_audio);
			final ImageView ivAudio = (ImageView) ViewFinder.findView(convertView, R.id.iv_audio);
			String audiotime = infoListEntity.getAudiotime();
			final TextView audioLongTime = (TextView) ViewFinder.findView(convertView, R.id.audio_longtime);
			audioLongTime.setText(audiotime);
			// A tap needs a network connection and a non-empty audio url before playAudio starts,
			// toggles or switches playback for this row.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkAvailable(activity)) {
						if (StringUtils.isEmpty(audiourl)) {
							ToastHelper.getInstance().showToast("音频文件不存在", activity);
						} else {
							playAudio(audiourl, position, ivAudio, audioLongTime);
						}
					} else {
						ToastHelper.getInstance().showToast("当前网络不给力", activity);
					}
				}
			});
			// isVideoShow marks the row the player was last prepared for. If that row is re-bound
			// while playing, the timer is stopped and restarted so its ticks go to this newly
			// inflated time TextView. If it is not playing, the saved position is shown as fixed
			// text.
			if (infoListEntity.isVideoShow) {
				if (mediaPlayer.isPlaying()) {
					ivAudio.setImageResource(R.drawable.audio_state_stop);
					stopTimer();
					startProgressTimer(audioLongTime);
				} else {
					ivAudio.setImageResource(R.drawable.audio_state_initial);
					audioLongTime.setText(formatTime(playedSeconds, audioDuration));
					stopTimer();
				}
			} else {
				// Every row that is not the current one shows the idle icon, as in InfoListAdapter2.
				ivAudio.setImageResource(R.drawable.audio_state_playing);
			}
			titles.setText(title);
			times.setText(time);
			loadImage(image, image1, infoimgdir, infoimgName);
			break;
		}
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 加载展示图片，省流模式下不加载网络图片
	 * 
	 * @param imageView
	 * @param imgUrl
	 * @param localPath
	 * @param imgName
	 */
	private void loadImage(ImageView imageView, String imgUrl, String localPath, String imgName) {
		// The default picture is set first so that a recycled ImageView does not show the previous
		// row's bitmap while the new one loads. In save-flow mode the helper gets an empty string
		// instead of imgUrl.
		Drawable defaultDrawable = activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9);
		imageView.setImageDrawable(defaultDrawable);

		String url = "";
		if (!saveFlowOpen) {
			url = imgUrl;
		}
		ImageLoaderHelper.displayImage(url, imageView, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The bitmap is set only when one actually arrived; otherwise the default picture
				// stays.
				if (loadedImage != null) {
					((ImageView) view).setImageBitmap(loadedImage);
				}
			}
		});
	}

	/**
	 * 设置图标的展示状态和默认的提示字符
	 * 
	 * @param infoType
	 * @param poitype
	 */
	private void setTypeIcon(String infoType, String poitype, ImageView typeIcon, TextView timeText) {
		// Info types 5 to 9 swap the time text for an icon: link, video, location (street when
		// poitype is "3", map otherwise), and topic for 8 or 9. Every other type, null included,
		// hides the icon and shows the time. Both visibilities are set in each branch because
		// views are recycled.
		if ("5".equals(infoType)) {
			typeIcon.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			typeIcon.setBackgroundResource(R.drawable.info_link_icon);
		} else if ("6".equals(infoType)) {
			typeIcon.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			typeIcon.setBackgroundResource(R.drawable.info_video_icon);
		} else if ("7".equals(infoType)) {
			if ("3".equals(poitype)) {
				typeIcon.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.info_lbsstreet_icon);
			} else {
				typeIcon.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
				typeIcon.setBackgroundResource(R.drawable.info_lbsmap_icon);
			}
		} else if ("8".equals(infoType) || "9".equals(infoType)) {
			typeIcon.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			typeIcon.setBackgroundResource(R.drawable.info_topic_icon);
		} else {
			typeIcon.setVisibility(View.GONE);
			timeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取屏幕分辨率
	 */
	private void initScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// densityDpi over 160 gives the scale factor, so 320 dpi gives 2.0.
		density = (double) dm.densityDpi / 160;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 播放音频
	 * 
	 * @param audiourl
	 *            播放地址
	 * @param position
	 *            位置
	 */
	private void playAudio(String audiourl, final int position, final ImageView stateIcon, final TextView timeView) {
		// Takes one of three paths. With no player yet, it creates and prepares one for this url.
		// For a different row, it releases the old player and prepares a new one. For the same
		// row, it toggles between pause and resume based on playState.
		Uri audioUri = Uri.parse(audiourl);

		// Set-up failures release and drop the player, then return before playingPosition changes,
		// so the next tap starts again on this first path.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(activity, audioUri);
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				ToastHelper.getInstance().showToast("音频播放失败", activity);
				return;
			}
			// Preparation is asynchronous; playback, duration, the timer and the row flag are set
			// only when onPrepared runs.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					// getDuration is in milliseconds, so 245300 ms becomes 245 s.
					audioDuration = mediaPlayer.getDuration() / 1000;
					playState = 1;
					playedSeconds = 0;
					startProgressTimer(timeView);
					stateIcon.setImageResource(R.drawable.audio_state_stop);
					// Skips the flag when setData has since made the list shorter than position.
					if (position < infoEntities.size()) {
						infoEntities.get(position).isVideoShow = true;
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On error the player is reset, not released, every row loses its flag, and
					// the list is re-bound so no row shows playback.
					mediaPlayer.reset();
					playState = 0;
					playingPosition = -1;
					for (InfoListEntity entity : infoEntities) {
						entity.isVideoShow = false;
					}
					playedSeconds = 0;
					notifyDataSetChanged();
					ToastHelper.getInstance().showToast("音频播放失败", activity);
					return false;
				}
			});
		} else {
			// When switching rows, the old player is stopped and released and the timer stopped
			// before the new player exists, so no tick reads the released player.
			if (position != playingPosition) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				stopTimer();
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(activity, audioUri);
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
					for (InfoListEntity entity : infoEntities) {
						entity.isVideoShow = false;
					}
					notifyDataSetChanged();
					ToastHelper.getInstance().showToast("音频播放失败", activity);
					return;
				}
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						audioDuration = mediaPlayer.getDuration() / 1000;
						playState = 1;
						// Here the icon and timer are not set directly: the flag moves to the new
						// row and notifyDataSetChanged re-binds it. getView then shows the stop
						// icon and starts the timer on that row's fresh TextView.
						for (InfoListEntity entity : infoEntities) {
							entity.isVideoShow = false;
						}
						if (position < infoEntities.size()) {
							infoEntities.get(position).isVideoShow = true;
						}
						playedSeconds = 0;
						notifyDataSetChanged();
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mediaPlayer.reset();
						playState = 0;
						playingPosition = -1;
						for (InfoListEntity entity : infoEntities) {
							entity.isVideoShow = false;
						}
						playedSeconds = 0;
						notifyDataSetChanged();
						return false;
					}
				});
			} else {
				// On the same row, playState 1 pauses and stops the timer; any other state calls
				// start and restarts the timer on this row's time view.
				if (playState == 1) {
					mediaPlayer.pause();
					playState = 2;
					stateIcon.setImageResource(R.drawable.audio_state_initial);
					stopTimer();
				} else {
					mediaPlayer.start();
					playState = 1;
					stateIcon.setImageResource(R.drawable.audio_state_stop);
					startProgressTimer(timeView);
				}
			}
		}
		// Recorded even while the new player is still preparing.
		playingPosition = position;
	}

	/**
	 * Formats both values as zero-padded mm:ss joined by a slash; 75 and 245 give 01:15/04:05.
	 * Minutes of 100 or more simply show three digits.
	 */
	private String formatTime(int playedSeconds, int audioDuration) {
		String minuteStr = String.valueOf(playedSeconds / 60);
		minuteStr = minuteStr.length() == 1 ? "0" + minuteStr : minuteStr;
		String secondStr = String.valueOf(playedSeconds % 60);
		secondStr = secondStr.length() == 1 ? "0" + secondStr : secondStr;

		String minuteTotalStr = String.valueOf(audioDuration / 60);
		minuteTotalStr = minuteTotalStr.length() == 1 ? "0" + minuteTotalStr : minuteTotalStr;
		String secondTotalStr = String.valueOf(audioDuration % 60);
		secondTotalStr = secondTotalStr.length() == 1 ? "0" + secondTotalStr : secondTotalStr;
		return minuteStr + ":" + secondStr + "/" + minuteTotalStr + ":" + secondTotalStr;
	}

	/**
	 * 每秒在主线程中更新音频播放进度
	 */
	public void startProgressTimer(final TextView timeView) {
		// Does nothing if a task already exists, so a caller that wants ticks to go to a different
		// TextView must call stopTimer first.
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new TimerTask() {
				@Override
				public void run() {
					// Timer runs its task on a background thread, so each tick is posted to the UI
					// thread before it touches views or the player.
					activity.runOnUiThread(new Runnable() {
						public void run() {

							if (mediaPlayer != null) {
								// getCurrentPosition is in milliseconds and is truncated to whole
								// seconds, e.g. 75900 becomes 75.
								playedSeconds = mediaPlayer.getCurrentPosition() / 1000;
							}

							String timeSrt = formatTime(playedSeconds, audioDuration);
							// When playback has stopped at or past the stated duration, all rows
							// are cleared and the timer stops.
							if (playedSeconds < audioDuration || (mediaPlayer != null && mediaPlayer.isPlaying())) {
								timeView.setText(timeSrt);
							} else {
								for (InfoListEntity entity : infoEntities) {
									entity.isVideoShow = false;
								}
								stopTimer();
								playedSeconds = 0;
								notifyDataSetChanged();
							}
						};
					});
				}

			};
			// The first tick runs at once, then one every 1000 ms.
			progressTimer.schedule(progressTask, 0, 1000);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so both references are nulled for
	 * startProgressTimer to build fresh ones; with nothing running, the call does nothing.
	 */
	public void stopTimer() {

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * 只有标题的列表条目对应的Holder
	 */
	public class OnlyTitleHolder {
		/**
		 * Each holder keeps the views found once at inflation, so a recycled row skips
		 * findViewById.
		 */
		public TextView title = null;
	}

	/**
	 * 标题和时间在一行的列表条目对应的Holder
	 */
	public class TitleTimeHolder {
		public TextView title = null;
		public TextView time = null;
		public TextView source = null;
		/**
		 * Shown or hidden together with the time text by setTypeIcon.
		 */
		public ImageView typeIcon = null;
	}

	/**
	 * 只显示标题和摘要的列表条目对应的holder holder
	 */
	public class NoPicHolder {
		public TextView title = null;
		public TextView content = null;
		public TextView time = null;
		public ImageView typeIcon = null;
	}

	/**
	 * 显示左侧图片的列表条目对应的Holder
	 */
	public class LeftPicHolder {
		public TextView title = null;
		public TextView time = null;
		public TextView source = null;
		public ImageView image = null;
		public ImageView typeIcon = null;
	}

	/**
	 * 显示右侧图片的列表条目对应的Holder
	 */
	public class RightPicHolder {
		public TextView title = null;
		public TextView time = null;
		public TextView source = null;
		public ImageView image = null;
		public ImageView typeIcon = null;
	}

	/**
	 * 显示三张图片的列表条目对应的Holder
	 */
	public class ThreePicHolder {
		public TextView title = null;
		public ImageView image1 = null;
		public ImageView image2 = null;
		public ImageView image3 = null;
		/**
		 * The three cell containers, given new layout params on every bind in getView.
		 */
		public LinearLayout layout1 = null;
		public LinearLayout layout2 = null;
		public LinearLayout layout3 = null;
		public TextView time = null;
		public TextView source = null;
		public ImageView typeIcon = null;
	}

	/**
	 * 显示首图，是个大图的列表条目对应的Holder
	 */
	public class BigPicHolder {
		public TextView title = null;
		public ImageView image = null;
	}

	/**
	 * 显示一大两小图片的列表条目对应的holder
	 */
	public class LeftOneRightTwoHolder {
		public TextView title = null;
		public TextView time = null;
		/**
		 * Takes image1, while small1 and small2 take image2 and image3.
		 */
		public ImageView bigImage = null;
		public ImageView small1 = null;
		public ImageView small2 = null;
	}

	/**
	 * 显示两小一大图片的列表条目对应的holder
	 */
	public class LeftTwoRightOneHolder {
		public TextView title = null;
		public TextView time = null;
		public ImageView small1 = null;
		public ImageView small2 = null;
		/**
		 * Also takes image1, with the two small views taking image2 and image3.
		 */
		public ImageView bigImage = null;
	}

	/**
	 * 显示左侧图片及评论的列表条目对应的holder
	 */
	public class LeftPicCommentHolder {
		public TextView title = null;
		public TextView time = null;
		/**
		 * Bound to the layout's source view, which shows the comment count for this row type.
		 */
		public TextView comment = null;
		public ImageView image = null;
		public ImageView typeIcon = null;
	}

	/**
	 * 大图的视屏item
	 */
	public class BigVideoHolder {
		public TextView title = null;
		/**
		 * Pointed at the row's video url by setUp each time its row is bound.
		 */
		public JCVideoPlayerStandard player = null;
	}

	/**
	 * 视屏item
	 */
	public class LeftVideoHolder {
		public TextView title = null;
		public TextView time = null;
		public TextView source = null;
		/**
		 * Filled from the first image url; this row type does not use the video url itself.
		 */
		public ImageView image = null;
		public ImageView typeIcon = null;
	}
}
