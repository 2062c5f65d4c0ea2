/*
 * Holds the local user's registration profile and sync timestamps as public mutable fields, stored
 * and restored through the Persistable write/read pair. Both constructors set contactsTS to the
 * current time in whole seconds and pushTS to "0". getContactsTS rewrites a stored "0" the first
 * time it is read. write emits a version int, then the status int, then every string in a fixed
 * order through DataUtil. read consumes exactly that order and discards the version, so any field
 * added to one method must be added at the same position in the other.
 */
package com.telrono.imsy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.AppConfig;
import unnamed.DataUtil;
import unnamed.Persistable;

public class CommonData  implements Persistable {
    
    /**
     * Written as the first int of every record; read skips it without checking its value.
     */
    private static int VERSION = 1;
    
    public int status;
    public String name;
    public String phNumber;
    public String cc;
    public String imsyId;
    public String currentSince;
    public String selfPhoto;
    public String contactsTS;
    public String appsTS;
    public String groupsTS;
    /**
     * This initializer is overwritten with the same "0" by both constructors, so it only matters
     * if another constructor is added.
     */
    public String pushTS = "0";
    public String deviceId;
    public String attachDir;

    //Constructors
    public CommonData() {
        this.status = AppConfig.STATUS_REGISTER;
        this.name = null;
        this.phNumber = null;
        this.cc = null;
        this.imsyId = null;
        this.currentSince = null;
        this.selfPhoto = null;
        // Integer division of the long millisecond count already truncates to seconds, and floor
        // plus the cast just returns that long; for example, 1234567 ms gives "1234".
        this.contactsTS = "" + (long) Math.floor(System.currentTimeMillis() / 1000);
        this.appsTS = null;
        this.groupsTS = null;
        this.pushTS = "0";
        this.deviceId = null;
        this.attachDir = null;
    }
    
    public CommonData(int status, String name, String phNumber, String cc) {
        this.status = status;
        this.name = name;
        this.phNumber = phNumber;
        this.cc = cc;
        this.imsyId = null;
        this.currentSince = null;
        this.selfPhoto = null;
        this.contactsTS = "" + (long) Math.floor(System.currentTimeMillis() / 1000);
        this.appsTS = null;
        this.groupsTS = null;
        this.pushTS = "0";
        this.deviceId = null;
        this.attachDir = null;
    }
    
    //Getters
    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getMsisdn() {
        // A null phNumber yields null whatever cc holds. Otherwise cc is prefixed by plain string
        // concatenation, so cc "91" with phNumber "9876" gives "919876", and a null cc becomes the
        // text "null".
        if (null == this.phNumber) { return null; }
        return this.cc + this.phNumber;
    }

    public String getCc() {
        return cc;
    }

    public String getImsyId() {
        return imsyId;
    }

    public String getContactsTS() {
        // A stored "0" is replaced by "0" followed by the current seconds, for example "01234" at
        // 1234 seconds. The new value no longer equals "0", so the replacement happens once and
        // later calls return the same string.
        if (this.contactsTS.equalsIgnoreCase("0")) {
            this.contactsTS = "0" + (long) Math.floor(System.currentTimeMillis() / 1000);
        }
        return contactsTS;
    }
    
    //Persistent
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeInt(this.status);
        DataUtil.writeString(this.name, os);
        DataUtil.writeString(this.phNumber, os);
        DataUtil.writeString(this.cc, os);
        DataUtil.writeString(this.imsyId, os);
        DataUtil.writeString(this.currentSince, os);
        DataUtil.writeString(this.selfPhoto, os);
        DataUtil.writeString(this.contactsTS, os);
        DataUtil.writeString(this.appsTS, os);
        DataUtil.writeString(this.groupsTS, os);
        DataUtil.writeString(this.pushTS, os);
        DataUtil.writeString(this.deviceId, os);
        DataUtil.writeString(this.attachDir, os);

        if (VERSION > 1) {}
    }
    
    /**
     * The field order here must mirror write exactly; the leading version int is read only to
     * advance the stream.
     */
    public void read(DataInputStream is) throws IOException {
        is.readInt();
        this.status = is.readInt();
        this.name = DataUtil.readString(is);
        this.phNumber = DataUtil.readString(is);
        this.cc = DataUtil.readString(is);
        this.imsyId = DataUtil.readString(is);
        this.currentSince = DataUtil.readString(is);
        this.selfPhoto = DataUtil.readString(is);
        this.contactsTS = DataUtil.readString(is);
        this.appsTS = DataUtil.readString(is);
        this.groupsTS = DataUtil.readString(is);
        this.pushTS = DataUtil.readString(is);
        this.deviceId = DataUtil.readString(is);
        this.attachDir = DataUtil.readString(is);
    }
    
}
