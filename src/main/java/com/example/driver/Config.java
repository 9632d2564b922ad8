/*
 * Global settings, read as static fields.
 */
package com.example.driver;

/**
 * 应用配置. SERVER is the backend's base address; every BaseAPI path is appended to it. It can be
 * pointed elsewhere with the system property "driver.server".
 */
public class Config {

	/**
	 * Read once when the class loads; changing the property afterwards does not change it.
	 */
	public static String SERVER = System.getProperty("driver.server", "http://127.0.0.1:8089");

	// 列表中时间的显示格式
	public static String sFormat = "yyyy-MM-dd HH:mm";
}
