/*
 * Shared constants: cache paths, a cookies key, 180 by 180 sizes, a 1:1 aspect ratio and network
 * timeouts.
 */
package org.oblavio.lib;

/**
 * 配置类
 * Config
 */
public class Config {
	public final static String CACHE_ROOT = "/temp/";
	public final static String CACHE_FILEDIR_PIC = CACHE_ROOT + "pic/";
	public final static String Cookies = "cookies";
	public final static int h = 180;
	public final static int w = 180;

	/**
	 * Not final, so a change at runtime is seen by every reader.
	 */
	public static int aspectY = 1;
	public static int aspectX = 1;
	/**
	 * Milliseconds: 10 s to connect, 30 s socket read.
	 */
	public static final int CONNECTION_TIMEOUT = 10 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;
}
