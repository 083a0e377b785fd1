package com.ixleria.scorecard.server.payloads;

/**
 * Carries one boolean. The no-arg constructor leaves it false.
 */
public class FlagPayload {

    private boolean flag;

    public FlagPayload() {
    }

    public FlagPayload(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

}
