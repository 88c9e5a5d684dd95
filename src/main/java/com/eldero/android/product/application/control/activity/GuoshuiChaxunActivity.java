/*
 * Presents a search form with six fields, bound by xUtils injection in onCreate: document number,
 * start date, end date, issuing unit, title and body. If every field is blank, the query button
 * opens WrapFragmentActivity with a plain category listing. Otherwise it passes all trimmed
 * fields, plus the category's resource id, to ChaxuntiaojianInfoActivity in a bundle. The two date
 * fields are filled only through a bottom-anchored date picker dialog, and the reset button blanks
 * all six fields. The category entity comes from the launching intent's "classifyEntity" extra,
 * and both query paths read it.
 */
package com.eldero.android.product.application.control.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.search.activity.ChaxuntiaojianInfoActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 国税专版  综合查询
 */
@ContentView(R.layout.product_zonghechaxun)
public class GuoshuiChaxunActivity extends Activity {
	
	/**
	 * These views are assigned by x.view().inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.fawenzihao_edit)
	private EditText fawenzihaoEdit;//发文字号
	
	/**
	 * A TextView rather than an EditText, because its text is set only by the date dialog as
	 * year-month-day without zero padding.
	 */
	@ViewInject(R.id.kaishishijian_edit)
	private TextView kaishishijianEdit;//开始时间
	
	@ViewInject(R.id.jiezhishijian_edit)
	private TextView jiezhishijianEdit;//截止时间
	
	@ViewInject(R.id.fawendanwei_edit)
	private EditText fawendanweiEdit;//发文单位
	
	@ViewInject(R.id.biaoti_edit)
	private EditText biaotiEdit;//标题
	
	@ViewInject(R.id.zhengwen_edit)
	private EditText zhengwenEdit;//正文
	
