/*
 * Lets the user configure a device onto the current Wi-Fi network: it pre-fills the SSID of the
 * connected network and any password saved for it, then starts a SmartLink broadcast of the
 * credentials through SmartLinkManipulator. When the callback reports a found module, it keeps the
 * module's IP, stops the broadcast and opens AddDeviceActivity with device_code, ProductDate and
 * type. uiHandler also runs a UDP exchange on port 9000: DELAYSEND sends a frame carrying the
 * device code, and SUCCEED checks the reply against that frame, sends a confirm frame, saves the
 * password and opens the same next screen. isConnecting and the button text together track whether
 * a broadcast is running.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class WifiConnectActivity extends BaseActivity {

	/**
	 * 这是一个Activity实例。可以有ui的相关操作
	 */
	public static WifiConnectActivity instance = null;
	public static final int SUCCEED = 100;// udp接收来的消息
	public static final int DELAYSEND = 101;// 延迟再次发送
	/**
	 * wifi名字
	 */
	private EditText wifi_name;

	/**
	 * 输入wifi密码
	 */
	private EditText wifi_pw;

	/**
	 * 连接按钮
	 */
	private Button wifi_connect;

	private BtnListener btnListener = new BtnListener();
	private Dialog dialog;
	private SharedPreferences wifi_sp;
	/**
	 * 判断当前是否是连接状态
	 */
	private boolean isConnecting = false;
	private int deviceCount = 0;
	private String ip = "";
	private UdpHelp udpHelp;

	/**
	 * 查询wifi
	 */
	private SmartLinkManipulator sm;

	/**
	 * 产品id
	 */
	private String device_code;

	/**
	 * 产品类型
	 */
	private String type;
	private String ProductDate;
	/**
	 * Last device-code frame, built on a worker thread by DELAYSEND; SUCCEED compares replies
	 * against it, so a DELAYSEND must have built it before any reply is handled.
	 */
	private byte[] send;
	private char[] pid;

	public final Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiConnectActivity.SUCCEED:
				// 取得接收的数据
				byte[] receive = (byte[]) msg.obj;
				// A reply passes only if it is at least as long as the sent frame and begins with
				// exactly the same bytes; any extra trailing bytes are ignored.
				if (receive.length >= send.length) {
					for (int i = 0; i < send.length; i++) {// 判断每一个字节，防止有意外情况发生
						if (receive[i] != send[i]) {
							Toast.makeText(WifiConnectActivity.this,
									"设备返回信息错误，配置失败", Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
					new Thread(new Runnable() {// 发送配置成功的信息
								@Override
								public void run() {
									// Confirm frame; its final 0 is only a placeholder that the
									// checksum below overwrites.
									byte[] send = { (byte) 0xAA, (byte) 0x88,
											0x08, (byte) 0xff, 0x00, (byte) 0xff,
											0x00, 0 };
									// The checksum is the two's complement of the byte sum, so all
									// bytes add to 0 modulo 256: here AA+88+08+FF+00+FF+00 =
									// 0x338, low byte 0x38, ~0x38 + 1 = 0xC8, and 0x38 + 0xC8 =
									// 0x100.
									byte sum = 0;
									for (int i = 0; i < send.length - 1; i++) {
										sum += send[i];
									}
									byte ch = (byte) ~sum;
									ch = (byte) (ch + 1);
									send[send.length - 1] = ch;
									udpHelp.send(send, ip, 9000);
								}
							}).start();
					Toast.makeText(WifiConnectActivity.this, "配置成功",
							Toast.LENGTH_SHORT).show();

					// 记录wifi密码
					SharedPreferences.Editor edt = wifi_sp.edit();
					edt.putString(wifi_name.getText().toString(), wifi_pw
							.getText().toString());
					edt.commit();
					dialog.dismiss();
					Intent intent = new Intent(WifiConnectActivity.this,
							AddDeviceActivity.class);
					intent.putExtra("device_code", device_code);
					intent.putExtra("ProductDate", ProductDate);
					System.out.println("生产日期2" + ProductDate);
					intent.putExtra("type", getIntent().getStringExtra("type"));
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(WifiConnectActivity.this, "设备返回信息错误，配置失败"
							, Toast.LENGTH_SHORT).show();
				}
				break;
			case WifiConnectActivity.DELAYSEND:
			new Thread(new Runnable() {// 发送设备编码
						@Override
						public void run() {
							/**
							 * 判断编码，好进行发送
							 */
							pid = device_code.toCharArray();
							// Frame layout is 0xAA, 0x99, total length, one byte per code
							// character, then a checksum; a 6-character code gives a 10-byte frame
							// with length byte 10, and each char keeps only its low 8 bits.
							send = new byte[pid.length + 4];
							send[0] = (byte) 0xAA;
							send[1] = (byte) 0x99;
							send[2] = (byte) send.length; // 长度
							send[pid.length + 2] = 0;
							for (int i = 0; i < pid.length; i++) {
								send[3 + i] = (byte) pid[i];
							}
							// Same two's-complement checksum as the confirm frame, covering every
							// byte but the last.
							byte sum = 0;
							for (int i = 0; i < send.length - 1; i++) {
								sum += send[i];
							}
							byte ch = (byte) ~sum;
							ch = (byte) (ch + 1);
							send[send.length - 1] = ch;
							udpHelp.send(send, ip, 9000);
						}
					}).start();
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_connect_wifi);
		// 保存实例
		instance = this;
		addActivity(this);
	}

	@Override
	protected View initWidget() {
		type = this.getIntent().getStringExtra("type");
		ProductDate = this.getIntent().getStringExtra("productdate");
		System.out.println("连接wifi时的编码" + ProductDate);
		device_code = this.getIntent().getStringExtra("device_code");

		System.out.println("连接wifi时的生产日期" + device_code);
		wifi_name = (EditText) findViewById(R.id.wifi_name);
		wifi_pw = (EditText) findViewById(R.id.wifi_pw);
		wifi_connect = (Button) findViewById(R.id.wifi_connect);
		wifi_connect.setOnClickListener(btnListener);
		initToolbar();

		wifi_name.setText(getSSid());
		sm = SmartLinkManipulator.getInstence();
		udpHelp = new UdpHelp(uiHandler, this);
		wifi_sp = getSharedPreferences("wifi_info", MODE_PRIVATE);
		// Falls back to an empty password when nothing was saved for the current SSID.
		wifi_pw.setText(wifi_sp.getString(getSSid(), ""));
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending SUCCEED and DELAYSEND messages so none runs against the destroyed activity
		// before the UDP helper is closed.
		uiHandler.removeCallbacksAndMessages(null);
		udpHelp.close();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	private void initToolbar() {
		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		this.setToolbar(toolbarHelper, this);
	}

	/**
	 * 获取wifi名
	 */
	private String getSSid() {
		// Stays empty if no WifiManager or connection info is available; a quoted SSID such as
		// "Home" with its quotes is returned as Home.
		String ssid = "";
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				ssid = wi.getSSID();
				if (ssid.length() > 2 && ssid.charAt(0) == '"'
						&& ssid.charAt(ssid.length() - 1) == '"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
		}
		return ssid;
	}

	private class BtnListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.wifi_connect:
				// The same button starts and stops: a click while a broadcast runs only stops it
				// and restores the label.
				if (isConnecting) {
					sm.StopConnection();
					wifi_connect.setText(R.string.wifi_connect);
					isConnecting = false;
					return;
				} else {
					isConnecting = true;
				}
				String ss = getSSid();
				String pw = wifi_pw.getText().toString().trim();
				// The SSID checked here is the connected network's, while setConnection sends the
				// text in the name field; passwords shorter than 8 characters after trimming are
				// rejected.
				if ("".equals(ss) || "".equals(pw) || pw.length() < 8) {
					Toast.makeText(WifiConnectActivity.this, "请填写完整WIFI信息",
							Toast.LENGTH_SHORT).show();
					isConnecting = false;
					break;
				}
				wifi_connect.setText(R.string.wifi_stop_connect);
				// The progress dialog is built once and reused on later clicks; cancelling it
				// stops the broadcast and clears isConnecting.
				if (dialog == null) {
					dialog = ProgressDialog.show(WifiConnectActivity.this,
							"请稍后", "正在配置");
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialogInterface) {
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
							.getText().toString().trim(),
							WifiConnectActivity.this);
					// Returns at once; the outcome arrives later through callback's onConnect or
					// onConnectTimeOut.
					sm.Startconnection(callback);
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (SocketException e) {
					isConnecting = false;
					wifi_connect.setText(R.string.wifi_connect);
					dialog.dismiss();
					Toast.makeText(WifiConnectActivity.this, "搜索失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					break;
				} catch (UnknownHostException e) {
					isConnecting = false;
					wifi_connect.setText(R.string.wifi_connect);
					Toast.makeText(WifiConnectActivity.this, "搜索失败",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					e.printStackTrace();
					break;
				}
				break;
			}
		}
	}

	// 连接发现设备结果回调函数
	SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

		public void onConnect(ModuleInfo mi) {
			// ip is written right away on the callback's thread and again on the UI thread before
			// the next screen is opened.
			ip = mi.getModuleIP();
			runOnUiThread(new Runnable() {
				public void run() {
					deviceCount++;
					ip = mi.getModuleIP();
					System.out.println("发现的IP" + mi.getModuleIP());
					try {
						System.out.println("转换后的IP"
								+ InetAddress.getByName(mi.getModuleIP()));
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
						System.out.println("UnknownHostException----------"
								+ e1);
					}
					// Stops the broadcast before leaving so the search does not continue after the
					// module is found.
					sm.StopConnection();
					wifi_connect.setText("开始链接");
					isConnecting = false;
					Toast.makeText(WifiConnectActivity.this, "配置成功，请填写相关信息",
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(WifiConnectActivity.this,
							AddDeviceActivity.class);
					// The outgoing extra key is "ProductDate", while initWidget reads the incoming
					// value under "productdate".
					intent.putExtra("ProductDate", ProductDate);
					intent.putExtra("device_code", device_code);
					intent.putExtra("type", type);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

		}

		public void onConnectTimeOut() {
			runOnUiThread(new Runnable() {
				public void run() {
					// A timeout only resets the dialog, button and flag, so the user can start
					// again.
					dialog.dismiss();
					Toast.makeText(WifiConnectActivity.this, "配置超时，请重试",
							Toast.LENGTH_SHORT).show();
					wifi_connect.setText("开始链接");
					isConnecting = false;
				}
			});
		}

		@Override
		public void onConnectOk() {
			// Only shows a toast; the dialog and isConnecting are left for onConnect or
			// onConnectTimeOut to handle.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WifiConnectActivity.this, "配置完成",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
