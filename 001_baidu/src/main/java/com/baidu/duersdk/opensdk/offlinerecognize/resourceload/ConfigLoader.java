/*
 * Loads the offline recognizer's resources from the app's assets under voicesource: the dictionary
 * file, the template file for the chosen data type, the ignore list, the correction and
 * ignore-avoid maps, the slot configuration and the result data template. Dictionaries for
 * contacts, singers, songs, playlists and apps are extended with names kept in preferences. Each
 * loader reads its file in one call and returns a new object; the JSON loaders print the stack
 * trace on a parse error and return what they built so far, or null for the single-object loaders.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.resourceload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.opensdk.offlinerecognize.model.DicModel;
import com.baidu.duersdk.opensdk.offlinerecognize.model.PattenModel;
import com.baidu.duersdk.utils.FileUtil;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置模板、词典等文件加载类
 */
public class ConfigLoader {

    static final String TAG = "ConfigLoader";
    static String assitantName = "";

    /**
     * 获取模板词典
     * 
     * @param context
     * @return
     */
    public static ArrayList<DicModel> getPattenDicConfig(Context context) {
        ArrayList<DicModel> dicModels = new ArrayList<>();
        ArrayList<String> dicArray = FileUtil.readAssertFileToArray(context,
                "voicesource/dumi_offline.dict");
        // Lines that come before the first header go into this placeholder, which is never added
        // to the result; after that each "[D:...]" header starts a new DicModel and every other
        // non-empty line joins the latest one.
        DicModel tempDicModel = new DicModel();
        long t1 = System.currentTimeMillis();
        for (int idx = 0; dicArray != null && idx < dicArray.size(); idx++) {
            String dicString = dicArray.get(idx);
            if (!TextUtils.isEmpty(dicString)) {
                if (dicString.startsWith("[D:") && dicString.endsWith("]")) {
                    tempDicModel = new DicModel();
                    tempDicModel.setDicName(dicString);
                    dicModels.add(tempDicModel);
                } else {
                    tempDicModel.getDicContentArr().add(dicString);
                }

                // Tested on every line, but only a header can match, so preference names for these
                // five dictionaries are appended right after the header and before the file's own
                // entries.
                if ("[D:human_name]".equals(dicString)) { // 通讯录信息
                    loadContactToDic(tempDicModel, context);
                } else if ("[D:Singer]".equals(dicString)) { // 歌手信息
                    loadSingerToDic(tempDicModel, context);
                } else if ("[D:SongHigh]".equals(dicString)) { // 歌曲
                    loadSongsToDic(tempDicModel, context);
                } else if ("[D:PlayList]".equals(dicString)) { // 播放列表
                    loadPlayListToDic(tempDicModel, context);
                } else if ("[D:H_app]".equals(dicString)) { // APP信息
                    loadAppToDic(tempDicModel, context);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        // Logs how long the parse took in milliseconds.
        AppLogger.i(TAG, "getPattenDicConfig:" + (t2 - t1));
        return dicModels;
    }

    /**
     * 加载语音通讯录信息
     * 
     * @param aDicModel
     * @param context
     */
    public static void loadContactToDic(DicModel aDicModel, Context context) {
        reloadDicWithModel(aDicModel, "[D:human_name]", "com.baidu.duersdk.opensdk.KEY_CONTACT", "name", context);
    }

    /**
     * 加载语音bot歌曲列表
     * 
     * @param aDicModel
     * @param context
     */
    public static void loadSongsToDic(DicModel aDicModel, Context context) {
        reloadDicWithModel(aDicModel, "[D:SongHigh]", "com.baidu.duersdk.opensdk.KEY_SONGS", "songname", context);
    }

    /**
     * 加载语音bot歌手列表
     * 
     * @param aDicModel
     * @param context
     */
    public static void loadSingerToDic(DicModel aDicModel, Context context) {
        // Reads the same preference entry as loadSongsToDic, taking each object's "singername"
        // field instead of "songname".
        reloadDicWithModel(aDicModel, "[D:Singer]", "com.baidu.duersdk.opensdk.KEY_SONGS", "singername", context);
    }

    /**
     * 加载语音bot的App列表
     * 
     * @param aDicModel
     * @param context
     */
    public static void loadAppToDic(DicModel aDicModel, Context context) {
        reloadDicWithModel(aDicModel, "[D:H_app]", "com.baidu.duersdk.opensdk.KEY_APPS", "appname", context);
    }

    /**
     * 加载播放列表名称到词典文件 播放列表
     * 
     * @param aDicModel
     * @param context
     */
    public static void loadPlayListToDic(DicModel aDicModel, Context context) {
        reloadDicWithModel(aDicModel, "[D:PlayList]", "com.baidu.duersdk.opensdk.KEY_PLAYLIST", "playlistname",
                context);
    }

    /**
     * 把偏好设置中保存的信息添加到词典
     * 
     * @param aDicModel
     * @param dicName
     * @param savePrefFileName
     * @param saveJsonKey
     * @param context
     */
    private static void reloadDicWithModel(DicModel aDicModel, String dicName, String savePrefFileName,
            String saveJsonKey, Context context) {
        // Does nothing unless every argument is present and the model's name equals dicName, so
        // passing the wrong dictionary leaves it untouched.
        if (aDicModel != null && !TextUtils.isEmpty(dicName) && !TextUtils.isEmpty(savePrefFileName)
                && !TextUtils.isEmpty(saveJsonKey) && context != null) {
            if (dicName.equals(aDicModel.getDicName())) {
                // The preference must hold a JSON array of objects; each object's saveJsonKey
                // field is appended if it is non-empty and not yet in the dictionary by exact
                // string match. A parse error ends the loop and keeps the names added before it.
                String savedJsonString = PreferenceUtil.getStringEncrypt(context, savePrefFileName, "");
                try {
                    if (!TextUtils.isEmpty(savedJsonString)) {
                        JSONArray savedJsonArr = new JSONArray(savedJsonString);
                        for (int savedIdx = 0; savedIdx < savedJsonArr.length(); savedIdx++) {
                            JSONObject jsonObject = savedJsonArr.getJSONObject(savedIdx);
                            String name = jsonObject.optString(saveJsonKey);
                            if (!TextUtils.isEmpty(name)) {
                                boolean isHaveExsit = false;
                                // A linear scan for each saved name, so cost grows with dictionary
                                // size times the number of saved names.
                                for (int dicIdx = 0; aDicModel.getDicContentArr() != null
                                        && dicIdx < aDicModel.getDicContentArr().size(); dicIdx++) {
                                    String dicContentName = aDicModel.getDicContentArr().get(dicIdx);
                                    if (name.equals(dicContentName)) {
                                        isHaveExsit = true;
                                        break;
                                    }
                                }
                                if (!isHaveExsit) {
                                    if (aDicModel.getDicContentArr() != null) {
                                        aDicModel.getDicContentArr().add(name);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取模板模型
     * 
     * @param context
     */
    public static HashMap<String, ArrayList<PattenModel>> getPattenConfig(Context context, int dataType) {
        ArrayList<PattenModel> pattenNoDicModels = new ArrayList<>();
        ArrayList<PattenModel> pattenDicModels = new ArrayList<>();
        long t1 = System.currentTimeMillis();
        ArrayList<String> pattenStringArr = null;
        // dataType 1 reads the vivo template and splits fields on "^"; any other value reads the
        // duer template and splits on tabs. The same dataType goes to PattenModel so its sub-field
        // separators match the file.
        if (dataType == 1) {
            pattenStringArr = FileUtil.readAssertFileToArray(context, "voicesource/dumi_offline_vivo.template");
        } else {
            pattenStringArr = FileUtil.readAssertFileToArray(context, "voicesource/dumi_offline_duer.template");
        }

        for (int idx = 0; pattenStringArr != null && idx < pattenStringArr.size(); idx++) {
            String aTemplateStr = pattenStringArr.get(idx);
            if (!TextUtils.isEmpty(aTemplateStr)) {
                String[] aTemplateArr = null;
                if (dataType == 1) {
                    aTemplateArr = aTemplateStr.split("\\^");
                } else {
                    aTemplateArr = aTemplateStr.split("\t");
                }
                // Only six-field lines are built, so the PattenModel constructor does not throw
                // here; other lines are skipped without a log.
                if (aTemplateArr != null && aTemplateArr.length == 6) {
                    PattenModel templateModel = new PattenModel(aTemplateArr, dataType);
                    // The test is on the whole line, so "[D:" in any field plus a "]" anywhere
                    // puts the template in "dicpattens"; the rest go to "nodicpattens". Both keys
                    // are always present in the result.
                    if (aTemplateStr.contains("[D:") && aTemplateStr.contains("]")) {
                        pattenDicModels.add(templateModel);
                    } else {
                        pattenNoDicModels.add(templateModel);
                    }
                }
            }
        }
        HashMap<String, ArrayList<PattenModel>> resultMap = new HashMap<>();
        resultMap.put("nodicpattens", pattenNoDicModels);
        resultMap.put("dicpattens", pattenDicModels);
        long t2 = System.currentTimeMillis();
        AppLogger.i(TAG, "getPattenConfig:" + (t2 - t1) + " nodic size:" + pattenNoDicModels.size() + " dicpatten:"
                + pattenDicModels.size());
        return resultMap;

    }

    /**
     * 获取忽略slot的字段信息
     */
    public static ArrayList<String> getIgnoreConfig(Context context) {
        // Returns the lines as FileUtil reads them, with no parsing or filtering.
        ArrayList<String> ignoreArray = FileUtil.readAssertFileToArray(context,
                "voicesource/dumi_offline.ignore");
        return ignoreArray;
    }

    /**
     * 获取语音识别修改词典
     * 
     * @param context
     * @return
     */
    public static HashMap<String, String> getCorrectWordDic(Context context) {
        // The file is a JSON array of objects with "sourceword" and "replaceword"; pairs with
        // either side empty are skipped, and a later duplicate sourceword overwrites an earlier
        // one.
        String replaceDicString = FileUtil.readAssertFileToString(context, "voicesource/dumi_replace.dict");
        HashMap<String, String> correctMap = new HashMap<>();
        try {
            JSONArray replaceJsonArray = new JSONArray(replaceDicString);
            for (int i = 0; i < replaceJsonArray.length(); i++) {
                JSONObject replaceJsonObject = replaceJsonArray.getJSONObject(i);
                String sourceWord = replaceJsonObject.optString("sourceword");
                String replaceWord = replaceJsonObject.optString("replaceword");
                if (!TextUtils.isEmpty(sourceWord) && !TextUtils.isEmpty(replaceWord)) {
                    correctMap.put(sourceWord, replaceWord);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return correctMap;
    }

    /**
     * 获取忽略避免领域字典
     * 
     * @param context
     * @return
     */
    public static HashMap<String, ArrayList<String>> getIgnoreAvoidDic(Context context) {
        HashMap<String, ArrayList<String>> ignoreAvoidMap = new HashMap<>();
        String ignoreAvoidJson = FileUtil.readAssertFileToString(context, "voicesource/dumi_offline.ignoreavoid");
        try {
            // Each item needs a non-empty "name" and a non-empty "avoidarr"; a repeated name
            // replaces the earlier list.
            JSONArray ignoreAvoidJsonArray = new JSONArray(ignoreAvoidJson);
            for (int idx = 0; idx < ignoreAvoidJsonArray.length(); idx++) {
                JSONObject avoidJsonObject = ignoreAvoidJsonArray.getJSONObject(idx);
                String avoidName = avoidJsonObject.optString("name");
                JSONArray avoidArray = avoidJsonObject.optJSONArray("avoidarr");
                if (!TextUtils.isEmpty(avoidName) && avoidArray != null && avoidArray.length() > 0) {
                    ArrayList<String> avoidValueArrayList = new ArrayList<String>();
                    for (int avoidValueIdx = 0; avoidValueIdx < avoidArray.length(); avoidValueIdx++) {
                        avoidValueArrayList.add(avoidArray.getString(avoidValueIdx));
                    }
                    ignoreAvoidMap.put(avoidName, avoidValueArrayList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ignoreAvoidMap;
    }

    /**
     * 获取slot配置
     */
    public static JSONObject getSlotConfig(Context context) {
        String fileContent = FileUtil.readAssertFileToString(context, "voicesource/phoneSlot.conf");
        JSONObject slotJson = null;
        try {
            // Returns null when the file cannot be parsed, so callers must check before use.
            slotJson = new JSONObject(fileContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotJson;
    }

    /**
     * 获取模板对象结果data字段信息
     */
    public static JSONObject getResultData(Context context) {
        String fileContent = FileUtil.readAssertFileToString(context, "voicesource/data.template");
        JSONObject resultJson = null;
        try {
            // As with getSlotConfig, a parse error yields null.
            resultJson = new JSONObject(fileContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /***
     * 获取当前设置的语音助手名称
     * 
     * @param context
     * @return
     */
    public static String getAssistantName(Context context) {
        // The local variable shadows the static field of the same name, which this method neither
        // reads nor changes; an empty or absent preference gives a fixed default name.
        String assitantName = PreferenceUtil.getString(context, "com.baidu.duersdk.opensdk.KEY_ASSISTANTNAME", "");
        if (TextUtils.isEmpty(assitantName)) {
            assitantName = "\u8bed\u97f3\u52a9\u624b";
        }
        return assitantName;
    }

}
