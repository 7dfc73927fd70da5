/*
 * Builds the byte frames sent to the device. Every frame has 0x00 at byte 0 and the command code
 * at byte 1; the layout of the rest depends on the command. getbyte and getbyte_type choose a
 * builder from the command and return null for codes they do not list, while the other public
 * builders take the command directly. No state is kept: each call builds a new array.
 */
package com.telbevo.niyaobra.ble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Write_ble {

    /**
     * The twelve codes in the first group give a four-byte frame with x at byte 2. Code 0x21
     * ignores x and sends the current time. Codes 0x83 and 0x85 carry x as a one-byte payload.
     */
    public byte[] getbyte(int type, int x) {
        byte[] command_write;

        switch (type) {
            case 0x12:
            case 0x13:
            case 0x15:
            case 0x51:
            case 0x52:
            case 0x61:
            case 0x71:
            case 0x81:
            case 0x82:
            case 0x84:
            case 0x91:
            case 0x99:
                command_write = cancel(type, x);
                break;
            case 0x21:
                command_write = settime();
                break;
            case 0x83:
            case 0x85:
                command_write = setting(type, x);
                break;
            default:
                command_write = null;
                break;
        }
        return command_write;
    }
    /**
     * Case 0x62 uses all four values. Case 0x82 passes only x_2 and z to set_hot, so x_1 and y
     * play no part there.
     */
    public byte[] getbyte_type(int type, int x_1,int x_2,int y,int z) {
        byte[] command_write;

        switch (type) {
            case 0x62:
                command_write = massage(type, x_1, x_2, y, z);
                break;
            case 0x82:
                command_write = set_hot(type, x_2, z);
                break;
            default:
                command_write = null;
                break;
        }
        return command_write;
    }

    public byte[] getbyte(int type, int x_1,int x_2,int y,int z) {
        byte[] command_write;

        switch (type) {
            case 0x84:
                command_write = appointment_hot(type, x_1, x_2,y,z);
                break;
            default:
                command_write = null;
                break;
        }
        return command_write;
    }

    public byte[] getbyte_99(int type,int one,int x_1,int x_2,int y_1,int y_2) {
        byte[] command_write;

        // Byte 3 is 5, the count of bytes that follow.
        command_write = new byte[]{0x00, (byte) type, 0x00, 0x05, (byte) one,(byte) x_1,(byte) x_2,(byte) y_1,(byte) y_2};

        return command_write;
    }

    public byte[] appointment_hot(int type, int x_1,int x_2,int y,int z) {
        // Byte 3 is 6, the count of bytes that follow; bytes 6 and 9 are fixed at zero around the
        // caller's four values.
        byte[] command_write = new byte[]{0x00, (byte) type, 0x00, 0x06, (byte) x_1,(byte) x_2,0x00,(byte) y,(byte) z,0x00};
        return command_write;
    }


    public byte[] set_hot(int type, int x_1,int x_2) {
        byte[] command_write = new byte[]{0x00, (byte) type, 0x00, 0x02, (byte) x_1,(byte) x_2};
        return command_write;
    }

    /**
     * For example, setting(0x83, 5) gives {00, 83, 00, 01, 05}, where 01 counts the one payload
     * byte.
     */
    public byte[] setting(int type, int x) {
        byte[] command_write = new byte[]{0x00, (byte) type, 0x00, 0x01, (byte) x};
        return command_write;
    }

    private byte[] massage(int sum_type, int kinds_type,int x,int y,int z) {
        byte[] command_write;
        // When x is 6, the fixed tail 1 to 5 replaces x and byte 3 becomes 7. Otherwise byte 3 is
        // 3 and x is the last byte.
        if(x==6)
        {
            command_write = new byte[]{0x00, (byte) sum_type, (byte) kinds_type, 0x07, (byte) y,(byte) z,1,2,3,4,5};
        }
        else
        {
            command_write = new byte[]{0x00, (byte) sum_type, (byte) kinds_type, 0x03, (byte) y,(byte) z,(byte) x};
        }
        return command_write;
    }

    public byte[] cancelmassage(int type, int next_type, int time,int kinds_type) {
         // time goes at byte 4 and kinds_type at byte 7, with zeros between; byte 3 is 4, the
         // count of bytes that follow.
         byte[] command_write = new byte[]{0x00,  (byte) type, 0x00, 0x04,(byte) time,0x00,0x00, (byte) kinds_type};
        return command_write;
    }
    private byte[] cancel(int type, int x) {
        // x sits at byte 2 and byte 3 stays zero.
        byte[] command_write = new byte[]{0x00, (byte) type, (byte) x, 0x00};
        return command_write;
    }
    public byte[] cancel_anmo(int type, int x, int y) {
        byte[] command_write = new byte[]{0x00, (byte) type, (byte) x, (byte) y};
        return command_write;
    }
    public byte[] getbyte_strong(int type, int x_1,int x_2,int y) {
        byte[] command_write;

        command_write = new byte[]{0x00, (byte) type, (byte) x_1, (byte) x_2, (byte) y};

        return command_write;
    }
    private byte[] settime() {
        int data = 0;
        try {
            data = secondsSince2000();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String hexInt = Integer.toHexString(data);
        int SIZE=0;
        // Rounds up to whole bytes; an eight-digit value such as "2a3b4c5d" gives SIZE 4 and the
        // frame 00 21 00 04 2a 3b 4c 5d.
        if(hexInt.length()%2==1)
            SIZE= (hexInt.length() / 2)+1;
        else
            SIZE= (hexInt.length() / 2);
        byte[] bytes=new byte[SIZE+4];
        bytes[0] = 0x00;
        bytes[1] = 0x21;
        bytes[2] = 0x00;
        bytes[3] = 0x04;
        for (int i = 0; i < SIZE; i++) {
            String substring = hexInt.substring(0 + i*2, 0 + 2 + i*2);
            char[] chars1 = substring.toCharArray();
            int result = 0;
            for(char cha : chars1){
                // Parses the two-digit slice by hand; for example, "4c" gives 4*16 + 12 = 76.
                result = result*16 + Character.digit(cha, 16);
            }
            // The cast keeps the low eight bits, so values above 127 are stored as negative bytes.
            bytes[i+4]=(byte)result;
        }
        return bytes;
    }

    // 返回自 2000-01-01 00:00:00 起经过的秒数
    public int secondsSince2000() throws ParseException {
        Date bdate= new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date smdate = sdf.parse("2000-1-1 00:00:00");

        // Formatting and parsing both dates again drops milliseconds, so their difference is a
        // whole number of seconds in the default time zone.
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_seconds = (time2 - time1) / (1000);
        return Integer.parseInt(String.valueOf(between_seconds));
    }
}
