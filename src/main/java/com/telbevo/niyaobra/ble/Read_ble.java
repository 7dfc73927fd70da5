package com.telbevo.niyaobra.ble;

public class Read_ble {
    public static String read(int[] data_s) {
        return other(data_s);
    }


    public static String other(int[] date)
    {
        String shuju = "";
        // Each entry becomes two hex digits and a dash, so {0x00, 0x13} gives "00-13-".
        for (int i = 0; i < date.length; i++ ) {
            shuju += (String.format("%02x", date[i]) + "-");
        }
        return shuju;
    }

}
