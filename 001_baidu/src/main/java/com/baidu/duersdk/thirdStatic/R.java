package com.baidu.duersdk.thirdStatic;

public final class R {
	public static final class style {
		public static final int login_dialog_style_01 = 2131099650;
	}
}
