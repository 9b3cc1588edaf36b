/*
 * Static helpers for a client's input checks, JSON parsing, host lookup and stack-trace text, with
 * constants and a validator for the send mode. Each method stands alone and shares only the static
 * logger. Failures in parsing, host lookup and stack-trace writing are logged or swallowed, and a
 * null or empty value comes back instead of an exception.
 */
package com.ralvalor.fprocessorClient.common;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	
	private static Logger m_logger = LoggerFactory.getLogger(Utils.class);
	private static final int MIN_PORT = 1024;
	private static final int MAX_PORT = 65535;
	
	public static boolean checkString(String param) {
		if (null == param) {
			return false;
		}
		
		if (0 >= param.length()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uses matches(), so the whole string must fit the pattern: "abc" fails against "b" but passes
	 * against "a.c". The pattern is compiled on every call, and a bad pattern throws
	 * PatternSyntaxException.
	 */
	public static boolean checkStringValue( String param, String regExString) throws PatternSyntaxException{
		Pattern p = Pattern.compile(regExString);
		Matcher m = p.matcher(param);
		return  m.matches();
	}
	
	/**
	 * Both bounds are inclusive: 1023 and 65536 fail, while 1024 and 65535 pass.
	 */
	public static boolean checkPort(int port) {
		if (port < MIN_PORT || port > MAX_PORT) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Callers must null-check the result, because a parse failure is logged and turned into null.
	 */
	public static JSONObject str2Json(long logIndex, String str) {
		final String logFlag = "Utils.str2Json";
		try {
			return JSONObject.parseObject(str);
		} catch (Exception ex) {
			m_logger.warn("[lid:{}][{}] exception happend! String:{} detail:{}",
					logIndex, logFlag, str, ex);
			return null;
		}
	}
	
	/**
	 * On a tie, firstVal is returned, which holds the same value.
	 */
	public static int getMin(int firstVal, int secVal){
		return firstVal > secVal ? secVal : firstVal;
	}
	
	public static class SendMode {
		public final static int PUSH_WITH_BACKUP = 1;
		public final static int PULL = 2;
		public final static int SWITCH_MOSQUITTO = 3;
		public final static int PUSH_WITHOUT_BACKUP = 4;
		
		/**
		 * Returns true only for 1 through 4.
		 */
		public static boolean checkSendMode(int nMode) {
			if (PUSH_WITH_BACKUP != nMode
				&& PULL != nMode
				&& SWITCH_MOSQUITTO != nMode
				&& PUSH_WITHOUT_BACKUP != nMode) {
				return false;
			}
			
			return true;
		}
	}

	/**
	 * A failed lookup yields "", which checkString then rejects.
	 */
	public static String getHostName(long logIndex) {
		final String logFlag = "Utils.getHostName";
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			m_logger.warn("[lid:{}][{}] exception happened! detail {}",
					logIndex, logFlag, e);
			return "";
		}
	}
	
	/**
	 * 
	 * @return false : collection 为null 或者 容量为 0
	 *         true : 有效数据， 容量为正数
	 */
	public static <T> boolean checkCollection(Collection<T> collection) {
		if (null == collection || collection.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * StringWriter.close() declares IOException, so the catch is needed; a null throwable yields
	 * "".
	 */
	public static String getStackTrace(final Throwable anexcepObj) {
		try (StringWriter sw = new StringWriter();
				PrintWriter printWriter = new PrintWriter(sw);) {

			if (null == anexcepObj) {
				return "";
			}

			anexcepObj.printStackTrace(printWriter);
			printWriter.flush();
			sw.flush();
			return sw.toString();
		} catch (IOException e) {
			return "";
		}
	}
	
}
