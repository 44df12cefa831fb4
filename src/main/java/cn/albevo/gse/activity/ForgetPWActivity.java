/*
 * Resets an account password after SMS verification. The get-code button checks the number and
 * asks SMSSDK for a code, and SMSSDK's completion events come back through mHandler. A successful
 * code request starts a 125-second countdown that keeps the button disabled. A successful code
 * submission stops the countdown and posts Account and NewPassword to the ForgetPW URL through
 * getJOFromServer. updateData handles the JSON reply and opens LoginActivity when analyzeData
 * finds result equal to true.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.statics.Url;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWActivity extends BaseActivity{
	public static ForgetPWActivity instance = null;

	private EditText edt_account,edt_pw1,edt_pw2;
	
	//验证码
	private Button b_reg_get_verify;
	private EditText et_reg_verify;
	private String phoneNum;
	private int getCount = 0;

	//timer相关
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Countdown seconds, set back to 125 whenever the countdown runs out or stopTimer runs.
	 */
	private int verify_time = 125;
	private Dialog mDialog; 
	private BtnListener mBtnListener = new BtnListener();
	@Override
	protected void initView() {
		setContentView(R.layout.activity_forget);
		//SMS
		SMSSDK.registerEventHandler(mHandler);
		instance = this;
		addActivity(this);
	}

	@Override
	protected View initWidget() {
		//SMS
		b_reg_get_verify =(Button) findViewById(R.id.b_get_verify);
		et_reg_verify = (EditText)findViewById(R.id.et_reg_verify);
		findViewById(R.id.btn_reg).setOnClickListener(mBtnListener);
		edt_account = (EditText)findViewById(R.id.edt_account);
		edt_pw1 = (EditText)findViewById(R.id.edt_pw1);
		edt_pw2 = (EditText)findViewById(R.id.edt_pw2);
		
		b_reg_get_verify.setOnClickListener(mBtnListener);
		

		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}
	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(mHandler);
		stopTimer();
		super.onDestroy();
	}
	/**
	 * 语音获取验证码
	 */
	private void getVoiceVerifyCode(){
		SMSSDK.getVoiceVerifyCode(phoneNum, "86");
	}
	//正则表达式验证手机号码
	 private boolean isPhoneNum(String phone)  
	    {  
	        // Accepts exactly 11 digits that begin with 13, 15, 17 or 18. A number starting with
	        // 14, or one with only 10 digits, fails.
	        return phone.matches("^(13|15|18|17)\\d{9}$");  
	    }  
	 

	private class BtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.b_get_verify://点击获取验证码
				phoneNum = edt_account.getText().toString();
				if(isPhoneNum(phoneNum)){//号码符合要求
					// getCount is never reset on this screen. Requests 1 to 3 go by SMS, the third
					// also relabels the button, and every later request goes by voice.
					getCount++;
					if(getCount<=3){//前3次
						getVerificationCode();//先发短信获取
						if(getCount == 3){
							b_reg_get_verify.setText("获取语音验证");//第3次短信获取后将短信获取改为语音获取
						}
					}else{//超过3次
						getVoiceVerifyCode();//现在想要获取方式为语音验证
					}
				}else{
					Toast.makeText(ForgetPWActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_reg:
				//修改密码提交
				String pw1 =edt_pw1.getText().toString();// 密码
				String pw2 =edt_pw2.getText().toString();// 密码确认
				// Only the two password fields are compared, so two matching empty passwords pass.
				// The password is read again from edt_pw1 when the code is accepted, so any edit
				// made in between is what gets sent.
				if(!pw1.equals(pw2)){
					Toast.makeText(ForgetPWActivity.this, "两次密码不相同", Toast.LENGTH_SHORT).show();
					return ;
				}
				
				mDialog = ProgressDialog.show(ForgetPWActivity.this, null, "修改中...");
				mDialog.show();	
				mDialog.setCancelable(true);
				String code = et_reg_verify.getText().toString();
				 submitVerificationCode(code);
				break;
			}
		}
		
	}
	private void getVerificationCode() {
		 SMSSDK.getVerificationCode("86", phoneNum);
	}
	private void submitVerificationCode(String code) {
		 SMSSDK.submitVerificationCode("86", phoneNum, code);
	}
	@Override
	protected void updateData(JSONObject json, int tag) {

		// Dismisses the submit dialog and re-enables the get-code button. afterEvent stopped the
		// countdown without restoring the button, so this step is needed.
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		//验证通过时倒计时已停，重新允许获取验证码
		b_reg_get_verify.setText("获取验证码");
		b_reg_get_verify.setTextColor(Color.WHITE);
		b_reg_get_verify.setEnabled(true);
		// A null reply counts as a failure. A non-null reply whose result is not true gets its
		// toast from analyzeData instead.
		if(json==null){
			Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
		}else{
			if(analyzeData(json)){
				Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}
		}
		
		
	}
	
	private boolean analyzeData(JSONObject json) {
		boolean result = false;
		try {
			// If the result key or the reason key is missing, a JSONException is logged and result
			// stays false, so no success follows.
			result = json.getString("result").equalsIgnoreCase("true");
			if(!result){
				Toast.makeText(this,  json.getString("reason"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	//SMS 验证码处理
	private EventHandler mHandler = new EventHandler() {

		@Override
		public void afterEvent(int event, int result, Object data) {
			// Failed events carry a Throwable in data. Only a failed code submission is reported
			// to the user, on the UI thread; failed code requests are only logged.
			if(result == SMSSDK.RESULT_COMPLETE){
				
		
				if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					stopTimer();
					
					
					
					String account =phoneNum;// 收到验证码的号码
					String pw1 =edt_pw1.getText().toString();// 密码
					//修改密码
					 Map<String, String> map = new HashMap<String, String>();
					 map.put("Account", account);
					 map.put("NewPassword", pw1);
					 map.put("Sign", "YOUR_SIGN_KEY");
					 getJOFromServer(Url.ForgetPW(), map);
				} else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					// SMS and voice requests both reach showToast, which also disables the button
					// and starts the countdown.
					showToast("验证码已发送", Toast.LENGTH_SHORT);
				}else if(event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE){
					showToast("验证码已发送", Toast.LENGTH_SHORT);
				}
			} else {
				((Throwable)data).printStackTrace();
				if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)//验证码错误
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mDialog!=null&&mDialog.isShowing())
								mDialog.dismiss();
							Toast.makeText(ForgetPWActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
						}
					});
			}
		}
		
	};
	private void showToast(final String txt,final int time){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ForgetPWActivity.this, txt, time).show();
				b_reg_get_verify.setTextColor(Color.GRAY);
				b_reg_get_verify.setEnabled(false);
				startTimer();
			}
		});
		
	}
	private void startTimer(){
		// A timer is created only when none exists, so repeated successes never run two
		// countdowns. stopTimer sets both objects to null because a cancelled TimerTask cannot be
		// scheduled again.
		if(timer == null){
			timer = new Timer();
			if(timerTask == null){
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						// The first tick runs at once and turns 125 into 124. After 125 ticks the
						// label reads 0, and the next tick drops the value to -1, which restores
						// the button and stops the timer.
						verify_time--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(verify_time<0){
									b_reg_get_verify.setText("获取验证码");
									b_reg_get_verify.setTextColor(Color.WHITE);
									verify_time = 125;
									b_reg_get_verify.setEnabled(true);
									stopTimer();//结束所有动作
								}else{//仍在获取范围内
									b_reg_get_verify.setText(verify_time+"秒后获取");					}
								}
						});
						}
					};
			}
			timer.schedule(timerTask, 0, 1000);
			}
		}
	private void stopTimer(){
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		verify_time = 125;
	}
	
}
