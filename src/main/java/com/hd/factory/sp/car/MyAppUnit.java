/*
 * Plain data holder for one app entry; its strings start empty and installed starts at 0.
 */
package com.hd.factory.sp.car;

public class MyAppUnit {

	public String appName = "";
	public String appPKGName = "";
	public String rank = "";
	public String appIconURL = "";
	public int installed = 0;
	
	public MyAppUnit() {
		
	}
}
