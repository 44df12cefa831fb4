/*
 * Lets the user submit a new install address for one piece of equipment. initWidget wires the
 * submit button and takes the equipment code from the launching intent. A click checks the text
 * field, posts account, address, equipment code and token to the address-update URL, and shows a
 * progress dialog. updateData closes that dialog; if analyzeData finds result equal to True in any
 * letter case, it shows a success toast and finishes. Otherwise the server's reason is shown and
 * the screen stays open.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ChangeAddressActivity extends BaseActivity {

    public static ChangeAddressActivity instance;

    private BtnListener mBtnListener = new BtnListener();
    private EditText new_address;
    private Button change_address;
    /**
     * Progress dialog from the latest submit. updateData dismisses it when a reply arrives.
     */
    private Dialog mDialog;
    private String EquipmentCode;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_address);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        findViewById(R.id.change_address).setOnClickListener(mBtnListener);
        new_address = (EditText) findViewById(R.id.new_address);
        Intent intent = getIntent();
        // The code is read here, not in initData. If the extra is missing it stays null, and null
        // is put into the request map.
        EquipmentCode = intent.getStringExtra("EquipmentCode");
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_address:
                    String Address = new_address.getText().toString();
                    // Only an exactly empty field is rejected. Text made only of spaces is still
                    // sent.
                    if ("".equals(Address)) {
                        Toast.makeText(ChangeAddressActivity.this, "请填写地址", Toast.LENGTH_SHORT).show();
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        // Account name and token come from shared static state, not from this
                        // screen.
                        map.put("Account", AccountStatic.userName);
                        // The input is sent as typed; the request itself form-encodes it.
                        map.put("InstallAddress", Address);
                        map.put("EquipmentCode", EquipmentCode);
                        map.put("access_token", AccountStatic.token);
                        // The request starts before the dialog exists. updateData checks mDialog
                        // for null and for isShowing, so it copes whichever comes first.
                        postJOFromServer(Url.UpdateEquipmentAddress(), map);
                        mDialog = ProgressDialog.show(ChangeAddressActivity.this, null, "正在提交...");
                        mDialog.show();
                    }
                    break;
            }
        }
    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // The dialog is dismissed first so it closes on both success and failure.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // 修改失败
        if (json == null) {
            Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
        } else {
            // On false, analyzeData has already shown any reason toast, so nothing more is shown
            // here.
            if (analyzeData(json)) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private boolean analyzeData(JSONObject json) {
        boolean result = false;
        try {
            // equalsIgnoreCase accepts True, true or TRUE; any other value gives false. For
            // example, {result:"false", reason:"X"} shows X and returns false.
            result = json.getString("result").equalsIgnoreCase("True");
            if (!result) {
                Toast.makeText(this, json.getString("reason"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
