/*
 * Gives each message kind its integer messageType code: hello is 1, server-type query is 2.
 */
package com.duowan.mcbox.enums;

public enum MessageTypeEnum {

    HelloMessage(1),
    ServerTypeMessage(2);

    private Integer messageType;

    MessageTypeEnum(Integer messageType) {
        this.messageType = messageType;
    }

    public Integer getMessageType() {
        return messageType;
    }
}
