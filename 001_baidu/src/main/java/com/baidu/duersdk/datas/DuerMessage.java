/*
 * Plain holder for one chat message as ChatDbManager stores it. Each non-static field becomes a
 * column of the DuerMessage table under the field's own name, with long and int fields as INTEGER
 * and String fields as TEXT. Rows are read back by reflection straight into the fields, so getters
 * and setters play no part in storage. Fields that have only a setter still round-trip.
 */
package com.baidu.duersdk.datas;

/**
 * One chat bubble. The field names are the column names of the chat table.
 */
public class DuerMessage {
    /**
     * Renaming or adding a field changes the column set. The table is only created when it is
     * missing, so an existing database keeps its old columns.
     */
    private long sort_key;
    private String client_msg_id;
    private String sub_msg_id;
    /**
     * Stored as TEXT; a null here is written as SQL NULL.
     */
    private String type;
    private String result_type;
    private long ctime;
    private String query_type;
    private String userid;
    private String bubble_raw_data;
    private String server_id;
    private String kuangim_msgid;
    private String logid;
    private String instant;
    private String instant_url;
    private String instant_type;
    private String source_type;
    private String source_sub_type;
    private String batch_id;
    /**
     * 0 shows the bubble, 1 marks it deleted.
     */
    private int msg_operation = 0;

    public long getSort_key() {
        return sort_key;
    }

    public void setSort_key(long sort_key) {
        this.sort_key = sort_key;
    }

    public String getClient_msg_id() {
        return client_msg_id;
    }

    public void setClient_msg_id(String client_msg_id) {
        this.client_msg_id = client_msg_id;
    }

    public String getSub_msg_id() {
        return sub_msg_id;
    }

    public void setSub_msg_id(String sub_msg_id) {
        this.sub_msg_id = sub_msg_id;
    }

    /**
     * There is no getter: type is filled back into the field only by ChatDbManager's reflection.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getResult_type() {
        return result_type;
    }

    public void setResult_type(String result_type) {
        this.result_type = result_type;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getQuery_type() {
        return query_type;
    }

    public void setQuery_type(String query_type) {
        this.query_type = query_type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBubble_raw_data() {
        return bubble_raw_data;
    }

    public void setBubble_raw_data(String bubble_raw_data) {
        this.bubble_raw_data = bubble_raw_data;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setKuangim_msgid(String kuangim_msgid) {
        this.kuangim_msgid = kuangim_msgid;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setInstant(String instant) {
        this.instant = instant;
    }

    public void setInstant_url(String instant_url) {
        this.instant_url = instant_url;
    }

    public void setInstant_type(String instant_type) {
        this.instant_type = instant_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setSource_sub_type(String source_sub_type) {
        this.source_sub_type = source_sub_type;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public int getMsg_operation() {
        return msg_operation;
    }

    /**
     * Any int is stored as given; nothing here limits the value to 0 or 1.
     */
    public void setMsg_operation(int msg_operation) {
        this.msg_operation = msg_operation;
    }
}
