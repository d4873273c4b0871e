/*
 * Enforces a per-user play-time limit, keeping a WMTimeRecord per user id and a visitor day in a
 * cache so counts survive restarts. startLimit stores the user and limits, then either reports a
 * block at once through the listener or schedules limitChecker on a Handler. Each run, one minute
 * apart, takes 60 from the remaining time, saves it and reposts until the time runs out. A record
 * restarts with the full allowance when the limits change or its day window has passed.
 */
package com.nortavo.platform.utils;

import android.content.Context;
import android.os.Handler;

import com.nortavo.platform.model.WMTimeRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 防沉迷限制
 *
 */

public final class AntiAddictionHelper {
    /**
     * 单例
     */
    private static AntiAddictionHelper instance;
    private Context mContext;
    private long totalTime;
    private long day;
    private String userId;
    private int userType;


    private final String visitorDayKey = "LimitVisitorday";
    private final long checkIntervalMillis = 60*1000;

    // 存储记录用的缓存
    private CacheHelper cache;
    // 监听器
    private AntiAddictionLimitListener limitListener;
    // 定时器
    private Handler mHandler;



    /**
     * Keeps the first Context it is given; later calls return the same instance whatever context
     * they pass.
     */
    public static AntiAddictionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AntiAddictionHelper(context);
        }
        return instance;
    }

    private AntiAddictionHelper(Context context) {
        mContext = context;
        cache =CacheHelper.open(mContext,"anti-addiction");
    }

    public interface AntiAddictionLimitListener {
        void limit(int limitType, String msg);
    }

    /**
     * limitType 1 means play is blocked for now; 2 means real-name verification is required. A day
     * or totalTime of -1 means no limit.
     */
    public void startLimit(String userid, int usertype, long day, long switchs, long totalTime,
                           AntiAddictionLimitListener antiAddictionHelperListener) {
        // A count still running for the previous start ends here, whatever this start decides.
        stopTimer();
        this.userId = userid;
        this.totalTime = totalTime;
        userType = usertype;
        this.day = day;
        limitListener = antiAddictionHelperListener;
        if (switchs == 0) {
            limitListener.limit(1, "您在当前时间段内不能继续玩游戏了，请好好休息！");
            return;
        }
        if (day == -1 || totalTime == -1)// 不限制
        {
            return;
        }

        boolean noLimit = false;

        String dayStr = cache.getAsString(visitorDayKey);

        if (dayStr == null) {// 没有记录过日期
            noLimit = true;
        } else {
            Long visitorDay = Long.decode(dayStr);
            // With day 1 and the visitor day two calendar days back, the gap is 172,800,000 ms,
            // above 86,400,000, so no limit applies; the previous day gives exactly 86,400,000,
            // which is not greater, so the type-1 block holds.
            if (parseDateToMillis("" + getToday()) - parseDateToMillis("" + visitorDay) > day * 24 * 60 * 60 * 1000) {
                noLimit = true;
            } else {
                noLimit = false;
            }
        }


        if (usertype == 1 && !noLimit) // 类型1的用户在限制天数内再次进入，需要实名认证
        {
            limitListener.limit(2, "根据国家有关规定！您需要实名认证之后才可继续游戏！");
            return;
        }

        WMTimeRecord addictionMsg = (WMTimeRecord) cache.get(userid);
        if (addictionMsg == null) {
            addictionMsg = new WMTimeRecord();
            addictionMsg.timeEnd = totalTime; // 剩余时间
            addictionMsg.timeStart = getToday();
            addictionMsg.lastUpdate = day;
            addictionMsg.durationMs = totalTime;// 总时间
            cache.put(userid, addictionMsg);
        }
        if (addictionMsg.lastUpdate != day || addictionMsg.durationMs != totalTime) {
            // 防沉迷的参数发生变化，则认为是相对于之前的限制不一样了,抛弃旧记忆
            addictionMsg.timeEnd = totalTime; // 剩余时间
            addictionMsg.timeStart = getToday();
            addictionMsg.lastUpdate = day;
            addictionMsg.durationMs = totalTime;// 总时间
            cache.put(userid, addictionMsg);
        }
        long time = getToday();
        // 已经超过最新的时间了，之前的时间无效了
        if (parseDateToMillis("" + time) - parseDateToMillis("" + addictionMsg.timeStart) > addictionMsg.lastUpdate
                * 24 * 60 * 60 * 1000) {
            addictionMsg.timeEnd = totalTime; // 剩余时间
            addictionMsg.timeStart = getToday();
            addictionMsg.lastUpdate = day;
            addictionMsg.durationMs = totalTime;// 总时间
            cache.put(userid, addictionMsg);
        }

        // The remaining time is checked before any timer starts, so a user already out of time is
        // blocked on entry without waiting a minute.
        if (addictionMsg.timeEnd <= 0) // 时间用完了
        {
            if (usertype == 1) // 需实名认证
            {
                limitListener.limit(2, "根据国家有关规定！您需要实名认证之后才可继续游戏！");
            } else // 其他用户
            {
                limitListener.limit(1, String.format(
                        "您的当前账号在%s天内，只能玩%s分钟的游戏，请注意休息", (int) addictionMsg.lastUpdate,
                        addictionMsg.durationMs / 60));
            }
            return;
        } else  // 开始定时器计算时间
        {
            // new Handler() binds to the calling thread's Looper, so startLimit must run on a
            // thread that has one; an existing handler first drops any pending tick.
            if (mHandler == null)
                mHandler = new Handler();
            else
                mHandler.removeCallbacks(limitChecker);
            mHandler.postDelayed(limitChecker, checkIntervalMillis);
        }
    }

    public void saveVisitorDay()
    {
        cache.put(visitorDayKey, "" + getToday());
    }
    /**
     * 停止防沉迷计时
     */
    public void stopTimer() {
        if (mHandler != null)
            mHandler.removeCallbacks(limitChecker);
    }

    /**
     * Runs on the Handler's thread; it rereads the record from the cache each time and uses the
     * userId, day and totalTime from the latest startLimit.
     */
    Runnable limitChecker = new Runnable() {

        @Override
        public void run() {

            WMTimeRecord addictionMsg = (WMTimeRecord) cache.get(userId);
            long time = getToday();
            // 已经超过最新的时间了，之前的时间无效了
            if (parseDateToMillis("" + time) - parseDateToMillis("" + addictionMsg.timeStart) > addictionMsg.lastUpdate
                    * 24 * 60 * 60 * 1000) {
                addictionMsg.timeEnd = totalTime; // 剩余时间
                addictionMsg.timeStart = getToday();
                addictionMsg.lastUpdate = day;
                addictionMsg.durationMs = totalTime;// 总时间
                cache.put(userId, addictionMsg);
            }

            // One tick takes 60 per 60,000 ms, so the remaining value counts seconds: a totalTime
            // of 5400 lasts 90 ticks and shows as 90 minutes.
            addictionMsg.timeEnd -= 60; // 减一分钟
            if (addictionMsg.timeEnd <= 0) // 时间用完了
            {
                if (userType == 1) // 需实名认证
                {
                    limitListener.limit(2, "根据国家有关规定！您需要实名认证之后才可继续游戏！");
                } else // 其他用户
                {
                    limitListener.limit(1, String.format("您的当前账号在%s天内，只能玩%s分钟的游戏，请注意休息",
                            (int) addictionMsg.lastUpdate, addictionMsg.durationMs / 60));
                }
            } else {
                // Only a positive remainder reposts, so the loop stops by itself once the limit is
                // reported.
                mHandler.postDelayed(limitChecker, checkIntervalMillis); //循环
            }
            // Saved on every tick, so a later startLimit resumes from the remaining time, not the
            // full allowance.
            cache.put(userId, addictionMsg);
        }
    };


    /**
     * 解析yyyyMMdd
     *
     * @param sdate 格式为yyyyMMdd的日期
     * @return 该日期的毫秒时间
     */
    public static long parseDateToMillis(String sdate) {
        // On a ParseException the Calendar keeps its initial current moment, so the result is the
        // present time.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMdd").parse(sdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.getTimeInMillis();
    }

    /**
     * 本机当前日期, 格式为yyyyMMdd的数字
     *
     * @return 当前日期
     */
    private static long getToday() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = sDateFormat.format(new Date());
        // The yyyyMMdd digits are read as a decimal long; callers prepend "" to turn it back into
        // text for parseDateToMillis.
        return Long.decode(date);
    }
}
