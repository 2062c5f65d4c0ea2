/*
 * Groups the messages exchanged with one b-party into a conversation. addMsg keeps recentMsg
 * pointing at the newest message by updTime and sets the unread flag for incoming messages.
 * getSummary shows the message count with that newest message. Persistence writes the scalar
 * fields directly and hands recentMsg and the message vector to ObjectUtil. read restores them in
 * the same order.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.DataUtil;
import unnamed.ObjectUtil;
import unnamed.Persistable;

public class ImsyMsgThread implements Persistable {
    
    private static int VERSION = 1;
    
    public String name;
    public int bPartyType;
    public String bPartyId;
    public boolean hasUnreadMessages;
    public ImsyMsg recentMsg;
    public Vector messages;

    public ImsyMsgThread() {
        this.name = null;
        this.bPartyType = 0;
        this.bPartyId = null;
        this.hasUnreadMessages = false;
        this.recentMsg = null;
        this.messages = null;
    }
    
    /**
     * messages stays null until the first addMsg, which creates the vector.
     */
    public ImsyMsgThread(String name, int bPartyType, String bPartyId) {
        this.name = name;
        this.bPartyType = bPartyType;
        this.bPartyId = bPartyId;
        this.messages = null;
        this.hasUnreadMessages = false;
        this.recentMsg = null;
    }
    
    public String getSummary() {
        // recentMsg is set only together with messages, via addMsg or read, so the size call
        // follows from a non-null recentMsg.
        if (null == this.recentMsg) { return ""; }
        return "(" + this.messages.size() + ") " + this.recentMsg.getSummary();
    }

    public String getThreadName() {
        return DataUtil.getDisplayName(this.bPartyType, this.bPartyId);
    }
    
    public void addMsg(ImsyMsg msg) {
        if (null == this.messages) {
            this.messages = new Vector();
        }
        this.messages.addElement(msg);
        if (this.recentMsg == null) {
            this.recentMsg = msg;
        } else {
            // The strict comparison keeps the earlier message when two share an updTime.
            if (this.recentMsg.updTime < msg.updTime) {
                this.recentMsg = msg;
            }
        }
        if (!msg.outgoing) {
            // Any incoming message raises the flag; nothing in this class clears it.
            this.hasUnreadMessages = true;
        }
    }
    
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        DataUtil.writeString(this.name, os);
        os.writeInt(this.bPartyType);
        DataUtil.writeString(this.bPartyId, os);
        os.writeBoolean(this.hasUnreadMessages);
        
        // recentMsg is written separately from the vector, so after read it may be a separate
        // object from the matching entry in messages.
        ObjectUtil.writeObject(this.recentMsg, os);
        ObjectUtil.writeObject(this.messages, os);
        
        if (VERSION > 1) {}
    }
    
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.name = DataUtil.readString(is);
        this.bPartyType = is.readInt();
        this.bPartyId = DataUtil.readString(is);
        this.hasUnreadMessages = is.readBoolean();
        
        this.recentMsg = (ImsyMsg)ObjectUtil.readObject(is);
        this.messages = (Vector)ObjectUtil.readObject(is);
    }
}
