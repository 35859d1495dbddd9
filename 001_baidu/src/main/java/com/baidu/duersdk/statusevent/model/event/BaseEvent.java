package com.baidu.duersdk.statusevent.model.event;

import com.baidu.duersdk.statusevent.model.ModelInterface;

import java.util.UUID;

/**
 * The header every event carries. Each event gets its own message id unless one is set.
 */
public abstract class BaseEvent implements ModelInterface {
    protected String headerNameSpace = "";
    protected String headerName = "";
    protected String messageId = UUID.randomUUID().toString();

    public void setHeaderNameSpace(String headerNameSpace) {
        this.headerNameSpace = headerNameSpace;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
