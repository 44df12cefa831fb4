/*
 * Collects the details of a device to register under the current account and posts them to the
 * server. The device code, production date and type code arrive as Intent extras. The type code is
 * mapped to a display label and a numeric type_id, and the code and type views are disabled. The
 * user picks a purchase date and types a contact name, phone and address. Submit checks that the
 * fields are filled in, posts everything with the account and token, and shows a progress dialog.
 * updateData dismisses that dialog, reports the outcome and closes the screen on success.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {
    /**
     * Assigned the current activity in initView.
     */
    public static AddDeviceActivity instance = null;
    private TextView device_type;   // 设备型号
    private TextView code_txt;      // 设备编号
    private TextView production_time;   // 生产日期
    private TextView buy_time;   // 购买日期
    private EditText contact_name;
    private EditText contact_phone;
    private EditText contact_address;
    private BtnListener btnListener = new BtnListener();
    /**
     * Numeric device type sent as TypeId. It stays 0 when the "type" extra matches no case of the
     * switch in initEditText.
     */
    private int type_id = 0;
    private Button commit_submit;
    /**
     * Together with the two fields below, this is refilled with today's date on every click and
     * used as the starting date of the date pickers. The month is zero-based, as Calendar returns
     * it.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Progress dialog shown while the add request runs. It is dismissed in updateData.
     */
    private Dialog mDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_device);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        initEditText();
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initEditText() {
        device_type = (TextView) findViewById(R.id.device_type);
        code_txt = (TextView) findViewById(R.id.code_txt);
        production_time = (TextView) findViewById(R.id.production_time);
        buy_time = (TextView) findViewById(R.id.buy_time);
        contact_name = (EditText) findViewById(R.id.contact_name);
        contact_phone = (EditText) findViewById(R.id.contact_phone);
        contact_address = (EditText) findViewById(R.id.contact_address);
        commit_submit = (Button) findViewById(R.id.commit_submit);
        commit_submit.setOnClickListener(btnListener);
        buy_time.setOnClickListener(btnListener);
        // The production date is displayed exactly as received in the extra, with no reformatting.
        production_time.setText(getIntent().getStringExtra("ProductDate"));
        System.out.println("生产日期3" + getIntent().getStringExtra("ProductDate"));
        code_txt.setText(getIntent().getStringExtra("device_code"));
        // Disabled so the device code passed in cannot be edited here.
        code_txt.setEnabled(false);
        // String switch compares by equals. Codes 1 and 102 get the same label but keep different
        // type_id values. An unlisted code leaves the label unset and type_id at 0.
        switch (getIntent().getStringExtra("type")) {
            case "1":
                device_type.setText("7寸屏");
                type_id = 1;
                device_type.setEnabled(false);
                break;
            case "105":
                device_type.setText("32寸屏");
                type_id = 105;
                device_type.setEnabled(false);
                break;
            case "2":
                device_type.setText("15寸屏");
                type_id = 2;
                device_type.setEnabled(false);
                break;
            case "102":
                device_type.setText("7寸屏");
                type_id = 102;
                device_type.setEnabled(false);
                break;
            case "103":
                device_type.setText("10寸屏");
                type_id = 103;
                device_type.setEnabled(false);
                break;
            case "201":
                device_type.setText("冰柜1");
                type_id = 201;
                device_type.setEnabled(false);
                break;
            case "207":
                device_type.setText("冰柜2");
                type_id = 207;
                device_type.setEnabled(false);
                break;
        }

    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // The dialog is dismissed first, so it closes whether the reply is null, rejected or
        // accepted. The isShowing check covers a dialog the user already cancelled.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (null == json) {
            Toast.makeText(this, "添加失败", Toast.LENGTH_LONG).show();
        } else if (analyzeData(json)) {
            Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Returns true only when "result" equals "True" ignoring case. Otherwise it shows the server's
     * "reason" in a toast. If "result" is missing, the exception is caught and false is returned.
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

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Today's date is read again on each click, so every picker opens on the current day.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            switch (v.getId()) {
                // 设备型号
                case R.id.device_type: {
                    // The tapped index maps to type_id as index plus one, so the first item gives
                    // 1 and the second gives 2. The preselected item is type_id minus one: type_id
                    // 2 checks the second item, and 0 gives -1, which checks nothing.
                    String[] types = {"5寸屏", "15寸屏"};
                    new AlertDialog.Builder(AddDeviceActivity.this)
                            .setTitle("请选择")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(types, type_id - 1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    type_id = which + 1;
                                    device_type.setText(types[which]);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                }
                // 生产日期
                case R.id.production_time: {
                    DatePickerDialog datePickerDialog_product = new DatePickerDialog(AddDeviceActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so one is added. Month index 2 and
                            // day 5 become "-3-5", written without zero padding.
                            production_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }, year, monthOfYear, dayOfMonth);
                    datePickerDialog_product.show();
                    break;
                }
                // 购买日期
                case R.id.buy_time: {
                    DatePickerDialog datePickerDialog_but = new DatePickerDialog(AddDeviceActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Uses the same format as the production date: year, one-based month
                            // and day joined by hyphens with no padding.
                            buy_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }, year, monthOfYear, dayOfMonth);
                    datePickerDialog_but.show();
                    break;
                }
                case R.id.commit_submit: {
                    // Checks every field the user can see or fill in. code_txt is not checked, so
                    // an empty code extra is posted as an empty EquipmentCode.
                    if (TextUtils.isEmpty(device_type.getText())
                            || TextUtils.isEmpty(production_time.getText())
                            || TextUtils.isEmpty(buy_time.getText())
                            || TextUtils.isEmpty(contact_name.getText())
                            || TextUtils.isEmpty(contact_phone.getText())
                            || TextUtils.isEmpty(contact_address.getText())) {
                        ToastUtils.longToast("请将设备信息填写完整");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("Account", AccountStatic.userName);
                        map.put("EquipmentCode", code_txt.getText().toString());
                        // type_id is sent as a decimal string, for example 105 becomes "105".
                        map.put("TypeId", type_id + "");
                        map.put("ProductDate", production_time.getText().toString());
                        map.put("PurchaseDate", buy_time.getText().toString());
                        map.put("Contact", contact_name.getText().toString());
                        map.put("Phone", contact_phone.getText().toString());
                        map.put("installAddress", contact_address.getText().toString());
                        map.put("access_token", AccountStatic.token);
                        // The request is sent before the progress dialog appears. The dialog is
                        // cancelable, so the user can dismiss it while the request continues.
                        postJOFromServer(Url.AddDevice(), map);
                        mDialog = ProgressDialog.show(AddDeviceActivity.this, null, "正在提交...");
                        mDialog.setCancelable(true);
                        mDialog.show();
                    }
                    break;
                }
            }
        }
    }
}
