/*
 * Represents one template: its pattern, the slot names it fills, domain, intent, confidence and
 * default slot values, plus the query matched against it and the slot values taken from that
 * query. One constructor parses a split line from a template file, another copies an existing
 * model, isEqual compares two models field by field, and getCurrentMatchMap merges default and
 * matched values into one map keyed by slot name.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

// 模板对应的模型对象
public class PattenModel {

    /** 提交请求句子 */
    public String sourceQuery;
    /** 匹配的pattem */
    public String pattern = "";
    /** 匹配的slot的名字数组 */
    public ArrayList<String> matched_slotNameArray = new ArrayList<String>();
    /** 所在领域 */
    public String domain = "";
    /** 所在意图 */
    public String intent = "";
    /** 置信度 */
    public String confidence = "";
    /** 默认Slot的名字值对应的值 */
    public ArrayList<HashMap<String, String>> default_slotValueArray = new ArrayList<HashMap<String, String>>();

    /** 匹配的slot的值数组 */
    public ArrayList<String> matchedSlotValueArray = new ArrayList<String>();

    /** 原始请求中获取到slot的query信息 */
    public String correctionQuery;

    public PattenModel() {
    }

    /**
     * Copies into this object's own lists, but the default-slot maps are the same HashMap objects
     * as in the source, so a change to one shows in both; a null source leaves an empty model.
     */
    public PattenModel(PattenModel templateModel) {
        if (templateModel != null) {
            this.sourceQuery = templateModel.sourceQuery;
            this.pattern = templateModel.pattern;
            this.matched_slotNameArray.addAll(templateModel.matched_slotNameArray);
            this.domain = templateModel.domain;
            this.intent = templateModel.intent;
            this.confidence = templateModel.confidence;
            this.default_slotValueArray.addAll(templateModel.default_slotValueArray);
            this.matchedSlotValueArray = new ArrayList<String>();
            if (templateModel.matchedSlotValueArray != null) {
                this.matchedSlotValueArray.addAll(templateModel.matchedSlotValueArray);
            }
        }
    }

    /**
     * 从加载模板获取的句子转为为javabean
     * 
     * @param templateArr
     *            模板的数组信息
     * @param dataType
     *            加载数据的类别 0 为默认百度的，1为vivo的
     */
    public PattenModel(String[] templateArr, int dataType) {
        // Expects exactly six fields in order: pattern, slot names, domain, intent, confidence,
        // default slots; any other length or a null array throws NullPointerException with a
        // message. Slot names and defaults split on "#" for dataType 1 and on the control
        // character U+0001 otherwise.
        if (templateArr != null && templateArr.length == 6) {
            this.pattern = templateArr[0];
            matched_slotNameArray.clear();
            String[] allSlotsArr = null;
            if (!TextUtils.isEmpty(templateArr[1])) {
                if (dataType == 1) {
                    allSlotsArr = templateArr[1].split("#");
                } else {
                    allSlotsArr = templateArr[1].split("\\x01");
                }
                for (int idx = 0; allSlotsArr != null && idx < allSlotsArr.length; idx++) {
                    matched_slotNameArray.add(allSlotsArr[idx]);
                }
            }

            this.domain = templateArr[2];
            this.intent = templateArr[3];
            this.confidence = templateArr[4];
            // Empty or "NONE" means no defaults. Each default is "name=value" and must split into
            // exactly two parts: "city=Beijing" is kept, while "a=b=c" (three parts) and "city="
            // (split drops the trailing empty part, leaving one) are dropped.
            if (!TextUtils.isEmpty(templateArr[5]) && !"NONE".equals(templateArr[5])) {
                String[] defalutSlotValue = null;
                if (dataType == 1) {
                    defalutSlotValue = templateArr[5].split("#");
                } else {
                    defalutSlotValue = templateArr[5].split("\\x01");
                }
                for (int idx = 0; defalutSlotValue != null && idx < defalutSlotValue.length; idx++) {
                    String aDefaultSlot = defalutSlotValue[idx];
                    if (aDefaultSlot.contains("=")) {
                        String[] defaultRealValue = aDefaultSlot.split("=");
                        if (defaultRealValue.length == 2) {
                            HashMap<String, String> aDefaultRealMap = new HashMap<String, String>();
                            aDefaultRealMap.put("slotname", defaultRealValue[0]);
                            aDefaultRealMap.put("slotvalue", defaultRealValue[1]);
                            default_slotValueArray.add(aDefaultRealMap);
                        }
                    }
                }

            }
        } else {
            throw new NullPointerException("TemplateModel param error");
        }
    }

    /**
     * 判断两个模板对象是否相等
     * @param aModel 另一个模板模型
     * @return
     */
    public boolean isEqual(PattenModel aModel) {
        // sourceQuery treats null and empty as equal, while domain, intent, confidence and pattern
        // need the same value or both null. Default slots, matched values and correctionQuery are
        // not compared.
        boolean result = false;
        if (aModel != null) {
            boolean isSourceQueryEqula = false;
            boolean isDomainEqual = false;
            boolean isIntentEqual = false;
            boolean isConfidenceEqual = false;
            boolean isPattenEqual = false;
            boolean isSlotNameEqual = false;

            if ((sourceQuery != null && sourceQuery.equals(aModel.sourceQuery))
                    || (TextUtils.isEmpty(sourceQuery) && TextUtils.isEmpty(aModel.sourceQuery))) {
                isSourceQueryEqula = true;
            } else {
                isSourceQueryEqula = false;
            }

            if ((domain != null && domain.equals(aModel.domain)) || (domain == null && aModel.domain == null)) {
                isDomainEqual = true;
            } else {
                isDomainEqual = false;
            }

            if ((intent != null && intent.equals(aModel.intent)) || (intent == null && aModel.intent == null)) {
                isIntentEqual = true;
            } else {
                isIntentEqual = false;
            }

            if ((confidence != null && confidence.equals(aModel.confidence))
                    || (confidence == null && aModel.confidence == null)) {
                isConfidenceEqual = true;
            } else {
                isConfidenceEqual = false;
            }

            if ((pattern != null && pattern.equals(aModel.pattern)) || (pattern == null && aModel.pattern == null)) {
                isPattenEqual = true;
            } else {
                isPattenEqual = false;
            }

            // Slot names are compared as sets through containsAll both ways, so order and repeats
            // are ignored: [city, date] equals [date, city, city].
            if (matched_slotNameArray != null && aModel.matched_slotNameArray != null) {
                if (matched_slotNameArray.containsAll(aModel.matched_slotNameArray)
                        && aModel.matched_slotNameArray.containsAll(matched_slotNameArray)) {
                    isSlotNameEqual = true;
                } else {
                    isSlotNameEqual = false;
                }
            } else if (matched_slotNameArray == null && aModel.matched_slotNameArray == null) {
                isSlotNameEqual = true;
            } else {
                isSlotNameEqual = false;
            }

            if (isSourceQueryEqula && isDomainEqual && isIntentEqual && isConfidenceEqual && isPattenEqual
                    && isSlotNameEqual) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 获取当前slot对应的值，包括默认的和从query中获取到的
     * @return
     */
    public HashMap<String, String> getCurrentMatchMap() {
        // Defaults go in first so that a value taken from the query for the same slot name
        // replaces them.
        HashMap<String, String> matchMap = new HashMap<>();
        for (int idx = 0; idx < default_slotValueArray.size(); idx++) {
            HashMap<String, String> hashMap = default_slotValueArray.get(idx);
            String slotName = hashMap.get("slotname");
            String slotValue = hashMap.get("slotvalue");
            matchMap.put(slotName, slotValue);
        }

        for (int idx = 0; idx < matched_slotNameArray.size(); idx++) {
            // Names and values pair by position, and names past the end of the value list are
            // skipped. Example: names [city, date], values [Beijing] and default date=today give
            // {city=Beijing, date=today}.
            if (idx <= (matchedSlotValueArray.size() - 1)) {
                matchMap.put(matched_slotNameArray.get(idx), matchedSlotValueArray.get(idx));
            }
        }
        return matchMap;

    }

}
