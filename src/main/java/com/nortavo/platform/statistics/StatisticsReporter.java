/*
 * Sends statistics by POSTing key-value maps through SimpleRequest to one of two base URLs from
 * ServerConfig, with the path or tag appended as is. Both methods fire and forget: the outcome
 * only goes to WMLog, as success when the server reports completed and as an error with the server
 * or parse message otherwise.
 */
package com.nortavo.platform.statistics;

import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;

import java.util.Map;

/**
 * 数据统计
 *
 */
public final class StatisticsReporter {

    /**
     * 提交数据
     *
     * @param path
     *            拼接在接口地址后的路径
     * @param params
     *            要提交的数据
     */
    public static void postStatistics(String path, Map<String, String> params) {
        // The URL is plain concatenation, so any separator between apiUrl and path must already be
        // in one of them.
        String httpUrl = ServerConfig.apiUrl + path;
        WMLog.error(httpUrl);
        new SimpleRequest().post(httpUrl, params, new WMHttpCallback() {

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                // SimpleRequest calls onSuccess for server-side errors too, so completed (errno 0)
                // decides which log line is written.
                if (httpEntity.completed) {
                    WMLog.info("提交统计数据成功");
                } else {
                    WMLog.error("提交统计数据失败，error=" + httpEntity.message);
                }
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.error("提交统计数据失败，error=" + error.message);
            }
        });
    }

    /**
     * 提交统计数据到统计接口地址
     *
     * @param tag
     *            统计标签
     * @param data
     *            要提交的数据
     */
    public static void postStatisticsSecondary(String tag,Map<String, String> data){

        // Same flow as postStatistics, only against statApiUrl.
        String httpUrl=ServerConfig.statApiUrl+tag;
        WMLog.error(httpUrl);

        new SimpleRequest().post(httpUrl, data, new WMHttpCallback() {

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                if (httpEntity.completed) {
                    WMLog.info("提交统计数据成功");
                } else {
                    WMLog.error("提交统计数据失败，error=" + httpEntity.message);
                }
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.error("提交统计数据失败，error=" + error.message);
            }
        });
    }

}
