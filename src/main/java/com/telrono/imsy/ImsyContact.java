/*
 * Represents one address-book entry, listed through ImsyItem by msisdn and name and stored through
 * Persistable. Both constructors guarantee a non-null isImsyUser. write stores a version int,
 * three strings, the user flag as a primitive boolean, and the photo string. read restores them in
 * the same order.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.DataUtil;
import unnamed.ImsyItem;
import unnamed.Persistable;

/**
 * Address-book entry. getIId returns msisdn, and getType returns ImsyMsg.BPARTY_TYPE_USER.
 */
public class ImsyContact implements ImsyItem, Persistable {
    
    /**
     * Unlike the other item classes, this version constant is public and non-final, and write
     * emits whatever value it holds.
     */
    public static int VERSION = 1;
    
    public String iname;
    public String number;
    public String msisdn;
    public Boolean isImsyUser;
    public String photo;

    public ImsyContact() {
        this.iname = null;
        this.number = null;
        this.msisdn = null;
        this.isImsyUser = new Boolean(false);
        this.photo = null;
    }
    
    public ImsyContact(String msisdn, String number, String iname, Boolean isImsyUser, String photo) {
        this.iname = iname;
        this.msisdn = msisdn;
        this.number = number;
        // A null isImsyUser becomes false, keeping the flag non-null.
        this.isImsyUser = (null == isImsyUser ? new Boolean(false) : isImsyUser);
        this.photo = photo;
    }

    public int getType() {
        return ImsyMsg.BPARTY_TYPE_USER;
    }
    
    public String getIId() {
        return msisdn;
    }

    /**
     * A null name is reported as "", so compareTo orders unnamed contacts first.
     */
    public String getImsyName() {
        return (null == this.iname ? "" : this.iname);
    }

    public int compareTo(ImsyItem o) {
        return getImsyName().compareTo(o.getImsyName());
    }

    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        DataUtil.writeString(this.iname, os);
        DataUtil.writeString(this.number, os);
        DataUtil.writeString(this.msisdn, os);
        // A null flag is stored as false, and read always rebuilds a non-null Boolean.
        os.writeBoolean(null != this.isImsyUser && this.isImsyUser.booleanValue() ? true : false);
        DataUtil.writeString(this.photo, os);
        if (VERSION > 1) {}
    }
    
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.iname = DataUtil.readString(is);
        this.number = DataUtil.readString(is);
        this.msisdn = DataUtil.readString(is);
        this.isImsyUser = new Boolean(is.readBoolean());
        this.photo = DataUtil.readString(is);
    }
    
}
