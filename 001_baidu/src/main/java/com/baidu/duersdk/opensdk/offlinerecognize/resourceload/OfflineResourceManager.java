/*
 * Loads offline recognition resources once through ConfigLoader: two pattern sets (each split into
 * whole-sentence and dictionary patterns), the dictionaries that fill those patterns, an ignore
 * list, a don't-ignore map and a word replacement map. The constructor runs initCofing, so every
 * field is filled before any reload or getter call. The reload methods find dictionaries by their
 * tag and hand them, with the stored context, back to ConfigLoader to refill. The JSON getters
 * copy one tagged dictionary's contents into a new JSONArray.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.resourceload;

import android.content.Context;

import com.baidu.duersdk.opensdk.offlinerecognize.model.DicModel;
import com.baidu.duersdk.opensdk.offlinerecognize.model.PattenModel;
import com.baidu.duersdk.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class OfflineResourceManager {
    
    /**
     * Created lazily by getInstance, but the constructor is public, so separately built instances
     * do not share this one's state.
     */
    private static OfflineResourceManager shareInstance = null;
    
    /**
     * These initial empty lists are overwritten in initCofing by whatever the loader maps return,
     * which is null when a key is absent.
     */
    private ArrayList<PattenModel> pattenNoDicVivoArray = new ArrayList<>();//整句模版
    private ArrayList<PattenModel> pattenWithDicVivoArray = new ArrayList<>();//词典模版
    private ArrayList<PattenModel> pattenNoDicDuerArray = new ArrayList<>();//整句模版
    private ArrayList<PattenModel> pattenWithDicDuerArray = new ArrayList<>();//词典模版
    private ArrayList<DicModel> pattenDicArray = new ArrayList<>();//填充到词典中的内容
    
    private ArrayList<String> ingnoreArray = new ArrayList<>();
    private HashMap<String,ArrayList<String>> dontIgnoreMap = new HashMap<>();
    private HashMap<String,String> replaceWord = new HashMap<>();
    /**
     * Kept so the reload methods can pass it to ConfigLoader long after construction.
     */
    private Context context = null;
    
    public OfflineResourceManager(Context context){
        this.context = context;
        initCofing(context);
    }
    /**
     * Only the first call's appContext is used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized OfflineResourceManager getInstance(Context appContext) {
        if (null == shareInstance) {
            shareInstance = new OfflineResourceManager(appContext);
        }
        return shareInstance;
    }

    
    /**
     * Each field is replaced by a new object from ConfigLoader rather than merged, so calling this
     * again discards earlier dictionary reloads.
     */
    public void initCofing(Context context) {
        long start = System.currentTimeMillis();
        // 1 selects the vivo pattern config, 2 the duer pattern config
        HashMap<String, ArrayList<PattenModel>> vivoMap = ConfigLoader.getPattenConfig(context, 1);
        // A missing "nodicpattens" or "dicpattens" key yields null here, not an empty list.
        pattenNoDicVivoArray = vivoMap.get("nodicpattens");
        pattenWithDicVivoArray = vivoMap.get("dicpattens");
        
        HashMap<String, ArrayList<PattenModel>> duerMap = ConfigLoader.getPattenConfig(context, 2);
        pattenNoDicDuerArray = duerMap.get("nodicpattens");
        pattenWithDicDuerArray = duerMap.get("dicpattens");
        
        pattenDicArray = ConfigLoader.getPattenDicConfig(context);
        
        ingnoreArray = ConfigLoader.getIgnoreConfig(context);
        dontIgnoreMap = ConfigLoader.getIgnoreAvoidDic(context);

        replaceWord = ConfigLoader.getCorrectWordDic(context);
        // Only the elapsed load time in milliseconds is logged; it has no effect on the loaded
        // data.
        long end = System.currentTimeMillis();
        
        AppLogger.i("AppConfigTime", "initCofing：" + (end-start));
        
    }
    
    /**
     * There is no break, so every dictionary tagged "[D:human_name]" is refilled, unlike
     * getDicModleJonArray, which stops at the first match.
     */
    public void reloadHumanNamePattenDic() {
        ArrayList<DicModel> array = getPattenDicArray();
        for (int index = 0; (null != array) && (index < array.size()); index++) {
            DicModel aDicModel = array.get(index);
            if ("[D:human_name]".equals(aDicModel.getDicName())) {
                ConfigLoader.loadContactToDic(aDicModel, this.context);
            }
        }
    }
    
    /**
     * One pass over the list refills both singer and song dictionaries, dispatching on each
     * entry's tag.
     */
    public void reloadSongsSingerPattenDic() {
        ArrayList<DicModel> array = getPattenDicArray();
        for (int index = 0; (null != array) && (index < array.size()); index++) {
            DicModel aDicModel = array.get(index);
            if ("[D:Singer]".equals(aDicModel.getDicName())) {
                ConfigLoader.loadSingerToDic(aDicModel, this.context);
                
            } else if ("[D:SongHigh]".equals(aDicModel.getDicName())) {
                ConfigLoader.loadSongsToDic(aDicModel, this.context);
                
            }   
        }
    }
    
    public void reloadAppsPattenDic(){
        ArrayList<DicModel> array = getPattenDicArray();
        for (int index = 0; (null != array) && (index < array.size()); index++) {
            DicModel aDicModel = array.get(index);
            if ("[D:H_app]".equals(aDicModel.getDicName())) {
                ConfigLoader.loadAppToDic(aDicModel, this.context);
            }
        }
    }
    
    public void reloadPlayListDic() {
        ArrayList<DicModel> array = getPattenDicArray();
        for (int index = 0; (null != array) && (index < array.size()); index++) {
            DicModel aDicModel = array.get(index);
            if ("[D:PlayList]".equals(aDicModel.getDicName())) {
                ConfigLoader.loadPlayListToDic(aDicModel, this.context);
            }
        }
    }
    
    public JSONArray getContactNameJsonArray() {
        return getDicModleJonArray("[D:human_name]");
    }
    
    public JSONArray getSingerNameJsonArray() {
        return getDicModleJonArray("[D:Singer]");
    }
    
    public JSONArray getSongNameJsonArray() {
        return getDicModleJonArray("[D:SongHigh]");
    }
    
    public JSONArray getPlayListJsonArray() {
        return getDicModleJonArray("[D:PlayList]");
    }
    
    public JSONArray getAppListJsonArray() {
        return getDicModleJonArray("[D:H_app]");
    }
    
    /**
     * Returns an empty array when the list is null, no tag matches, or any exception is thrown.
     * For "[D:Singer]" holding entries a and b, the result is [a, b] in list order.
     */
    private JSONArray getDicModleJonArray(String dicName){
        JSONArray dicContentJsonArray = new JSONArray();
        try {
            ArrayList<DicModel> array = getPattenDicArray();
            DicModel matchedDicModel = null;
            if (null != array) {
                for (int index = 0; index < array.size(); index++) {
                    DicModel aDicModel = array.get(index);
                    // The first dictionary with this tag wins; later duplicates are never read.
                    if (dicName.equals(aDicModel.getDicName())) {
                        matchedDicModel = aDicModel;
                        break;
                    }
                }
            }
            
            
            if (null != matchedDicModel) {
                // If an exception occurs partway through, the catch keeps the elements already
                // added, so a partial array can be returned.
                for (int index = 0; index < matchedDicModel.getDicContentArr().size(); index++) {
                    dicContentJsonArray.put(matchedDicModel.getDicContentArr().get(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dicContentJsonArray;
    }
    
    /**
     * The getters return the live fields, so callers that mutate them change the shared state, and
     * any of them may be null as noted above.
     */
    public ArrayList<PattenModel> getPattenNoDicVivoArray() {
        return pattenNoDicVivoArray;
    }
    public ArrayList<PattenModel> getPattenWithDicVivoArray() {
        return pattenWithDicVivoArray;
    }
    public ArrayList<PattenModel> getPattenNoDicDuerArray() {
        return pattenNoDicDuerArray;
    }
    public ArrayList<PattenModel> getPattenWithDicDuerArray() {
        return pattenWithDicDuerArray;
    }
    public ArrayList<DicModel> getPattenDicArray() {
        return pattenDicArray;
    }
    public ArrayList<String> getIngnoreArray() {
        return ingnoreArray;
    }
    public HashMap<String, ArrayList<String>> getDontIgnoreMap() {
        return dontIgnoreMap;
    }
    public HashMap<String, String> getReplaceWord() {
        return replaceWord;
    }
   
}
