package com.duowan.mcbox.model;

/**
 * One JSON package exchanged with the server: the message and module types and the data.
 */
public class McPackage {

    private Integer messageType;

    private Integer moduleType;

    private Object data;

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public void setModuleType(Integer moduleType) {
        this.moduleType = moduleType;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
