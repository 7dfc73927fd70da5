/*
 * Drives a two-motor device from one screen: three zone buttons pick left (0x80), right (0x40) or
 * both motors (0xC0), six mode boxes pick a pattern, a start box turns output on or off, and two
 * seek bars set strength and minutes. Each control ends in calls on the shared NiyaoApplication
 * (Write_ble_type, Write_ble_Strong, Write_ble_cancle), which are sent only while the start box is
 * checked. Zone, mode, start and strength are saved through SPUtils and read back in onCreateView.
 * The time bar is not saved and starts at 0 each time the view is built. isPressLy records whether
 * a zone is chosen, and mode changes are refused until one is.
 */
package com.telbevo.niyaobra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.util.SPUtils;
import com.telbevo.niyaobra.util.T;
import com.telbevo.niyaobra.util.TextmoveLayout;

public class FragmentOne extends Fragment implements View.OnClickListener {

    /**
     * Pixels the time label moves per unit of time progress. It stays 0 until resetTimeBar
     * computes it from screenWidth and the bar's max.
     */
    private float moveStep = 0;
    private TextmoveLayout textMoveLayout;
    SeekBar seek_bar_str, seek_bar_time;
    CheckBox check1, check2, check3, check4, check5, check6, cbStart;
    TextView text;
    /**
     * Width of the label track in pixels, set in initzdy as 60% of the display width, not the full
     * screen width.
     */
    private int screenWidth;
    private ViewGroup.LayoutParams layoutParams;
    LinearLayout ly_bra_left, ly_bra_middle, ly_bra_right, anmo_ly_middle;
    ImageView one_iv_bra_left, one_iv_bra_middle, one_iv_bra_right;
    TextView one_tv_bra_left, one_tv_bra_middle, one_tv_bra_right;
    /**
     * 1 when a zone button is selected, otherwise 0. setview sets it, and setChecked checks it
     * before it changes the mode.
     */
    int isPressLy = 0;
    /**
     * Application object whose Write_ble_* methods send every command this fragment issues.
     */
    NiyaoApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initzdy and the restore below, because those read the views and
        // listeners that init sets up.
        View layout = inflater.inflate(R.layout.fragment_one, null);
        app = (NiyaoApplication) getActivity().getApplication();
        init(layout);
        initzdy(layout);  //自定义drag滑动条
        // isPressLy must be set before setChecked below. With no zone stored there is no mode to
        // restore, so setChecked is skipped rather than showing its "pick a zone first" toast.
        if ((boolean) SPUtils.get(getActivity(), "ly_bra_left", false) ||
                (boolean) SPUtils.get(getActivity(), "ly_bra_middle", false) ||
                (boolean) SPUtils.get(getActivity(), "ly_bra_right", false)) {
            isPressLy = 1;
        }

