package com.baidu.duersdk.voiceasr;

public final class R {

    public static final class raw {
        public static final int bdspeech_recognition_start = 2131034112;
    }
}
