/*
 * Connects to one side's Bluetooth LE device and passes its packets on to the rest of the app. The
 * side is left, right or other. The constructor registers a receiver for that side's action names,
 * then binds R_BluetoothLeService. Once the binding completes, the connection callback initializes
 * the service, passes it the side and connects to the stored address. The Write methods build
 * frames with Write_ble and hand them to LostWriteData. They rely on the binding having completed,
 * because mBluetoothLeService is null before that. The receiver reconnects when the link drops,
 * enables notifications after service discovery, and routes data packets by command byte into
 * SPUtils and app-wide broadcasts.
 */
package com.telbevo.niyaobra.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.telbevo.niyaobra.spl.step_timeDB;
import com.telbevo.niyaobra.util.SPUtils;

public class R_Setble {

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or del; every
     * Write method and several receiver branches dereference it.
     */
    public R_BluetoothLeService mBluetoothLeService;
    public Activity activity;
    public Context context;
    public String mDeviceAddress;
    public Write_ble  write_ble;
    /**
     * Set only by the receiver: 1 once services are discovered, 0 after a disconnect.
     */
    public int isconnect=0;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        // 当经过了getService()获取了连接对象后在此完成绑定操作
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((R_BluetoothLeService.LocalBinder) service)
                    .getService();
            // The order is kept: initialize first, then give the service this side's string, then
            // connect to the address set in the constructor.
            mBluetoothLeService.initialize();
            mBluetoothLeService.setbroadcast(direction);
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        // 服务断开后释放对服务的引用
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
    /**
     * Undoes the constructor: it unregisters the receiver, then unbinds the service. Any exception
     * is swallowed, so calling it twice does not throw (unregistering an unknown receiver raises
     * IllegalArgumentException).
     */
    public void del()
    {

        try {
            context.unregisterReceiver(mGattUpdateReceiver);//广播
            context.unbindService(mServiceConnection);//服务
            mBluetoothLeService=null;
        } catch (Exception e) {
        }
    }