        if (isPressLy == 1)
            setChecked((int) SPUtils.get(getActivity(), "setChecked", 0));
        return layout;
    }

    /**
     * Finds the zone, start, mode and strength views, attaches this fragment as their click
     * listener, and restores their saved state. Only the zone layouts' own selection is restored
     * here, not their icon, label or middle background.
     */
    public void init(View layout) {

        ly_bra_left = (LinearLayout) layout.findViewById(R.id.ly_bra_left);
        ly_bra_left.setOnClickListener(this);
        ly_bra_middle = (LinearLayout) layout.findViewById(R.id.ly_bra_middle);
        ly_bra_middle.setOnClickListener(this);
        ly_bra_right = (LinearLayout) layout.findViewById(R.id.ly_bra_right);
        ly_bra_right.setOnClickListener(this);
        // Each saved flag defaults to false, so on first launch no zone is selected and isPressLy
        // stays 0.
        ly_bra_left.setSelected((boolean) SPUtils.get(getActivity(), "ly_bra_left", false));
        ly_bra_middle.setSelected((boolean) SPUtils.get(getActivity(), "ly_bra_middle", false));
        ly_bra_right.setSelected((boolean) SPUtils.get(getActivity(), "ly_bra_right", false));

        cbStart = (CheckBox) layout.findViewById(R.id.cbStart);
        cbStart.setOnClickListener(this);
        cbStart.setChecked((boolean) SPUtils.get(getActivity(), "cbStart", false));

        //图片
        one_iv_bra_left = (ImageView) layout.findViewById(R.id.one_iv_bra_left);
        one_tv_bra_left = (TextView) layout.findViewById(R.id.one_tv_bra_left);
        one_iv_bra_middle = (ImageView) layout.findViewById(R.id.one_iv_bra_middle);
        one_tv_bra_middle = (TextView) layout.findViewById(R.id.one_tv_bra_middle);
        one_iv_bra_right = (ImageView) layout.findViewById(R.id.one_iv_bra_right);
        one_tv_bra_right = (TextView) layout.findViewById(R.id.one_tv_bra_right);
        anmo_ly_middle = (LinearLayout) layout.findViewById(R.id.anmo_ly_middle); //夹心部分设置颜色


        check1 = (CheckBox) layout.findViewById(R.id.masg_checkbox1);
        check2 = (CheckBox) layout.findViewById(R.id.masg_checkbox2);
        check3 = (CheckBox) layout.findViewById(R.id.masg_checkbox3);
        check4 = (CheckBox) layout.findViewById(R.id.masg_checkbox4);
        check5 = (CheckBox) layout.findViewById(R.id.masg_checkbox5);
        check6 = (CheckBox) layout.findViewById(R.id.masg_checkbox6);

        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        check3.setOnClickListener(this);
        check4.setOnClickListener(this);
        check5.setOnClickListener(this);
        check6.setOnClickListener(this);

        check1.setSelected((boolean) SPUtils.get(getActivity(), "check1", false));
        check2.setSelected((boolean) SPUtils.get(getActivity(), "check2", false));
        check3.setSelected((boolean) SPUtils.get(getActivity(), "check3", false));
        check4.setSelected((boolean) SPUtils.get(getActivity(), "check4", false));
        check5.setSelected((boolean) SPUtils.get(getActivity(), "check5", false));
        check6.setSelected((boolean) SPUtils.get(getActivity(), "check6", false));

        //拖动条
        seek_bar_str = (SeekBar) layout.findViewById(R.id.seek_bar_str);
        // The saved value is turned into a string and parsed, so a stored Integer and a stored
        // numeric String both work. A missing key gives 0.
        seek_bar_str.setProgress(Integer.valueOf("" + SPUtils.get(getActivity(), "seek_bar_str", 0)));

        seek_bar_str.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The strength is sent and saved only when the finger is lifted, not on every progress
            // step, so dragging causes one write.
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendStrongBroadcast();
                sharePut();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

    }

    /**
     * Sends the current strength with command 0x63 to the selected zone's motor mask, but only
     * while the start box is checked. The zones are tested left, right, then middle. setview keeps
     * at most one selected, so at most one write goes out, and none if no zone is chosen. 0xC0 is
     * 0x80 | 0x40, the mask for both motors.
     */
    protected void sendStrongBroadcast() {
        if (cbStart.isChecked()) {
            Log.e("tag", "强度大小   " + seek_bar_str.getProgress());
            if (ly_bra_left.isSelected()) {
                app.Write_ble_Strong(0x63, 0x80, 0x01, seek_bar_str.getProgress());
            } else if (ly_bra_right.isSelected()) {//2
                app.Write_ble_Strong(0x63, 0x40, 0x01, seek_bar_str.getProgress());
            } else if (ly_bra_middle.isSelected()) { //1，2
                app.Write_ble_Strong(0x63, 0xC0, 0x01, seek_bar_str.getProgress());
            }
        }
    }

    /**
     * Restarts output for the selected zone while started. It cancels the two masks that are not
     * the target, then sends mode (getCheckState), minutes and strength to the target mask with
     * command 0x62. For example, with the right zone it cancels 0x80 and 0xC0, then writes to
     * 0x40. If start is off or no zone is selected, nothing is sent.
     */
    protected void sendTimeBroadcast() {
        if (cbStart.isChecked()) {
            if (ly_bra_left.isSelected()) {
                app.Write_ble_cancle(0x62, 0xC0, 0x01);   //清空两个电机
                app.Write_ble_cancle(0x62, 0x40, 0x01);
                app.Write_ble_type(0x62, 0x80, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第一个电机
            } else if (ly_bra_right.isSelected()) {
                app.Write_ble_cancle(0x62, 0x80, 0x01);
                app.Write_ble_cancle(0x62, 0xC0, 0x01);
                app.Write_ble_type(0x62, 0x40, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第二个电机，右边
            } else if (ly_bra_middle.isSelected()) {      //点击 模式，两个电机
                app.Write_ble_cancle(0x62, 0x80, 0x01);
                app.Write_ble_cancle(0x62, 0x40, 0x01);
                app.Write_ble_type(0x62, 0xC0, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式
            }
        }
    }

    /**
     * Builds the floating minutes label above the time bar and wires the bar. resetTimeBar runs
     * last so that moveStep is computed only after the bar exists.
     */
    public void initzdy(View layout) {
        // The label track is 60% of the display width. moveStep in resetTimeBar depends on this
        // value.
        screenWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.6);
        text = new TextView(getActivity());
        text.setTextColor(getResources().getColor(R.color.white));
        text.setTextSize(16);
        // The label is as wide as the whole track and 50 px high. The explicit layout call below
        // places it before the first progress event.
        layoutParams = new ViewGroup.LayoutParams(screenWidth, 50);
        textMoveLayout = (TextmoveLayout) layout.findViewById(R.id.textLayout);
        textMoveLayout.addView(text, layoutParams);
        text.layout(0, 20, screenWidth, 80);

        seek_bar_time = (SeekBar) layout.findViewById(R.id.seek_bar_time);
        seek_bar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The minutes are sent only on release, through sendTimeBroadcast, which also resends
            // the mode and strength.
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendTimeBroadcast();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The label's left edge is moveStep × progress. For example, on a 1000 px display the
            // track is 600 px; with a max of 60, moveStep = 600 / 60 × 0.8 = 8, so progress 30
            // puts the label at x = 240. The 0.8 factor keeps the label's left edge in the first
            // 80% of the track.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.layout((int) (moveStep * progress), 20, screenWidth, 80);
                text.setText(progress + "分钟");
            }
        });
        resetTimeBar();

    }

    /**
     * Sets the label text from the current progress, then forces the bar to 0. moveStep is
     * assigned only after setProgress(0), so any progress callback fired by that reset places the
     * label at x = 0.
     */
    public void resetTimeBar() {
        text.setText(seek_bar_time.getProgress() + "分钟");
        seek_bar_time.setEnabled(true);
        seek_bar_time.setProgress(0);
        moveStep = (float) ((screenWidth / (float) seek_bar_time.getMax()) * 0.8);
    }

    /**
     * Makes the zones behave as a single choice. It first clears all three layouts, icons and
     * labels, resets the middle background and sets isPressLy to 0. It then selects only the entry
     * for index 0 (left), 1 (middle) or 2 (right). Any other index leaves no zone selected and
     * isPressLy at 0.
     */
    public void setview(int index) {
        ly_bra_left.setSelected(false);
        ly_bra_middle.setSelected(false);
        ly_bra_right.setSelected(false);
        one_iv_bra_left.setSelected(false);
        one_tv_bra_left.setSelected(false);
        one_iv_bra_middle.setSelected(false);
        one_tv_bra_middle.setSelected(false);
        one_iv_bra_right.setSelected(false);
        one_tv_bra_right.setSelected(false);
        anmo_ly_middle.setBackgroundResource(R.drawable.ly_middle_no);
        isPressLy = 0;

        switch (index) {
            case 0:
                ly_bra_left.setSelected(true);
                one_iv_bra_left.setSelected(true);
                one_tv_bra_left.setSelected(true);
                anmo_ly_middle.setBackgroundResource(R.drawable.ly_middle_ok);
                isPressLy = 1;
                break;
            case 1:
                ly_bra_middle.setSelected(true);
                one_iv_bra_middle.setSelected(true);
                one_tv_bra_middle.setSelected(true);
                anmo_ly_middle.setBackgroundResource(R.drawable.ly_middle_ok);
                isPressLy = 1;
                break;
            case 2:
                ly_bra_right.setSelected(true);
                one_iv_bra_right.setSelected(true);
                one_tv_bra_right.setSelected(true);
                anmo_ly_middle.setBackgroundResource(R.drawable.ly_middle_ok);
                isPressLy = 1;
                break;
        }
    }

    /**
     * Makes the six mode boxes behave as a single choice using their selected state, not their
     * checked state. State 1–6 selects one box; any other value clears all six. While started, the
     * new mode goes to the selected zone without first cancelling the other masks. The state is
     * saved under "setChecked" for onCreateView to restore. Without a zone, nothing changes and a
     * toast is shown.
     */
    private void setChecked(int state) {
        if (isPressLy == 1) {
            check1.setSelected(false);
            check2.setSelected(false);
            check3.setSelected(false);
            check4.setSelected(false);
            check5.setSelected(false);
            check6.setSelected(false);

            if (state == 1) {
                check1.setSelected(true);
            } else if (state == 2) {
                check2.setSelected(true);
            } else if (state == 3) {
                check3.setSelected(true);
            } else if (state == 4) {
                check4.setSelected(true);
            } else if (state == 5) {
                check5.setSelected(true);
            } else if (state == 6) {
                check6.setSelected(true);
            }
            // onClick calls sendTimeBroadcast right after this, so while started a mode click also
            // cancels the other masks and sends the mode a second time.
            if (cbStart.isChecked()) {
                if (ly_bra_left.isSelected()) {
                    Log.e("tag", "===========ammo left===========   ");
                    app.Write_ble_type(0x62, 0x80, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第一个电机
                } else if (ly_bra_right.isSelected()) {//2
                    app.Write_ble_type(0x62, 0x40, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第二个电机，右边
                } else if (ly_bra_middle.isSelected()) {    //左右电机
                    app.Write_ble_type(0x62, 0xC0, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式
                }
            }
            SPUtils.put(getActivity(), "setChecked", state);
        } else {
            T.showShort(getActivity(), "请先选择上面的三个按钮之一！");
        }
    }

    /**
     * Adds each selected box's number, so with setChecked's single selection the result is just
     * that box's mode number; for example, only check4 selected gives 4, and none gives 0. The
     * terms are plain sums, not bit flags.
     */
    private int getCheckState() {
        int ckeck = 0;
        if (check1.isSelected()) {
            ckeck += 0x01;
        }
        if (check2.isSelected()) {
            ckeck += 0x02;
        }
        if (check3.isSelected()) {
            ckeck += 0x03;
        }
        if (check4.isSelected()) {
            ckeck += 0x04;
        }
        if (check5.isSelected()) {
            ckeck += 0x05;
        }
        if (check6.isSelected()) {
            ckeck += 0x06;
        }
        return ckeck;
    }

    /**
     * Each zone or mode click updates the views, resends if started, then saves. The save must
     * follow the change, or the old selection would be stored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_bra_left:
                setview(0);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.ly_bra_middle:
                setview(1);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.ly_bra_right:
                setview(2);
                sendTimeBroadcast();
                sharePut();
                break;

            case R.id.masg_checkbox1:
                setChecked(1);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.masg_checkbox2:
                setChecked(2);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.masg_checkbox3:
                setChecked(3);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.masg_checkbox4:
                setChecked(4);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.masg_checkbox5:
                setChecked(5);
                sendTimeBroadcast();
                sharePut();
                break;
            case R.id.masg_checkbox6:
                setChecked(6);
                sendTimeBroadcast();
                sharePut();
                break;
            // A CheckBox toggles itself before its click listener runs, so isChecked() here
            // already holds the new state.
            case R.id.cbStart:
                Log.e("abc", "------------cbStart.isChecked()  " + cbStart.isChecked());
                // Starting sends the same cancel-then-write sequence as sendTimeBroadcast for the
                // selected zone. With no zone selected, nothing is sent, but the checked state is
                // still saved.
                if (cbStart.isChecked()) {
                    Log.e("abc", "------------cbStart.isChecked() 1 " + cbStart.isChecked());
                    if (ly_bra_left.isSelected()) {
                        app.Write_ble_cancle(0x62, 0x40, 0x01);
                        app.Write_ble_cancle(0x62, 0xC0, 0x01);
                        app.Write_ble_type(0x62, 0x80, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第一个电机
                    } else if (ly_bra_right.isSelected()) {//2
                        app.Write_ble_cancle(0x62, 0x80, 0x01);
                        app.Write_ble_cancle(0x62, 0xC0, 0x01);
                        app.Write_ble_type(0x62, 0x40, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式，第二个电机，右边
                    } else if (ly_bra_middle.isSelected()) {    //左右电机
                        app.Write_ble_cancle(0x62, 0x80, 0x01);
                        app.Write_ble_cancle(0x62, 0x40, 0x01);
                        app.Write_ble_type(0x62, 0xC0, getCheckState(), seek_bar_time.getProgress(), seek_bar_str.getProgress());   //点击 模式
                    }
                } else {
                    Log.e("abc", "------------cbStart.isChecked() 2 " + cbStart.isChecked());
                    app.Write_ble_cancle(0x62, 0x80, 0x01);
                    app.Write_ble_cancle(0x62, 0x40, 0x01);
                    app.Write_ble_cancle(0x62, 0xC0, 0x01);
                }
                sharePut();
                break;
        }
    }

    /**
     * Saves zone, mode-box, start and strength state under the keys that init and onCreateView
     * read back. The time bar is not saved, and the "setChecked" mode number is saved separately
     * in setChecked.
     */
    public void sharePut() {
        SPUtils.put(getActivity(), "ly_bra_left", ly_bra_left.isSelected());
        SPUtils.put(getActivity(), "ly_bra_middle", ly_bra_middle.isSelected());
        SPUtils.put(getActivity(), "ly_bra_right", ly_bra_right.isSelected());

        SPUtils.put(getActivity(), "check1", check1.isSelected());
        SPUtils.put(getActivity(), "check2", check2.isSelected());
        SPUtils.put(getActivity(), "check3", check3.isSelected());
        SPUtils.put(getActivity(), "check4", check4.isSelected());
        SPUtils.put(getActivity(), "check5", check5.isSelected());
        SPUtils.put(getActivity(), "check6", check6.isSelected());

        SPUtils.put(getActivity(), "cbStart", cbStart.isChecked());
        SPUtils.put(getActivity(), "seek_bar_str", seek_bar_str.getProgress());
    }
}
