package com.baidu.duersdk.tts;

public final class R {
}
