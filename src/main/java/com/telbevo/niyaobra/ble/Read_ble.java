/*
 * Formats an int array as two-digit lowercase hex values, each followed by a dash; for example,
 * {0x00, 0x13} gives "00-13-".
 */
package com.telbevo.niyaobra.ble;

public class Read_ble {
    public static String read(int[] data_s) {
        return other(data_s);
    }


    public static String other(int[] data)
    {
        String shuju = "";
        for (int i = 0; i < data.length; i++ ) {
            shuju += (String.format("%02x", data[i]) + "-");
        }
        return shuju;
    }

}
