/*
 * Serializable holder for a time span: start, end and last-update times plus a duration.
 */
package com.nortavo.platform.model;

import java.io.Serializable;

/**
 * 时间记录
 */
public final class WMTimeRecord implements Serializable {

    public long timeStart;
    public long timeEnd;
    public long lastUpdate;
    public long durationMs;
}
