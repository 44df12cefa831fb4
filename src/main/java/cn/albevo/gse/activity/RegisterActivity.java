/*
 * Registers a new account by phone number, gated by an SMS verification code from SMSSDK. The
 * get-code button checks the number and asks SMSSDK for a text code, or a voice code after the
 * third request. Once SMSSDK reports the code sent, the button is locked behind a 125-second Timer
 * countdown. The register button checks that both passwords match and submits the typed code. The
 * Register request is sent only when mHandler hears that the code was accepted, and updateData
 * opens LoginActivity on a successful reply.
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

public class RegisterActivity extends BaseActivity {
    private EditText edt_account;
    private EditText edt_pw1;
    private EditText edt_pw2;
    /**
     * Set from the account field on each get-code tap. The code check and the Register request use
     * this value, not the field's current text.
     */
    private String phoneNum;
    private Button b_reg_get_verify;
    private EditText et_reg_verify;
    private Dialog mDialog;
    public static RegisterActivity instance;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Counts valid get-code taps for the activity's lifetime and is never reset here.
     */
    private int getCount = 0;
    /**
     * Seconds left in the countdown; reset to 125 by stopTimer and when the countdown runs out.
     */
    private int verify_time = 125;

    private BtnListener mBtnListener = new BtnListener();
    /**
     * SMSSDK callbacks may arrive off the UI thread, so every view change in this handler is
     * posted with runOnUiThread.
     */
    private EventHandler mHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 服务器验证码验证成功
                    // The countdown stops once the code is accepted, and updateData later
                    // re-enables the button.
                    stopTimer();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Account is the number captured at the last get-code tap, while pw1
                            // is read when this callback runs.
                            String account = phoneNum;
                            String pw1 = edt_pw1.getText().toString();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Account", account);
                            map.put("Password", pw1);
                            getJOFromServer(Url.Register(), map);
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 服务器验证码发送成功
                    showToast("验证码已发送", Toast.LENGTH_SHORT);
                } else if (event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
                    showToast("验证码已发送", Toast.LENGTH_SHORT);
                }
            } else {
                ((Throwable) data).printStackTrace();
                // On failure, data is cast to Throwable and printed. Only a rejected code gets
                // user feedback; other failed events are just logged.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)// 验证码错误
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing())
                                mDialog.dismiss();
                            Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                        }
                    });
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        instance = this;
        addActivity(this);
        // Registered here and unregistered in onDestroy, so SMSSDK results reach mHandler only
        // while this activity exists.
        SMSSDK.registerEventHandler(mHandler);

    }

    @Override
    protected View initWidget() {
        b_reg_get_verify = (Button) findViewById(R.id.b_get_verify);
        et_reg_verify = (EditText) findViewById(R.id.et_reg_verify);
        findViewById(R.id.btnGoLogin).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_reg).setOnClickListener(mBtnListener);
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_pw1 = (EditText) findViewById(R.id.edt_pw1);
        edt_pw2 = (EditText) findViewById(R.id.edt_pw2);
        b_reg_get_verify.setOnClickListener(mBtnListener);
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // 注销短信回调
        SMSSDK.unregisterEventHandler(mHandler);
        // Cancels the countdown so its task stops posting label updates after the screen is gone.
        stopTimer();
        System.gc();
        super.onDestroy();
    }

    private void getVoiceVerifyCode() {
        SMSSDK.getVoiceVerifyCode(phoneNum, "86");
    }


    private boolean isPhoneNum(String phone) {
        // Matches eleven digits starting with 13, 15, 17 or 18: 15000000000 passes, while
        // 12000000000 and the ten-digit 1500000000 fail.
        return phone.matches("^(13|15|18|17)\\d{9}$");
    }

    private void getVerificationCode() {
        // Country code 86 is fixed for every text, voice and submit call.
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    private void submitVerificationCode(String verify_code) {
        SMSSDK.submitVerificationCode("86", phoneNum, verify_code);
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // Closes the dialog opened by the register click, whatever the reply.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        // 验证通过时倒计时已停，重新允许获取验证码
        b_reg_get_verify.setText("获取验证码");
        b_reg_get_verify.setTextColor(Color.WHITE);
        b_reg_get_verify.setEnabled(true);
        if (json == null) Toast.makeText(this, "注册失败", Toast.LENGTH_LONG).show();
        else {
            // A false result shows the server's reason inside analyzeData, while a JSONException
            // there shows nothing.
            if (analyzeData(json)) {
                Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }


    private boolean analyzeData(JSONObject json) {
        boolean result = false;
        try {
            // Case-sensitive "True" check; the reason key is read only when result is false.
            result = json.getString("result").equals("True");
            if (!result) {
                Toast.makeText(RegisterActivity.this, json.getString("reason"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class BtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.b_get_verify:
                    phoneNum = edt_account.getText().toString();
                    if (isPhoneNum(phoneNum)) {
                        // Example: taps 1 and 2 send text codes, tap 3 sends one more and relabels
                        // the button for voice, and tap 4 onward requests voice codes. Invalid
                        // numbers are not counted.
                        getCount++;
                        if (getCount <= 3) {
                            getVerificationCode();
                            if (getCount == 3)
                                b_reg_get_verify.setText("获取语音验证");
                        } else getVoiceVerifyCode();
                    } else
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btnGoLogin:
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_reg:
                    String pw1 = edt_pw1.getText().toString();
                    String pw2 = edt_pw2.getText().toString();
                    // Only equality of the two fields is checked here; a mismatch stops before the
                    // dialog or any SMSSDK call.
                    if (!pw1.equals(pw2))
                        Toast.makeText(RegisterActivity.this, "两次密码不相同", Toast.LENGTH_SHORT).show();
                    else {
                        mDialog = ProgressDialog.show(RegisterActivity.this, null, "注册中...");
                        mDialog.show();
                        // Cancelable; a rejected code also closes it from mHandler's failure
                        // branch.
                        mDialog.setCancelable(true);

                        String verifyCode = et_reg_verify.getText().toString();
                        // Registration continues in mHandler once SMSSDK answers this submission.
                        submitVerificationCode(verifyCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showToast(final String content, final int length) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, content, length).show();
                // Every reported send, text or voice, disables the button and starts the
                // countdown.
                b_reg_get_verify.setTextColor(Color.GRAY);
                b_reg_get_verify.setEnabled(false);
                startTimer();
            }
        });
    }

    private void startTimer() {
        // Does nothing while a timer exists, so repeated sends never stack countdowns.
        if (timer == null) {
            timer = new Timer();
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        verify_time--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verify_time < 0) {
                                    b_reg_get_verify.setText("获取验证码");
                                    b_reg_get_verify.setTextColor(Color.WHITE);
                                    verify_time = 125;
                                    b_reg_get_verify.setEnabled(true);
                                    stopTimer();
                                } else
                                    b_reg_get_verify.setText(verify_time + "秒后获取");
                            }
                        });
                    }
                };
            }
            // Runs at once and then every second, decrementing before each update. The label shows
            // 124 down to 0, and the tick that reaches -1 resets the button about 126 seconds
            // after the start.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            // Set to null because a cancelled TimerTask cannot be scheduled again, so startTimer
            // builds a fresh one.
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Reset here too, so a countdown stopped early by a successful check starts the next one
        // from 125.
        verify_time = 125;
    }
}
