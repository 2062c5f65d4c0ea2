/*
 * Represents one chat message and its persisted form. The message is addressed to a b-party (user,
 * app or group) and optionally names a c-party whose display name takes precedence. The type and
 * delivery status constants are shared with the item and thread classes. getStatusAsText depends
 * on the status values 0 to 3 matching its array order. write and read use one fixed field order
 * behind a version int.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import unnamed.AppConfig;
import unnamed.DataUtil;
import unnamed.Persistable;

public class ImsyMsg implements Persistable {
    
    private static int VERSION = 1;
    
    /**
     * These codes are returned by the item classes' getType and passed to DataUtil.getDisplayName
     * to pick the lookup kind.
     */
    public static final int BPARTY_TYPE_USER = 1;
    public static final int BPARTY_TYPE_APP = 2;
    public static final int BPARTY_TYPE_GROUP = 3;
    
    /**
     * These values index the array in getStatusAsText, so their numbering must stay 0 to 3 in this
     * order.
     */
    public static final int MSG_STATUS_ERROR = 0;
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SENT = 2;
    public static final int MSG_STATUS_DEL_RECV = 3;
    
    public int bPartyType;
    public String bPartyId;
    public int cPartyType;
    public String cPartyId;
    public String msgId;
    public String localId;
    
    public String attachId;
    public String attachMime;
    public String location;
    public String msgText;
    
    public Boolean outgoing;
    public int status;
    public long updTime;
    
    public ImsyMsg() {
        this.bPartyType = BPARTY_TYPE_USER;
        this.bPartyId = null;
        this.cPartyType = BPARTY_TYPE_USER;
        this.cPartyId = null;
        this.msgId = null;
        this.localId = null;
        
        this.attachId = null;
        this.attachMime = null;
        this.location = null;
        this.msgText = null;
        
        this.outgoing = new Boolean(false);
        // A new message starts as sending, with updTime set to creation time in milliseconds.
        this.status = MSG_STATUS_SENDING;
        this.updTime = System.currentTimeMillis();
    }
    
    public ImsyMsg(int bPartyType, String bPartyId, int cPartyType, String cPartyId, 
            String attachId, String attachMime, String location, String msgText, boolean outgoing, int status) {
        this.bPartyType = bPartyType;
        this.bPartyId = bPartyId;
        this.cPartyType = cPartyType;
        this.cPartyId = cPartyId;
        this.msgId = null;
        // localId is the creation time in milliseconds as text; msgId stays null here.
        this.localId = "" + System.currentTimeMillis();
        
        this.attachId = attachId;
        this.attachMime = attachMime;
        this.location = location;
        this.msgText = msgText;
        
        this.outgoing = new Boolean(outgoing);
        this.status = status;
        this.updTime = System.currentTimeMillis();
    }
    
    public boolean doesHaveAttach() {
        return this.attachId != null;
    }

    public Date getDate() {
        return new Date(this.updTime);
    }
    
    public String getStatusAsText() {
        String[] textStat = {"error", "sending", "sent", "delivered"};
        // Status 3 gives "delivered". Any status outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return textStat[this.status];
    }
    
    public String getImsyName() {
        // outgoing is auto-unboxed, so outgoing messages always show the local user's name.
        // Incoming ones prefer the c-party and fall back to the b-party.
        if (this.outgoing) { return AppConfig.selfName; }
        
        if (null != this.cPartyId) {
            return DataUtil.getDisplayName(this.cPartyType, this.cPartyId);
        } else {
            return DataUtil.getDisplayName(this.bPartyType, this.bPartyId);
        }
    }

    public String getSummary() {
        // The text, attachment flag, date and status text go on four lines, and a c-party's
        // display name is prefixed with " - ".
        String smr = this.msgText + "\n" + 
            (this.attachId != null ? "att(yes)" : "att(no)") + "\n" + 
            getDate() + "\n" + getStatusAsText();
        if (null != this.cPartyId) {
            return DataUtil.getDisplayName(this.cPartyType, this.cPartyId) + " - " + smr;
        }
        return smr;
    }
    
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeInt(this.bPartyType);
        DataUtil.writeString(this.bPartyId, os);
        os.writeInt(this.cPartyType);
        DataUtil.writeString(this.cPartyId, os);
        DataUtil.writeString(this.msgId, os);
        DataUtil.writeString(this.localId, os);
        
        DataUtil.writeString(this.attachId, os);
        DataUtil.writeString(this.attachMime, os);
        DataUtil.writeString(this.location, os);
        DataUtil.writeString(this.msgText, os);
        
        // A null outgoing is stored as false, and read always rebuilds a non-null Boolean.
        os.writeBoolean(this.outgoing != null && this.outgoing.booleanValue() ? true : false);
        os.writeInt(this.status);
        os.writeLong(this.updTime);
        if (VERSION > 1) {}
    }
    
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.bPartyType = is.readInt();
        this.bPartyId = DataUtil.readString(is);
        this.cPartyType = is.readInt();
        this.cPartyId = DataUtil.readString(is);
        this.msgId = DataUtil.readString(is);
        this.localId = DataUtil.readString(is);
        
        this.attachId = DataUtil.readString(is);
        this.attachMime = DataUtil.readString(is);
        this.location = DataUtil.readString(is);
        this.msgText = DataUtil.readString(is);
        
        this.outgoing = new Boolean(is.readBoolean());
        this.status = is.readInt();
        this.updTime = is.readLong();
    }
    
}
