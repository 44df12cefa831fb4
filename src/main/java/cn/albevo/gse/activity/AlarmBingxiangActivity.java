/*
 * Shows which of six alarm kinds are active for one piece of equipment and opens a detail screen
 * for the one tapped. initData reads the equipment code from the launching intent, writes it into
 * six labels and requests the alarm data with that code. updateData hands the JSON reply to
 * getAlarmDetail, which shows one row for each key a1 to a6 present under data, or the no-alarm
 * row when none is. All six rows share one click listener that turns the row's view id into an
 * alarm type string and passes it, with the equipment code, to AlarmDetailsActivity.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmBingxiangActivity extends BaseActivity {

    /**
     * Set to the newest instance in initView so other screens can reach it.
     */
    public static AlarmBingxiangActivity instance;

    /**
     * The six alarm rows pair with the reply keys in order: ldwd a1, lcwd a2, ldtt a3, lctt a4,
     * ldhs a5, lchs a6. no_alarm is the row shown when none of those keys is present.
     */
    private LinearLayout no_alarm, ldwd, lcwd, ldtt, lctt, ldhs, lchs;
    private btnListener BtnListener = new btnListener();
    /**
     * EquipmentCode comes from the launching intent. AlarmType holds the type picked by the latest
     * row click and is forwarded to the detail screen.
     */
    private String EquipmentCode, AlarmType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_alarm_bx);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        no_alarm = (LinearLayout) findViewById(R.id.no_alarm);
        ldwd = (LinearLayout) findViewById(R.id.ldwd);
        lcwd = (LinearLayout) findViewById(R.id.lcwd);
        ldtt = (LinearLayout) findViewById(R.id.ldtt);
        lctt = (LinearLayout) findViewById(R.id.lctt);
        ldhs = (LinearLayout) findViewById(R.id.ldhs);
        lchs = (LinearLayout) findViewById(R.id.lchs);
        ldwd.setOnClickListener(BtnListener);
        lcwd.setOnClickListener(BtnListener);
        ldtt.setOnClickListener(BtnListener);
        lctt.setOnClickListener(BtnListener);
        ldhs.setOnClickListener(BtnListener);
        lchs.setOnClickListener(BtnListener);
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // If the launcher gave no such extra this is null, and the six labels then show empty
        // text.
        EquipmentCode = intent.getStringExtra("EquipmentCode");
        ((TextView) findViewById(R.id.EquipmentCode1)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.EquipmentCode2)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.EquipmentCode3)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.EquipmentCode4)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.EquipmentCode5)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.EquipmentCode6)).setText(EquipmentCode);
        // The reply arrives later through updateData. Until then the rows keep whatever visibility
        // the layout gives them.
        getJOFromServer(Url.Alarm(), MapUtils.getAlarmMap(EquipmentCode));
    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply counts as a failed request: only a toast is shown and no row visibility
        // changes.
        if (json == null) {
            Toast.makeText(this, "获取失败", Toast.LENGTH_LONG).show();
        } else {
            getAlarmDetail(json);
        }
    }

    private void getAlarmDetail(JSONObject json) {
        try {
            JSONObject json_content = json.getJSONObject("data");
            // The non-short-circuit | runs all six has() calls, but the result is the same as with
            // ||. For example, data holding only a3 makes ldtt visible and hides the other five
            // rows.
            if (json_content.has("a1") | json_content.has("a2") | json_content.has("a3") | json_content.has("a4") | json_content.has("a5")
                    | json_content.has("a6")) {
                ldwd.setVisibility(json_content.has("a1")?View.VISIBLE:View.GONE);
                lcwd.setVisibility(json_content.has("a2")?View.VISIBLE:View.GONE);
                ldtt.setVisibility(json_content.has("a3")?View.VISIBLE:View.GONE);
                lctt.setVisibility(json_content.has("a4")?View.VISIBLE:View.GONE);
                ldhs.setVisibility(json_content.has("a5")?View.VISIBLE:View.GONE);
                lchs.setVisibility(json_content.has("a6")?View.VISIBLE:View.GONE);
            } else {
                // Reached when data holds none of a1 to a6, including an empty object. The six
                // alarm rows are left as they were.
                no_alarm.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class btnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AlarmBingxiangActivity.this, AlarmDetailsActivity.class);
            intent.putExtra("EquipmentCode", EquipmentCode);
            // Each case maps a row id to the string matching that row's field name. For example,
            // tapping lctt sends AlarmType lctt.
            switch (v.getId()) {
                case R.id.ldwd:
                    AlarmType = "ldwd";
                    break;
                case R.id.lcwd:
                    AlarmType = "lcwd";
                    break;
                case R.id.ldtt:
                    AlarmType = "ldtt";
                    break;
                case R.id.lctt:
                    AlarmType = "lctt";
                    break;
                case R.id.ldhs:
                    AlarmType = "ldhs";
                    break;
                case R.id.lchs:
                    AlarmType = "lchs";
                    break;
                default:
                    break;
            }
            intent.putExtra("AlarmType", AlarmType);
            startActivity(intent);
        }
    }
}
