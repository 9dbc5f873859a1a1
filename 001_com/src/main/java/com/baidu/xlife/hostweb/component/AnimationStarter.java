/*
 * Starts the dialog's frame animation when run; LoadProgressDialog posts it to the animated view
 * so the start happens after onCreate returns.
 */
package com.baidu.xlife.hostweb.component;

class AnimationStarter implements Runnable {
	final LoadProgressDialog dialog;
	AnimationStarter(LoadProgressDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void run() {
		dialog.frameAnimation.start();
	}
}
