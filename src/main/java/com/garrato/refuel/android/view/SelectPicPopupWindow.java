/*
 * Full-screen popup over a translucent background with three choice buttons and a cancel button.
 * The constructor inflates the layout and sends taps on the three choice buttons to the caller's
 * listener. It dismisses itself on cancel and on any release above the choice panel. The getters
 * expose the three choice buttons and two image views so callers can change or hide them.
 */
package com.garrato.refuel.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calnerix.android.R;

public class SelectPicPopupWindow extends PopupWindow {
	
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	
	private Button takePhotoBtn, pickPhotoBtn, selectBtn3, cancelBtn ;
	private View mMenuView;
	private ImageView iv_pop, iv_pop2;

	/**
	 * itemsOnClick receives the clicked button; the popup does not close itself on those taps, so
	 * that listener decides when to call dismiss.
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popu_choose_avatar, null);
		//设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xBB363535);
		//设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		this.setOutsideTouchable(true);
		

		iv_pop = (ImageView) mMenuView.findViewById(R.id.iv_pop);
		iv_pop2 = (ImageView) mMenuView.findViewById(R.id.iv_pop2);
		takePhotoBtn = (Button) mMenuView.findViewById(R.id.choose_cam);
		pickPhotoBtn = (Button) mMenuView.findViewById(R.id.choose_album);
		selectBtn3 = (Button) mMenuView.findViewById(R.id.choose_btn3);
		cancelBtn = (Button) mMenuView.findViewById(R.id.choose_cancel);
		
		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//销毁弹出窗体
				dismiss();
			}
		});
		// 设置按钮监听
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);
		selectBtn3.setOnClickListener(itemsOnClick);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top of choose_avatar, in mMenuView coordinates, is the boundary: with a top
				// of 900, a release at y 400 closes the popup, while one at 1000 does not.
				// Returning true consumes every touch that reaches the root view.
				int height = mMenuView.findViewById(R.id.choose_avatar).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	public ImageView getPopLine (){
		return iv_pop;
	}
	
	public ImageView getPopLine2 (){
		return iv_pop2;
	}
	
	public Button getTopBtn (){
		return takePhotoBtn;
	}
	
	public Button getBottomBtn (){
		return pickPhotoBtn;
	}
	
	public Button getBottomBtn3 (){
		return selectBtn3;
	}

}
