/*
 * Answers the text-to-speech engine's voice-data check. On each resume it reads the languages
 * named in the launching intent, keeps those it supports and splits them into installed and not
 * installed. It then returns a pass, missing-data or fail code with both lists as extras and
 * finishes. If no usable language was requested, it checks its own supported list instead. The
 * helpers run only from onResume: collect the request, filter by support, then test installation.
 */
package com.baidu.duersdk.opensdk.ttssetting;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检测tts语音库
 */
public class CheckVoiceData extends Activity {

    private static final String TAG = "CheckVoiceData";
    /**
     * Three-letter language-country codes: the only languages ever reported, and the check list
     * used when the request names none.
     */
    private static final String[] SUPPORTED_LANGUAGES = new String[] {
            "zho-CHN", "eng-USA"
    };// 支持的语音语言

    /**
     * The whole check runs here and ends in finish, so the activity returns its result each time
     * it resumes without showing anything.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        final List<String> checkLanguages = getCheckVoiceDataFor(intent);
        Log.i(TAG, "checkLanguages size:" + checkLanguages.size() + " " + checkLanguages.isEmpty());
        for (int i = 0; i < checkLanguages.size(); i++) {
            Log.i(TAG, "languages :" + checkLanguages.get(i));
        }
        final List<String> checkSupportedLanguages;
        // Empty means the extra was absent or held only empty strings, so both built-in codes are
        // checked.
        if (checkLanguages.isEmpty()) {
            checkSupportedLanguages = Arrays.asList(SUPPORTED_LANGUAGES);
        } else {
            checkSupportedLanguages = checkLanguages;
        }

        final ArrayList<String> supportedButNotInstalledLanguages = new ArrayList<String>();
        final ArrayList<String> supportedAndInstalledLanguages = new ArrayList<String>();

        // Requested codes outside the supported set are dropped from both lists and never appear
        // in the result.
        for (String lang : checkSupportedLanguages) {
            if (isLanguageSupported(lang)) {
                if (isDataInstalled(lang)) {
                    supportedAndInstalledLanguages.add(lang);
                } else {
                    supportedButNotInstalledLanguages.add(lang);
                }
            }
        }
        int resultCode;
        // The check list is never empty here because of the fallback, so this reduces to nothing
        // installed; e.g. a request for only "fra-FRA" is filtered out entirely and gives fail.
        if (!checkSupportedLanguages.isEmpty() && supportedAndInstalledLanguages.isEmpty()) {
            resultCode = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
        } else if (!supportedButNotInstalledLanguages.isEmpty()) {
            resultCode = TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA;
        } else {
            resultCode = TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
        }
        for (int i = 0; i < supportedAndInstalledLanguages.size(); i++) {
            Log.i(TAG, "available languages :" + supportedAndInstalledLanguages.get(i));
        }
        for (int i = 0; i < supportedButNotInstalledLanguages.size(); i++) {
            Log.i(TAG, "unavailable languages :" + supportedButNotInstalledLanguages.get(i));
        }
        final Intent returnData = new Intent();
        returnData.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                supportedAndInstalledLanguages);
        returnData.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES,
                supportedButNotInstalledLanguages);
        setResult(resultCode, returnData);
        finish();
    }

    /**
     * 返回待检测的语言列表
     */
    private List<String> getCheckVoiceDataFor(final Intent intent) {
        // Null when the caller sent no such extra; null and empty entries are skipped, so the
        // returned list is never null.
        final ArrayList<String> checkVoiceDataFor = intent
                .getStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR);
        final ArrayList<String> ret = new ArrayList<String>();
        if (checkVoiceDataFor != null) {
            for (String s : checkVoiceDataFor) {
                if (!TextUtils.isEmpty(s)) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }

    /**
     * 是否支持该语言
     */
    private boolean isLanguageSupported(final String lang) {
        boolean isSuport = false;
        // Exact, case-sensitive match, so "zho-chn" is not supported.
        for (String l : SUPPORTED_LANGUAGES) {
            if (l.equals(lang)) {
                isSuport = true;
                break;
            }
        }
        return isSuport;
    }

    /**
     * 语音数据是否已经安装
     */
    private boolean isDataInstalled(final String lang) {
        // Returns true for any language, so every supported language is counted as installed.
        return true;
    }

}
