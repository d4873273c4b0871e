/*
 * Sends one statistics event per trackEvent call, with channel1 fixed to "sdk" and channel2 taken
 * from the constructor. Each call signs the map and posts it to ServerConfig.statisticsUrl with a
 * StatisticsCallback that only logs the result.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.request.SimpleRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class StatisticsReporter {
	private String channel1 = "sdk";
	private String channel2;
	
	public StatisticsReporter(String downloadChannel){
		channel2 = downloadChannel;
		// A null downloadChannel throws here because toString is called on it.
		WMLog.error("WMStatistics:" + downloadChannel.toString());
	}
	
	public final void trackEvent(String statKey){
		Map<String,String> map =  new HashMap<String, String>();
		map.put("channel1", channel1); 
		map.put("channel2", channel2);
		map.put("stat_key", statKey);
		WMLog.error("doStatistics_map:" + map.toString());
		SimpleRequest request = new SimpleRequest();
		request.send(ServerConfig.statisticsUrl, signParams(map), false,new StatisticsCallback(this));
	}
	
	/**
	 * Adds appClient and the Unix time in seconds, sorts every key and joins them as key=value&,
	 * so the string reads "appClient=Android&appTime=...&channel1=sdk&..." before a fixed suffix
	 * is appended and the whole is hashed. appToken is added after hashing, and the caller's map
	 * is modified and returned.
	 */
	private static Map<String, String> signParams(Map<String, String> params){  
		//添加参数  
		params.put("appClient", "Android");  
		params.put("appTime", ((int)(System.currentTimeMillis()/1000))+"");  
		//参数名排序  
		Object[] key_arr = params.keySet().toArray();  
		Arrays.sort(key_arr);  
		//拼接字符串  
		String preStr = new String();  
		for(Object key : key_arr){  
		preStr += key+"="+params.get(key)+"&";  
		}  
		// md5  
		preStr += "YOUR_SIGN_SALT";  
		String appToken = PlatformUtils.getMD5(preStr);  
		params.put("appToken", appToken);  
	  
		WMLog.error("doStatistics+map:" + params.toString());
		
		return params;  
	} 
}
