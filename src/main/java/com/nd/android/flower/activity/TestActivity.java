/*
 * Sets up two flower widgets and wires eight buttons so the module's entry points can be tried by
 * hand. Each button either opens a flower page by cmp URI or fires an app-factory event with a
 * small payload.
 */
package com.nd.android.flower.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.nd.android.flower.R;
import com.nd.android.flower.common.GlobalSetting;
import com.nd.android.flower.utils.LogUtil;
import com.nd.android.flower.widget.FlowerCircleWidget;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

/**
 * 此Activity为测试使用，并非最终项目代码，请无视
 */
public class TestActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_test_activity);

		FlowerCircleWidget flowerWidget = (FlowerCircleWidget) findViewById(R.id.flower_widget);

		// The first widget shows the signed-in user's flowers; the second uses a fixed uid and
		// passes false as the last flag.
		long uid = UCManager.getInstance().getCurrentUser().getUser().getUid();
		flowerWidget.initData(uid, true, true);

		flowerWidget = (FlowerCircleWidget) findViewById(R.id.flower_widget2);
		flowerWidget.initData(734819, true, false);

		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
		findViewById(R.id.btn4).setOnClickListener(this);
		findViewById(R.id.btn5).setOnClickListener(this);
		findViewById(R.id.btn6).setOnClickListener(this);
		findViewById(R.id.btn7).setOnClickListener(this);
		findViewById(R.id.btn8).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// btn and btn2 open pages directly, btn3 and btn4 fire the send events, and btn5 and btn6
		// ask to take away or add one flower through the flowercount key.
		if (v.getId() == R.id.btn) {
			AppFactory.instance().goPage(
					this,
					"cmp://com.nd.social.flower/sendFlower?uid=102210");
		} else if (v.getId() == R.id.btn2) {
			AppFactory.instance()
					.goPage(this,
							"cmp://com.nd.social.flower/sendFlowerTask");
		} else if (v.getId() == R.id.btn3) {
			MapScriptable<String, Object> data = new MapScriptable<>();
			data.put("uid", 2000130870);
			AppFactory.instance().triggerEvent(this,
					"f_go_send_flower", data);
		} else if (v.getId() == R.id.btn4) {
			MapScriptable<String, Object> data = new MapScriptable<>();
			AppFactory.instance().triggerEvent(this,
					"f_go_send_flower_task", data);
		} else if (v.getId() == R.id.btn5) {
			MapScriptable<String, Object> data = new MapScriptable<>();
			data.put("flowercount", 1);
			AppFactory.instance().triggerEvent(this,
					"f_reduce_flower", data);
		} else if (v.getId() == R.id.btn6) {
			MapScriptable<String, Object> data = new MapScriptable<>();
			data.put("flowercount", 1);
			AppFactory.instance().triggerEvent(this,
					"f_add_flower", data);
		} else if (v.getId() == R.id.btn7) {
			// The thank page URI carries the current user's uid and an item type as query
			// parameters.
			AppFactory.instance().goPage(
					this,
					"cmp://com.nd.social.flower/thank?uid="
							+ GlobalSetting.getCurrentUserUid() + "&itemtype=20000");
		} else if (v.getId() == R.id.btn8) {
			// The synchronous event returns an array of maps; only the first entry's max_data is
			// logged, and nothing happens when the array is null or empty.
			MapScriptable<String, Object>[] data = AppFactory
					.instance()
					.triggerEventSync(this,
							"forum_get_max_data", new MapScriptable<String, Object>());
			if (data != null && data.length > 0) {
				String maxData = String.valueOf(data[0].get("max_data"));
				LogUtil.d("test2", "forum maxData:" + maxData);
			}

		}
	}
}
