/*
 * One no-argument callback that implementers act on in inputFinish.
 */
package com.garrato.refuel.android.view;

/**
 * 密码输入完毕的回调接口
 * 
 */
public interface OnPasswordInputFinish {
	void inputFinish();
}
