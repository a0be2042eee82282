/*
 * A base activity for screens sharing a header bar with a back button, a title and a right button.
 * Subclasses call initComponent once their content view holds the header ids, then initEvent to
 * route clicks. The left button finishes the activity unless leftBtnHandle is overridden.
 * rightBtnHandle does nothing unless overridden.
 */
package com.product.android.utils.activity;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.social.forum.R;

public class HeaderActivity extends FragmentActivity{

	/**
	 * 返回按钮
	 */
	protected Button leftBtn;

	/**
	 * 标题
	 */
	protected TextView titleText;

	/**
	 * header的背景布局
	 */
	protected RelativeLayout rlHeader;

	/**
	 * 包含右侧按钮的layout
	 */
	protected LinearLayout rightLy;

	/**
	 * 右侧按钮
	 */
	protected Button rightBtn;
	
	@SuppressLint("ResourceAsColor")
	protected void initComponent(){
		rlHeader = (RelativeLayout)findViewById(R.id.rl_header);
		leftBtn = (Button)findViewById(R.id.header_btn_left);
		rightBtn = (Button)findViewById(R.id.header_btn_right);
		titleText = (TextView)findViewById(R.id.header_text_title);
		rightLy = (LinearLayout)findViewById(R.id.header_layout_right);

		// Only the header background is optional. The left button is used directly here, and the
		// title and right button are used directly by the setters and initEvent.
		if (rlHeader != null) {
			rlHeader.setBackgroundResource(R.drawable.forum_header_bg);
		}
		leftBtn.setBackgroundResource(
				R.drawable.forum_bt_header_return_bg);
	}
	
	protected void setActivityTitle(String title){
		titleText.setText(title);
	}
	
	protected void setActivityTitle(int resid){
		titleText.setText(resid);
	}
	
	protected void setRightBtnVisiable(int visibility){
		rightBtn.setVisibility(visibility);
	}
	
	protected void setRightBtnBackground(int resid){
		rightBtn.setBackgroundResource(resid);
	}
	
	protected void setRightBtnText(int resid){
		rightBtn.setText(resid);
	}
	
	/**
	 * A single listener shared by both buttons tells them apart by view id. A click from any other
	 * view is ignored.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.header_btn_left) {
				leftBtnHandle();
			}
			else if(v.getId() == R.id.header_btn_right){
				rightBtnHandle();
			}
		}
	};
	
	protected void leftBtnHandle(){
		finish();
	}
	
	protected void rightBtnHandle(){
		
	}
	
	/**
	 * Must run after initComponent, because it uses the buttons found there.
	 */
	protected void initEvent(){
		leftBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
		
	}	
}
