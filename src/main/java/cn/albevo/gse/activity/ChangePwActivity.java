/*
 * Changes the logged-in user's password and then sends the user back to the login screen. A click
 * on submit checks that all three fields are filled and that both new entries match. It then posts
 * account, old and new password, token and an MD5 sign to the password-change URL, and shows a
 * progress dialog. updateData closes the dialog. When analyzeData sees result exactly True, it
 * opens LoginActivity, finishes MainActivity if one is registered, and finishes itself.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.MD5;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwActivity extends BaseActivity {

    public static ChangePwActivity instance;

    /**
     * old_pw holds the current password. new_pw1 and new_pw2 must match before anything is sent.
     */
    private EditText old_pw, new_pw1, new_pw2;
    private BtnListener mBtnListener = new BtnListener();
    private Dialog mDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_pw);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        findViewById(R.id.commit_change).setOnClickListener(mBtnListener);
        old_pw = (EditText) findViewById(R.id.old_pw);
        new_pw1 = (EditText) findViewById(R.id.new_pw1);
        new_pw2 = (EditText) findViewById(R.id.new_pw2);
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commit_change:
                    String old = old_pw.getText().toString();
                    String new1 = new_pw1.getText().toString();
                    String new2 = new_pw2.getText().toString();
                    // Any empty field leads to the fill-in-everything toast before the match check
                    // runs.
                    if (!"".equals(old) && !"".equals(new1) && !"".equals(new2)) {
                        // The comparison is case-sensitive, so Abc and abc do not match.
                        if (new1.equals(new2)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Account", AccountStatic.userName);
                            map.put("OldPassword", old);
                            map.put("NewPassword", new1);
                            map.put("access_token", AccountStatic.token);
                            try {
                                // Sign is the MD5 of gse followed by the lower-cased account and
                                // the lower-cased old password. For example, account Bob with old
                                // password Pw1 hashes gsebobpw1. The new password is not part of
                                // it.
                                String MD5acc = MD5.getMD5("gse" + AccountStatic.userName.toLowerCase() + old.toLowerCase());
                                map.put("Sign", MD5acc);
                            } catch (NoSuchAlgorithmException e) {
                                Log.d("md5", "生成md5错误");
                            }
                            // Old and new passwords are sent as entered, in the POST body. Only Sign is hashed.
                            postJOFromServer(Url.ChangePW(), map);
                            // The dialog is created after the request starts. updateData's null
                            // and isShowing checks handle a reply that comes first.
                            mDialog = ProgressDialog.show(ChangePwActivity.this, null, "正在提交...");
                            mDialog.show();
                        } else {
                            Toast.makeText(ChangePwActivity.this, "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangePwActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // The dialog is dismissed before the outcome is checked, so it closes on every reply.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // 修改失败
        if (json == null) {
            Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
        } else {
            if (analyzeData(json)) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ChangePwActivity.this, LoginActivity.class);
                startActivity(intent);
                // Checked for null because no MainActivity may have registered itself. Finishing
                // it means it no longer sits under the login screen.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                finish();
            }
        }
    }

    private boolean analyzeData(JSONObject json) {
        boolean result = false;
        try {
            // Unlike the address screen, this check is case-sensitive, so only the exact string
            // True counts as success. A missing key sends control to the catch and returns false.
            result = json.getString("result").equals("True");
            if (!result) {
                Toast.makeText(this, json.getString("reason"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
