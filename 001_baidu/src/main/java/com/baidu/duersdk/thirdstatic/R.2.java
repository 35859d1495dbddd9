package com.baidu.duersdk.thirdStatic;

public final class R {
    public final static class style {
        public final static int login_dialog_style_01 = 2131099650;
    }
}
