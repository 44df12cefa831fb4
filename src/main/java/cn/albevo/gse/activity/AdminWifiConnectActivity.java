/*
 * Provisions a device onto the phone's Wi-Fi network and then registers it with the backend. A tap
 * on the connect button starts a SmartLink broadcast of the SSID and password. When a module
 * reports in, its IP is kept, and a delayed DELAYSEND message makes uiHandler send a UDP frame
 * carrying the device code to port 9000. An echoed reply (SUCCEED) triggers a second frame
 * carrying the random secret key. An echoed reply to that (ALL_SUCCEED) triggers a closing fixed
 * frame, saves the password per SSID and posts the device record; updateData then finishes the
 * screen, shows an error or offers to overwrite an existing record.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.helper.UdpHelp;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.RandomNum;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminWifiConnectActivity extends BaseActivity {

    private EditText wifi_name, wifi_pw;
    private Button wifi_connect;
    private BtnListener btnListener = new BtnListener();
    private Dialog dialog;
    private UdpHelp udpHelp;
    private SharedPreferences wifi_sp;
    /**
     * Device code characters and the frame built from them; send is rebuilt on a worker thread in
     * DELAYSEND and read back in SUCCEED to check the device's echo.
     */
    private char[] pid;
    private byte[] send;
    /**
     * True while a SmartLink search runs, which lets the one button toggle between starting and
     * stopping the search.
     */
    private boolean isConnecting = false;
    private int deviceCount = 0;
    /**
     * Module IP taken from onConnect; every UDP frame in the handshake goes to this address on
     * port 9000.
     */
    private String ip = "";
    /**
     * Message codes for uiHandler; SUCCEED and ALL_SUCCEED messages carry the received bytes in
     * obj, and DELAYSEND carries nothing.
     */
    public static final int SUCCEED = 100;
    public static final int DELAYSEND = 101;
    public static final int ALL_SUCCEED = 103;
    private int type = 1;
    /**
     * Generated once in initView; the same value goes to the device in the key frame and to the
     * server in insertId or updateId, so both sides hold the same key.
     */
    private String Secretkey = "";
    private char[] secret_id;
    private byte[] secret_send;
    private String device_code;//设备编码
    private String date;
    public static AdminWifiConnectActivity instance;// 当前界面实例
    /*Handler*/
    public final Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so the toasts here run on the UI thread. Each send is moved to a new thread
        // because udpHelp.send does network I/O.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALL_SUCCEED:
                    byte[] receive = (byte[]) msg.obj;
                    // A reply is accepted only if it is at least as long as the key frame and
                    // starts with the same bytes; extra trailing bytes are ignored. For example, a
                    // 22-byte reply whose first 20 bytes match a 20-byte frame passes.
                    if (receive.length >= secret_send.length) {
                        for (int i = 0; i < secret_send.length; i++) {
                            if (receive[i] != secret_send[i]) {
                                Toast.makeText(AdminWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                    } else {
                        Toast.makeText(AdminWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Closing frame with fixed content; only its last byte is computed, by the
                    // same checksum rule as the other frames.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] send = {(byte) 0xAA, (byte) 0x88, (byte) 0x08, (byte) 0xFF, (byte) 0x00,
                                    (byte) 0xFF, (byte) 0x00, (byte) 0x00};

                            byte checkSum = 0;
                            for (int i = 0; i < send.length - 1; i++) {
                                checkSum += send[i];
                            }

                            // Two's-complement negation of the running sum, so all bytes including
                            // the checksum add to zero mod 256. Here the first seven bytes sum to
                            // 824, which is 0x38 mod 256, so the checksum is 0xC8.
                            checkSum = (byte) (~checkSum + 1);

                            send[send.length - 1] = checkSum;
                            udpHelp.send(send, ip, 9000);
                        }
                    }).start();

                    Toast.makeText(AdminWifiConnectActivity.this, "配置成功，正在录入后台", Toast.LENGTH_SHORT).show();

                    //发送后台信息


                    SharedPreferences.Editor edt = wifi_sp.edit();
                    // The password is stored under the SSID as shown in the text field; initWidget
                    // reads it back under the SSID reported by the system.
                    edt.putString(wifi_name.getText().toString(), wifi_pw.getText().toString());
                    edt.commit();

                    // Cmd "0" request; if the server says the code is already recorded, updateData
                    // offers updateId instead.
                    insertId(device_code, date, type, Secretkey);

                    break;

                case SUCCEED:
                    byte[] receive1 = (byte[]) msg.obj;

                    // Same echo rule as ALL_SUCCEED: the reply must begin with every byte of the
                    // device-code frame held in send.
                    if (receive1.length >= send.length) {
                        for (int i = 0; i < send.length; i++) {
                            if (receive1[i] != send[i]) {
                                System.out.println("设备返回信息错误，配置失败");
                                Toast.makeText(AdminWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                    } else {
                        System.out.println("设备返回信息错误，配置失败");
                        Toast.makeText(AdminWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The key frame is built only after the device echoes its code. secret_send
                    // must exist before an ALL_SUCCEED reply is compared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 密钥转换
                            secret_id = Secretkey.toCharArray();

                            // Frame layout is two header bytes, a length byte, the key characters
                            // and a trailing checksum. With a 16-character key the frame is 20
                            // bytes, byte 2 holds 20, the key fills indexes 3 to 18 and the
                            // checksum sits at 19.
                            secret_send = new byte[secret_id.length + 4];
                            secret_send[0] = (byte) 0xAA;
                            secret_send[1] = (byte) 0xA0;
                            secret_send[2] = (byte) secret_send.length;
                            secret_send[secret_id.length + 2] = 0;

                            for (int i = 0; i < secret_id.length; i++) {
                                // The cast to byte keeps only the low 8 bits of each char, so
                                // ASCII characters pass through unchanged.
                                secret_send[i + 3] = (byte) secret_id[i];
                            }

                            byte checkSum = 0;
                            for (int i = 0; i < secret_send.length - 1; i++) {
                                checkSum += secret_send[i];
                            }

                            // Same rule as the other frames: adding every byte of the finished
                            // frame yields 0 mod 256.
                            checkSum = (byte) (~checkSum + 1);

                            secret_send[secret_send.length - 1] = checkSum;

                            udpHelp.send(secret_send, ip, 9000);
                        }
                    }).start();

                    break;
                // Posted by onConnect 4000 ms after a module is found; this is the first frame of
                // the handshake.
                case DELAYSEND:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pid = device_code.toCharArray();// 获取设备ID

                            // Same layout as the key frame but with a different second header
                            // byte. A 10-character device code gives a 14-byte frame with 14 in
                            // byte 2 and the checksum at index 13.
                            send = new byte[pid.length + 4];
                            send[0] = (byte) 0xAA;
                            send[1] = (byte) 0x99;
                            send[2] = (byte) send.length;
                            send[pid.length + 2] = 0;

                            for (int i = 0; i < pid.length; i++) {
                                send[i + 3] = (byte) pid[i];
                            }

                            byte checkSum = 0;
                            for (int i = 0; i < send.length - 1; i++) {
                                checkSum += send[i];
                            }

                            checkSum = (byte) (~checkSum + 1);


                            send[send.length - 1] = checkSum;

                            udpHelp.send(send, ip, 9000);
                            // 发送唯一ID

                        }
                    }).start();
                    break;

                default:
                    break;
            }
        }
    };

    /*Connect CallBack*/
    SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

        // Resets the dialog, the button label and isConnecting so another search can be started.
        @Override
        public void onConnectTimeOut() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(AdminWifiConnectActivity.this, "配置超时，请重试", Toast.LENGTH_SHORT).show();
                    wifi_connect.setText("开始链接");
                    isConnecting = false;
                }
            });
        }

        @Override
        public void onConnect(final ModuleInfo mi) {
            // ip is set on the callback's thread before DELAYSEND is queued, so the first UDP
            // frame already has a target. The Runnable sets it again on the UI thread.
            ip = mi.getModuleIP();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    deviceCount++;
                    ip = mi.getModuleIP();
                    System.out.println("发现的IP" + mi.getModuleIP());
                    try {
                        System.out.println("转换后的IP" + InetAddress.getByName(mi.getModuleIP()));
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                        System.out.println("UnknownHostException----------" + e1);
                    }
                    // The search stops after the first module reports, so only that module's IP is
                    // used.
                    sm.StopConnection();
                    wifi_connect.setText("开始链接");
                    isConnecting = false;
                }
            });
            // Posted straight to uiHandler, which handles it on the main thread 4000 ms later;
            // onDestroy removes it if the screen closes first.
            uiHandler.sendEmptyMessageDelayed(DELAYSEND, 4000);
        }

        @Override
        public void onConnectOk() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(AdminWifiConnectActivity.this, "配置完成", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /*Sm接口类*/
    private SmartLinkManipulator sm;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_admin_connect_wifi);
        instance = this;
        addActivity(this);
        // The key is made once per activity instance, so a retried connect within the same screen
        // reuses it.
        Secretkey = RandomNum.createRandomString(16);// 键值
    }

    @Override
    protected View initWidget() {
        // type defaults to 1 when the extra is missing; device_code and date go unchanged into the
        // frames and the server request.
        type = getIntent().getIntExtra("type", 1);
        device_code = getIntent().getStringExtra("device_code");
        date = getIntent().getStringExtra("date");

        wifi_name = (EditText) findViewById(R.id.wifi_name);
        wifi_pw = (EditText) findViewById(R.id.wifi_pw);
        wifi_connect = (Button) findViewById(R.id.wifi_connect);
        wifi_connect.setOnClickListener(btnListener);

        initToolbar();

        wifi_name.setText(getSSid());

        sm = SmartLinkManipulator.getInstence();
        udpHelp = new UdpHelp(uiHandler, this);

        wifi_sp = getSharedPreferences("wifi_info", MODE_PRIVATE);
        // The password saved for the current network, if any, is prefilled; the default is an
        // empty field.
        wifi_pw.setText(wifi_sp.getString(getSSid(), ""));
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending DELAYSEND so no frame is sent after the screen is gone, then closes
        // the UDP helper.
        uiHandler.removeCallbacksAndMessages(null);
        udpHelp.close();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private class BtnListener implements View.OnClickListener {                         //按钮监听类

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifi_connect:
                    // The first tap starts a search and a tap while searching stops it, using
                    // isConnecting to tell the two apart.
                    if (!isConnecting) {
                        isConnecting = true;
                        String ss = getSSid();
                        String pw = wifi_pw.getText().toString().trim();
                        // The password must be at least 8 chars after trimming. isConnecting is
                        // cleared again so the button still works after a rejected entry.
                        if (ss.equals("") || pw.equals("") || pw.length() < 8) {
                            Toast.makeText(AdminWifiConnectActivity.this, "请填写完整WIFI信息", Toast.LENGTH_SHORT).show();
                            isConnecting = false;
                            return;
                        }
                        wifi_connect.setText(R.string.wifi_stop_connect);
                        // The progress dialog is created once and reused on later taps; its cancel
                        // listener also stops the SmartLink search.
                        if (dialog == null) {
                            dialog = ProgressDialog.show(AdminWifiConnectActivity.this, "请稍后", "正在配置");
                            dialog.setCancelable(true);
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    isConnecting = false;
                                    sm.StopConnection();
                                    dialog.dismiss();
                                }
                            });
                        }
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }

                        try {
                            sm.setConnection(wifi_name.getText().toString(), wifi_pw
                                    .getText().toString().trim(), AdminWifiConnectActivity.this);
                            sm.Startconnection(callback);
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } catch (SocketException e) {
                            isConnecting = false;
                            wifi_connect.setText(R.string.wifi_connect);
                            dialog.dismiss();
                            Toast.makeText(AdminWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        } catch (UnknownHostException e) {
                            isConnecting = false;
                            wifi_connect.setText(R.string.wifi_connect);
                            Toast.makeText(AdminWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT)
                                    .show();
                            dialog.dismiss();
                            e.printStackTrace();
                        }

                    } else {
                        // Second tap while searching: stops SmartLink and restores the button
                        // without touching the dialog.
                        sm.StopConnection();
                        wifi_connect.setText(R.string.wifi_connect);
                        isConnecting = false;
                    }
                    break;

            }
        }
    }

    private void initToolbar(){
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper,this);
    }

    private String getSSid() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                String ssid = wi.getSSID();
                // WifiInfo reports SSIDs wrapped in double quotes when they decode as UTF-8. For
                // example, "Office" with quotes (8 characters) becomes Office; strings of two
                // characters or fewer are returned as they are.
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        // With no WifiManager or no connection info, an empty string is returned, which makes the
        // connect check reject the tap.
        return "";
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply only shows a toast; super.updateData is not called in that case.
        if (json == null) {
            Toast.makeText(AdminWifiConnectActivity.this, "网络错误，请重试", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Branches are checked in order: success closes the screen; a tag containing the
                // cannot-modify phrase shows the bound-device error; an already-recorded tag or
                // reason "1" offers overwrite; any other tag is shown as a toast.
                if (json.getString("result").equalsIgnoreCase("true")) {
                    dialog.dismiss();
                    Toast.makeText(this, "录入后台成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (json.getString("tag").contains("不能修改")) {
                    dialog.dismiss();
                    showErrorDialog();
                } else if (json.getString("tag").contains("设备已入库或已被使用") || json.getString("tag").contains("设备已入库") || json.optString("reason").equals("1")) {
                    dialog.dismiss();
                    showUpdateDialog(device_code, date, type, Secretkey);
                } else {
                    dialog.dismiss();
                    Toast.makeText(this, json.getString("tag"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A missing "result" or "tag" key lands here and only prints the stack trace, so
                // no toast or dialog appears for that reply.
                e.printStackTrace();
            }
            super.updateData(json, tag);
        }
    }

    /**
     * Not cancelable, so the user must choose overwrite or cancel; cancel leaves the screen open
     * with the device not recorded.
     */
    private void showUpdateDialog(final String code, final String Productdate, final int type, final String Secretkey) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备编码已经被录入");
        builder.setTitle("是否覆盖");
        builder.setPositiveButton("确认覆盖", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 更新后台
                dialog.dismiss();
                updateId(code, Productdate, type, Secretkey);
            }
        }).setNegativeButton("取消", null);
        // 创建对话框
        builder.setCancelable(false);
        builder.create().show();
        System.out.println("覆盖对话框");
    }

    /**
     * Not cancelable; confirming closes the activity because the device cannot be reassigned.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备编码已经被用户绑定使用，不能修改！");
        builder.setTitle("错误");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // 创建对话框
        builder.setCancelable(false);
        builder.create().show();
        System.out.println("错误对话框");
    }

    /**
     * Posts the device record with Cmd "0" to the same URL that updateId uses; the two requests
     * differ only in that field.
     */
    private void insertId(String code, String Productdate, int type, String Secretkey) {
        Map<String, String> map = new HashMap<>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", type + "");
        map.put("Cmd", "0");
        map.put("Secretkey", Secretkey);
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }

    /**
     * Same fields as insertId but with Cmd "1", sent only after the user confirms an overwrite.
     */
    private void updateId(String code, String Productdate, int type, String Secretkey) {
        Map<String, String> map = new HashMap<>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", type + "");
        map.put("Cmd", "1");
        map.put("Secretkey", Secretkey);
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }
}
