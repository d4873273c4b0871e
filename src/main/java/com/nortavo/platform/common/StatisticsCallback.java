/*
 * Logs the outcome of a statistics request sent by StatisticsReporter: onSuccess tells a completed
 * response from one the server marked incomplete, and onFailed logs the transport error.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

final class StatisticsCallback extends WMHttpCallback{
    final StatisticsReporter statisticsReporter;
    
    StatisticsCallback(StatisticsReporter statisticsReporter){
      this.statisticsReporter = statisticsReporter;
    }
    
	public final void onSuccess(WMHttpEntity result) {
		// Both branches only log the message, so an incomplete response is never retried.
		if(result.completed){//请求成功 			
			WMLog.error("doStatistics isCompleted:" + result.message);
		}else{//请求失败
			WMLog.error("doStatistics no isCompleted:" + result.message);
		}	
	}

	public final void onFailed(WMError error) {
		//请求失败
		WMLog.error("doStatistics:" + error.toString());
	}
}
