/*
 * Shows the signed-in user's profile (name, gender, email, phone) and lets each field be edited.
 * At widget setup, values cached in the "user_info" SharedPreferences fill the text views at once,
 * then getData asks the server for the current profile and updateData overwrites the views with
 * the reply. Tapping a row opens either a free-text dialog or a two-option gender dialog.
 * Confirming writes the new value into that row's TextView, and uploadData then sends the text of
 * all four views, so the views are what gets sent. updateData ignores its tag, so any accepted
 * reply that carries a data object refreshes the views.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {

    private LinearLayout name;
    private LinearLayout xingbie;
    private LinearLayout mail;
    private LinearLayout phone;
    /**
     * Holds the gender label that is currently chosen. It is seeded from the displayed gender,
     * refreshed from server data, and changed by the choice dialog before a confirm copies it into
     * the view.
     */
    private String sex; // 性别
    private BtnListener mBtnListener = new BtnListener();
    /**
     * Assigned the current activity in initView.
     */
    public static AccountSettingActivity instance = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_account_setting);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        findViewById(R.id.user_name).setOnClickListener(mBtnListener);
        findViewById(R.id.user_xingbie).setOnClickListener(mBtnListener);
        findViewById(R.id.user_mail).setOnClickListener(mBtnListener);
        findViewById(R.id.user_phone).setOnClickListener(mBtnListener);
        findViewById(R.id.change_pw).setOnClickListener(mBtnListener);
        // Cached values appear immediately. When nothing is cached, the Chinese defaults act as
        // placeholder labels, and gender falls back to the first option of the choice dialog.
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        TextView name_tv = ((TextView) findViewById(R.id.name));
        name_tv.setText(sp.getString("name", "姓名"));
        TextView mail_tv = ((TextView) findViewById(R.id.mail));
        mail_tv.setText(sp.getString("mail", "邮箱"));
        TextView xingbie_tv = ((TextView) findViewById(R.id.xingbie));
        xingbie_tv.setText(sp.getString("xingbie", "男"));
        // Seeding sex from the view means that confirming the gender dialog without tapping an
        // option keeps the displayed value.
        sex = xingbie_tv.getText().toString();
        TextView phone_tv = ((TextView) findViewById(R.id.phone));
        phone_tv.setText(sp.getString("phone", "电话"));
        // The request is sent only after the views are filled, so cached values stay visible until
        // a reply replaces them.
        getData();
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

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply is reported as a network error. Only a reply that analyzeData accepts
        // touches the views.
        if (json == null) {
            Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();
        } else {
            try {
                if (analyzeData(json)) {
                    // Reads RealName, Mobile, Gender and Email from the "data" object in that
                    // order. A missing key throws JSONException, which is only printed, so fields
                    // set before it keep their new text and later ones keep the old text. For
                    // example, a missing Gender leaves gender and email unchanged while name and
                    // phone are already updated.
                    JSONObject data = json.getJSONObject("data");
                    TextView name_tv = ((TextView) findViewById(R.id.name));
                    name_tv.setText(data.getString("RealName"));
                    TextView phone_tv = ((TextView) findViewById(R.id.phone));
                    phone_tv.setText(data.getString("Mobile"));
                    TextView xingbie_tv = ((TextView) findViewById(R.id.xingbie));
                    xingbie_tv.setText(data.getString("Gender"));
                    // Keeps sex in step with the server, so confirming the gender dialog without a
                    // choice sends the value the server returned.
                    sex = data.getString("Gender");
                    TextView mail_tv = ((TextView) findViewById(R.id.mail));
                    mail_tv.setText(data.getString("Email"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when "result" equals "True" ignoring case, so "true" also passes.
     * Otherwise it shows the server's "reason" in a toast. If "result" is missing, the exception
     * is caught and false is returned with no toast.
     */
    private boolean analyzeData(JSONObject json) {
        boolean result = false;
        try {
            result = json.getString("result").equalsIgnoreCase("True");
            if (!result) {
                Toast.makeText(this, json.getString("reason"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The request is authenticated with the account name and token held in AccountStatic.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        getJOFromServer(Url.getUserInfo(), map);
    }

    /**
     * Sends the whole profile, not only the edited field, read back from the text views. Any
     * placeholder text still showing in a view is therefore sent as that field's value.
     */
    private void uploadData() {
        Map<String, String> map = new HashMap<>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("RealName", ((TextView) findViewById(R.id.name)).getText().toString());
        map.put("Gender", ((TextView) findViewById(R.id.xingbie)).getText().toString());
        map.put("Email", ((TextView) findViewById(R.id.mail)).getText().toString());
        map.put("Mobile", ((TextView) findViewById(R.id.phone)).getText().toString());
        getJOFromServer(Url.updateUserInfo(), map);
    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The name, mail and phone rows share the text dialog, and the gender row uses the
            // choice dialog. Each case passes the id of the TextView that a confirm will
            // overwrite.
            switch (v.getId()) {
                case R.id.user_name: {
                    showCustomDia(R.id.name);
                }
                break;
                case R.id.user_xingbie: {
                    showSinChosDia(R.id.xingbie);
                }
                break;
                case R.id.user_mail: {
                    showCustomDia(R.id.mail);
                }
                break;
                case R.id.user_phone: {
                    showCustomDia(R.id.phone);
                }
                break;
                case R.id.change_pw: {
                    Intent intent = new Intent(AccountSettingActivity.this, ChangePwActivity.class);
                    startActivity(intent);
                    // Finishing after starting the password screen removes this screen from the
                    // back stack.
                    AccountSettingActivity.this.finish();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * On confirm, the input is copied as entered, even when empty, into the view with this id and
     * uploaded at once. Closing the dialog any other way changes nothing.
     */
    private void showCustomDia(final int id) {
        AlertDialog.Builder customDia = new AlertDialog.Builder(this);
        // Inflated without a parent because the dialog supplies the container through setView.
        final View viewDia = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        customDia.setTitle("请输入");
        customDia.setView(viewDia);
        customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText diaInput = (EditText) viewDia.findViewById(R.id.user_edit);
                TextView tv = (TextView) findViewById(id);
                tv.setText(diaInput.getText().toString());
                uploadData();
            }
        });
        customDia.create().show();
    }

    private void showSinChosDia(final int id) {
        final String[] mList = new String[]{"男", "女"};
        AlertDialog.Builder sinChosDia = new AlertDialog.Builder(this);
        sinChosDia.setTitle("请选择");
        // The value -1 leaves no item pre-checked. A tap only records the label in sex; nothing is
        // shown or sent until the confirm button is pressed.
        sinChosDia.setSingleChoiceItems(mList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sex = mList[which];
            }
        });
        sinChosDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no item was tapped, sex still holds its earlier value, so the view keeps its
                // gender and the upload resends it.
                TextView tv = (TextView) findViewById(id);
                tv.setText(sex);
                dialog.dismiss();
                uploadData();
            }
        });
        sinChosDia.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