	/**
	 * Read once in onCreate from the launching intent; its resource id picks the listing branch
	 * and is forwarded as "resourceid" for conditional searches.
	 */
	private ColumnEntity classifyEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any field is touched; it also wires the @Event methods to
		// their views.
		x.view().inject(this);
		loadClassifyEntity();
	}
	
	private void loadClassifyEntity() {
		Intent intent = getIntent();
		// The cast requires the caller to have put a ColumnEntity under this key.
		classifyEntity = (ColumnEntity) intent.getSerializableExtra("classifyEntity");
		Log.i("fpp123","classifyEntity"+classifyEntity.toString());
	}

	/**
	 * Description:返回按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.top_back_rl)
	private void top_back_rlClick(View v){
		GuoshuiChaxunActivity.this.finish();
		new ClickUtils().hideKeyboard(GuoshuiChaxunActivity.this);
	}
	
	/**
	 * Description:查询按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.chaxun_txt)
	private void chaxun_txtClick(View v){
		// Each value is trimmed, so whitespace-only input counts as empty in the all-blank check
		// below.
		String fawenzihao = fawenzihaoEdit.getText().toString().trim();//发文字号
		
		String kaishishijian = kaishishijianEdit.getText().toString().trim();//开始时间
		
		String jiezhishijian = jiezhishijianEdit.getText().toString().trim();//截止时间
		
		String fawendanwei = fawendanweiEdit.getText().toString().trim();//发文单位
		
		String biaoti = biaotiEdit.getText().toString().trim();//标题
		
		String zhengwen = zhengwenEdit.getText().toString().trim();//正文
		
		// Quick repeated taps are dropped here, so one tap opens only one target screen; a
		// rejected tap does nothing.
		if (!ClickUtils.isFastDoubleClick()) {
			// With no condition at all, the whole category is browsed instead of running a
			// conditional search.
			if(StringUtils.isEmpty(fawenzihao) && StringUtils.isEmpty(kaishishijian)
					&&StringUtils.isEmpty(jiezhishijian) && StringUtils.isEmpty(fawendanwei)
					&&StringUtils.isEmpty(biaoti) && StringUtils.isEmpty(zhengwen)){
				new ClickUtils().hideKeyboard(GuoshuiChaxunActivity.this);
				// The policy library is opened by the "from" marker alone, while any other
				// category also passes its entity.
				if(AppConfig.policyCateId.equals(classifyEntity.getResourceId())){//政策库
					Intent intent = new Intent(this, WrapFragmentActivity.class);
					intent.putExtra("from", "guoshuichaxun");
					intent.putExtra("showtopbar", "333");
					startActivity(intent);
				}else{//非政策库
					Intent intent = new Intent(this, WrapFragmentActivity.class);
					intent.putExtra("from", "classify");
					intent.putExtra("classifyEntity", classifyEntity);
					intent.putExtra("showtopbar", "333");
					startActivity(intent);
				}
			}else{//根据具体条件查询
				new ClickUtils().hideKeyboard(GuoshuiChaxunActivity.this);
				// The receiver must read these keys from the nested "bundle" extra; blank fields
				// travel as empty strings.
				Intent intent=new Intent();
				intent.setClass(GuoshuiChaxunActivity.this, ChaxuntiaojianInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("resourceid", classifyEntity.getResourceId());
				bundle.putString("fawenzihao", fawenzihao);
				bundle.putString("kaishishijian", kaishishijian);
				bundle.putString("jiezhishijian", jiezhishijian);
				bundle.putString("fawendanwei", fawendanwei);
				bundle.putString("biaoti", biaoti);
				bundle.putString("zhengwen", zhengwen);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Description:重置按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.chongzhi_txt)
	private void chongzhi_txtClick(View v){
		// Reset only clears the text; it neither runs a query nor touches classifyEntity.
		fawenzihaoEdit.setText("");
		kaishishijianEdit.setText("");
		jiezhishijianEdit.setText("");
		fawendanweiEdit.setText("");
		biaotiEdit.setText("");
		zhengwenEdit.setText("");
	}
	
	/**
	 * Description:开始时间点击事件<br>
	 * @param v
	 */
	@Event(R.id.kaishishijian_edit)
	private void kaishishijian_editClick(View v){
		// "1" targets the start field; any other value writes to the end field.
		showDatePicker("1");
	}
	
	/**
	 * Description:截止时间点击事件<br>
	 * @param v
	 */
	@Event(R.id.jiezhishijian_edit)
	private void jiezhishijian_editClick(View v){
		showDatePicker("2");
	}
	
	// 定制选择日期的Dialog
	private AlertDialog dateDialog;
	/**
	 * These are reassigned on every showDatePicker call, and the click listener reads them at
	 * click time, so they always point at the latest dialog.
	 */
	private TextView sureView;
	private DatePicker datePicker;

	/**
	 * 选择日期
	 */
	public void showDatePicker(final String type) {
		// The keyboard is hidden first so it does not cover the dialog anchored at the bottom.
		new ClickUtils().hideKeyboard(GuoshuiChaxunActivity.this);
		dateDialog = new AlertDialog.Builder(this).create();
		// Tapping outside closes the dialog without changing the field. The content layout is set
		// only after show(), because showing an AlertDialog installs its default content, which
		// would replace a layout set earlier.
		dateDialog.setCanceledOnTouchOutside(true);
		// 获得窗体对象
		Window window = dateDialog.getWindow();
		// 显示对话框
		dateDialog.show();
		// 设置窗体布局
		window.setContentView(R.layout.choose_date_dialog);
		// 底部显示
		window.setGravity(Gravity.BOTTOM);
		// 清除输入法相关标志
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 获得窗口管理器
		WindowManager manager = getWindowManager();
		// 获得窗体的属性
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full display width combined with bottom gravity makes the dialog span the screen's
		// bottom edge; it takes effect only when setAttributes is called below.
		lp.width = manager.getDefaultDisplay().getWidth();
		lp.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.GeneralDialogAnimation);
		// 清除输入法相关标志
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置窗体的属性
		window.setAttributes(lp);
		// Both views live in choose_date_dialog, so they are looked up in the dialog window, not
		// in the activity.
		sureView = (TextView) window.findViewById(R.id.sure);
		datePicker = (DatePicker) window.findViewById(R.id.datePicker);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.cancel();
				dateDialog.dismiss();
				// DatePicker months are zero-based, hence the +1: a picker month of 0 is written
				// as 1, without a leading zero.
				if ("1".equals(type)) {// 1是开始时间
					String dataStr = datePicker.getYear() + "-"
							+ (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth();
					ToastHelper.getInstance().showToast("选择的开始时间为:" + dataStr, GuoshuiChaxunActivity.this);
					// The chosen date reaches the search only when chaxun_txtClick later reads
					// this field.
					kaishishijianEdit.setText(dataStr);
				}else{
					String dataStr = datePicker.getYear() + "-"
							+ (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth();
					ToastHelper.getInstance().showToast("选择的结束时间为:" + dataStr, GuoshuiChaxunActivity.this);
					jiezhishijianEdit.setText(dataStr);
				}
			}
		});
	}

}
