/*
 * Runs a multi-turn slot-filling dialog over offline pattern matches and renders each turn's reply
 * from JSON templates. Each askQuery call picks one candidate pattern. It then either starts a
 * conversation, loading that domain/intent's slot config and steps, or adds slots from the new
 * utterance to the running one. The reply's result_list and query_info come from a named template
 * in resultDataJson, with its placeholders filled from config, slot values and the assistant name.
 * The ConversationState in currentConverState carries the conversation between calls and is reset
 * once it finishes, is cancelled or runs past its try limit.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.opensdk.offlinerecognize.TimeUtil;
import com.baidu.duersdk.opensdk.offlinerecognize.model.PattenModel;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.ConfigLoader;
import com.baidu.duersdk.opensdk.utils.PinYinUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationManager {

	/**
	 * Conversation state shared by successive askQuery calls: chosen pattern, domain, intent,
	 * steps, try count and collected slot values.
	 */
	ConversationState currentConverState;

	/**
	 * Slot configs keyed first by domain, then by intent; each may hold "slots" (with "stepcount"
	 * and "stepN" arrays) and "allNeceSlotsFullfill".
	 */
	JSONObject slotConfigJsonObj;

	/**
	 * Reply templates keyed by template name, each holding "result_list" and/or "query_info" text,
	 * plus fixed entries such as NO_RESULT and CANCEL_MULTI_POLL.
	 */
	JSONObject resultDataJson;

	/**
	 * Fallback value for the [N:assistant_name] placeholder when the config in use has no
	 * "assistant_name" key.
	 */
	String assitantName = "";

	public ConversationManager(Context context){
		// If a loader throws, the later assignments are skipped, so those fields keep their
		// defaults; currentConverState stays null if the failure comes before its line.
		try{
			slotConfigJsonObj = ConfigLoader.getSlotConfig(context);
			resultDataJson = ConfigLoader.getResultData(context);
			assitantName = ConfigLoader.getAssistantName(context);
			currentConverState = new ConversationState();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handles one user turn given its candidate patterns and returns a JSON object with
	 * result_list, queryString and, when built, query_info; every exception is caught, so callers
	 * get a partly filled object rather than an error.
	 */
	public JSONObject askQuery(ArrayList<PattenModel> pattenArr){
		JSONObject resultJson = new JSONObject();
		try{
			String queryString = "";
			// Only the two listed states change the conversation here; any other state goes
			// straight to building the reply.
			switch(currentConverState.getCurState()){
			case ConversationState.STATE_WAITE_START:
				// Reset before choosing, so slots and steps from an earlier conversation do not
				// carry into the new one.
				currentConverState.resetStatus();
				try {
					ArrayList<PattenModel> extraArray = new ArrayList<PattenModel>();
					currentConverState.currPattenMode = getOptimalPatten(pattenArr,extraArray);
					queryString = currentConverState.currPattenMode != null ? currentConverState.currPattenMode.correctionQuery : "";
					// Both the full candidate list and the unchosen ones are kept; the unchosen
					// ones add their intents to query_info when the conversation finishes.
					currentConverState.pattenMatchArray = pattenArr; 
					currentConverState.pattenMatchNoSelectArray = extraArray; 
					
					if(currentConverState.currPattenMode != null){
						currentConverState.setCurrentDomain(currentConverState.currPattenMode.domain);
						currentConverState.setCurrentIntent(currentConverState.currPattenMode.intent);
						// Slot config is looked up as slotConfigJsonObj[domain][intent]; when
						// either level is missing, the state keeps whatever config resetStatus
						// left.
						if (slotConfigJsonObj.optJSONObject(currentConverState.currPattenMode.domain)!=null&&slotConfigJsonObj.optJSONObject(currentConverState.currPattenMode.domain).optJSONObject(currentConverState.currPattenMode.intent)!=null){
							currentConverState.setSlotConfig(slotConfigJsonObj.optJSONObject(currentConverState.currPattenMode.domain).optJSONObject(currentConverState.currPattenMode.intent));
						}
						
						if(currentConverState.getSlotConfig().optJSONObject("slots")!=null){
							JSONObject slotsJson = currentConverState.getSlotConfig().optJSONObject("slots");
							// getInt throws when "stepcount" is absent, which lands in the catch
							// below; with stepcount 2, "step0" then "step1" are added in that
							// order.
							int stepCount = slotsJson.getInt("stepcount");
							for (int stepIdx=0; stepIdx<stepCount; stepIdx++){
								JSONArray stepJsonArr = slotsJson.optJSONArray("step"+stepIdx);
								currentConverState.addOneStep(stepJsonArr);
							}
						}
						// Slots matched in the opening utterance, with defaults for any left
						// empty, seed the collected values before the first step is asked.
						HashMap<String, String> curMatchMap = parseCurSlopMatchMap(currentConverState.currPattenMode);
						currentConverState.curGetSlotValueMap.putAll(curMatchMap);
						
						currentConverState.setCurrentState(ConversationState.STATE_STEPING);
						currentConverState.addCurStepTryCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing slotConfig means a finished conversation finds no fullfill template
					// and falls back to NO_RESULT.
					currentConverState.slotConfig = null;
				}
				break;
			case ConversationState.STATE_STEPING:
				ArrayList<PattenModel> extraArray = new ArrayList<PattenModel>();
				// A follow-up utterance is chosen the same way, but only phone telephone/sms
				// conversations take slots from it; queryString reflects this turn's corrected
				// query.
				PattenModel templateModel = getOptimalPatten(pattenArr,extraArray);
				queryString = templateModel != null ? templateModel.correctionQuery : "";
				HashMap<String, String> matchSlotMap = getCurSlotMatchConversation(currentConverState, templateModel);
				currentConverState.curGetSlotValueMap.putAll(matchSlotMap);
				currentConverState.addCurStepTryCount();
				break;
			}
			JSONArray resultListJsonArr = null;
			JSONArray queryInfoJsonArr =null;
			try{
				if (currentConverState.isFinish()){
					if (currentConverState.slotConfig!=null && currentConverState.slotConfig.optJSONObject("allNeceSlotsFullfill")!=null){
						JSONObject fullfillJson = currentConverState.slotConfig.optJSONObject("allNeceSlotsFullfill");
						String dataTemplate = fullfillJson.optString("dataTemplate");
						// Phone conversations that collected a "confirm" slot override the
						// configured template: "0" picks the fullfill template and any other value
						// the cancel one, e.g. sms with confirm "1" gives
						// phone_sms_fullfill_cancel.
						if("phone".equals(currentConverState.currentDomain)&&currentConverState.curGetSlotValueMap.get("confirm")!=null){
							if("telephone".equals(currentConverState.currentIntent)){
								if("0".equals(currentConverState.curGetSlotValueMap.get("confirm"))){
									dataTemplate = "phone_telephone_fullfill";
								}else{
									dataTemplate = "phone_telephone_fullfill_cancel";
								}
							}else if("sms".equals(currentConverState.currentIntent)){
								if("0".equals(currentConverState.curGetSlotValueMap.get("confirm"))){
									dataTemplate = "phone_sms_fullfill";
								}else{
									dataTemplate = "phone_sms_fullfill_cancel";
								}
							}
						}
						JSONObject curResultData = resultDataJson.optJSONObject(dataTemplate);
						resultListJsonArr = handResultList(curResultData,fullfillJson,currentConverState.currPattenMode);
						queryInfoJsonArr = handQueryInfo(curResultData,fullfillJson,currentConverState.currPattenMode);					
					}
					// Each unchosen candidate whose own config has a non-empty fullfill template
					// adds its intents, but only when its query_info holds exactly one entry; they
					// are appended to the first entry's intent_lists in the main query_info.
					for (int idx=0; idx<currentConverState.pattenMatchNoSelectArray.size(); idx++){
						PattenModel aNoUsePatten = currentConverState.pattenMatchNoSelectArray.get(idx);
						if (slotConfigJsonObj.optJSONObject(aNoUsePatten.domain)!=null && slotConfigJsonObj.optJSONObject(aNoUsePatten.domain).optJSONObject(aNoUsePatten.intent)!=null){
							JSONObject configJson = slotConfigJsonObj.optJSONObject(aNoUsePatten.domain).optJSONObject(aNoUsePatten.intent);
							if(configJson!=null && configJson.optJSONObject("allNeceSlotsFullfill")!=null){
								JSONObject fullfillJson = configJson.optJSONObject("allNeceSlotsFullfill");
								String dataTemplate = fullfillJson.optString("dataTemplate");
								if (!TextUtils.isEmpty(dataTemplate)){
									JSONObject curResultData = resultDataJson.optJSONObject(dataTemplate);
									JSONArray noOptimalQueryInfoJsonArr = handQueryInfo(curResultData,fullfillJson,aNoUsePatten);
									try{
										// If the main query_info is null or lacks intent_lists,
										// the resulting exception is caught here and only this
										// candidate's intents are dropped.
										if (noOptimalQueryInfoJsonArr.length()==1){
											JSONArray optimalIntenList = noOptimalQueryInfoJsonArr.optJSONObject(0).optJSONArray("intent_lists");
											for (int optimalIntenListIdx=0; optimalIntenListIdx<optimalIntenList.length(); optimalIntenListIdx++){
												JSONObject optimalIntent = optimalIntenList.optJSONObject(optimalIntenListIdx);
												queryInfoJsonArr.optJSONObject(0).optJSONArray("intent_lists").put(optimalIntent);
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
						}
					}
					// The state is reset only after the reply has been built from it.
					currentConverState.resetStatus();
				}else{
					ArrayList<PattenModel> extraArray = new ArrayList<PattenModel>();
					// The pattern is chosen again from this turn's input only to test for a cancel
					// request.
					PattenModel templateModel = getOptimalPatten(pattenArr,extraArray);
					boolean isCancelMutlt = isCancelMult(templateModel);
					int curStepTryCount = currentConverState.getCurStepTryCount();
					if (isCancelMutlt){
						currentConverState.resetStatus();
						if (resultDataJson.optJSONObject("CANCEL_MULTI_POLL")!=null && resultDataJson.optJSONObject("CANCEL_MULTI_POLL").optJSONArray("result_list")!=null){
							resultListJsonArr = resultDataJson.optJSONObject("CANCEL_MULTI_POLL").optJSONArray("result_list");
						}
					}else if (curStepTryCount>2){
						resultListJsonArr = getExitResultJsonObject(currentConverState.currentDomain,currentConverState.currentIntent);
						currentConverState.resetStatus();
					}else{
						// Otherwise the reply prompts for the current step, using the dataTemplate
						// under that step's "slotinfo".
						JSONObject stepConfigJson = currentConverState.getCurStepConJson();
						if (stepConfigJson!=null){
							JSONObject slotInfoJson = stepConfigJson.optJSONObject("slotinfo");
							String dataTemplate = slotInfoJson.optString("dataTemplate");
							JSONObject curResultData = resultDataJson.optJSONObject(dataTemplate);
							resultListJsonArr = handResultList(curResultData,slotInfoJson,currentConverState.currPattenMode);
							queryInfoJsonArr = handQueryInfo(curResultData,slotInfoJson,currentConverState.currPattenMode);			
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// With no built result_list, NO_RESULT's list is used; if that is missing too,
			// result_list is left out.
			if (resultListJsonArr!=null){
				resultJson.put("result_list", resultListJsonArr);
			}else{
				if (resultDataJson.optJSONObject("NO_RESULT")!=null&&resultDataJson.optJSONObject("NO_RESULT").optJSONArray("result_list")!=null){
					resultJson.put("result_list", resultDataJson.optJSONObject("NO_RESULT").optJSONArray("result_list"));					
				}
			}
			
			// correctionQuery of the chosen pattern may itself be null, so queryString is forced
			// to a string.
			if (queryString==null){
				queryString = "";
			}
			resultJson.put("queryString",queryString);
			if (queryInfoJsonArr!=null){
				resultJson.put("query_info", queryInfoJsonArr);					
			}
						
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultJson;
	}
	
	
	/**
	 * Builds the key from domain and intent, e.g. "phone" and "sms" give
	 * "cancel_multi_poll_outmaxcount_phone_sms"; returns null when no such template has a
	 * result_list, so askQuery falls back to NO_RESULT.
	 */
	private JSONArray getExitResultJsonObject(String domain, String intent){
		JSONArray exitJsonArray = null;
		try{
			String jsonTempkeyName = "cancel_multi_poll_outmaxcount_"+domain+"_"+intent;
			if (resultDataJson.optJSONObject(jsonTempkeyName)!=null && resultDataJson.optJSONObject(jsonTempkeyName).optJSONArray("result_list")!=null){
				exitJsonArray = resultDataJson.optJSONObject(jsonTempkeyName).optJSONArray("result_list");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return exitJsonArray;
	}
	
	/**
	 * Returns slot values to merge from a follow-up pattern; it is non-empty only while the
	 * conversation is phone telephone or phone sms. A null pattern throws inside the try and
	 * yields an empty map.
	 */
	private HashMap<String, String> getCurSlotMatchConversation(ConversationState conversationState, PattenModel pattenModel){
		HashMap<String, String> matchSlotMap = new HashMap<String, String>();
		try{
			if         ("phone".equals(conversationState.currentDomain)&&"telephone".equals(conversationState.currentIntent)
					||  "phone".equals(conversationState.currentDomain)&&"sms".equals(conversationState.currentIntent)){
				if       ("phone".equals(pattenModel.domain)&&"telephone".equals(pattenModel.intent)
						||"phone".equals(pattenModel.domain)&&"sms".equals(pattenModel.intent)){
					HashMap<String, String> curMatchSlotMap = pattenModel.getCurrentMatchMap();
					// Each pair is {slot name in the new match, slot name to store it under};
					// empty values are skipped so they cannot overwrite collected ones.
					String[][] findSlotName = {{"name","name"},{"number","number"}};
					for (int idx=0; idx<findSlotName.length; idx++){
						String slotName = findSlotName[idx][0];
						String slotValue = curMatchSlotMap.get(slotName);
						if (!TextUtils.isEmpty(slotValue)){
							matchSlotMap.put(findSlotName[idx][1], slotValue);
						}
						
					}
				}else if ("phone".equals(pattenModel.domain)&&"contact".equals(pattenModel.intent)){
					HashMap<String, String> curMatchSlotMap = pattenModel.getCurrentMatchMap();
					// A contact match supplies its display name as the conversation's "name" slot.
					String[][] findSlotName = {{"name_for_view","name"}};
					for (int idx=0; idx<findSlotName.length; idx++){
						String slotName = findSlotName[idx][0];
						String slotValue = curMatchSlotMap.get(slotName);
						if (!TextUtils.isEmpty(slotValue)){
							matchSlotMap.put(findSlotName[idx][1], slotValue);
						}
						
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return matchSlotMap;
	}
	
	/**
	 * True only for a phone/phone match whose cancel_confirm slot is exactly "1".
	 */
	private boolean isCancelMult(PattenModel templateModel){
		return templateModel!=null && "phone".equals(templateModel.domain) && "phone".equals(templateModel.intent)&& templateModel.getCurrentMatchMap().get("cancel_confirm")!=null&&"1".equals(templateModel.getCurrentMatchMap().get("cancel_confirm"));
	}
	
	/**
	 * Picks one pattern and appends every other one, by index, to extralPattenArray, which is
	 * added to, not cleared. An empty list returns null and adds nothing; a single entry is chosen
	 * with no extras.
	 */
	private PattenModel getOptimalPatten(ArrayList<PattenModel> pattenArray, ArrayList<PattenModel> extralPattenArray){
		PattenModel templateModel = null;
		int optimalIndex = 0;
		if (pattenArray.size()==1){
			templateModel = pattenArray.get(0);
		}else if (pattenArray.size()>0){
			// Earlier intents in this array win over later ones, and within an intent the first
			// match in list order wins; e.g. intents [telephone, open_app, contact] pick open_app
			// at index 1.
			String [] intetion_firstPriorityArray = {"phone_settings","open_app","open_website"};
			for (int idx=0; idx<intetion_firstPriorityArray.length; idx++){
				for (int pattenIdx=0; pattenIdx<pattenArray.size(); pattenIdx++){
					PattenModel aTempPattenMode = pattenArray.get(pattenIdx);
					if (intetion_firstPriorityArray[idx].equals(aTempPattenMode.intent)){
						templateModel = aTempPattenMode;
						optimalIndex = pattenIdx;
						break;
					}
				}
				if (templateModel != null){
					break;
				}
			}
			// Checked only when no first-priority intent matched; with neither, the first
			// candidate is taken.
			String [] intetion_secondPriorityArray = {"contact","telephone"};
			for (int idx=0; templateModel==null && idx<intetion_secondPriorityArray.length; idx++){
				for (int pattenIdx=0; pattenIdx<pattenArray.size(); pattenIdx++){
					PattenModel aTempPattenMode = pattenArray.get(pattenIdx);
					if (intetion_secondPriorityArray[idx].equals(aTempPattenMode.intent)){
						templateModel = aTempPattenMode;
						optimalIndex = pattenIdx;
						break;
					}
				}
				if (templateModel != null){
					break;
				}
			}
			if (templateModel==null){
				templateModel = pattenArray.get(0);
				optimalIndex = 0;
			}
		}
		
		
		// Exclusion is by index, so the chosen object appearing again at another index is still
		// added as an extra.
		for (int pattenIdx=0; pattenIdx<pattenArray.size(); pattenIdx++){
			PattenModel aTempPattenMode = pattenArray.get(pattenIdx);	
			if (pattenIdx!=optimalIndex){
				extralPattenArray.add(aTempPattenMode);
			}
		}
		
		return templateModel;
	}
	
	/**
	 * Pairs matched slot names with values by index and then fills still-empty slots from
	 * defaults. E.g. names [name, action_type] with values ["x"] give name "x" and action_type "",
	 * and a default {slotname: action_type, slotvalue: "1"} then sets it to "1".
	 */
	private HashMap<String, String> parseCurSlopMatchMap(PattenModel templateModel){
		HashMap<String, String> curStepSlotMap = new HashMap<String, String>();
		for(int slotIdx=0; slotIdx < templateModel.matched_slotNameArray.size(); slotIdx++){
			String slotName = templateModel.matched_slotNameArray.get(slotIdx);
			String slotValue = "";
			// A name without a value at the same index gets "".
			if (slotIdx<templateModel.matchedSlotValueArray.size()){
				slotValue = templateModel.matchedSlotValueArray.get(slotIdx);
			}
			// For a repeated slot name, the first non-empty value is kept.
			if (TextUtils.isEmpty(curStepSlotMap.get(slotName))){
				curStepSlotMap.put(slotName, slotValue);
			}
		}
		

		
		for(int defaultSlotIdx=0; defaultSlotIdx<templateModel.default_slotValueArray.size(); defaultSlotIdx++){
			HashMap<String, String> aDefaultSlotMap = templateModel.default_slotValueArray.get(defaultSlotIdx);
			String slotName = aDefaultSlotMap.get("slotname");
			String slotValue = aDefaultSlotMap.get("slotvalue");
			if (TextUtils.isEmpty(curStepSlotMap.get(slotName))){
				curStepSlotMap.put(slotName, slotValue);
			}
		}
		return curStepSlotMap;
	}
	
	/**
	 * Returns the template's "result_list" with placeholders filled, parsed back into a JSONArray;
	 * a null template, empty text or unparsable result gives null.
	 */
	private JSONArray handResultList(JSONObject resultListTemplateJson, JSONObject configJson, PattenModel pattenModel){
		JSONArray resultListJsonArray = null;
		if (resultListTemplateJson!=null){
			try{
				// optString returns the stored array as text, so placeholders can be replaced
				// textually before reparsing.
				String tempResultListJsonArr = resultListTemplateJson.optString("result_list");
				tempResultListJsonArr = replaceTemplateWithInfo(tempResultListJsonArr, configJson, pattenModel);
				if (!TextUtils.isEmpty(tempResultListJsonArr)){
					resultListJsonArray = new JSONArray(tempResultListJsonArr);
				}		
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return resultListJsonArray;
	}
	
	/**
	 * Same as handResultList but for the template's "query_info" entry.
	 */
	private JSONArray handQueryInfo(JSONObject queryInfoTemplateJson, JSONObject configJson, PattenModel pattenModel){
		JSONArray queryInfoJsonArray = null; 
		if (queryInfoTemplateJson!=null){
			try{
				String tempResultListJsonArr = queryInfoTemplateJson.optString("query_info");
				tempResultListJsonArr = replaceTemplateWithInfo(tempResultListJsonArr, configJson, pattenModel);
				if (!TextUtils.isEmpty(tempResultListJsonArr)){
					queryInfoJsonArray = new JSONArray(tempResultListJsonArr);
				}		
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return queryInfoJsonArray;
	}

	
	
	/**
	 * Fills the bracketed placeholders in a template string; a null replaceJson returns the text
	 * unchanged. Values come from replaceJson first, falling back to pattern, slot or assistant
	 * values (see replaceWithRegx).
	 */
	private String replaceTemplateWithInfo(String needReplaceStr, JSONObject replaceJson, PattenModel pattenModel){
		if (replaceJson != null){
			String string = needReplaceStr;
			string = string.replaceAll("\\[D:domain\\]", pattenModel.domain);
			string = string.replaceAll("\\[I:intent\\]", pattenModel.intent);
			String regxNeedChoseActionType = "\\[A:need_choose_by_action_type\\]";
			String actionType = "";
			// The conversation's collected action_type is used for the current pattern, the
			// pattern's own match for any other; empty becomes "0".
			if (pattenModel.isEqual(currentConverState.currPattenMode)){
				actionType = currentConverState.curGetSlotValueMap.get("action_type");
			}else{
				actionType = pattenModel.getCurrentMatchMap().get("action_type");
			}
			if (TextUtils.isEmpty(actionType)){
				actionType = "0";
			}
			// Placeholder [A:need_choose_by_action_type] is first rewritten to [A:answerN], which
			// the next pass resolves from config. For example, action_type "2" becomes
			// [A:answer2], then the "answer2" config value.
			string = replaceWithRegx(string, regxNeedChoseActionType, replaceJson,    "[A:answer"+actionType+"]", false);
			
			
			// With no matching "answerN" key in config, the fallback is empty, so an [A:answerN]
			// placeholder stays in the text.
			String regxAnswer = "\\[A:answer[0-9]+\\]";
			string = replaceWithRegx(string, regxAnswer, replaceJson, "", false);
			String regxLink = "\\[L:link\\]";
			string = replaceWithRegx(string, regxLink, replaceJson, "", false);
			String regxLinkTitle = "\\[L:link_title\\]";
			string = replaceWithRegx(string, regxLinkTitle, replaceJson, "", false);
			HashMap<String, String> getSlotValueMap;
			// Slot values come from the same source chosen for action_type above.
			if (pattenModel.isEqual(currentConverState.currPattenMode)){
				getSlotValueMap =  currentConverState.curGetSlotValueMap;
			}else{
				getSlotValueMap =  pattenModel.getCurrentMatchMap();
			}
			Iterator<Map.Entry<String, String>> iter = getSlotValueMap.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, String> entry = iter.next();
			    String slotName = entry.getKey();
			    String slotValue = entry.getValue();
			    if (!"NONE".equals(slotName)){
			    	// A "number" slot fills [S:name]; once one of name/number has replaced it, the
			    	// placeholder is gone, so map iteration order decides which one shows.
			    	if ("number".equals(slotName)){
			    		slotName = "name";
			    	}
				    String regxSLot = "\\[S:"+slotName+"\\]";
				    string = replaceWithRegx(string, regxSLot, replaceJson, slotValue, false);
				    if ("name".equals(slotName)){
					    // A name slot also fills its pinyin form and a UTF-8 URL-encoded form.
					    String regxSLotNamePy = "\\[S:pinyin\\]";
					    String toReplacePy = PinYinUtil.getPinYin(slotValue);
					    string = replaceWithRegx(string, regxSLotNamePy, replaceJson, toReplacePy, false);
					    String regxSLotNameEncode = "\\[S:name_urlencode\\]";
					    String toReplaceEncodeName = "";
					    try {
					    	// If encoding fails, the value stays "", so [S:name_urlencode] is left
					    	// for the final pass to clear.
					    	toReplaceEncodeName = URLEncoder.encode(slotValue,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					    string = replaceWithRegx(string, regxSLotNameEncode, replaceJson, toReplaceEncodeName, false);
				    }else if ("name_for_view".equals(slotName)){
					    String regxSLotNamePy = "\\[S:pinyin_for_view\\]";
					    String toReplacePy = PinYinUtil.getPinYin(slotValue);
					    string = replaceWithRegx(string, regxSLotNamePy, replaceJson, toReplacePy, false);
				    }else if ("remind_time_data".equals(slotName)){
					    String regxSLotNamePy = "\\[S:remind_time_data_info\\]";
					    // Converts the reminder slot with TimeUtil.timestampToTime before filling
					    // [S:remind_time_data_info].
					    String toReplacePy = TimeUtil.timestampToTime(slotValue);
					    string = replaceWithRegx(string, regxSLotNamePy, replaceJson, toReplacePy, false);
				    }
			    }
			}
			
			String regxAssitanName = "\\[N:assistant_name\\]";
			string = replaceWithRegx(string, regxAssitanName, replaceJson, assitantName, false);
			// Final pass: any [S:...] still present is filled from config or removed, since this
			// call passes true for replacing with empty.
			String regxOtherSlot = "\\[S:[^\\]]{0,}\\]";
			string = replaceWithRegx(string, regxOtherSlot, replaceJson, "", true);
			needReplaceStr = string;
	
		}
		return needReplaceStr;
	}
	
	// Replaces each placeholder matched by regx with the config value under its key, falling back to configStr
	private String replaceWithRegx(String toReplaceStr, String regx, JSONObject configJson, String configStr, boolean isNeedReplaceEmpty){
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(toReplaceStr);
		String resultString = toReplaceStr;
		String replaceToStr;
		while (matcher.find()){
			String oneMatch = matcher.group();
			// The key is the placeholder stripped of its prefix and brackets, e.g. "[A:answer2]"
			// gives "answer2".
			String jsonKey = oneMatch.replace("[A:", "").replace("[L:","").replace("[S:", "").replace("[N:", "").replace("]","");
			// oneMatch is then used as a regex in replaceAll, so its brackets must be escaped.
			// Replacement values are quoted, so "$" and "\" in them stay as they are.
			oneMatch = oneMatch.replace("[", "\\[").replace("]", "\\]");
			// A config value under the key takes precedence over the configStr passed in.
			replaceToStr = configJson.optString(jsonKey);
			if (TextUtils.isEmpty(replaceToStr)){
				replaceToStr = configStr;
			}
			if (!TextUtils.isEmpty(replaceToStr)){
				resultString = resultString.replaceAll(oneMatch, Matcher.quoteReplacement(replaceToStr));
			}else if (TextUtils.isEmpty(replaceToStr) && isNeedReplaceEmpty){
				resultString = resultString.replaceAll(oneMatch, replaceToStr);
			}
		}
		
		return resultString;
		
	}
	
	
}
