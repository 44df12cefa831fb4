/*
 * Configures a device's Wi-Fi through SmartLinkManipulator and then registers its device code with
 * the admin server. A button tap checks the network name and password and starts the smart-link
 * run; when the ConnectCallBack reports a module in onConnect, its IP is stored and a DELAYSEND
 * message fires on uiHandler four seconds later, sending a code packet by UDP to port 9000. A
 * SUCCEED message whose bytes echo that packet triggers a second packet, saves the password and
 * posts the record with insertId. updateData reads the JSON reply and may offer an overwrite that
 * resends it through updateId. The fields send, ip, isConnecting and dialog carry state between
 * these steps, across the UI thread and short worker threads.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import cn.albevo.gse.helper.UdpHelpOld;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminOldWifiConnectActivity extends BaseActivity {

    private BtnListener btnListener = new BtnListener();    //按钮事件

    /**
     * Last code packet built in the DELAYSEND branch; a SUCCEED reply is accepted only if it
     * begins with exactly these bytes.
     */
    private byte[] send;
    /**
     * Characters of device_code, each copied into one byte of send.
     */
    private char[] pid;

    /**
     * Store named wifi_info mapping a network name to its saved password; read in initWidget and
     * written after an accepted reply.
     */
    private SharedPreferences wifi_sp;

    private SmartLinkManipulator sm;    //配置WIFI执行对象
    private Dialog dialog;  //连接进度对话框
    private UdpHelpOld udpHelp;

    private EditText wifi_name;
    private EditText wifi_pw;
    private Button wifi_connect;

    /**
     * Also turns the button into a toggle: a tap while this is true stops the smart-link run
     * instead of starting another.
     */
    private  boolean isConnecting = false;   //记录是否配置中，防止重复配置

    private int deviceCount = 0; //设备类加

    /**
     * Module IP taken from onConnect; both UDP packets go to this address on port 9000. It stays
     * empty until a module is found.
     */
    private String ip = "";

    /**
     * Static reference to the most recently created instance, assigned in initView.
     */
    public static AdminOldWifiConnectActivity instance = null;

    public static final int SUCCEED = 100;
    public static final int DELAYSEND = 101;   //延迟发送标签   请求设备Pid
    public static final int ALL_SUCCEED = 103;

    /**
     * device_code, date and type come from the launching Intent and are posted as EquipmentCode,
     * Productdate and TypeId; type falls back to 1 when the extra is absent.
     */
    private String device_code;
    private String date;
    private int type = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_admin_connect_wifi);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        type = getIntent().getIntExtra("type", 1);
        device_code = getIntent().getStringExtra("device_code");
        date = getIntent().getStringExtra("date");

        wifi_name = (EditText) findViewById(R.id.wifi_name);
        wifi_pw = (EditText) findViewById(R.id.wifi_pw);

        wifi_connect = (Button) findViewById(R.id.wifi_connect);
        wifi_connect.setOnClickListener(btnListener);

        initToolbar();

        // Prefills the name with the current network and the password with the value saved for
        // that network, or empty if none was saved.
        wifi_name.setText(getSSid());
        sm = SmartLinkManipulator.getInstence();
        udpHelp = new UdpHelpOld(uiHandler,this);

        wifi_sp = getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
        String pw = wifi_sp.getString(getSSid(), "");
        wifi_pw.setText(pw);

        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending DELAYSEND, which is posted 4000 ms after discovery, so no packet is
        // built once the activity is gone; then the UDP helper is closed.
        uiHandler.removeCallbacksAndMessages(null);
        udpHelp.close();
    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    /**
     * Returns the current network name, or empty when WifiManager or the connection info is null.
     * A name reported inside double quotes loses them: "Home" with its quotes (six characters)
     * becomes Home, while a value of two or fewer characters is returned as is.
     */
    private String getSSid(){
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm == null){
            return "";
        }else{
            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null){
                return "";
            }else{
                String ssid = wi.getSSID();
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }else{
                    return ssid;
                }
            }
        }
    }

    /**
     * Handles a JSON reply with result and tag fields. A null reply only shows a network error and
     * skips super.updateData. A result of true closes the dialog and the activity; otherwise the
     * tag text picks the bound-device error, the overwrite prompt, or a toast of the tag itself.
     */
    protected void updateData(JSONObject jo, int tag) {

        if (jo == null) {
            Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();

        } else {
            try {
                // A missing "result" or "tag" key throws JSONException, which closes the progress
                // dialog with an error. A "不能修改" tag wins over the already-stored check.
                if (jo.getString("result").equalsIgnoreCase("true")) {

                    dialog.dismiss();

                    Toast.makeText(this, "录入后台成功", Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    if (jo.getString("tag").contains("不能修改")) {
                        dialog.dismiss();
                        showErrorDialog();

                    } else if (jo.getString("tag").contains("设备已入库或已被使用")
                            || jo.getString("tag").contains("设备已入库")
                            || jo.optString("reason").equals("1")) {
                        // Reached by either stored-device tag or a reason of 1; reason is read
                        // with optString, so a missing key yields an empty string instead of
                        // throwing.
                        dialog.dismiss();
                        showUpdateDialog(device_code,date,type);
                    } else {
                        dialog.dismiss();
                        Toast.makeText(this, jo.getString("tag"), Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();
            }
            // Runs for every non-null reply, including the JSONException path.
            super.updateData(jo, tag);
        }
    }

    //输出响应的消息，展示错误
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备编码已经被用户绑定使用，不能修改！");
        builder.setTitle("错误");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        // Not cancelable, so only the confirm button closes it.
        builder.setCancelable(false);
        builder.create().show();
        System.out.println("错误对话框");
    }

    //展示输出重复设备编码提示，询问是覆盖还是取消操作
    private void showUpdateDialog(final String code, final String Productdate, final int type) {
        // Only the confirm button continues, resending the same code, date and type with Cmd 1
        // through updateId; cancel sends nothing.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("该设备编码已经被录入");
        builder.setTitle("是否覆盖");
        builder.setPositiveButton("确认覆盖", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                updateId(code, Productdate, type);
            }
        }).setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.create().show();
        System.out.println("覆盖对话框");

    }
    /**
     * Posts the device record with Cmd 0 after a successful configuration; updateId builds the
     * same map with Cmd 1 for the overwrite case.
     */
    private void insertId(String code, String Productdate, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", "" + type);
        map.put("Cmd", "0");
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }

    private void updateId(String code, String Productdate, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", "" + type);
        map.put("Cmd", "1");
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }
    /**
     * 按钮的监听事件
     */

    private class BtnListener implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifi_connect:
                    // The first tap starts configuration; a tap while isConnecting is true stops
                    // the run and restores the button text.
                    if(!isConnecting){
                        isConnecting = true;
                        String ss = getSSid();
                        String pw = wifi_pw.getText().toString().trim();
                        // Requires a live network name and a trimmed password of at least 8
                        // characters; a 7-character password is rejected and isConnecting is reset
                        // so the next tap can retry.
                        if (ss.equals("") || pw.equals("") || pw.length() < 8){

                            Toast.makeText(AdminOldWifiConnectActivity.this, "请填写完整WIFI信息", Toast.LENGTH_SHORT).show();
                            isConnecting = false;
                            return;
                        }

                        wifi_connect.setText(R.string.wifi_stop_connect);
                        // The progress dialog is created once and reused; cancelling it stops the
                        // smart-link run and clears isConnecting so the button can start again.
                        if(dialog == null){
                            dialog = ProgressDialog.show(AdminOldWifiConnectActivity.this, "请稍后", "正在配置");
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
                        if(!dialog.isShowing()){
                            dialog.show();
                        }
                        try {
                            // Uses the name as typed in wifi_name, while the check above used the
                            // live network name from getSSid.
                            sm.setConnection(wifi_name.getText().toString(), wifi_pw.getText().toString().trim(), AdminOldWifiConnectActivity.this);

                            // Results arrive later through callback; both catch blocks undo the
                            // started state if setup throws.
                            sm.Startconnection(callback);

                            if(!dialog.isShowing()){
                                dialog.show();
                            }
                        } catch (SocketException e) {
                            isConnecting = false;
                            wifi_connect.setText(R.string.wifi_connect);
                            dialog.dismiss();
                            Toast.makeText(AdminOldWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }catch (UnknownHostException e){
                            isConnecting = false;
                            wifi_connect.setText(R.string.wifi_connect);
                            Toast.makeText(AdminOldWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }else{
                        sm.StopConnection();
                        wifi_connect.setText(R.string.wifi_connect);
                        isConnecting = false;
                    }

                    break;
            }
        }

    }
    //UDP发送规则和UDP接收显示操作
    public final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what==SUCCEED) {

                byte[] receive = (byte[]) msg.obj;
                // The reply must be at least as long as the last code packet and start with the
                // same bytes; a shorter or differing reply shows a failure toast and ends handling
                // here.
                if (receive.length >= send.length){
                    for (int i = 0; i < send.length; i++){
                        if (receive[i] != send[i]){
                            Toast.makeText(AdminOldWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // This local array shadows the field, so send still holds the code
                            // packet. Byte 2 is the packet length, 8.
                            byte[] send = {(byte) 0xAA, (byte)0x88, 0x08,(byte) 0xFF,0x00,(byte)0xFF,0x00,0x00};
                            byte checkSum=0;//校验和
                            for (int i = 0; i < send.length-1; i++){
                                checkSum += send[i];
                            }

                            // Two's-complement negation makes all eight bytes sum to zero mod 256:
                            // the first seven sum to 824, which is 56 mod 256, so the checksum is
                            // 200 (0xC8).
                            checkSum = (byte) (~checkSum+1);
                            send[send.length-1]=checkSum;
                            udpHelp.send(send,ip,9000);
                        }
                    }).start();
                    Toast.makeText(AdminOldWifiConnectActivity.this, "配置成功", Toast.LENGTH_SHORT).show();

                    // Saves the password under the name typed in wifi_name, while initWidget looks
                    // it up by the live network name.
                    SharedPreferences.Editor edt = wifi_sp.edit();
                    edt.putString(wifi_name.getText().toString(), wifi_pw.getText().toString());
                    edt.commit();

                    dialog.dismiss();
                    // Registration starts on the UI thread while the second packet is sent on its
                    // own thread; the two are not ordered.
                    insertId(device_code, date, type);
                }else{
                    Toast.makeText(AdminOldWifiConnectActivity.this,"设备返回信息错误，配置失败",Toast.LENGTH_SHORT).show();
                }

            }else if(msg.what == DELAYSEND){//延时发送收发消息

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Packet layout: 0xAA, 0x99, total length, one byte per device_code
                        // character (the low 8 bits of each char), then a checksum, so its length
                        // is the code length plus 4.
                        pid = device_code.toCharArray();
                        send = new byte[pid.length + 4];
                        send[0] =(byte) 0xAA;
                        send[1] =(byte) 0x99;
                        send[2] = (byte) send.length;//数据总长度
                        send[2+ pid.length] = 0x00;
                        //PID数据转化为byte
                        for (int i = 0; i < pid.length; i++){
                            send[3+i] = (byte) pid[i];
                        }
                        //UDP包最后为校验和,生成前面的数据
                        byte checkSum=0;
                        // For code AB the bytes AA 99 06 41 42 sum to 460, which is 204 mod 256,
                        // so the checksum is 52 (0x34). The byte += wraps at each step, matching a
                        // mod-256 sum.
                        for (int i = 0; i < send.length-1; i++){
                            checkSum += send[i];
                        }
                        //校验和生成
                        checkSum = (byte) (~checkSum+1);
                        send[send.length-1]=checkSum;

                        // Built and sent off the UI thread; the SUCCEED branch later compares the
                        // device's reply with the send field written here.
                        udpHelp.send(send,ip,9000);
                    }
                }).start();
            }
        }
    };
    //设备发现回调，记录设备IP后延时发送UDP数据
    SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack(){
        //配置超时回调
        public void onConnectTimeOut(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Moves to the UI thread before touching the dialog, button and isConnecting.
                    dialog.dismiss();
                    Toast.makeText(AdminOldWifiConnectActivity.this, "配置超时，请重试", Toast.LENGTH_SHORT).show();
                    wifi_connect.setText("开始链接");
                    isConnecting = false;
                }
            });

        }
        //配置成功，发现设备回调
        public void onConnect(ModuleInfo mi){
            // ip is set on the calling thread before the UI runnable is queued, so it is already
            // in place when DELAYSEND fires 4000 ms later; the runnable stops the smart-link run
            // and resets the button.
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
                    sm.StopConnection();
                    wifi_connect.setText("开始链接");
                    isConnecting = false;
                }
            });
            //发现延迟4秒开始发送数据
            uiHandler.sendEmptyMessageDelayed(DELAYSEND, 4000);
        }
        //配置结束
        public void onConnectOk(){
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(AdminOldWifiConnectActivity.this, "配置完成", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
