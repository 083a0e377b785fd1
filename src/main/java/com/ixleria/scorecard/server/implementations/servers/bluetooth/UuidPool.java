/*
 * Keeps a lock-guarded list of free UUIDs: take removes and returns the first, or null when none
 * is left, and put adds one back, skipping duplicates so no UUID is listed twice.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class UuidPool {

    private ArrayList<UUID> uuids = new ArrayList<>();
    public UuidPool(ArrayList<UUID> uuids){
        this.uuids.addAll(uuids);
    }

    public UUID take(){
        UUID out = null;
        synchronized(uuids){
            Iterator<UUID> it = uuids.iterator();
            if(it.hasNext()){
                out = it.next();
                it.remove();
            }
        }
        return out;
    }

    public void put(UUID uuid){
        synchronized(uuids){
            if(!uuids.contains(uuid)){
                uuids.add(uuid);
            }
        }
    }

}
