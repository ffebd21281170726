/*
 * Carries a lock command response: a trade id, a keys string, an integer encryption key and a
 * server time. toString lists all four for logging.
 */
package com.belvara.framework.model.bean;

public class LockCmdResult {
    /**
     * Fields have package access, so classes in this package can change them without the setters.
     */
    int encryptionKey;
    String keys;
    long serverTime;
    String tradeId;

    public int getEncryptionKey() {
        return this.encryptionKey;
    }

    public String getKeys() {
        return this.keys;
    }

    public long getServerTime() {
        return this.serverTime;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    public void setEncryptionKey(int encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    /**
     * Takes an int and widens it into the long field, so only times within the int range can be
     * set here.
     */
    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String toString() {
        return "LockCmdResult{tradeId='" + this.tradeId + '\'' + ", keys='" + this.keys + '\'' + ", encryptionKey=" + this.encryptionKey + ", serverTime=" + this.serverTime + '}';
    }
}
