/*
 * Lets the current user choose how many flowers to give one user, then sends them. The caller
 * passes the target uid, nickname, available count and item type as extras. onCreate reads them
 * and closes the screen when the uid is not positive. Otherwise it builds the view and fills the
 * wheel from the passed count or the shared cached count, while FlowerService fetches the live
 * count and, if needed, the nickname. The give button sends the chosen number; dealFlowerResult
 * turns the reply into a toast, records and broadcasts a success, adjusts the shared count and
 * notifies FlowerSendStatusManager.
 */
package com.nd.android.flower.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.flower.R;
import com.nd.android.flower.common.ErrMsgHelper;
import com.nd.android.flower.common.GlobalSetting;
import com.nd.android.flower.dao.FlowerSendStatusDao;
import com.nd.android.flower.service.FlowerSendStatusManager;
import com.nd.android.flower.service.FlowerService;
import com.nd.android.flower.service.FlowerService.OnFlowerResultListener;
import com.nd.android.flower.service.FlowerService.OnSendFlowerResultListener;
import com.nd.android.flower.service.FlowerService.SendFlowerResult;
import com.nd.android.flower.utils.NetWorkUtils;
import com.nd.android.flower.utils.ToastUtils;
import com.nd.android.flower.widget.wheel.WheelView;
import com.nd.android.flower.widget.wheel.adapter.NumericWheelAdapter;
import com.nd.commonResource.activity.BaseActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.frame.exception.DaoException;

