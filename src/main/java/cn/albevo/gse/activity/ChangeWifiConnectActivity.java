/*
 * Pushes the phone's current Wi-Fi name and password to a device through the SmartLink library,
 * and records them once the device answers. Tapping the button checks the fields, shows a
 * cancellable progress dialog and starts SmartLinkManipulator with the callback below; a second
 * tap stops the search. onConnect records the module IP, stops the search and closes the screen.
 * uiHandler checks UDP replies against send, then sends a checksummed command to that IP on port
 * 9000 and saves the password under the SSID in the wifi_info preferences, which initWidget reads
 * back to prefill the password field.
 */
package cn.albevo.gse.activity;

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
import cn.albevo.gse.helper.UdpHelp;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ChangeWifiConnectActivity extends BaseActivity{
	
	public static final int SUCCEED = 100;
	public static ChangeWifiConnectActivity instance = null;
	private String EquipmentCode;
	
	//WiFi设置所需
	private EditText wifi_name,wifi_pw;
	private Button wifi_connect;
	private BtnListener btnListener = new BtnListener();
	private Dialog dialog;
	private SmartLinkManipulator sm;
	/**
	 * Guards the connect button: true while a search runs, so the next tap stops the search
	 * instead of starting another. Every exit path (failed check, exception, timeout, result,
	 * cancel) sets it back to false.
	 */
	private boolean isConnecting =false;//标记是否正在连接
	
	private UdpHelp udpHelp;//UDP通信工具
	private int deviceCount = 0;//设备数量
	private char[] pid;
	/**
	 * Expected reply prefix, read only by uiHandler; while it is null, every SUCCEED message is
	 * treated as a failed reply.
	 */
	private byte[] send;
	/**
	 * Filled by onConnect and used as the target address of the command packet.
	 */
	private String ip = "";
	
	private SharedPreferences wifi_sp;
	
	public final Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A reply counts as valid only when it is at least as long as send and its first
			// send.length bytes equal send, byte by byte. Any mismatch shows the failure toast and
			// returns before anything is sent or saved.
			if(msg.what == SUCCEED){//UDP广播通信成功
				byte[] receive = (byte[])msg.obj;
				if(send != null && receive.length >= send.length){
					for(int i =0;i<send.length;i++){
						if(receive[i] != send[i]){
							Toast.makeText(ChangeWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
							return ;
						}
					}
					//连接成功
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							//命令包，最后一字节为校验和
							byte b[] = { (byte) 0xAA, (byte) 0x88, 0x08, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x00 };
							// Runs on a new thread because network I/O on the UI thread, which
							// runs this handler, is refused by Android.
							byte checkSum = 0;
							for (int i = 0; i < b.length - 1; i++) {
								checkSum += b[i];
							}
							// The checksum is the two's complement of the byte sum of the first
							// seven bytes, so all eight bytes add to zero modulo 256. For example,
							// a sum of 0x38 gives 0xC8, and 0x38 + 0xC8 = 0x100.
							checkSum = (byte) (~checkSum + 1);
							b[b.length - 1] = checkSum;
							udpHelp.send(b, ip, 9000);
						}
					}).start();
					Toast.makeText(ChangeWifiConnectActivity.this, "配置成功", Toast.LENGTH_SHORT).show();
					
					// Keyed by the text in the name field. initWidget looks the password up by
					// getSSid(), so it finds this entry when the two names match.
					SharedPreferences.Editor edt = wifi_sp.edit();
					edt.putString(wifi_name.getText().toString(), wifi_pw.getText().toString());
					edt.commit();
					
					dialog.dismiss();
					finish();
				}else{
					Toast.makeText(ChangeWifiConnectActivity.this, "设备返回信息错误，配置失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	@Override
	protected void initView() {
		setContentView(R.layout.activity_connect_wifi);
		instance = this;
		addActivity(this);
	}

	@Override
	protected View initWidget() {
		initToolbar();
		
		EquipmentCode = getIntent().getStringExtra("EquipmentCode");
		
		wifi_name = (EditText)findViewById(R.id.wifi_name);
		wifi_pw = (EditText)findViewById(R.id.wifi_pw);
		wifi_connect =(Button)findViewById(R.id.wifi_connect);
		wifi_connect.setOnClickListener(btnListener);
		
		wifi_name.setText(getSSid());//获取连接中的WiFi名称，即将设备连接中的WiFi
		
		sm = SmartLinkManipulator.getInstence();//设备信息操作
		// uiHandler is handed to UdpHelp here and is the only code in this class that handles
		// SUCCEED messages.
		udpHelp = new UdpHelp(uiHandler, this);//新建UDP通信工具
		
		wifi_sp = getSharedPreferences("wifi_info", MODE_PRIVATE);
		// An SSID with no saved entry gets an empty password field.
		wifi_pw.setText(wifi_sp.getString(getSSid(), ""));
		
		return null;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pending messages are dropped before the UDP helper closes, so no queued reply reaches
		// uiHandler after the dialog and views are gone.
		uiHandler.removeCallbacksAndMessages(null);
		udpHelp.close();
	}
	@Override
	protected void initData(Bundle savedInstanceState) {

	}
	private void initToolbar() {
		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper, this);
	}
	private class BtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wifi_connect://开始连接
				if(!isConnecting){
					isConnecting = true;
					String ss = getSSid();
					String pw = wifi_pw.getText().toString().trim();
					// The emptiness check uses the connected SSID from getSSid, not the name
					// field, while setConnection below sends the field's text. A trimmed password
					// shorter than 8 characters (e.g. 7) is rejected, and the flag is reset so the
					// button works again.
					if("".equals(ss)||"".equals(pw)||pw.length()<8){
						Toast.makeText(ChangeWifiConnectActivity.this, "请填写完整WIFI信息", Toast.LENGTH_SHORT).show();
						isConnecting = false;
						break;
					}
					wifi_connect.setText(R.string.wifi_stop_connect);
					// The dialog is built once and reused. Cancelling it clears the flag and stops
					// the search but leaves the button label as it is.
					if(dialog == null){
						dialog = ProgressDialog.show(ChangeWifiConnectActivity.this, "请稍后", "正在配置");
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
					// On a socket or host error setConnection throws before any search starts;
					// both catch blocks restore the idle label and flag and dismiss the dialog.
					try {
						sm.setConnection(wifi_name.getText().toString(), wifi_pw.getText().toString().trim(), ChangeWifiConnectActivity.this);
						sm.Startconnection(callback);
						if(!dialog.isShowing()){
							dialog.show();
						}
					} catch (SocketException e) {
						isConnecting = false;
						wifi_connect.setText(R.string.wifi_connect);
						dialog.dismiss();
						Toast.makeText(ChangeWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (UnknownHostException e) {
						isConnecting = false;
						wifi_connect.setText(R.string.wifi_connect);
						Toast.makeText(ChangeWifiConnectActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						e.printStackTrace();
					}
				}else{
					// A second tap while connecting stops the search and returns the button to its
					// idle state.
					sm.StopConnection();
					wifi_connect.setText(R.string.wifi_connect);
					isConnecting = false;
				}
				
				break;
			}
		}
		
	}
	//判断有限WIFI的回调接口
		SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

			@Override
			public void onConnectTimeOut() {
				// Callback work that touches views is posted with runOnUiThread so that the
				// dialog, button and Toast are used on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(ChangeWifiConnectActivity.this, "配置超时，请重试", Toast.LENGTH_SHORT).show();
						wifi_connect.setText("开始链接");
						isConnecting = false;
					}
				});
				
			}

			@Override
			public void onConnect(final ModuleInfo mi) {
				// onConnect finishes the screen by itself, without waiting for a UDP reply, and it
				// saves no password.
				ip = mi.getModuleIP();
				//连接成功
				runOnUiThread(new Runnable() {//在主线程中创建，以确保Toast和其他可以控制
					
					@Override
					public void run() {
						deviceCount++;
						ip = mi.getModuleIP();
						System.out.println("发现的IP"+mi.getModuleIP());
						try {
							System.out.println("转换后的IP"+InetAddress.getByName(mi.getModuleIP()));
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
							System.out.println("UnknownHostException----------"+e1);
						}
						sm.StopConnection();//关闭连接
						wifi_connect.setText("开始链接");
						isConnecting = false;
						Toast.makeText(ChangeWifiConnectActivity.this, "配置成功", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						finish();
					}
				});

				
			}

			@Override
			public void onConnectOk() {
				runOnUiThread(new Runnable() {//在主线程中创建，以确保Toast和其他可以控制
					
					@Override
					public void run() {
						Toast.makeText(ChangeWifiConnectActivity.this, "配置完成", Toast.LENGTH_SHORT).show();
						
					}
				});

				
			}
		};
		//获取WiFi SSID
		private String getSSid(){
			// Returns the SSID of the current Wi-Fi connection, or "" when the service or the
			// connection info is missing. Android wraps UTF-8 SSIDs in double quotes, so Home with
			// its quotes becomes Home. The length > 2 test keeps a bare pair of quotes unchanged.
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if(wm!=null){
				WifiInfo wi = wm.getConnectionInfo();
				if(wi!=null){
					String ssid = wi.getSSID();
					if(ssid.length()>2&&ssid.charAt(0)=='"'&&ssid.charAt(ssid.length()-1)=='"'){
						ssid = ssid.substring(1,ssid.length()-1);
					}
					return ssid;
				}
			}
			
			return "";
		}
		
}
