package com.baidu.duersdk.upload;

public final class R {

    public static final class raw {
        public static final int bdspeech_recognition_start = 0x7f050000;
    }
}
