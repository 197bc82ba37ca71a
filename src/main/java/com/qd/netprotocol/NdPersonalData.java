/*
 * Wraps the reader's user id, given to the constructor.
 */
package com.qd.netprotocol;

/** The signed-in reader. */
public class NdPersonalData {
    public String userId;

    public NdPersonalData(String userId) {
        this.userId = userId;
    }
}
