/*
 * Takes a device code, either typed or scanned, checks it with the CheckDevice service, and opens
 * the next setup screen chosen by the device type returned. The scan button starts CaptureActivity
 * with request code 1, and onActivityResult copies the returned "code" into the input field. The
 * next button checks the length, shows a shared progress dialog, and posts the account name, token
 * and trimmed code. updateData closes the dialog and branches first on "reason", then on "TypeId".
 * The static instance is set when the view is created and cleared on destroy.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.Zxing.CaptureActivity;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetProductIdActivity extends BaseActivity {
    private ImageView scan;
    private EditText device_code;
    private BtnListener btnListener = new BtnListener();
    private Button next;
    private Dialog dialog;
    /**
     * Static handle to the live instance. onDestroy sets it back to null.
     */
    public static SetProductIdActivity instance;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_setid);
        instance=this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        scan = (ImageView) findViewById(R.id.scan);
        device_code = (EditText) findViewById(R.id.device_code);
        next = (Button) findViewById(R.id.btn_next);
        scan.setOnClickListener(btnListener);
        next.setOnClickListener(btnListener);

        return null;
    }

    private void initToolbar(){
        ToolbarHelper helper = new ToolbarHelper();
        helper.setBackBtnShow(true);
        setToolbar(helper, this);

    }
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // The handle is cleared only if it still points to this object, so a newer instance keeps
        // its handle.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scan:
                    Intent intent = new Intent(SetProductIdActivity.this,CaptureActivity.class);
                    // The "what" extra and request code 1 are checked again in onActivityResult.
                    intent.putExtra("what",2);
                    startActivityForResult(intent,1);
                    break;
                case R.id.btn_next:
                    // Only codes longer than 64 characters after trimming are rejected. An empty
                    // code is still sent.
                    if (device_code.getText().toString().trim().length()>64){
                        Toast.makeText(SetProductIdActivity.this,"设备编码过长",Toast.LENGTH_SHORT).show();
                    }else {
                        // ProgressDialog.show creates the dialog and also shows it. Later clicks
                        // reuse the same object and show it again below.
                        if(dialog==null){
                            dialog=ProgressDialog.show(SetProductIdActivity.this,"请稍后","正在校验");
                        }
                        dialog.setCancelable(true);
                        // Cancelling only closes the dialog. The request already sent still
                        // completes and reaches updateData.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("Account",AccountStatic.userName);
                        map.put("access_token",AccountStatic.token);
                        map.put("EquipmentCode",device_code.getText().toString().trim());
                        // The request is sent with no tag argument, and updateData here does not
                        // check the tag.
                        getJOFromServer(Url.CheckDevice(),map);
                    }
                    break;
            }

        }
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        if (json==null){
            Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();
        }else{
            try {
                Intent intent;
                // "0" means the code is invalid and "1" means it is already registered. Any other
                // value moves on to the type check. A reply with no "reason", "data" or "TypeId"
                // field goes to the catch block.
                String reason = json.getString("reason");
                switch (reason){
                    case "0":
                        // dialog was created when btn_next sent the check, so it is not null here.
                        dialog.dismiss();
                        Toast.makeText(this,"无效的设备编码",Toast.LENGTH_SHORT).show();
                        break;
                    case "1":
                        dialog.dismiss();
                        Toast.makeText(this,"该编码已被注册",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        String productDate;
                        String type = json.getJSONObject("data").getString("TypeId");
                        // Types 2 and 105 are added directly; the other known types go through Wi-Fi setup first
                        switch (type){
                            case "1":
                            case "3":
                            case "102":
                            case "103":
                            case "201":
                            case "207":
                                productDate = json.getJSONObject("data").getString("ProductDate");
                                System.out.println("生产日期1"+productDate);
                                // Only the part before the first "T" is kept, so a value of the
                                // form dateTtime keeps just the date. A value with no "T", or with
                                // "T" only at the end, has a split length of 1 and is kept whole.
                                if (productDate.split("T").length>1){
                                    productDate = productDate.split("T")[0];
                                }
                                intent = new Intent(SetProductIdActivity.this,WifiConnectActivity.class);
                                intent.putExtra("device_code",device_code.getText().toString().trim());
                                // WifiConnectActivity receives the date under the key
                                // "productdate", while AddDeviceActivity below uses "ProductDate".
                                // Each target reads its own spelling.
                                intent.putExtra("productdate",productDate);
                                intent.putExtra("type",type);
                                startActivity(intent);
                                dialog.dismiss();
                                // finish removes this screen, so going back from the next screen
                                // skips it.
                                finish();
                                break;
                            case "2":
                            case "105":
                                dialog.dismiss();
                                productDate = json.getJSONObject("data").getString("ProductDate");
                                if (productDate.split("T").length>1){
                                    productDate = productDate.split("T")[0];
                                }
                                intent = new Intent(SetProductIdActivity.this,AddDeviceActivity.class);
                                intent.putExtra("device_code",device_code.getText().toString().trim());
                                intent.putExtra("ProductDate",productDate);
                                intent.putExtra("type",type);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                dialog.dismiss();
                                Toast.makeText(this,"不支持的设备类型",Toast.LENGTH_SHORT).show();
                                break;
                        }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_LONG).show();
            }

            // The base class handler runs after every branch, even one that has already called
            // finish. It does not run when json is null.
            super.updateData(json, tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A scan result is used whenever the returned intent carries a
        // non-null "code", and it replaces any typed text.
        if (requestCode==1 ){
            if (data != null){
                String code = data.getStringExtra("code");
                if (code!=null){
                    device_code.setText(code);
                }
            }

        }
    }
}