public class FlowerSendActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private long uid;
	private int itemType;
	private String nickName;
	private int flowerLeft;
	private ProgressDialog pdDialog;
	private TextView tvSendName, tvFlowerLeft;
	private WheelView wheelView;
	private FlowerSendStatusDao cacheDao;
	/**
	 * Result codes compared with SendFlowerResult.type in dealFlowerResult; FLOWER_SEND_ERR is
	 * also assigned when no result arrives.
	 */
	public static final int FLOWER_SEND_ERR = -1;
	public static final int FLOWER_SEND_SUC = 0;
	public static final int FLOWER_SEND_SUC_AND_AWARD = 1;
	/**
	 * Milliseconds the award banner stays before showFloatWindow(false) removes it.
	 */
	private static final int DELAY_MILI_SECONDS = 4000;

	public static final String FLOWER_UID = "flower_uid";// 送花对应的uid值
	public static final String FLOWER_NICK_NAME = "flower_nick_name";// 送花对应的昵称
	public static final String FLOWER_COUNT = "flower_count";// 送花可用鲜花个数
	public static final String ITEM_TYPE_EXTRA = "item_type";	// 对应类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because afterInit checks the uid read there; the layout is inflated
		// and data loaded only when afterInit passes, so a screen closed for a bad uid never
		// touches its views.
		init();
		if (afterInit()) {
			initView();
			initData();
		}
	}

	/**
	 * Created lazily on the first showFloatWindow call and reused, so a later removal targets the
	 * same view object that was added.
	 */
	private WindowManager.LayoutParams wmParams;
	private Toast toast;
	private View completeView;
	private WindowManager wm;
	/**
	 * Created with the activity, so delayed banner removals run on the thread that constructed it.
	 */
	private Handler handler = new Handler();

	private void init() {
		context = this;
		// requestWindowFeature has to come before setContentView, which is why it sits in init
		// ahead of initView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 把默认的Title去掉
		pdDialog = new ProgressDialog(context);
		pdDialog.setMessage(getString(R.string.flower_send_dialog_data_loadding));

		// Missing extras read as 0: a uid of 0 makes afterInit close the screen, and a count of 0
		// makes initData fall back to GlobalSetting.flowerLeft.
		uid = getIntent().getLongExtra(FLOWER_UID, 0); // 获取传过来的uid值
		nickName = getIntent().getStringExtra(FLOWER_NICK_NAME); // 获取传过来的用户名信息
		flowerLeft = getIntent().getIntExtra(FLOWER_COUNT, 0); // 获取传过来的可用鲜花数目
		itemType = getIntent().getIntExtra(ITEM_TYPE_EXTRA, 0);	// 获取对应类型
		
		// Used only by showFloatWindow to add and remove the award banner.
		wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
	}

	private boolean afterInit() {
		if (uid <= 0) {
			ToastUtils.display(context, R.string.flower_send_dialog_uid_null);
			finish(); // 直接结束当前界面，不提供送花功能
			return false;
		}
		return true;
	}

	private void initView() {
		setContentView(R.layout.flower_send_dialog);

		tvSendName = (TextView) findViewById(R.id.tv_send_name);// 对谁送花的对应UI
		tvFlowerLeft = (TextView) findViewById(R.id.tv_flower_left_num); // 可用鲜花个数的对应UI
		wheelView = (WheelView) findViewById(R.id.wheel_view); // 可用鲜花个数的选择对应UI
		wheelView.setBackgroundResId(R.drawable.flower_activity_bg);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_largess).setOnClickListener(this);
	}

	private void initData() {
		if (flowerLeft <= 0) {
			flowerLeft = GlobalSetting.flowerLeft;
		}
		setFlower(flowerLeft);

		// The progress dialog appears only when neither the extra nor the cache gave a count; the
		// callback's hideDialog runs either way.
		if(flowerLeft <= 0) {
		    showDialog();
		}
		
		FlowerService.getFlowerLeft(context, itemType, new OnFlowerResultListener() { // 从平台获取剩余鲜花个数
					@Override
					public void onResult(int iFlowerCount, DaoException e) {
						// A negative count means the fetch failed; the value already shown stays
						// and only an error toast appears.
						if (iFlowerCount >= 0) {
							setFlower(iFlowerCount);
							GlobalSetting.flowerLeft = iFlowerCount;
						} else {// 获取失败
							ToastUtils.display(context, ErrMsgHelper.getDaoExceptionErrMsg(context, e));
						}
						
						hideDialog();
					}
				}); // 从平台获取剩余鲜花个数，最后通过回调获取

		// The nickname is fetched only when the extra was null or empty; the callback stores it in
		// the field as well as showing it.
		if (nickName != null && !nickName.equals("")) {
			tvSendName.setText(getString(R.string.flower_send_dialog_nick_name, nickName));
		} else {
			FlowerService.getNickName(uid, new FlowerService.OnNickNameCallBack() {
				@Override
				public void onResult(String sNickName) {
					nickName = sNickName;
					tvSendName.setText(getString(R.string.flower_send_dialog_nick_name, nickName));
				}
			}); // 获取用户昵称
		}
	}

	/**
	 * Clamps the count to zero or more, updates the label and rebuilds the wheel; for example 5
	 * gives choices 1 to 5, while 0 gives a single choice of 0.
	 */
	private void setFlower(int iFlowerCount) {
		flowerLeft = iFlowerCount;
		if (flowerLeft < 0) {// 数据异常
			flowerLeft = 0;
		}
		tvFlowerLeft.setText(getString(R.string.flower_send_dialog_flower_left, flowerLeft));

		if (flowerLeft >= 0) {
			wheelView.setVisibleItems(3); // Number of items showed
			wheelView.setCyclic(false); // Not cyclic
			// The wheel starts at 1 so the smallest gift is one flower; with 0 left the range is 0
			// to 0 and onClick refuses to send.
			int startNum = flowerLeft <= 0 ? 0 : 1;
			NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, startNum, flowerLeft, "%d");
			wheelView.setViewAdapter(numericWheelAdapter);
		}
	}

	private void showDialog() {
		// Failures to show or dismiss the dialog are caught and logged instead of ending the
		// screen.
		try {
			pdDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideDialog() {
		try {
			pdDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {// 取消
			finish();
		} else if (v.getId() == R.id.btn_largess) {// 敬送
			if (flowerLeft <= 0) {
				ToastUtils.display(context, R.string.flower_send_dialog_num_empty);// 剩余鲜花小于0，不能送花
				return;
			}
			if (!NetWorkUtils.JudgeNetWorkStatus(context)) {
				ToastUtils.display(context, R.string.flower_network_error); // 没有网络
				return;
			}

			// Wheel indexes start at 0 while the adapter starts at 1, so index 2 sends 3 flowers.
			final int num = wheelView.getCurrentItem() + 1;
			showDialog();
			// num is final so the callback can hand it to dealFlowerResult for decrementing the
			// shared count.
			FlowerService.sendFlower2(context, itemType, uid, num, new OnSendFlowerResultListener() {
				@Override
				public void onResult(SendFlowerResult result, DaoException e) {
					dealFlowerResult(result, num, e); // 处理成功送花之后的任务
				}
			});
		}
	}

	public void showSendSuccessPopupWindow(String content, int resultType) {
		// Skipped once the screen is finishing; the toast object is reused and gets a newly
		// inflated view each time.
		if (!this.isFinishing()) {
			if (toast == null) {
				toast = new Toast(context);
			}

			View view = LayoutInflater.from(context).inflate(
					R.layout.flower_send_suc_redirect, null, false);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(content);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_LONG); // 显示时间较长
			toast.show();

			if (resultType == FLOWER_SEND_SUC_AND_AWARD) {
				// The banner is added through the window manager rather than this layout.
				showFloatWindow(true);
			}

			finish();// finish送花界面
		}
	}

	/**
	 * Runs when the award banner is tapped and fires the award event with an empty payload.
	 */
	private void getAward() {
		Log.d("test", "Go To Get Award!!!");
		MapScriptable<String, Object> data = new MapScriptable<>();
		AppFactory.instance().triggerEvent(context,
				"sendFlower_onGetAward", data);
	}

	private void dealFlowerResult(SendFlowerResult result, int num,
			DaoException e) {
		// A missing result is treated as a failed send.
		if (result == null) {
			result = new SendFlowerResult();
			result.type = FLOWER_SEND_ERR;
		}

		String content = null;

		// Errors prefer the exception message, then the server message, then a default text;
		// successes prefer the server message, then a default. Any other type gets the error text
		// but still counts as a success below.
		switch (result.type) {
		case FLOWER_SEND_ERR: {
			if (e != null) {
				content = ErrMsgHelper.getDaoExceptionErrMsg(context, e);
			} else if (!TextUtils.isEmpty(result.msg)) {
				content = result.msg;
			} else {
				content = getString(R.string.flower_send_dialog_send_err);
			}
			break;
		}
		case FLOWER_SEND_SUC: {
			if (!TextUtils.isEmpty(result.msg)) {
				content = result.msg;
			} else {
				content = getString(R.string.flower_send_dialog_send_suc_def);
			}
			break;
		}
		case FLOWER_SEND_SUC_AND_AWARD: {
			if (!TextUtils.isEmpty(result.msg)) {
				content = result.msg;
			} else {
				content = getString(R.string.flower_send_dialog_send_suc_redirect);
			}
			break;
		}
		default: {
			content = getString(R.string.flower_send_dialog_send_err);
		}
		}

		showSendSuccessPopupWindow(content, result.type);
		hideDialog();
		// Every type other than FLOWER_SEND_ERR is handled as a success here.
		if (result.type != FLOWER_SEND_ERR) {// 成功送花
			saveSendStatus();// 更新送花界面记录

			MapScriptable<String, Object> data = new MapScriptable<>();
			data.put("uid", uid);
			AppFactory.instance().triggerEvent(context,
					"f_refresh_flower_receive_count", data);// 通知刷新

			// The shared count drops only when it is positive; for example 5 cached and 3 sent
			// leaves 2.
			if (GlobalSetting.flowerLeft > 0) {
				GlobalSetting.flowerLeft -= num;
			}
		}

		// Sent for every outcome, failures included.
		FlowerSendStatusManager.getInstance().noticeResult(result.type, uid,
				content);// 通知
	}

	private void saveSendStatus() {// 保存送花的记录
		// The DAO is created on first save; each record holds the current user, the target uid and
		// the time.
		if (cacheDao == null) {
			cacheDao = new FlowerSendStatusDao();
		}
		cacheDao.saveData(GlobalSetting.getCurrentUserUid(), uid, System.currentTimeMillis());
	}

	private void showFloatWindow(boolean status) {
		if (wmParams == null) {
			wmParams = new WindowManager.LayoutParams();
			// An overlay window needs the overlay permission; if adding fails, the exception is
			// caught below. From API 26 only TYPE_APPLICATION_OVERLAY is allowed for it.
			wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.format = PixelFormat.RGBA_8888;
			// Not focusable, so key input keeps going to the windows underneath.
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// 设置悬浮窗口长宽数据
			wmParams.x = 0;
			// Places the banner just below a title-bar-high offset from the top.
			wmParams.y = context.getResources().getDimensionPixelSize(
					R.dimen.flower_title_hight);
			wmParams.width = LayoutParams.MATCH_PARENT;
			wmParams.height = LayoutParams.WRAP_CONTENT;

			wmParams.windowAnimations = R.style.Flower_Complete_Animation;
		}

		if (completeView == null) {
			completeView = LayoutInflater.from(context).inflate(
					R.layout.flower_task_complete_view, null);

			completeView.findViewById(R.id.layout_task_over)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getAward();
							showFloatWindow(false);
						}
					});
		}

		// true adds the banner and schedules its removal; false removes it. Errors from either
		// call, such as removing after both a tap and the timer ran, are caught and logged.
		try {
			if (status) {
				wm.addView(completeView, wmParams);

				handler.postDelayed(new Runnable() {// 添加视图之后，四秒之后需要把它移除
							@Override
							public void run() {
								showFloatWindow(false);
							}
						}, DELAY_MILI_SECONDS);
			} else {
				wm.removeView(completeView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
