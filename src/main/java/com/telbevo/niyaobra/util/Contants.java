/*
 * Holds shared string constants: a broadcast action name and a key named macrecord.
 */
package com.telbevo.niyaobra.util;

/**
 * 常量类
 */
public class Contants {

	public static final String BROADCAST_ACTION_DATA_SYNCHRONIZATION = "example.data.synchronization";
	public static final String macrecord = "macrecord";


}
