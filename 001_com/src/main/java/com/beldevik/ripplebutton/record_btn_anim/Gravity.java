/*
 * Plain set of alignment flags, all false until something sets them; nothing here keeps them
 * consistent with each other.
 */
package com.beldevik.ripplebutton.record_btn_anim;

public class Gravity {
	boolean left = false;
	boolean top = false;
	boolean right = false;
	boolean bottom = false;
	// 水平居中
	boolean h_center = false;
	// 垂直居中
	boolean v_center = false;
	boolean center = false;
}
