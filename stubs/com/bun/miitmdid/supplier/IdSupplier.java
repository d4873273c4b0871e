package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA library's identifiers.
 */
public interface IdSupplier {
    String getOAID();
}
