package com.baidu.duersdk;

public final class R {
}
