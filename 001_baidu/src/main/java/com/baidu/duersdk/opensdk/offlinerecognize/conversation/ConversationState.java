/*
 * Holds the state of one slot-filling dialogue: the domain and intent in play, the slot values
 * gathered so far, and an ordered list of steps, each a JSON array of slot entries to ask for.
 * isFinish walks the steps in order and is the only method here that moves currentStep and sets
 * curStepConfigJson, so the try-count methods and getCurState call it first to work on fresh
 * values. Callers fill the state through the setters and addOneStep, and resetStatus puts every
 * field back to its starting value.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.conversation;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baidu.duersdk.opensdk.offlinerecognize.model.PattenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseValueOf") public class ConversationState {

    /**
     * 对话状态
     */
    public final static int STATE_WAITE_START = 0;
    public final static int STATE_STEPING = 1;
    public final static int STATE_END = 2;

    /**
     * 配置槽信息
     */
    JSONObject slotConfig;
    /**
     * 当前所在领域
     */
    String currentDomain;
    /**
     * 当前所在意图
     */
    String currentIntent;
    /**
     * 模板匹配信息
     */
    ArrayList<PattenModel> pattenMatchArray = new ArrayList<>();
    /**
     * 没有选择的模板信息
     */
    ArrayList<PattenModel> pattenMatchNoSelectArray = new ArrayList<>();
    /**
     * 当前获取的slot信息，其中key为slot名称，value为slot的值
     */
    HashMap<String, String> curGetSlotValueMap = new HashMap<>();
    /**
     * slot询问的步骤数组信息
     */
    ArrayList<JSONArray> slotsStepArray = new ArrayList<>();
    /**
     * 当前进行到的slot步骤的标记
     */
    int currentStep = 0;

    /**
     * 步骤步骤出错的次数
     */
    private HashMap<String, Integer> stepTryCountMap = new HashMap<>();
    /**
     * 当前正在进行步骤的配置信息
     */
    JSONObject curStepConfigJson;
    /**
     * 当前正在确认的模板对象
     */
    PattenModel currPattenMode;
    /**
     * 当前所在的状态
     */
    public int currentState = STATE_WAITE_START;

    public JSONObject getSlotConfig() {
        return slotConfig;
    }

    public void setSlotConfig(JSONObject slotConfig) {
        this.slotConfig = slotConfig;
    }

    public String getCurrentDomain() {
        return currentDomain;
    }

    public void setCurrentDomain(String currentDomain) {
        this.currentDomain = currentDomain;
    }

    public String getCurrentIntent() {
        return currentIntent;
    }

    public void setCurrentIntent(String currentIntent) {
        this.currentIntent = currentIntent;
    }

    /**
     * Counts the steps added with addOneStep; isFinish treats index getMaxStep() - 1 as the final
     * step.
     */
    public int getMaxStep() {
        return slotsStepArray.size();
    }

    /**
     * Each item of a step carries "slotname" and a "slotinfo" object with "isNecessary" and
     * "parallel"; steps are checked in the order they are added.
     */
    public void addOneStep(JSONArray step) {
        slotsStepArray.add(step);
    }

    /**
     * Calls isFinish first so the count is filed under the up-to-date step index, keyed as a
     * string: step 2 goes from absent to 1, then to 2.
     */
    public void addCurStepTryCount() {
        isFinish();
        Integer tryCountInteger = stepTryCountMap.get("" + currentStep);
        if (tryCountInteger == null) {
            stepTryCountMap.put("" + currentStep, new Integer(1));
        } else {
            stepTryCountMap.put("" + currentStep, new Integer(tryCountInteger.intValue() + 1));
        }
    }

    /**
     * A step never counted returns 0 and also gets that 0 stored, so its key exists afterwards.
     */
    public int getCurStepTryCount() {
        isFinish();
        Integer tryCountInteger = stepTryCountMap.get("" + currentStep);
        if (tryCountInteger == null) {
            stepTryCountMap.put("" + currentStep, new Integer(0));
        }
        return tryCountInteger != null ? tryCountInteger.intValue() : 0;
    }

    public JSONObject getCurStepConJson() {
        return curStepConfigJson;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * STATE_WAITE_START stays until setCurrentState moves off it; after that each call recomputes
     * the state from isFinish, so STATE_END turns back into STATE_STEPING if a step stops being
     * satisfied.
     */
    public int getCurState() {
        if (currentState == STATE_WAITE_START) {
            currentState = STATE_WAITE_START;
        } else if (isFinish()) {
            currentState = STATE_END;
        } else {
            currentState = STATE_STEPING;
        }
        return currentState;
    }

    /**
     * 判断是否结束
     *
     * @return
     */
    public boolean isFinish() {
        // A step passes when each parallel group among its necessary slots has at least one slot
        // with a non-empty value in curGetSlotValueMap; slots group by equal "parallel" strings
        // and optional slots are ignored. Example: necessary A and B in group p1, C in p2; with A
        // and C filled the step passes, with only A filled p2 fails and false is returned.
        for (int stepIdx = 0; stepIdx < slotsStepArray.size(); stepIdx++) {
            JSONArray stepJsonArray = slotsStepArray.get(stepIdx);
            // The first necessary slot without a value becomes curStepConfigJson on failure, even
            // when a sibling in its group already satisfies that group.
            JSONObject stepNotSatifyJson = null;
            HashMap<String, Boolean> parallelSatifyMap = new HashMap<>();
            for (int stepSlotIdx = 0; stepSlotIdx < stepJsonArray.length(); stepSlotIdx++) {
                try {
                    JSONObject slotStepJson = stepJsonArray.getJSONObject(stepSlotIdx);
                    String slotName = slotStepJson.optString("slotname");
                    JSONObject slotInfoJson = slotStepJson.optJSONObject("slotinfo");
                    // A missing slotinfo gives null here; the resulting exception is caught below
                    // and that slot is skipped.
                    boolean isNecessary = slotInfoJson.optBoolean("isNecessary");
                    if (isNecessary) {
                        String parallelName = slotInfoJson.optString("parallel");
                        if (!TextUtils.isEmpty(curGetSlotValueMap.get(slotName))) {
                            parallelSatifyMap.put(parallelName, new Boolean(true));
                        } else {
                            // False is set only when the group has no entry yet, so a true from an
                            // earlier filled sibling is kept.
                            if (parallelSatifyMap.get(parallelName) == null) {
                                parallelSatifyMap.put(parallelName, new Boolean(false));
                            }
                            if (stepNotSatifyJson == null) {
                                stepNotSatifyJson = slotStepJson;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean isCurStepStisfy = true;
            Iterator<Map.Entry<String, Boolean>> iter = parallelSatifyMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Boolean> entry = iter.next();
                Boolean val = entry.getValue();
                if (!val) {
                    isCurStepStisfy = false;
                    break;
                }
            }
            if (!isCurStepStisfy) {
                curStepConfigJson = stepNotSatifyJson;
                return false;
            }
            // Reached only for a satisfied step, so currentStep ends at the last satisfied step
            // before the first failing one; if step 0 fails it keeps its earlier value.
            currentStep = stepIdx;
        }
        // Every step up to stepIdx was satisfied (an unsatisfied one returned false above).
        // With no steps, 0 >= -1 is true.
        return currentStep >= (slotsStepArray.size() - 1);
    }

    /**
     * 会话状态信息重置
     */
    public void resetStatus() {
        // Collections are emptied in place rather than replaced, and domain and intent become
        // empty strings, not null.
        slotConfig = null;
        // 当前所在领域
        currentDomain = "";
        // 当前所在意图
        currentIntent = "";
        // slot询问的步骤数组信息
        slotsStepArray.clear();
        // 当前获取的slot信息，其中key为slot名称，value为slot的值
        curGetSlotValueMap.clear();
        // 模板匹配信息
        pattenMatchArray.clear();
        // 没有选择的模板信息
        pattenMatchNoSelectArray.clear();
        // 当前进行到的slot步骤的标记
        currentStep = 0;
        // 步骤步骤出错的次数
        stepTryCountMap.clear();
        curStepConfigJson = null;
        currPattenMode = null;
        currentState = STATE_WAITE_START;
    }
}
