package com.kwai.monitor.log;

/**
 * Stand-in for Kuaishou's OAID source interface.
 */
public interface OAIDProxy {
    String getOAID();
}
