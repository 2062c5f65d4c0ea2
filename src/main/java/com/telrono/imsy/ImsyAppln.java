/*
 * Describes one application entry, listed through ImsyItem and stored through Persistable. The
 * no-arg constructor sets isRegistered and removable to false. The full constructor treats a null
 * isRegistered as false but a null removable as true. compareTo orders entries by display name,
 * while compareToApp orders them by lastUpdated, newest first. write stores the two Boolean flags
 * as primitive booleans, so after read they are never null.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.DataUtil;
import unnamed.ImsyItem;
import unnamed.Persistable;

/**
 * Application entry in the item list. getType returns ImsyMsg.BPARTY_TYPE_APP, and appId is the
 * identifier.
 */
public class ImsyAppln implements ImsyItem, Persistable {
    
    private static int VERSION = 1;
    
    public String iName;
    public String description;
    public String price;
    public String configureUrl;

    public String helpUrl;
    public Boolean isRegistered;
    public String iconSmallUrl;
    public String appId;
    
    public Boolean removable;
    public long lastUpdated;

    public ImsyAppln() {
        this.iName = null;
        this.description = null;
        this.price = null;
        this.configureUrl = null;

        this.helpUrl = null;
        this.isRegistered = new Boolean(false);
        this.iconSmallUrl = null;
        this.appId = null;

        this.removable = new Boolean(false);
        this.lastUpdated = 0;
    }
    
    public ImsyAppln(String iid, String iname, String description, String price, Boolean isRegistered, 
            String configureUrl, String helpUrl, String iconSmallUrl, Boolean removable, long lastUpdated) {
        
        this.iName = iname;
        this.appId = iid;
        this.description = description;
        this.price = price;
        
        // A null isRegistered becomes false, so getSummary can call booleanValue on an object
        // built here.
        this.isRegistered = (null == isRegistered ? new Boolean(false) : isRegistered);
        this.configureUrl = configureUrl;
        this.helpUrl = helpUrl;
        this.iconSmallUrl = iconSmallUrl;
        
        // Unlike the no-arg constructor, a null removable defaults to true here.
        this.removable = (null == removable ? new Boolean(true) : removable);
        this.lastUpdated = lastUpdated;
    }

    public int getType() {
        return ImsyMsg.BPARTY_TYPE_APP;
    }
    
    public String getIId() {
        return appId;
    }

    public String getImsyName() {
        // Returning "" for a null name lets compareTo sort unnamed entries first instead of
        // failing on null.
        return (null == this.iName ? "" : this.iName);
    }
    
    /**
     * Four lines: description, price, "enabled" or "disabled", then the raw lastUpdated number. A
     * null description or price prints as "null", for example "Chat\nnull\nenabled\n0".
     */
    public String getSummary() {
        return this.description + "\n" + 
               this.price + "\n" +
               (this.isRegistered.booleanValue() ? "enabled" : "disabled") + "\n" +
               this.lastUpdated;
    }

    public String getDescription() {
        return this.description;
    }
    
    public String getPrice() {
        return this.price;
    }

    public int compareTo(ImsyItem o) {
        return getImsyName().compareTo(o.getImsyName());
    }
    
    /**
     * Returns the other entry's lastUpdated minus this one's, so newer entries sort first. For
     * example, this = 100 and o = 300 gives 200, a positive value, which places this after o.
     */
    public int compareToApp(ImsyAppln o) {
        getImsyName();
        o.getImsyName();
        
        return (int)(o.lastUpdated - this.lastUpdated);
    }
    
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        DataUtil.writeString(this.iName, os);
        DataUtil.writeString(this.description, os);
        
        DataUtil.writeString(this.price, os);
        DataUtil.writeString(this.configureUrl, os);
        DataUtil.writeString(this.helpUrl, os);
        
        // A null flag is written as false, so a null/false distinction does not survive a write
        // and read round trip.
        os.writeBoolean(null != this.isRegistered && this.isRegistered.booleanValue() ? true : false);
        DataUtil.writeString(this.iconSmallUrl, os);
        DataUtil.writeString(this.appId, os);

        os.writeBoolean(null != this.removable && this.removable.booleanValue() ? true : false);
        os.writeLong(this.lastUpdated);
        
        if (VERSION > 1) {}
    }
    
    /**
     * Reads fields in the same order write emits them and wraps each primitive boolean back into a
     * new Boolean.
     */
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.iName = DataUtil.readString(is);
        this.description = DataUtil.readString(is);
        
        this.price = DataUtil.readString(is);
        this.configureUrl = DataUtil.readString(is);
        this.helpUrl = DataUtil.readString(is);
        
        this.isRegistered = new Boolean(is.readBoolean());
        this.iconSmallUrl = DataUtil.readString(is);
        this.appId = DataUtil.readString(is);

        this.removable = new Boolean(is.readBoolean());
        this.lastUpdated = is.readLong();
    }

}
