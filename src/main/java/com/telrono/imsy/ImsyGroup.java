/*
 * Models a chat group whose msisdns vector lists members other than the local user, with iAmMember
 * marking local membership. addMembers merges numbers without duplicates. The list title adds one
 * to the count for the local user. getSummary resolves each number to a display name through
 * DataUtil. Persistence writes the name strings, delegates the whole vector to ObjectUtil, and
 * stores the membership flag as a primitive boolean. read reverses these steps in the same order.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.DataUtil;
import unnamed.ImsyItem;
import unnamed.ObjectUtil;
import unnamed.Persistable;

/**
 * Group item identified by groupId. getType returns ImsyMsg.BPARTY_TYPE_GROUP. msisdns holds members other than the local user.
 */
public class ImsyGroup implements ImsyItem, Persistable {
    
    private static int VERSION = 1;
    
    public String iname;        //Group name
    public String groupId;
    public Vector  msisdns;
    public Boolean iAmMember;

    public ImsyGroup() {
        this.iname = null;
        this.groupId = null;
        this.msisdns = new Vector();
        this.iAmMember = new Boolean(false);
    }
    
    /**
     * The caller's vector is stored as-is, so later addMembers calls change that same vector.
     */
    public ImsyGroup(String iname, String groupId, Vector msisdns, Boolean iAmMember) {
        this.iname = iname;
        this.groupId = groupId;
        this.msisdns = msisdns;
        this.iAmMember = (null == iAmMember ? new Boolean(false) : iAmMember);
    }
    
    /**
     * Matching uses Vector.indexOf, which compares with equals. A number already present, or
     * repeated within someMsisdns, is added only once. Each element is cast to String, so a
     * non-String element throws ClassCastException.
     */
    public void addMembers(Vector someMsisdns) {
        for (int i=0; i<someMsisdns.size(); i++) {
            String msisdn = (String) someMsisdns.elementAt(i);
            if (this.msisdns.indexOf(msisdn) == -1) {
                this.msisdns.addElement(msisdn);
            }
        }
    }

    public int getType() {
        return ImsyMsg.BPARTY_TYPE_GROUP;
    }
    
    public String getIId() {
        return groupId;
    }

    public String getImsyName() {
        return (null == this.iname ? "" : this.iname);
    }
    
    public String getGroupTitleInList() {
        int memCount = this.msisdns.size();
        // The local user is not in msisdns, so membership adds one. Two stored numbers with
        // iAmMember true gives "Team (3)".
        if (this.iAmMember != null && this.iAmMember.booleanValue()) { memCount += 1; }
        return this.iname + " (" + memCount + ")"; 
    }

    /**
     * Names are joined with ", ". When the local user is not a member, the text starts with ", ",
     * for example ", Ann, Bob".
     */
    public String getSummary() {
        StringBuffer sumBuff = new StringBuffer();
        if (this.iAmMember != null && this.iAmMember.booleanValue()) { sumBuff.append("You"); }
        for (int i=0; i<this.msisdns.size(); i++) {
            // Names are looked up as users. Numbers for which getDisplayName returns null are left
            // out.
            String dname = DataUtil.getDisplayName(ImsyMsg.BPARTY_TYPE_USER, (String) this.msisdns.elementAt(i));
            if (null != dname) {
                sumBuff.append(", " + dname);
            }
        }
        return sumBuff.toString();
    }

    public int compareTo(ImsyItem o) {
        return getImsyName().compareTo(o.getImsyName());
    }

    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        DataUtil.writeString(this.iname, os);
        DataUtil.writeString(this.groupId, os);
        
        // The member vector is written as one object by ObjectUtil, and read casts the result
        // straight back to Vector.
        ObjectUtil.writeObject(this.msisdns, os);
        os.writeBoolean(null != this.iAmMember && this.iAmMember.booleanValue() ? true : false);
        
        if (VERSION > 1) {}
    }
    
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.iname = DataUtil.readString(is);
        this.groupId = DataUtil.readString(is);
        
        this.msisdns = (Vector)ObjectUtil.readObject(is);
        this.iAmMember = new Boolean(is.readBoolean());
    }
    
}