    //"right"、"other"，其余按左边处理
    public String direction = "";
    public  R_Setble(Context context, Activity activity, String mDeviceAddress,String direction)
    {
        this.context = context;
        this.activity = activity;
        this.mDeviceAddress= mDeviceAddress;
        // Each instance keeps its own side. It must be set before registerReceiver, because
        // makeGattUpdateIntentFilter reads it to pick the action set.
        this.direction = direction;
        write_ble = new Write_ble();
        // The receiver is registered before binding, so it is in place before onServiceConnected
        // can call connect.
        context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        Intent gattServiceIntent = new Intent(context, R_BluetoothLeService.class);
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Sends the frame from the two-argument getbyte; for example, Write(0x13, 0) sends {00, 13,
     * 00, 00}.
     */
    public void Write(int type,int x)
    {
            mBluetoothLeService.LostWriteData(write_ble.getbyte(type,x));
            return;
    }
    /**
     * Arguments shift one place: cmd becomes getbyte_type's type, type becomes x_1, x becomes x_2,
     * time becomes y and y becomes z.
     */
    public void Write_type(int cmd,int type,int x,int time,int y)
    {
        mBluetoothLeService.LostWriteData(write_ble.getbyte_type(cmd, type, x, time, y));
    }
    /**
     * num and type are passed in swapped order; for example, cmd 0x70, type 1, num 3 builds {00,
     * 70, 03, 01}.
     */
    public void Write_cancelanmo(int cmd,int type,int num)
    {
        mBluetoothLeService.LostWriteData(write_ble.cancel_anmo(cmd, num, type));
    }

    /**
     * Sends {00, cmd, type, sumtype, num}.
     */
    public void Write_Strong(int cmd,int type,int sumtype,int num)
    {
        mBluetoothLeService.LostWriteData(write_ble.getbyte_strong(cmd, type, sumtype, num));
    }
    /**
     * Only type 0x84 yields a frame here (see Write_ble.getbyte with five arguments).
     */
    public void Write(int type,int x_1,int x_2,int y,int time)
    {
            mBluetoothLeService.LostWriteData(write_ble.getbyte(type, x_1, x_2, y, time));
            return;
    }
    public void Write_99(int type,int one,int x_1,int x_2,int y_1,int y_2)
    {
        mBluetoothLeService.LostWriteData(write_ble.getbyte_99(type, one, x_1, x_2, y_1, y_2));
    }
    @SuppressLint({ "HandlerLeak", "ShowToast" })
    private IntentFilter makeGattUpdateIntentFilter()
    {//Intent 信息 消息    广播 动作  接收动作的过滤器
        final IntentFilter intentFilter = new IntentFilter();
        if (direction.equals("right")) {
            intentFilter.addAction("com.layne.right.ACTION_GATT_CONNECTED_A");
            intentFilter
                    .addAction("com.layne.right.ACTION_GATT_DISCONNECTED_A");
            intentFilter
                    .addAction("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A");
            intentFilter
                    .addAction("com.layne.right.ACTION_DATA_AVAILABLE_A");
        }
        else if(direction.equals("other"))
        {

            intentFilter.addAction("com.layne.other.ACTION_GATT_CONNECTED_A");
            intentFilter
                    .addAction("com.layne.other.ACTION_GATT_DISCONNECTED_A");
            intentFilter
                    .addAction("com.layne.other.ACTION_GATT_SERVICES_DISCOVERED_A");
            intentFilter
                    .addAction("com.layne.other.ACTION_DATA_AVAILABLE_A");
        }
        else {
            intentFilter.addAction("com.layne.left.ACTION_GATT_CONNECTED_A");
            intentFilter
                    .addAction("com.layne.left.ACTION_GATT_DISCONNECTED_A");
            intentFilter
                    .addAction("com.layne.left.ACTION_GATT_SERVICES_DISCOVERED_A");
            intentFilter
                    .addAction("com.layne.left.ACTION_DATA_AVAILABLE_A");
        }
        return intentFilter;
    }
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("ShowToast")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (R_BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d("test","ACTION_GATT_CONNECTED");
            }
            else if (R_BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d("test","ACTION_GATT_DISCONNECTED");
                // Reconnects to the same address whenever the link drops, then marks the instance
                // as not connected.
                if(mDeviceAddress!=null)
                {
                    mBluetoothLeService.connect(mDeviceAddress);
                }
                isconnect=0;
            }
            else if (R_BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d("test","ACTION_GATT_SERVICES_DISCOVERED");
                mBluetoothLeService.getSupportedGattServices();//获取服务列表 自动匹配服务
                // Notifications are enabled only after discovery, and isconnect becomes 1 only at
                // this point, not on the earlier connected event.
                mBluetoothLeService.enableLostNoti();
                isconnect=1;

                // Stored as the String "0", matching the String form written for case 0x51.
                SPUtils.put(context, "step_number","0");//步数归0

            }
            else if (R_BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // The packet is read from a static field on the service. Byte 1 is the command
                // code, the same position where Write_ble puts the command of outgoing frames.
                int [] data_s = R_BluetoothLeService.data_s;
                Log.e("abc",direction+Read_ble.read(data_s));
               switch (data_s[1])//第2个字节代表命令
               {
                   case 0x13:
                       // Byte 4 is stored as an int under a per-side key, for example
                       // "right_electric", then a plain "electric" broadcast tells listeners to
                       // reread it.
                       SPUtils.put(context, direction + "_electric", data_s[4]);
                       context.sendBroadcast(new Intent("electric"));
                       break;
                   case 0x51:
                       if(data_s[2]==2)
                       {
                           // Bytes 4 to 7 are read big-endian. For example, 00 01 02 03 gives
                           // 1*65536 + 2*256 + 3 = 66051, which is stored as the String "66051".
                           SPUtils.put(context, "step_number",String.valueOf(data_s[4]*256*256*256+data_s[5]*256*256+data_s[6]*256+data_s[7]));
                           context.sendBroadcast(new Intent("step_number"));
                       }
                       break;
                   case 0x53:
                       // shuju is filled by the service. It is written to step_timeDB only when
                       // non-empty, but cleared in every case before the completion broadcast.
                       if (mBluetoothLeService.shuju.size()>0)
                       {
                           step_timeDB.update(context,mBluetoothLeService.shuju);
                       }
                       mBluetoothLeService.shuju.clear();
                       context.sendBroadcast(new Intent("synchronization_over"));
                       Toast.makeText(context, "同步成功", 1000).show();
                       break;
                   case 0x61:

                       // Cases 0x61, 0x71 and 0x81 store the whole packet as a dash-separated hex
                       // string under a key equal to the command's name, and broadcast that same
                       // name; listeners must parse the hex text.
                       SPUtils.put(context,"0x61", Read_ble.read(data_s));
                       context.sendBroadcast(new Intent("0x61"));
                       break;
                   case 0x71:
                       SPUtils.put(context,"0x71", Read_ble.read(data_s));
                       context.sendBroadcast(new Intent("0x71"));
                       break;
                   case 0x81:
                       SPUtils.put(context,"0x81", Read_ble.read(data_s));
                       context.sendBroadcast(new Intent("0x81"));

                        break;
                   case 0x91:
                       // Byte 2 equal to zero broadcasts "start"; any other value broadcasts
                       // "stop".
                       if(data_s[2]==0)
                           context.sendBroadcast(new Intent("start"));
                       else
                            context.sendBroadcast(new Intent("stop"));
                       break;
                   case 0x99:
                       SPUtils.put(context,"long_99",Read_ble.read(data_s));
                        context.sendBroadcast(new Intent("long_99"));
                       break;
                   // Unlisted command codes are dropped silently.
                   default:
                       break;
               }
            }
        }
    };
}
