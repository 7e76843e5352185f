/*
 * Holds a password and a shared flag together in two public, mutable fields that the constructor
 * sets.
 */
package com.obnelio.wifilib.wificore;

public class PendingConnection {

    public String password;
    public boolean shared;

    public PendingConnection(String password, boolean shared) {
        this.password = password;
        this.shared = shared;
    }
}
