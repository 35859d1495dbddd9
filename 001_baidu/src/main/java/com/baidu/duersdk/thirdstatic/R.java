package com.baidu.duersdk.thirdstatic;

public final class R {
	public static final class style {
		public static final int login_dialog_style_01 = 0x7f080002;
	}
}
