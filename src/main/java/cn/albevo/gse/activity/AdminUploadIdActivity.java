/*
 * Lets an administrator register a device code under a device type. On start it requests the type
 * list, and updateData turns each entry into a radio button whose view id is the server's type id,
 * so the checked id becomes the type. Types 2 and 105 are posted directly with the code, the
 * production date and a separator-stripped MAC as Secretkey using Cmd 0. If the reply says the
 * code is already stored, a confirm dialog resends it with Cmd 1. Types 1, 3, 102, 103, 201 and
 * 207 instead hand the code, date and type to a Wi-Fi setup screen and close this one.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.Zxing.CaptureActivity;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminUploadIdActivity extends BaseActivity {
    /**
     * One listener serves both the scan icon and the next button and tells them apart by view id.
     */
    private BtnListener btnListener = new BtnListener();
    private ImageView scan;
    private EditText device_code, device_mac;

    /**
     * Starts at 2, so pressing next before picking any type takes the direct-upload path as type
     * 2.
     */
    private int type = 2;
    private Button next;
    private DatePicker product_date;
    /**
     * Rebuilt on each next click and reused later by the overwrite dialog, which submits the same
     * date.
     */
    private String date = "";
    /**
     * Created on the first valid submit and reused after that. updateData dismisses it when a
     * submission reply arrives.
     */
    private Dialog dialog;
    /**
     * Holds the separator-stripped value from the last submit. The overwrite dialog reads this
     * field rather than taking a parameter.
     */
    private String mac = "";
    private RadioButton type1, type2, type3, type4, type5;
    private RadioGroup admin_type_group;
    /**
     * Points at the current activity once initView has run.
     */
    public static AdminUploadIdActivity instance = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_admin_uploadid);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        product_date = (DatePicker) findViewById(R.id.product_date);
        scan = (ImageView) findViewById(R.id.scan);
        device_mac = (EditText) findViewById(R.id.device_mac);
        device_code = (EditText) findViewById(R.id.device_code);
        next = (Button) findViewById(R.id.btn_next);
        admin_type_group = (RadioGroup) findViewById(R.id.admin_type_group);
        scan.setOnClickListener(btnListener);
        next.setOnClickListener(btnListener);
        admin_type_group.setOnCheckedChangeListener(new RadioListener());
        // The reply arrives in updateData, which adds one radio button per entry in its "data"
        // array.
        getJOFromServer(Url.EquipmentTypeList(), MapUtils.getEquipmentTypeListMap());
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

    //处理服务器返回：设备类型列表及设备编码提交结果
    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply counts as a network failure, and nothing else runs for it, not even
        // super.updateData.
        if (json == null) {
            Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Any reply that carries "data" goes through this block. An entry without typename
                // or typeid throws, and the catch then skips that entry and all entries after it.
                if (json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        String typename = jo.getString("typename");
                        int id = jo.getInt("typeid");
                        System.out.println(typename);
                        System.out.println(id);

                        RadioButton typebutton = new RadioButton(this);
                        typebutton.setText(typename);
                        typebutton.setTextSize(20);
                        // Using the typeid as the view id makes RadioGroup report the server type
                        // id as checkedId, and RadioListener stores that value in type.
                        typebutton.setId(id);
                        admin_type_group.addView(typebutton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // getString throws if "result" or "tag" is absent, and the catch below then skips
                // any toast. Because "tag" is read before "reason", a reply without "tag" never
                // reaches the reason check.
                if (json.getString("result").equalsIgnoreCase("true")) {
                    dialog.dismiss();
                    // Only types 0, 2 and 105 give feedback on success. Types 2 and 105 also close
                    // the screen.
                    switch (type) {
                        case 0://输入编码错误
                            Toast.makeText(AdminUploadIdActivity.this, "输入编码错误", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 2:
                        case 105:
                            Toast.makeText(AdminUploadIdActivity.this, "添加成功", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                            break;

                    }
                } else if (json.getString("tag").contains("设备已入库或已被使用")
                        || json.getString("tag").contains("设备已入库")
                        || json.optString("reason").equals("1")) {
                    dialog.dismiss();
                    showUpdateDialog(device_code.getText().toString(), date, type);
                } else {
                    // For any other failure, the server's tag text is shown unchanged.
                    dialog.dismiss();
                    Toast.makeText(this, json.getString("tag"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The base handling runs after this for every non-null reply.
            super.updateData(json, tag);
        }
    }

    /**
     * First-time submission with Cmd "0". It matches updateId key for key, and only Cmd differs.
     */
    private void insertId(String code, String Productdate, int type, String mac) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", type + "");
        map.put("Cmd", "0");
        map.put("Secretkey", mac);
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }

    /**
     * Overwrite submission with Cmd "1". It is reached only from the confirm dialog in
     * showUpdateDialog.
     */
    private void updateId(String code, String Productdate, int type, String mac) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token", AccountStatic.token);
        map.put("EquipmentCode", code);
        map.put("Productdate", Productdate);
        map.put("TypeId", type + "");
        map.put("Cmd", "1");
        map.put("Secretkey", mac);
        getJOFromServer(Url.AdminUpdateUrl(), map);
    }

    /**
     * The dialog can't be cancelled, so the user must choose. "取消" sends nothing.
     */
    private void showUpdateDialog(final String code, final String Productdate, final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备编码已经被录入");
        builder.setTitle("是否覆盖");
        builder.setPositiveButton("确认覆盖", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The MAC comes from the field set at the last submit, already stripped of
                // separators.
                updateId(code, Productdate, type, mac);
            }
        }).setNegativeButton("取消", null);

        builder.setCancelable(false);
        builder.create().show();
    }


    private class RadioListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // checkedId is the typeid that was assigned as the button's view id in updateData.
            type = checkedId;

            System.out.println("选中的type=" + type);
            // The mac field is shown for the types submitted directly, 2 and 105.
            if (type == 2 || type == 105) {
                device_mac.setVisibility(View.VISIBLE);
            } else {
                device_mac.setVisibility(View.GONE);
            }
        }
    }


    //将扫描好的设备编码传回到页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches the scan launch. If the intent or its "code" extra is
            // missing, the code field stays as it was.
            case 1:
                if (data != null) {
                    String code = data.getStringExtra("code");
                    if (code != null) {
                        device_code.setText(code);
                    }
                }
                break;
        }
    }


    //点击事件
    private class BtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scan:
                    Intent intent = new Intent(AdminUploadIdActivity.this, CaptureActivity.class);
                    intent.putExtra("what", 1);
                    // Request code 1 routes the scanner's result to the case 1 branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    break;

                case R.id.btn_next:
                    // DatePicker months are zero-based, hence the +1. Parts are not zero-padded:
                    // for year Y, month index 2 and day 7, the string is "Y-3-7".
                    date = product_date.getYear() + "-" + (product_date.getMonth() + 1) + "-" + product_date.getDayOfMonth();

                    if (type == 2 || type == 105) {
                        // The length and emptiness checks use the trimmed text, but insertId is
                        // given the untrimmed text.
                        if (device_code.getText().toString().trim().length() <= 64) {
                            if (!device_code.getText().toString().trim().equals("")) {
                                mac = device_mac.getText().toString();
                                // The length is checked before separators are removed. For
                                // example, "AA:BB:CC:DD:EE:FF" (17 characters) passes and is sent
                                // as "AABBCCDDEEFF".
                                if (mac != null && !"".equals(mac) && mac.length() >= 10) {
                                    if (dialog == null) {
                                        dialog = ProgressDialog.show(AdminUploadIdActivity.this, "请稍后", "正在校验");
                                        dialog.setCancelable(true);
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    // show() is called every time because a reused dialog may
                                    // already have been dismissed.
                                    dialog.show();
                                    // Removes ASCII colons, hyphens and full-width colons, in that
                                    // order.
                                    mac = mac.replace(":", "");
                                    mac = mac.replace("-", "");
                                    mac = mac.replace("：", "");
                                    insertId(device_code.getText().toString(), date, type, mac);

                                } else {
                                    Toast.makeText(AdminUploadIdActivity.this, "mac地址有误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AdminUploadIdActivity.this, "请填写设备编码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AdminUploadIdActivity.this, "设备编码过长", Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == 1) {
                        LogUtils.d("旧7寸");
                        Toast.makeText(AdminUploadIdActivity.this, "请配置网络", Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent(AdminUploadIdActivity.this, AdminOldWifiConnectActivity.class);
                        intent2.putExtra("device_code", device_code.getText().toString());
                        intent2.putExtra("date", date);
                        intent2.putExtra("type", type);
                        startActivity(intent2);
                        finish();
                    } else if (type == 102 || type == 103 || type == 201 || type == 207) {

                        Toast.makeText(AdminUploadIdActivity.this, "请配置网络", Toast.LENGTH_SHORT).show();
                        Intent intent3 = new Intent(AdminUploadIdActivity.this, AdminWifiConnectActivity.class);
                        intent3.putExtra("device_code", device_code.getText().toString());
                        intent3.putExtra("date", date);
                        intent3.putExtra("type", type);
                        startActivity(intent3);
                        finish();
                    } else if (type == 3) {

                        Toast.makeText(AdminUploadIdActivity.this, "请配置网络", Toast.LENGTH_SHORT).show();
                        Intent intent3 = new Intent(AdminUploadIdActivity.this, AdminWifiConnectActivity.class);
                        intent3.putExtra("device_code", device_code.getText().toString());
                        intent3.putExtra("date", date);
                        intent3.putExtra("type", type);
                        startActivity(intent3);
                        finish();
                    }
                    // For any other type id, pressing next only rebuilds the date and does nothing
                    // else.
                    break;
            }
        }
    }
}
