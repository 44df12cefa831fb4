/*
 * Settings menu for one piece of equipment that passes its equipment code on to the next screen.
 * initWidget reads the code from the launching intent and gives each of the two rows a listener.
 * Depending on the row, the listener opens ChangeAddressActivity or ChangeWifiConnectActivity with
 * the code under the EquipmentCode extra.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

public class ChangeSettingsActivity extends BaseActivity {

    public static ChangeSettingsActivity instance;

    private LinearLayout update_address, connect_wifi;
    private String EquipmentCode;
    /**
     * Reused by each click and holds only the last intent started. The local variable of the same
     * name in initWidget shadows this field and does not set it.
     */
    private Intent intent;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_settings);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        update_address = (LinearLayout) findViewById(R.id.update_address);
        connect_wifi = (LinearLayout) findViewById(R.id.connect_wifi);
        // Each row gets its own Listener instance; the switch on the view id picks the target
        // screen.
        update_address.setOnClickListener(new Listener());
        connect_wifi.setOnClickListener(new Listener());
        Intent intent = getIntent();
        // If the extra is missing, the code stays null and null is forwarded to both target
        // screens.
        EquipmentCode = intent.getStringExtra("EquipmentCode");
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Requests a garbage collection before the normal teardown. The runtime treats this call
        // only as a hint.
        System.gc();
        super.onDestroy();
    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks from any other view match no case and start nothing.
            switch (v.getId()) {
                case R.id.update_address:
                    intent = new Intent(ChangeSettingsActivity.this, ChangeAddressActivity.class);
                    intent.putExtra("EquipmentCode", EquipmentCode);
                    startActivity(intent);
                    break;
                case R.id.connect_wifi:
                    intent = new Intent(ChangeSettingsActivity.this, ChangeWifiConnectActivity.class);
                    // ChangeWifiConnectActivity reads the code under this same key.
                    intent.putExtra("EquipmentCode", EquipmentCode);
                    startActivity(intent);
                    break;
            }
        }
    }
}
