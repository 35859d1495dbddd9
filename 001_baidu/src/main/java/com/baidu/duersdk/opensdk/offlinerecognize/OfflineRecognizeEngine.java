/*
 * Turns a raw user query into a JSON array string describing the matched intent, working entirely
 * from templates and word lists held by the OfflineResourceManager singleton. handleQuery either
 * echoes the query as a "choose" answer or runs the pattern path. The pattern path normalizes the
 * query and tries the first template set, then the second. For each set, findMatchPattens tries
 * dictionary-expanded templates, then plain templates, then dictionary templates on a
 * word-replaced query. Every attempt ends in matchPatten, which full-matches regexes, keeps the
 * highest-confidence and longest templates, fills slot values from capture groups, and hands the
 * survivors to ConversationManager.askQuery for the final result_list and query_info.
 */
package com.baidu.duersdk.opensdk.offlinerecognize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duersdk.opensdk.offlinerecognize.conversation.ConversationManager;
import com.baidu.duersdk.opensdk.offlinerecognize.model.DicModel;
import com.baidu.duersdk.opensdk.offlinerecognize.model.PattenModel;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DefaultLocale covers the argument-less toLowerCase call, and SimpleDateFormat covers the pattern
 * formatter built without an explicit Locale in analysisRemindDataValue.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class OfflineRecognizeEngine {
    
    private static final String TAG ="OfflineRecognizeEngine";
    
    // Context used for every OfflineResourceManager.getInstance lookup; it is the one passed when
    // the singleton was first created.
    private Context context = null;
    // Lazily created singleton, guarded by the synchronized getInstance.
    private static OfflineRecognizeEngine shareInstance = null;
    // Builds the final answer JSON from the matched templates; created once per engine.
    private ConversationManager converManger = null;
    
    // Calls OfflineResourceManager.getInstance once here so the resource manager already exists
    // before the first query asks it for templates or dictionaries.
    public OfflineRecognizeEngine(Context context){
        this.context = context;
        converManger = new ConversationManager(context);
        OfflineResourceManager.getInstance(context);
    }

    // Only the context from the first call is kept; contexts passed in later calls are ignored
    // once the instance exists.
    public static synchronized OfflineRecognizeEngine getInstance(Context context) {
        if (shareInstance == null) {
            shareInstance = new OfflineRecognizeEngine(context);
        }
        return shareInstance;
    }
    
    // Returns true when any entry of any pattern dictionary occurs as a substring of the query; an
    // empty dictionary list gives false. The break only leaves the inner loop, but the flag cannot
    // go back to false.
    private boolean isContentDic(String query) {
        boolean isContanDic = false;

        ArrayList<DicModel> pattenDicArray = OfflineResourceManager.getInstance(context).getPattenDicArray();
        for (int idx = 0; idx < pattenDicArray.size(); idx++) {
            DicModel aDicModel = pattenDicArray.get(idx);
            for (int dicValueIdx = 0; dicValueIdx < aDicModel.getDicContentArr().size(); dicValueIdx++) {
                if (query.contains(aDicModel.getDicContentArr().get(dicValueIdx))) {
                    isContanDic = true;
                    break;
                }
            }
        }

        return isContanDic;
    }
    
    // Keeps only templates whose dictionaries are all hit by the query, then expands them into
    // concrete regexes. Example: dictionary "[city]" holds two cities and the query contains only
    // the first. "[city]" becomes a matched dictionary holding just that city, so a kept template
    // "go to [city]" expands to one pattern with that city in place.
    private ArrayList<PattenModel> compsePattenDicWithQuery(String query, ArrayList<PattenModel> pattenWithDicArray) {
        ArrayList<DicModel> tempMatchDicArray = new ArrayList<DicModel>();
        ArrayList<DicModel> tempNotMatchDicArray = new ArrayList<DicModel>();
        { // 先处理匹配到的所有词典
            // Each DicModel built here holds only the entries found in the query, so later
            // expansion never produces patterns for words the user did not say.
            ArrayList<DicModel> pattenDicArray = OfflineResourceManager.getInstance(context).getPattenDicArray();
            for (int idx = 0; pattenDicArray != null && idx < pattenDicArray.size(); idx++) {
                DicModel aDicModel = pattenDicArray.get(idx);
                DicModel aTempDicModel = new DicModel();
                aTempDicModel.setDicName(aDicModel.getDicName());
                for (int dicValueIdx = 0; dicValueIdx < aDicModel.getDicContentArr().size(); dicValueIdx++) {
                    if (query.contains(aDicModel.getDicContentArr().get(dicValueIdx))) {
                        aTempDicModel.getDicContentArr().add(aDicModel.getDicContentArr().get(dicValueIdx));
                    }
                }
                // A dictionary with an empty entry list, or with no entry in the query, lands in
                // the not-matched list, and it then vetoes every template that names it.
                if (aTempDicModel.getDicContentArr().size() > 0) { // 如果匹配到了
                    tempMatchDicArray.add(aTempDicModel);
                } else {
                    tempNotMatchDicArray.add(aTempDicModel);
                }
            }
        }

        // 保留下来的模板
        ArrayList<PattenModel> tempPattenWithDicModels = new ArrayList<PattenModel>();

        for (int idx = 0; idx < pattenWithDicArray.size(); idx++) {
            PattenModel aPattenModel = pattenWithDicArray.get(idx);
            boolean isContenMatchDic = false;

            // Name tests are substring checks on the raw template text, so a dictionary name that
            // is contained in another name also counts as present.
            for (int dicIdx = 0; dicIdx < tempMatchDicArray.size(); dicIdx++) {
                DicModel aDicModel = tempMatchDicArray.get(dicIdx);
                if (aPattenModel.pattern.contains(aDicModel.getDicName())) {
                    isContenMatchDic = true;
                    break;
                }
            }

            boolean isContenNotMatchDic = false; // 有其他词典
            for (int dicIdx = 0; dicIdx < tempNotMatchDicArray.size(); dicIdx++) {
                DicModel aDicModel = tempNotMatchDicArray.get(dicIdx);
                if (aPattenModel.pattern.contains(aDicModel.getDicName())) {
                    isContenNotMatchDic = true;
                    break;
                }
            }

            // A template needs at least one hit dictionary and no missed one. Templates without
            // any dictionary name are therefore dropped here; comMatchPatten handles those.
            if (isContenMatchDic && !isContenNotMatchDic) {
                tempPattenWithDicModels.add(aPattenModel);
            }
        }

        for (int idx = 0; idx < tempPattenWithDicModels.size(); idx++) {
            PattenModel model = tempPattenWithDicModels.get(idx);
            AppLogger.i(TAG, " match:" + model.pattern + " " + model.domain + " " + model.intent + " " + model.confidence);
        }

        ArrayList<PattenModel> resultPattenWithDicModels = new ArrayList<PattenModel>();
        // Takes templates from the front until the list is empty; each one adds all of its
        // expansions to the result in template order.
        while (tempPattenWithDicModels.size() > 0) {
            PattenModel aPattenModel = tempPattenWithDicModels.get(0);
            String pattenStr = aPattenModel.pattern;

            ArrayList<PattenModel> resultPattenModel = new ArrayList<PattenModel>();
            composePattenDic(pattenStr, aPattenModel, tempMatchDicArray, resultPattenModel);
            resultPattenWithDicModels.addAll(resultPattenModel); // 添加到最终结果集中

            tempPattenWithDicModels.remove(0);
        }

        return resultPattenWithDicModels;
    }
    
    // Recursive expansion: for every dictionary name still in pattenStr, each entry is substituted
    // and the recursion continues. A leaf is reached only when no name remains. Because every name
    // present is tried at every level, a pattern with names A (2 entries) and B (3 entries) yields
    // 6 leaves starting from A and another 6 starting from B, so 12 results in total, each
    // concrete pattern twice.
    private void composePattenDic(String pattenStr, PattenModel aPattenModel, ArrayList<DicModel> dicModels, ArrayList<PattenModel> resultPattenModels) {
        boolean isHaveDic = false;
        for (int idx = 0; idx < dicModels.size(); idx++) {
            String dicName = dicModels.get(idx).getDicName();
            if (pattenStr.contains(dicName)) {
                isHaveDic = true;
                for (int dicIdx = 0; dicIdx < dicModels.get(idx).getDicContentArr().size(); dicIdx++) {
                    // Square brackets in the name are escaped so replaceAll treats them literally
                    // instead of as a character class; every occurrence of the name is replaced at
                    // once.
                    String regxDicName = dicName.replace("[", "\\[").replace("]", "\\]");
                    String dicContent = dicModels.get(idx).getDicContentArr().get(dicIdx);
                    // dicContent is the replacement argument of replaceAll, so each occurrence of
                    // the name becomes that entry.
                    String tempPattenStr = pattenStr.replaceAll(regxDicName, dicContent);
                    composePattenDic(tempPattenStr, aPattenModel, dicModels, resultPattenModels);
                }
            }
        }
        // Only leaves store results; intermediate patterns that still held a name were fully
        // handled by the recursive calls above.
        if (!isHaveDic) { // 如果没有词典。添加本条结果
            PattenModel templateModel = new PattenModel(aPattenModel);// 这个不能用别人的，因为数组参数是引用
            templateModel.pattern = pattenStr;
            resultPattenModels.add(templateModel);
            Log.i(TAG, "comput :" + pattenStr);
        }
    }
    
    // An empty or null query skips all matching and returns "[]". Otherwise extraParam decides
    // between the echo mode and template matching; the context argument is not used here.
    public String handleQuery(String inputQueryOrigin, HashMap<String, String> extraParam, Context context){
        String resultString = "[]";
        // TextUtils.isEmpty treats null and "" alike, so both return the default "[]".
        if (!TextUtils.isEmpty(inputQueryOrigin)) {
            boolean isVivoSelectMode = isVivoSelectMode(extraParam);
            if (isVivoSelectMode) {
                resultString = selectMatchMode(inputQueryOrigin);
            } else {
                resultString = commonPattenMatchMode(inputQueryOrigin);
            }
        }
        
        AppLogger.i(TAG, "handleQuery:result:" + resultString);
        
        return resultString;
    }
    
    // True only when request_from is "5" and client_query_intent parses to JSON whose last_intent
    // and last_domain are both "phone". In addition, the first element of its "intent" array must
    // have slot "voice_command" and intent_name "ask". A null map or any other value gives false.
    private boolean isVivoSelectMode(HashMap<String, String> extraPara) {
        boolean isVivoSelectMode = false;
        if (extraPara != null) {
            if (!TextUtils.isEmpty(extraPara.get("request_from"))
                    && !TextUtils.isEmpty("client_query_intent")) {
                if ("5".equals(extraPara.get("request_from"))) { // vivo
                    try {
                        JSONObject clientQueryIntent = new JSONObject(extraPara.get("client_query_intent"));
                        String lastIntent = clientQueryIntent.optString("last_intent");
                        String lastDomain = clientQueryIntent.optString("last_domain");
                        // optString returns "" for missing keys, so absent last_intent or
                        // last_domain simply fails this test.
                        if ("phone".equals(lastIntent) && "phone".equals(lastDomain)) {
                            JSONArray intentJsonArray = clientQueryIntent.optJSONArray("intent");
                            // If "intent" is absent, optJSONArray yields null and the call throws;
                            // the catch below then leaves the result false.
                            if (intentJsonArray.length() >= 1) {
                                JSONObject intentJsonObject = intentJsonArray.getJSONObject(0);
                                String slotName = intentJsonObject.optString("slot");
                                String intentName = intentJsonObject.optString("intent_name");
                                if ("voice_command".equals(slotName) && "ask".equals(intentName)) {
                                    isVivoSelectMode = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or lookup failure falls through to the false default.
                        e.printStackTrace();
                    }
                }
            }
        }
        return isVivoSelectMode;
    }
    
    // Builds a single-element array whose result echoes the original query as a txt_comm answer
    // with source type "choose". No template matching is done; if JSON building throws, "[]" is
    // returned.
    private String selectMatchMode(String inputQueryOrigin) {
        String resultString = "[]";

        try {
            JSONObject resultJson = new JSONObject();// 最外层
            resultJson.put("status", 0);
            // logid is the current millisecond stamp as produced by StringUtil.toLongString with
            // "0000" appended; ctime and request_time take separate clock reads, so they may
            // differ by a millisecond.
            resultJson.put("logid", StringUtil.toLongString(System.currentTimeMillis()) + "0000");
            resultJson.put("ctime", StringUtil.toLongString(System.currentTimeMillis()));
            resultJson.put("request_time", StringUtil.toLongString(System.currentTimeMillis()));
            resultJson.put("hint_mult", "");
            resultJson.put("se_query", inputQueryOrigin);
            resultJson.put("type", "server");
            
            JSONArray result_list = new JSONArray();// result_list
            JSONObject resultListObject = new JSONObject();// result_list内数据
            JSONObject result_content = new JSONObject();// result_content
            result_content.put("answer", inputQueryOrigin);// result_content
            resultListObject.put("result_content", result_content);// result_content
            resultListObject.put("result_type", "txt_comm");
            resultListObject.put("source_sub_type", "choose");
            resultListObject.put("source_type", "choose");
            result_list.put(resultListObject);
            resultJson.put("result_list", result_list);

            JSONArray resultJsonArray = new JSONArray();
            resultJsonArray.put(resultJson);
            // The outer object is wrapped in a JSONArray so both modes return the same top-level
            // array shape.
            resultString = resultJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultString;
    }
    
    // Normalizes the query, runs the two template sets in order and turns the matches into the
    // response JSON. Matching uses the normalized query, but se_query falls back to the untouched
    // original.
    private String commonPattenMatchMode(String inputQueryOrigin) {
        String resultString = "[]";

        String inputQuery = inputQueryOrigin;
        AppLogger.i(TAG, "handleQuery:query:" + inputQuery);
        inputQuery = StringUtil.fullWidth2halfWidth(inputQuery); // 全角变半角
        AppLogger.i(TAG, "handleQuery-fullwidth:query:" + inputQuery);
        inputQuery = inputQuery.toLowerCase(); // 字母变小写
        // Ignore words are stripped before any template sees the query, so templates must be
        // written without them.
        inputQuery = ignoreString(inputQuery); // 忽略掉queryu中的无用语气强词
        AppLogger.i(TAG, "handleQuery-finishignore:query:" + inputQuery);

        // vivo的词典模板
        ArrayList<PattenModel> pattenNoDicVivoArray = OfflineResourceManager.getInstance(context).getPattenNoDicVivoArray();
        ArrayList<PattenModel> pattenWithDicVivoArray = OfflineResourceManager.getInstance(context).getPattenWithDicVivoArray();
        // The first template set takes priority; the second set is consulted only when the first
        // yields no match.
        ArrayList<PattenModel> resultPattenArr = findMatchPattens(inputQuery, pattenNoDicVivoArray, pattenWithDicVivoArray);

        // findMatchPattens always returns a list, so in practice only an empty result reaches this
        // fallback.
        if (resultPattenArr == null || resultPattenArr.size() == 0) {// 德尔
            ArrayList<PattenModel> pattenNoDicDuerArray = OfflineResourceManager.getInstance(context).getPattenNoDicDuerArray();
            ArrayList<PattenModel> pattenWithDicDuerArray = OfflineResourceManager.getInstance(context).getPattenWithDicDuerArray();
            resultPattenArr = findMatchPattens(inputQuery, pattenNoDicDuerArray, pattenWithDicDuerArray);
        }

        try {
            // With the lists returned by findMatchPattens this test always passes, so even an
            // empty match list reaches askQuery and a response object is built.
            if (resultPattenArr != null) {
                JSONObject resultJson = new JSONObject();// 最外层
                resultJson.put("status", 0);
                resultJson.put("logid", StringUtil.toLongString(System.currentTimeMillis()) + "0000");
                resultJson.put("ctime", StringUtil.toLongString(System.currentTimeMillis()));
                resultJson.put("hint_mult", "");

                long tCondic1 = System.currentTimeMillis();
                // askQuery decides the answer; a non-empty queryString from its result replaces
                // se_query, otherwise the original query is reported.
                JSONObject converJson = converManger.askQuery(resultPattenArr);
                long tCondic2 = System.currentTimeMillis();
                // se_query 
                resultJson.put("se_query", (converJson != null && !TextUtils.isEmpty(converJson.optString("queryString"))) ? converJson.optString("queryString") : inputQueryOrigin);
                AppLogger.i("AppConfigTime", " converManger.askQuery time:" + (tCondic2 - tCondic1));
                
                // When askQuery returns null, the response has no result_list key; otherwise
                // result_list is always present, as an empty array if the conversation result
                // lacks one.
                if (converJson != null) {
                    JSONArray resultList = converJson.optJSONArray("result_list");
                    if (resultList != null) {
                        resultJson.put("result_list",resultList);  
                    } else {
                        resultJson.put("result_list",new JSONArray());
                    }
                    
                    // query_info is nested once more, so the response carries an array whose
                    // single element is the conversation's query_info array.
                    JSONArray queryInfo = converJson.optJSONArray("query_info");
                    if(queryInfo!=null){
                        JSONArray queryResultInfo = new JSONArray();
                        queryResultInfo.put(queryInfo);
                        resultJson.put("query_info",queryResultInfo);  
                    }
                } 

                JSONArray resultArray = new JSONArray();
                resultArray.put(resultJson);
                resultString = resultArray.toString();
            }
        } catch (Exception e) {
            // A failure while building the JSON discards the partial object and returns the "[]"
            // default.
            e.printStackTrace();
        }

        return resultString;
    }
    
    // Three stages, each run only if the previous ones found nothing. Stage one expands dictionary
    // templates, and only if the query contains some dictionary entry. Stage two tries plain
    // templates. Stage three runs dictionary templates on a query rewritten by queryModify.
    private ArrayList<PattenModel> findMatchPattens(String inputQuery, ArrayList<PattenModel> pattenNoDicArray, ArrayList<PattenModel> pattenWithDicArray) {
        ArrayList<PattenModel> resultPattenArr = new ArrayList<PattenModel>();
        long t1 = System.currentTimeMillis();
        boolean isContanDic = isContentDic(inputQuery);
        long t2 = System.currentTimeMillis();
        AppLogger.i("AppConfigTime", " isContentDic:" + (t2 - t1));
        // The dictionary check looks at the shared pattern dictionaries, not at the template set
        // passed in, so it is the same for both sets.
        if (isContanDic) {
            // 先找词典相关的
            long tCondic1 = System.currentTimeMillis();
            resultPattenArr = matchDicPatten(inputQuery, pattenWithDicArray);
            long tCondic2 = System.currentTimeMillis();
            AppLogger.i("AppConfigTime", " 词典相关的匹配 time:" + (tCondic2 - tCondic1));
        }
        // Stage one's list is empty whenever it ran without a hit or did not run at all.
        if (resultPattenArr == null || resultPattenArr.size() <= 0) {// 词典没找到，最通用的找
            long tCondic1 = System.currentTimeMillis();
            resultPattenArr = comMatchPatten(inputQuery, pattenNoDicArray);
            long tCondic2 = System.currentTimeMillis();
            AppLogger.i("AppConfigTime", " 普通匹配 time:" + (tCondic2 - tCondic1));
        }
        // Stage three is not gated by isContentDic, so a replacement can introduce a dictionary
        // word that the original query lacked.
        if (resultPattenArr == null || resultPattenArr.size() <= 0) { // 如果没找到，修正query后再用词典模板匹配
            String replaceQuery = queryModify(inputQuery); // 对query替换一下
            long tCondic1 = System.currentTimeMillis();
            // An unchanged query was already tried in stage one or could not contain a dictionary
            // word, so the dictionary templates are skipped.
            if (!inputQuery.equals(replaceQuery)) {
                resultPattenArr = matchDicPatten(replaceQuery, pattenWithDicArray);
            }
            long tCondic2 = System.currentTimeMillis();
            AppLogger.i("AppConfigTime", " query修正 time:" + (tCondic2 - tCondic1));
        }
        return resultPattenArr;
    }

    // Applies at most one replacement: the first map key found in the query, with all its literal
    // occurrences replaced. HashMap iteration order is unspecified, so when several keys occur,
    // which one wins is not defined by insertion order.
    private String queryModify(String query) {
        String resultStr = query;
        HashMap<String, String> replaceWord = OfflineResourceManager.getInstance(context).getReplaceWord();
        Iterator<Map.Entry<String, String>> iter = replaceWord.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String dicName = entry.getKey();
            String value = entry.getValue();
            if (query.contains(dicName)) {
                // String.replace works on literal text, so keys need no regex escaping here,
                // unlike the ignore words.
                resultStr = query.replace(dicName, value);
                break;
            }
        }
        return resultStr;
    }

    // The query is used twice: once to select and expand dictionary templates, then as the string
    // the expanded regexes must fully match.
    private ArrayList<PattenModel> matchDicPatten(String inputQuery, ArrayList<PattenModel> pattenWithDicArray) {
        ArrayList<PattenModel> tempComposePattenArr = compsePattenDicWithQuery(inputQuery, pattenWithDicArray);

        // 拼接完了模板开始正则匹配
        ArrayList<PattenModel> resultPattenArr = matchPatten(inputQuery, tempComposePattenArr);

        return resultPattenArr;
    }

    // Tries the query with "的" removed first, then the query as it was, so templates may be
    // written either with or without that particle.
    private ArrayList<PattenModel> comMatchPatten(String inputQuery, ArrayList<PattenModel> pattenNoDicArray) {
        String ignoreQuery = ignoreDeString(inputQuery);
        ArrayList<PattenModel> resultPattenArr = matchPatten(ignoreQuery, pattenNoDicArray);
        // matchPatten never returns null, so only an empty result triggers the retry.
        if (resultPattenArr == null || resultPattenArr.size() == 0) { // 如果没匹配到结果。在拿没处理过的query匹配一下
            resultPattenArr = matchPatten(inputQuery, pattenNoDicArray);
        }
        return resultPattenArr;
    }

    // 将模型中无效或者扰乱的字词去掉
    private String ignoreString(String inputQuery) {
        // Works in two passes. First it collects the words protected by dictionaries present in
        // the query. Then it removes every other ignore word. Presence is checked against the
        // query as passed in, before any removal.
        String resultString = inputQuery;

        // 准备哪些dic是用来干啥的
        HashMap<String, String> realDontIgnoreMap = new HashMap<String, String>();
        // Each key maps to a list of ignore words that must survive whenever the key occurs in the
        // query.
        HashMap<String, ArrayList<String>> dontIgnoreMap = OfflineResourceManager.getInstance(context).getDontIgnoreMap();
        Iterator<Map.Entry<String, ArrayList<String>>> iter = dontIgnoreMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String dicName = entry.getKey();
            ArrayList<String> slotValue = entry.getValue();
            // Example: if a key maps to ["吧"] and the query contains that key, "吧" is marked
            // protected and stays in the query.
            if (inputQuery.contains(dicName)) { // 如果query中有某个dic，那么就这个里面的东西就不能忽略了
                for (int i = 0; i < slotValue.size(); i++) {
                    realDontIgnoreMap.put(slotValue.get(i), "true");
                }
            }
        }

        // Ignore words are removed in list order, so removing an earlier word can join text on
        // both sides into an occurrence of a later word.
        ArrayList<String> ingnoreArray = OfflineResourceManager.getInstance(context).getIngnoreArray();
        for (int idx = 0; idx < ingnoreArray.size(); idx++) {
            String ignoreStr = ingnoreArray.get(idx);
            String dontNeedIgonre = realDontIgnoreMap.get(ignoreStr);
            // replaceAll treats each ignore word as a regular expression; empty words are skipped.
            if (!TextUtils.isEmpty(ignoreStr) && dontNeedIgonre == null) { // 过滤掉不需要忽略的词
                resultString = resultString.replaceAll(ignoreStr, "");
            }
        }

        return resultString;
    }

    // Removes every "的" from the query; null or empty input is returned unchanged.
    private String ignoreDeString(String inputQuery) {
        String resultString = inputQuery;
        
        if (!TextUtils.isEmpty(resultString)) {
            resultString = resultString.replaceAll("的", "");
        }

        return resultString;
    }

    // 匹配正则模版
    private ArrayList<PattenModel> matchPatten(String inputQuery, ArrayList<PattenModel> withMatchPattenArray) {
        // Narrows full-regex matches in four steps: highest confidence, then longest pattern text,
        // then slot extraction with the remind filter, then removal of duplicates. The returned
        // list is new and holds copies, not the template list's own entries.
        ArrayList<PattenModel> matchTemplateArr = new ArrayList<PattenModel>();
        for (int i = 0; i < withMatchPattenArray.size(); i++) {
            PattenModel templateModel = withMatchPattenArray.get(i);
            // String.matches requires the whole query to match the template, not just a substring.
            if (inputQuery.matches(templateModel.pattern)) {
                AppLogger.i(TAG, "匹配到:" + templateModel.pattern + " " + templateModel.domain + " " + templateModel.intent + " " + templateModel.confidence);
                matchTemplateArr.add(templateModel);
            }
        }

        { // 如果有多个匹配结果，只保留大confidence的
            // Confidences that are empty or not integers are skipped when finding the maximum,
            // which starts at 0.
            int maxConfidence = 0;
            for (int idx = 0; idx < matchTemplateArr.size(); idx++) {
                PattenModel templateModel = matchTemplateArr.get(idx);
                try {
                    if (!TextUtils.isEmpty(templateModel.confidence)) {
                        int tempConfidence = Integer.valueOf(templateModel.confidence);
                        if (tempConfidence > maxConfidence) {
                            maxConfidence = tempConfidence;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removes one lower-confidence template per pass and restarts the scan, because
            // removing by index shifts the later entries. Example: confidences "80", "60" and ""
            // leave "80" and "", since templates without a numeric confidence are never removed.
            boolean isHaseRemove = true;
            // Filtering stops once a single match is left.
            while (isHaseRemove && matchTemplateArr.size() > 1) { // 如果还是多于1个
                isHaseRemove = false;
                for (int idx = 0; idx < matchTemplateArr.size(); idx++) {
                    PattenModel templateModel = matchTemplateArr.get(idx);
                    try {
                        if (!TextUtils.isEmpty(templateModel.confidence)) {
                            int tempConfidence = Integer.valueOf(templateModel.confidence);
                            if (tempConfidence < maxConfidence) {
                                AppLogger.i(TAG, "remove-confidence:" + templateModel.pattern + " " + templateModel.domain + " " + templateModel.intent + " " + templateModel.confidence);
                                matchTemplateArr.remove(idx);
                                isHaseRemove = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        { // 如果依然有多个匹配到的
            // The length is that of the stored pattern string, which for dictionary templates is
            // the expanded text, so longer expansions win ties.
            int maxTemlateLength = 0;
            for (int idx = 0; idx < matchTemplateArr.size(); idx++) {
                PattenModel templateModel = matchTemplateArr.get(idx);
                try { // 选择最长匹配到的
                    if (!TextUtils.isEmpty(templateModel.pattern)) {
                        int tempLength = templateModel.pattern.length();
                        if (tempLength > maxTemlateLength) {
                            maxTemlateLength = tempLength;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same remove-and-rescan loop as the confidence filter, here dropping patterns shorter
            // than the longest.
            boolean isHaseRemove = true;
            while (isHaseRemove && matchTemplateArr.size() > 1) {// 如果还是多于1个
                isHaseRemove = false;
                for (int idx = 0; idx < matchTemplateArr.size(); idx++) {
                    PattenModel templateModel = matchTemplateArr.get(idx);
                    try {
                        if (!TextUtils.isEmpty(templateModel.pattern)) {
                            int tempLength = templateModel.pattern.length();
                            if (tempLength < maxTemlateLength) {
                                AppLogger.i(TAG, "remove-pattenlength:" + templateModel.pattern + " " + templateModel.domain + " " + templateModel.intent + " " + templateModel.confidence);
                                matchTemplateArr.remove(idx);
                                isHaseRemove = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        AppLogger.i(TAG, "matchPatten-最终结果：" + matchTemplateArr.size());

        // 过滤掉一些不符合要求的，比如按正则无法截取出slot的，
        ArrayList<PattenModel> finalMatchTemplateArr = new ArrayList<PattenModel>();
        // The same query is matched again inside analysisSlotValue to read the capture groups.
        for (int idx = 0; idx < matchTemplateArr.size(); idx++) {
            // Slot values are written into a new model built by the PattenModel copy constructor,
            // not into the entry from the filtered list.
            PattenModel matchTemplate = new PattenModel(matchTemplateArr.get(idx));
            analysisSlotValue(matchTemplate, inputQuery);
            AppLogger.i(TAG, "matchPatten-最终剩下:" + matchTemplate.pattern + " " + matchTemplate.domain + " " + matchTemplate.intent + " " + matchTemplate.confidence);
            boolean addToFinalArray = true;
            // A remind/remind match survives only if its remind_time_data slot has a non-empty
            // value. analysisRemindDataValue returns "" when no hour or time type can be read, so
            // such queries are dropped here.
            if (addToFinalArray && matchTemplate.domain.equals("remind") && matchTemplate.intent.equals("remind")) {
                String name = null;
                for (int i = 0; i < matchTemplate.matched_slotNameArray.size(); i++) {
                    name = matchTemplate.matched_slotNameArray.get(i);
                    if (name.equals("remind_time_data")) {
                        if (i < matchTemplate.matchedSlotValueArray.size()) {
                            if (TextUtils.isEmpty(matchTemplate.matchedSlotValueArray.get(i))) {
                                addToFinalArray = false;
                                break;
                            }
                        }
                    }
                }
            }
            if (addToFinalArray) {
                // sourceQuery records the string that actually matched, which may be the query
                // with "的" removed or rewritten by queryModify rather than the normalized input.
                matchTemplate.sourceQuery = inputQuery;
                finalMatchTemplateArr.add(matchTemplate);
            }
        }
        // 去除完全相同的成员
        { // 去除完全相同的slot
            // Whenever two models are equal by isEqual, the earlier one is removed and the scan
            // restarts, so the last copy of each equal group is the one that remains.
            boolean isHave = true;
            while (isHave) {
                isHave = false;
                PattenModel aModel = null;
                for (int idx = 0; idx < finalMatchTemplateArr.size(); idx++) {
                    if (isHave) {
                        break;
                    }
                    aModel = finalMatchTemplateArr.get(idx);
                    for (int idxMatch = idx + 1; idxMatch < finalMatchTemplateArr.size(); idxMatch++) {
                        PattenModel aModelToMatch = finalMatchTemplateArr.get(idxMatch);
                        if (aModel.isEqual(aModelToMatch)) {
                            finalMatchTemplateArr.remove(idx);
                            isHave = true;
                            break;
                        }
                    }
                }
            }
        }
        return finalMatchTemplateArr;
    }

    // Capture group i supplies the value for slot name i−1. Values are appended in group order,
    // including groups beyond the number of slot names and null groups that did not take part in
    // the match.
    private void analysisSlotValue(PattenModel templateModel, String inputQuery) {
        // 提取query中slot的值
        String regx = templateModel.pattern;
        // The pattern is compiled again for each call; the caller has already checked that it
        // fully matches this query.
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(inputQuery);

        AppLogger.i(TAG, "getString-param：str:" + inputQuery + " regx:" + regx);
        // The matcher.matches() call inside this log statement is what runs the match; without it,
        // matcher.group below would throw IllegalStateException because no match has been
        // attempted.
        AppLogger.i(TAG, "getString-match:" + matcher.matches() + " " + matcher.groupCount());
        for (int idx = 1; idx <= matcher.groupCount(); idx++) {
            AppLogger.i(TAG, "getString-group str:" + matcher.group(idx));
            String groupValue = matcher.group(idx);
            { // 提取出slot的值
                String matchValue = groupValue;
                // Groups beyond the slot-name list keep their raw value, as no slot name can
                // select a conversion for them.
                if (idx - 1 < templateModel.matched_slotNameArray.size()) {
                    String slotMatchName = templateModel.matched_slotNameArray.get(idx - 1);
                    // Only remind_time_data in a remind/remind template is converted, into a
                    // timestamp string, using the template's current "timetype" entry.
                    if ("remind_time_data".equals(slotMatchName) && "remind".equals(templateModel.domain) && "remind".equals(templateModel.intent)) {// 对齐处理一下
                        matchValue = analysisRemindDataValue(groupValue, templateModel.getCurrentMatchMap().get("timetype"));
                    }
                }
                AppLogger.i(TAG, "getString-group str:" + matchValue);
                templateModel.matchedSlotValueArray.add(matchValue);
            }
        }
        // correctionQuery records the exact string the slots were extracted from.
        templateModel.correctionQuery = inputQuery;
        AppLogger.i(TAG, "getString-param：pinyin handle-str:" + inputQuery);
    }

    // Converts a spoken hour into the string form of an epoch-millisecond timestamp for that hour
    // today, or tomorrow if the hour is already past. Example: at 15:20 with hour 9 and timeType
    // "1", 9 < 15, so the result is tomorrow at 09:00:00.
    String analysisRemindDataValue(String matchValue, String timeType) {
        String timeStr = "";
        // A result of -1 from TimeUtil.getStringInt is taken as "no hour" and yields "".
        int time = TimeUtil.getStringInt(matchValue);
        if (time == -1) {
            return timeStr;
        }
        // Without a time type the hour cannot be placed, so "" is returned and the remind match is
        // later dropped.
        if (TextUtils.isEmpty(timeType)) {
            return timeStr;
        }
        // Calendar.MONTH counts from 0, hence the +1 to match the "MM" field parsed below.
        Calendar now = Calendar.getInstance();
        int curYear = now.get(Calendar.YEAR);
        int curMonth = now.get(Calendar.MONTH) + 1;
        int curDay = now.get(Calendar.DAY_OF_MONTH);
        int curHour = now.get(Calendar.HOUR_OF_DAY);

        // ： 标记开始
        int toYear = curYear;
        int toMounth = curMonth;
        int toDay = curDay;
        int toHour = time;
        { // 转化
            // With timeType "1" the first branch is taken and the hour is used as spoken, as a
            // 24-hour value.
            if ("1".equals(timeType)) { // 凌晨
            } else if ("1".equals(timeType)) {// 早上
                if (toHour <= 12) {
                    toHour += 12;
                }
            } else if ("1".equals(timeType)) {// 早上
                if (toHour <= 12) {
                    toHour += 12;
                }
            } else if ("1".equals(timeType)) {// 早上
                if (toHour <= 12) {
                    toHour += 12;
                }
            } else if ("1".equals(timeType)) {// 早上
                if (toHour <= 12) {
                    toHour += 12;
                }
            } else if ("1".equals(timeType)) {// 早上
                if (toHour <= 12) {
                    toHour += 12;
                }
            }
        }

        { // 校准
            // Only the hour is compared, so an hour equal to the current hour stays on today even
            // if its minutes have passed.
            if (toHour < curHour) {
                toDay++;
            }
        }

        // ：标记结束

        String newTime = toYear + "-" + toMounth + "-" + toDay + " " + toHour + ":00:00";
        // The formatter is lenient by default, so a day pushed past the month's end, such as 32,
        // rolls into the next month instead of failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(newTime);
            // date.getTime() gives epoch milliseconds in the device's default time zone; a parse
            // failure leaves timeStr empty.
            timeStr = StringUtil.toLongString(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }
}
