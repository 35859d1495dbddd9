/*
 * Holds one dictionary: its header line as read from the dictionary file, such as "[D:Singer]",
 * and its entries in order; the no-argument constructor starts both empty rather than null.
 */
package com.baidu.duersdk.opensdk.offlinerecognize.model;

import java.util.ArrayList;

// 词典模型
public class DicModel {

    String dicName;
    ArrayList<String> dicContentArr;

    public DicModel() {
        dicName = "";
        dicContentArr = new ArrayList<String>();
    }

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public ArrayList<String> getDicContentArr() {
        return dicContentArr;
    }

    public void setDicContentArr(ArrayList<String> dicContentArr) {
        this.dicContentArr = dicContentArr;
    }

}
