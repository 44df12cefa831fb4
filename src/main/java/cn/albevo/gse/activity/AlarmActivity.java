/*
 * Shows which alarms are active for one piece of equipment. The equipment code arrives as an
 * Intent extra, is written into every row's code label, and is sent in a request built from
 * Url.Alarm() and MapUtils.getAlarmMap. When a JSON object reaches updateData, getAlarmDetail
 * reads its "data" object and picks one of three row panels by the "TypeId" string. It then shows
 * only the rows whose key "aK" is present, or the no_alarm view when none are. Every row shares
 * one click listener, which opens AlarmDetailsActivity with the equipment code and a string naming
 * the tapped row.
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

/**
 * Each BaseActivity hook has one job here: initView sets the layout, initWidget finds views,
 * initData starts the request, and updateData handles the reply. getAlarmDetail reads the row
 * fields directly, so they must be filled by initWidget before any reply is handled.
 */
public class AlarmActivity extends BaseActivity {
    /**
     * Static handle to an AlarmActivity; initView points it at the current instance, and nothing
     * in this class sets it back to null.
     */
    public static AlarmActivity instance = null;
    /**
     * EquipmentCode is read once in initData and reused by every row click. AlarmType is a scratch
     * value that onClick sets just before putting it into the Intent, so its value between clicks
     * carries no meaning.
     */
    private String EquipmentCode, AlarmType;
    /**
     * Holds four panel containers (type1_alarm, type3_alarm, type105_alarm, no_alarm) plus one
     * container per alarm row. The type1 rows cover a1 to a14, the type3 rows cover a1 to a11 and
     * a16 to a26 with no a12 to a15, and the type105 rows cover a1 to a22: 14, 22 and 22 rows. Row
     * typeN_alarm_aK is tied to JSON key "aK" in getAlarmDetail and to the string "typeN_alarm_aK"
     * in onClick. Adding a row means changing the layout, initWidget, initData, onClick and
     * getAlarmDetail together.
     */
    private LinearLayout type1_alarm, type3_alarm, no_alarm, type105_alarm, type1_alarm_a1, type1_alarm_a2, type1_alarm_a3, type1_alarm_a4,
            type1_alarm_a5, type1_alarm_a6, type1_alarm_a7, type1_alarm_a8, type1_alarm_a9, type1_alarm_a10, type1_alarm_a11, type1_alarm_a12,
            type1_alarm_a13, type1_alarm_a14, type3_alarm_a1, type3_alarm_a2, type3_alarm_a3, type3_alarm_a4, type3_alarm_a5, type3_alarm_a6,
            type3_alarm_a7, type3_alarm_a8, type3_alarm_a9, type3_alarm_a10, type3_alarm_a11, type3_alarm_a16, type3_alarm_a17, type3_alarm_a18, type3_alarm_a19,
            type3_alarm_a20, type3_alarm_a21, type3_alarm_a22, type3_alarm_a23, type3_alarm_a24, type3_alarm_a25, type3_alarm_a26, type105_alarm_a1,
            type105_alarm_a2, type105_alarm_a3, type105_alarm_a4, type105_alarm_a5, type105_alarm_a6, type105_alarm_a7, type105_alarm_a8, type105_alarm_a9,
            type105_alarm_a10, type105_alarm_a11, type105_alarm_a12, type105_alarm_a13, type105_alarm_a14, type105_alarm_a15, type105_alarm_a16, type105_alarm_a17,
            type105_alarm_a18, type105_alarm_a19, type105_alarm_a20, type105_alarm_a21, type105_alarm_a22;
    private TextView tvInstallAddress;
    /**
     * One listener instance serves all 58 rows and tells them apart only by view id in onClick.
     */
    private btnListener BtnListener = new btnListener();

    /**
     * Sets the layout that every findViewById call in initWidget and initData depends on, then
     * stores this instance in the static field and registers it with the base class through
     * addActivity.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_alarm);
        instance = this;
        addActivity(this);
    }

    /**
     * Looks up the three panels, no_alarm and all 58 row containers, and attaches the shared
     * listener to each row. The panels and no_alarm are only looked up; they are shown or hidden
     * later and get no listener.
     */
    @Override
    protected View initWidget() {

        // Installs the toolbar with its back button before the row lookups below.
        initToolbar();

        // Each cast assumes the id exists in activity_alarm as a LinearLayout. If a row id is
        // missing, findViewById returns null and the setOnClickListener call for that row throws.
        type1_alarm = (LinearLayout) findViewById(R.id.type1_alarm);
        type3_alarm = (LinearLayout) findViewById(R.id.type3_alarm);
        no_alarm = (LinearLayout) findViewById(R.id.no_alarm);
        type105_alarm = (LinearLayout) findViewById(R.id.type105_alarm);
        type1_alarm_a1 = (LinearLayout) findViewById(R.id.type1_alarm_a1);
        type1_alarm_a2 = (LinearLayout) findViewById(R.id.type1_alarm_a2);
        type1_alarm_a3 = (LinearLayout) findViewById(R.id.type1_alarm_a3);
        type1_alarm_a4 = (LinearLayout) findViewById(R.id.type1_alarm_a4);
        type1_alarm_a5 = (LinearLayout) findViewById(R.id.type1_alarm_a5);
        type1_alarm_a6 = (LinearLayout) findViewById(R.id.type1_alarm_a6);
        type1_alarm_a7 = (LinearLayout) findViewById(R.id.type1_alarm_a7);
        type1_alarm_a8 = (LinearLayout) findViewById(R.id.type1_alarm_a8);
        type1_alarm_a9 = (LinearLayout) findViewById(R.id.type1_alarm_a9);
        type1_alarm_a10 = (LinearLayout) findViewById(R.id.type1_alarm_a10);
        type1_alarm_a11 = (LinearLayout) findViewById(R.id.type1_alarm_a11);
        type1_alarm_a12 = (LinearLayout) findViewById(R.id.type1_alarm_a12);
        type1_alarm_a13 = (LinearLayout) findViewById(R.id.type1_alarm_a13);
        type1_alarm_a14 = (LinearLayout) findViewById(R.id.type1_alarm_a14);

        // Every type1 row gets the listener now, whether or not it will be shown. getAlarmDetail
        // later hides rows with GONE, and a GONE view receives no taps, so only rows shown for the
        // current reply can be clicked.
        type1_alarm_a1.setOnClickListener(BtnListener);
        type1_alarm_a2.setOnClickListener(BtnListener);
        type1_alarm_a3.setOnClickListener(BtnListener);
        type1_alarm_a4.setOnClickListener(BtnListener);
        type1_alarm_a5.setOnClickListener(BtnListener);
        type1_alarm_a6.setOnClickListener(BtnListener);
        type1_alarm_a7.setOnClickListener(BtnListener);
        type1_alarm_a8.setOnClickListener(BtnListener);
        type1_alarm_a9.setOnClickListener(BtnListener);
        type1_alarm_a10.setOnClickListener(BtnListener);
        type1_alarm_a11.setOnClickListener(BtnListener);
        type1_alarm_a12.setOnClickListener(BtnListener);
        type1_alarm_a13.setOnClickListener(BtnListener);
        type1_alarm_a14.setOnClickListener(BtnListener);

        // The type3 group skips a12 to a15 here, in onClick and in getAlarmDetail alike, so those
        // keys never produce a type3 row.
        type3_alarm_a1 = (LinearLayout) findViewById(R.id.type3_alarm_a1);
        type3_alarm_a2 = (LinearLayout) findViewById(R.id.type3_alarm_a2);
        type3_alarm_a3 = (LinearLayout) findViewById(R.id.type3_alarm_a3);
        type3_alarm_a4 = (LinearLayout) findViewById(R.id.type3_alarm_a4);
        type3_alarm_a5 = (LinearLayout) findViewById(R.id.type3_alarm_a5);
        type3_alarm_a6 = (LinearLayout) findViewById(R.id.type3_alarm_a6);
        type3_alarm_a7 = (LinearLayout) findViewById(R.id.type3_alarm_a7);
        type3_alarm_a8 = (LinearLayout) findViewById(R.id.type3_alarm_a8);
        type3_alarm_a9 = (LinearLayout) findViewById(R.id.type3_alarm_a9);
        type3_alarm_a10 = (LinearLayout) findViewById(R.id.type3_alarm_a10);
        type3_alarm_a11 = (LinearLayout) findViewById(R.id.type3_alarm_a11);
        type3_alarm_a16 = (LinearLayout) findViewById(R.id.type3_alarm_a16);
        type3_alarm_a17 = (LinearLayout) findViewById(R.id.type3_alarm_a17);
        type3_alarm_a18 = (LinearLayout) findViewById(R.id.type3_alarm_a18);
        type3_alarm_a19 = (LinearLayout) findViewById(R.id.type3_alarm_a19);
        type3_alarm_a20 = (LinearLayout) findViewById(R.id.type3_alarm_a20);
        type3_alarm_a21 = (LinearLayout) findViewById(R.id.type3_alarm_a21);
        type3_alarm_a22 = (LinearLayout) findViewById(R.id.type3_alarm_a22);
        type3_alarm_a23 = (LinearLayout) findViewById(R.id.type3_alarm_a23);
        type3_alarm_a24 = (LinearLayout) findViewById(R.id.type3_alarm_a24);
        type3_alarm_a25 = (LinearLayout) findViewById(R.id.type3_alarm_a25);
        type3_alarm_a26 = (LinearLayout) findViewById(R.id.type3_alarm_a26);

        // Same wiring as the type1 rows. Tapping one of these rows sends a "type3_alarm_aK" string
        // to the detail screen.
        type3_alarm_a1.setOnClickListener(BtnListener);
        type3_alarm_a2.setOnClickListener(BtnListener);
        type3_alarm_a3.setOnClickListener(BtnListener);
        type3_alarm_a4.setOnClickListener(BtnListener);
        type3_alarm_a5.setOnClickListener(BtnListener);
        type3_alarm_a6.setOnClickListener(BtnListener);
        type3_alarm_a7.setOnClickListener(BtnListener);
        type3_alarm_a8.setOnClickListener(BtnListener);
        type3_alarm_a9.setOnClickListener(BtnListener);
        type3_alarm_a10.setOnClickListener(BtnListener);
        type3_alarm_a11.setOnClickListener(BtnListener);
        type3_alarm_a16.setOnClickListener(BtnListener);
        type3_alarm_a17.setOnClickListener(BtnListener);
        type3_alarm_a18.setOnClickListener(BtnListener);
        type3_alarm_a19.setOnClickListener(BtnListener);
        type3_alarm_a20.setOnClickListener(BtnListener);
        type3_alarm_a21.setOnClickListener(BtnListener);
        type3_alarm_a22.setOnClickListener(BtnListener);
        type3_alarm_a23.setOnClickListener(BtnListener);
        type3_alarm_a24.setOnClickListener(BtnListener);
        type3_alarm_a25.setOnClickListener(BtnListener);
        type3_alarm_a26.setOnClickListener(BtnListener);

        // Unlike type3, the type105 rows run without gaps from a1 to a22.
        type105_alarm_a1 = (LinearLayout) findViewById(R.id.type105_alarm_a1);
        type105_alarm_a2 = (LinearLayout) findViewById(R.id.type105_alarm_a2);
        type105_alarm_a3 = (LinearLayout) findViewById(R.id.type105_alarm_a3);
        type105_alarm_a4 = (LinearLayout) findViewById(R.id.type105_alarm_a4);
        type105_alarm_a5 = (LinearLayout) findViewById(R.id.type105_alarm_a5);
        type105_alarm_a6 = (LinearLayout) findViewById(R.id.type105_alarm_a6);
        type105_alarm_a7 = (LinearLayout) findViewById(R.id.type105_alarm_a7);
        type105_alarm_a8 = (LinearLayout) findViewById(R.id.type105_alarm_a8);
        type105_alarm_a9 = (LinearLayout) findViewById(R.id.type105_alarm_a9);
        type105_alarm_a10 = (LinearLayout) findViewById(R.id.type105_alarm_a10);
        type105_alarm_a11 = (LinearLayout) findViewById(R.id.type105_alarm_a11);
        type105_alarm_a12 = (LinearLayout) findViewById(R.id.type105_alarm_a12);
        type105_alarm_a13 = (LinearLayout) findViewById(R.id.type105_alarm_a13);
        type105_alarm_a14 = (LinearLayout) findViewById(R.id.type105_alarm_a14);
        type105_alarm_a15 = (LinearLayout) findViewById(R.id.type105_alarm_a15);
        type105_alarm_a16 = (LinearLayout) findViewById(R.id.type105_alarm_a16);
        type105_alarm_a17 = (LinearLayout) findViewById(R.id.type105_alarm_a17);
        type105_alarm_a18 = (LinearLayout) findViewById(R.id.type105_alarm_a18);
        type105_alarm_a19 = (LinearLayout) findViewById(R.id.type105_alarm_a19);
        type105_alarm_a20 = (LinearLayout) findViewById(R.id.type105_alarm_a20);
        type105_alarm_a21 = (LinearLayout) findViewById(R.id.type105_alarm_a21);
        type105_alarm_a22 = (LinearLayout) findViewById(R.id.type105_alarm_a22);

        // All 22 type105 rows share the same listener instance as the other two groups.
        type105_alarm_a1.setOnClickListener(BtnListener);
        type105_alarm_a2.setOnClickListener(BtnListener);
        type105_alarm_a3.setOnClickListener(BtnListener);
        type105_alarm_a4.setOnClickListener(BtnListener);
        type105_alarm_a5.setOnClickListener(BtnListener);
        type105_alarm_a6.setOnClickListener(BtnListener);
        type105_alarm_a7.setOnClickListener(BtnListener);
        type105_alarm_a8.setOnClickListener(BtnListener);
        type105_alarm_a9.setOnClickListener(BtnListener);
        type105_alarm_a10.setOnClickListener(BtnListener);
        type105_alarm_a11.setOnClickListener(BtnListener);
        type105_alarm_a12.setOnClickListener(BtnListener);
        type105_alarm_a13.setOnClickListener(BtnListener);
        type105_alarm_a14.setOnClickListener(BtnListener);
        type105_alarm_a15.setOnClickListener(BtnListener);
        type105_alarm_a16.setOnClickListener(BtnListener);
        type105_alarm_a17.setOnClickListener(BtnListener);
        type105_alarm_a18.setOnClickListener(BtnListener);
        type105_alarm_a19.setOnClickListener(BtnListener);
        type105_alarm_a20.setOnClickListener(BtnListener);
        type105_alarm_a21.setOnClickListener(BtnListener);
        type105_alarm_a22.setOnClickListener(BtnListener);

        // Returns null instead of a root view; what the screen shows comes from setContentView in
        // initView.
        return null;
    }

    /**
     * Reads the equipment code, copies it into the code label of every one of the 58 rows (14 tv1,
     * 22 tv3, 22 tv105), then starts the request for this code's alarm data.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // getStringExtra returns null when the extra is absent. TextView.setText treats null as
        // empty text, so the labels go blank instead of failing, and the same null is still passed
        // to MapUtils.getAlarmMap below.
        EquipmentCode = getIntent().getStringExtra("EquipmentCode");
        ((TextView) findViewById(R.id.tv1EquipmentCode1)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode2)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode3)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode4)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode5)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode6)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode7)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode8)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode9)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode10)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode11)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode12)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode13)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv1EquipmentCode14)).setText(EquipmentCode);


        ((TextView) findViewById(R.id.tv3EquipmentCode1)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode2)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode3)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode4)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode5)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode6)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode7)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode8)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode9)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode10)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode11)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode16)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode17)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode18)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode19)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode20)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode21)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode22)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode23)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode24)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode25)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv3EquipmentCode26)).setText(EquipmentCode);

        ((TextView) findViewById(R.id.tv105EquipmentCode1)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode2)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode3)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode4)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode5)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode6)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode7)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode8)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode9)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode10)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode11)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode12)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode13)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode14)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode15)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode16)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode17)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode18)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode19)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode20)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode21)).setText(EquipmentCode);
        ((TextView) findViewById(R.id.tv105EquipmentCode22)).setText(EquipmentCode);

        // The request goes out only after the labels are filled, and both use the same
        // EquipmentCode field. Until a reply is handled, panels and rows keep the visibility the
        // layout gives them.
        getJOFromServer(Url.Alarm(), MapUtils.getAlarmMap(EquipmentCode));
    }

    /**
     * Builds a ToolbarHelper with only the back button switched on and hands it to the base
     * class's setToolbar along with this activity.
     */
    private void initToolbar() {
        // A fresh helper is created each time, so no toolbar settings carry over from elsewhere.
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    /**
     * Single click handler for all alarm rows. It builds an explicit Intent for
     * AlarmDetailsActivity, maps the clicked view id to a string equal to that id's resource name,
     * and starts the detail screen with the equipment code and that string.
     */
    private class btnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new Intent is built on every click, so extras from an earlier tap never travel
            // with this one.
            Intent intent = new Intent(AlarmActivity.this, AlarmDetailsActivity.class);
            // EquipmentCode is added before the switch, so every launch carries it whichever row
            // was tapped.
            intent.putExtra("EquipmentCode", EquipmentCode);
            // Ids are distinct, so the order of the case groups (type3, then type1, then type105)
            // has no effect. Every row registered in initWidget has a case, so a click from any of
            // them sets AlarmType; for example, the row with id type3_alarm_a16 sends
            // "type3_alarm_a16". A view id with no case would leave AlarmType holding the previous
            // click's value.
            switch (v.getId()) {
                case R.id.type3_alarm_a1:
                    AlarmType = "type3_alarm_a1";
                    break;
                case R.id.type3_alarm_a2:
                    AlarmType = "type3_alarm_a2";
                    break;
                case R.id.type3_alarm_a3:
                    AlarmType = "type3_alarm_a3";
                    break;
                case R.id.type3_alarm_a4:
                    AlarmType = "type3_alarm_a4";
                    break;
                case R.id.type3_alarm_a5:
                    AlarmType = "type3_alarm_a5";
                    break;
                case R.id.type3_alarm_a6:
                    AlarmType = "type3_alarm_a6";
                    break;
                case R.id.type3_alarm_a7:
                    AlarmType = "type3_alarm_a7";
                    break;
                case R.id.type3_alarm_a8:
                    AlarmType = "type3_alarm_a8";
                    break;
                case R.id.type3_alarm_a9:
                    AlarmType = "type3_alarm_a9";
                    break;
                case R.id.type3_alarm_a10:
                    AlarmType = "type3_alarm_a10";
                    break;
                case R.id.type3_alarm_a11:
                    AlarmType = "type3_alarm_a11";
                    break;
                // The type3 cases jump from a11 to a16, matching the rows looked up in initWidget.
                case R.id.type3_alarm_a16:
                    AlarmType = "type3_alarm_a16";
                    break;
                case R.id.type3_alarm_a17:
                    AlarmType = "type3_alarm_a17";
                    break;
                case R.id.type3_alarm_a18:
                    AlarmType = "type3_alarm_a18";
                    break;
                case R.id.type3_alarm_a19:
                    AlarmType = "type3_alarm_a19";
                    break;
                case R.id.type3_alarm_a20:
                    AlarmType = "type3_alarm_a20";
                    break;
                case R.id.type3_alarm_a21:
                    AlarmType = "type3_alarm_a21";
                    break;
                case R.id.type3_alarm_a22:
                    AlarmType = "type3_alarm_a22";
                    break;
                case R.id.type3_alarm_a23:
                    AlarmType = "type3_alarm_a23";
                    break;
                case R.id.type3_alarm_a24:
                    AlarmType = "type3_alarm_a24";
                    break;
                case R.id.type3_alarm_a25:
                    AlarmType = "type3_alarm_a25";
                    break;
                case R.id.type3_alarm_a26:
                    AlarmType = "type3_alarm_a26";
                    break;
                // The type1 cases cover a1 to a14, one per type1 row.
                case R.id.type1_alarm_a1:
                    AlarmType = "type1_alarm_a1";
                    break;
                case R.id.type1_alarm_a2:
                    AlarmType = "type1_alarm_a2";
                    break;
                case R.id.type1_alarm_a3:
                    AlarmType = "type1_alarm_a3";
                    break;
                case R.id.type1_alarm_a4:
                    AlarmType = "type1_alarm_a4";
                    break;
                case R.id.type1_alarm_a5:
                    AlarmType = "type1_alarm_a5";
                    break;
                case R.id.type1_alarm_a6:
                    AlarmType = "type1_alarm_a6";
                    break;
                case R.id.type1_alarm_a7:
                    AlarmType = "type1_alarm_a7";
                    break;
                case R.id.type1_alarm_a8:
                    AlarmType = "type1_alarm_a8";
                    break;
                case R.id.type1_alarm_a9:
                    AlarmType = "type1_alarm_a9";
                    break;
                case R.id.type1_alarm_a10:
                    AlarmType = "type1_alarm_a10";
                    break;
                case R.id.type1_alarm_a11:
                    AlarmType = "type1_alarm_a11";
                    break;
                case R.id.type1_alarm_a12:
                    AlarmType = "type1_alarm_a12";
                    break;
                case R.id.type1_alarm_a13:
                    AlarmType = "type1_alarm_a13";
                    break;
                case R.id.type1_alarm_a14:
                    AlarmType = "type1_alarm_a14";
                    break;
                // The type105 cases cover a1 to a22, one per type105 row.
                case R.id.type105_alarm_a1:
                    AlarmType = "type105_alarm_a1";
                    break;
                case R.id.type105_alarm_a2:
                    AlarmType = "type105_alarm_a2";
                    break;
                case R.id.type105_alarm_a3:
                    AlarmType = "type105_alarm_a3";
                    break;
                case R.id.type105_alarm_a4:
                    AlarmType = "type105_alarm_a4";
                    break;
                case R.id.type105_alarm_a5:
                    AlarmType = "type105_alarm_a5";
                    break;
                case R.id.type105_alarm_a6:
                    AlarmType = "type105_alarm_a6";
                    break;
                case R.id.type105_alarm_a7:
                    AlarmType = "type105_alarm_a7";
                    break;
                case R.id.type105_alarm_a8:
                    AlarmType = "type105_alarm_a8";
                    break;
                case R.id.type105_alarm_a9:
                    AlarmType = "type105_alarm_a9";
                    break;
                case R.id.type105_alarm_a10:
                    AlarmType = "type105_alarm_a10";
                    break;
                case R.id.type105_alarm_a11:
                    AlarmType = "type105_alarm_a11";
                    break;
                case R.id.type105_alarm_a12:
                    AlarmType = "type105_alarm_a12";
                    break;
                case R.id.type105_alarm_a13:
                    AlarmType = "type105_alarm_a13";
                    break;
                case R.id.type105_alarm_a14:
                    AlarmType = "type105_alarm_a14";
                    break;
                case R.id.type105_alarm_a15:
                    AlarmType = "type105_alarm_a15";
                    break;
                case R.id.type105_alarm_a16:
                    AlarmType = "type105_alarm_a16";
                    break;
                case R.id.type105_alarm_a17:
                    AlarmType = "type105_alarm_a17";
                    break;
                case R.id.type105_alarm_a18:
                    AlarmType = "type105_alarm_a18";
                    break;
                case R.id.type105_alarm_a19:
                    AlarmType = "type105_alarm_a19";
                    break;
                case R.id.type105_alarm_a20:
                    AlarmType = "type105_alarm_a20";
                    break;
                case R.id.type105_alarm_a21:
                    AlarmType = "type105_alarm_a21";
                    break;
                case R.id.type105_alarm_a22:
                    AlarmType = "type105_alarm_a22";
                    break;
            }

            // AlarmType is added after the switch has set it. The receiving screen has to read the
            // same two key names, "EquipmentCode" and "AlarmType".
            intent.putExtra("AlarmType", AlarmType);
            startActivity(intent);
        }

    }

    /**
     * Receives the JSON result; tag is not read, so any reply this activity gets is treated as the
     * alarm query. A null json shows a long failure toast and leaves every panel as it was; any
     * other object goes to getAlarmDetail.
     */
    @Override
    protected void updateData(JSONObject json, int tag) {
        if (json == null) {
            Toast.makeText(this, "获取失败", Toast.LENGTH_LONG).show();
        } else {
            getAlarmDetail(json);
        }
    }

    /**
     * Turns the reply into visibility. It expects {"data": {"TypeId": ..., "aK": ...}}: TypeId
     * picks the panel, and whether key aK is present, not its value, decides whether row K shows.
     * For example, data {"TypeId":"1","a3":x,"a7":y} makes type1_alarm visible and type3_alarm
     * gone, shows rows a3 and a7, and hides the other twelve type1 rows.
     */
    private void getAlarmDetail(JSONObject json) {
        try {
            // getJSONObject throws JSONException when "data" is missing or is not an object. The
            // catch below then shows the same failure toast as a null reply.
            JSONObject json_content = json.getJSONObject("data");
            // TypeId is read as a string and matched against exact literals. A missing TypeId
            // throws before any visibility changes. A value with no case, such as "2", matches
            // nothing, so no panel, row or no_alarm view changes.
            switch (json_content.getString("TypeId")) {
                // Types 3 and 103 share the type3 panel and rows.
                case "3":
                case "103":
                    // Only the type3 and type1 panels are switched here; this branch leaves
                    // type105_alarm alone.
                    type3_alarm.setVisibility(View.VISIBLE);
                    type1_alarm.setVisibility(View.GONE);
                    // The non-short-circuit | runs all 22 has() calls, but the result equals ||:
                    // true when any listed type3 key exists. Keys a12 to a15 are not in the list,
                    // so data holding only "a13" takes the no-alarm path.
                    if (json_content.has("a1") | json_content.has("a2") | json_content.has("a3") | json_content.has("a4") | json_content.has("a5") |
                            json_content.has("a6") | json_content.has("a7") | json_content.has("a8") | json_content.has("a9") | json_content.has("a10") |
                            json_content.has("a11") | json_content.has("a16") | json_content.has("a17") | json_content.has("a18") | json_content.has("a19") |
                            json_content.has("a20") | json_content.has("a21") | json_content.has("a22") | json_content.has("a23") | json_content.has("a24") |
                            json_content.has("a25") | json_content.has("a26")) {

                        // Each row is set both ways, so a row shown by an earlier reply is hidden
                        // again when its key is absent from this one.
                        type3_alarm_a1.setVisibility(json_content.has("a1") ? View.VISIBLE : View.GONE);
                        type3_alarm_a2.setVisibility(json_content.has("a2") ? View.VISIBLE : View.GONE);
                        type3_alarm_a3.setVisibility(json_content.has("a3") ? View.VISIBLE : View.GONE);
                        type3_alarm_a4.setVisibility(json_content.has("a4") ? View.VISIBLE : View.GONE);
                        type3_alarm_a5.setVisibility(json_content.has("a5") ? View.VISIBLE : View.GONE);
                        type3_alarm_a6.setVisibility(json_content.has("a6") ? View.VISIBLE : View.GONE);
                        type3_alarm_a7.setVisibility(json_content.has("a7") ? View.VISIBLE : View.GONE);
                        type3_alarm_a8.setVisibility(json_content.has("a8") ? View.VISIBLE : View.GONE);
                        type3_alarm_a9.setVisibility(json_content.has("a9") ? View.VISIBLE : View.GONE);
                        type3_alarm_a10.setVisibility(json_content.has("a10") ? View.VISIBLE : View.GONE);
                        type3_alarm_a11.setVisibility(json_content.has("a11") ? View.VISIBLE : View.GONE);
                        type3_alarm_a16.setVisibility(json_content.has("a16") ? View.VISIBLE : View.GONE);
                        type3_alarm_a17.setVisibility(json_content.has("a17") ? View.VISIBLE : View.GONE);
                        type3_alarm_a18.setVisibility(json_content.has("a18") ? View.VISIBLE : View.GONE);
                        type3_alarm_a19.setVisibility(json_content.has("a19") ? View.VISIBLE : View.GONE);
                        type3_alarm_a20.setVisibility(json_content.has("a20") ? View.VISIBLE : View.GONE);
                        type3_alarm_a21.setVisibility(json_content.has("a21") ? View.VISIBLE : View.GONE);
                        type3_alarm_a22.setVisibility(json_content.has("a22") ? View.VISIBLE : View.GONE);
                        type3_alarm_a23.setVisibility(json_content.has("a23") ? View.VISIBLE : View.GONE);
                        type3_alarm_a24.setVisibility(json_content.has("a24") ? View.VISIBLE : View.GONE);
                        type3_alarm_a25.setVisibility(json_content.has("a25") ? View.VISIBLE : View.GONE);
                        type3_alarm_a26.setVisibility(json_content.has("a26") ? View.VISIBLE : View.GONE);

                    }
                    else
                        no_alarm.setVisibility(View.VISIBLE);
                    // In the else just above, the type3 panel stays visible, its rows are left as
                    // they were, and no_alarm becomes visible. Nothing in this method ever hides
                    // no_alarm again, so it stays visible after a later reply that does have
                    // alarms.
                    break;

                // Types 1 and 102 share the type1 panel; this branch mirrors the type3 one with
                // the two panels swapped.
                case "1":
                case "102":
                    type3_alarm.setVisibility(View.GONE);
                    type1_alarm.setVisibility(View.VISIBLE);

                    // True when any of a1 to a14 is present. Keys above a14 are ignored for this
                    // type, so data holding only "a20" shows no_alarm.
                    if (json_content.has("a1") | json_content.has("a2") | json_content.has("a3") | json_content.has("a4") | json_content.has("a5") |
                            json_content.has("a6") | json_content.has("a7") | json_content.has("a8") | json_content.has("a9") | json_content.has("a10") |
                            json_content.has("a11") | json_content.has("a12") | json_content.has("a13") | json_content.has("a14")) {

                        // Same two-way setting as the type3 rows, applied to the 14 type1 rows.
                        type1_alarm_a1.setVisibility(json_content.has("a1") ? View.VISIBLE : View.GONE);
                        type1_alarm_a2.setVisibility(json_content.has("a2") ? View.VISIBLE : View.GONE);
                        type1_alarm_a3.setVisibility(json_content.has("a3") ? View.VISIBLE : View.GONE);
                        type1_alarm_a4.setVisibility(json_content.has("a4") ? View.VISIBLE : View.GONE);
                        type1_alarm_a5.setVisibility(json_content.has("a5") ? View.VISIBLE : View.GONE);
                        type1_alarm_a6.setVisibility(json_content.has("a6") ? View.VISIBLE : View.GONE);
                        type1_alarm_a7.setVisibility(json_content.has("a7") ? View.VISIBLE : View.GONE);
                        type1_alarm_a8.setVisibility(json_content.has("a8") ? View.VISIBLE : View.GONE);
                        type1_alarm_a9.setVisibility(json_content.has("a9") ? View.VISIBLE : View.GONE);
                        type1_alarm_a10.setVisibility(json_content.has("a10") ? View.VISIBLE : View.GONE);
                        type1_alarm_a11.setVisibility(json_content.has("a11") ? View.VISIBLE : View.GONE);
                        type1_alarm_a12.setVisibility(json_content.has("a12") ? View.VISIBLE : View.GONE);
                        type1_alarm_a13.setVisibility(json_content.has("a13") ? View.VISIBLE : View.GONE);
                        type1_alarm_a14.setVisibility(json_content.has("a14") ? View.VISIBLE : View.GONE);

                    }
                    else
                        no_alarm.setVisibility(View.VISIBLE);

                    break;

                // Type 105 only makes its own panel visible. Unlike the other two branches, it
                // does not hide type1_alarm or type3_alarm, which keep whatever visibility they
                // already had.
                case "105":
                    type105_alarm.setVisibility(View.VISIBLE);

                    // Any key from a1 to a22 counts, and all 22 has() calls run because of |.
                    if (json_content.has("a1") | json_content.has("a2") | json_content.has("a3") | json_content.has("a4") | json_content.has("a5") |
                            json_content.has("a6") | json_content.has("a7") | json_content.has("a8") | json_content.has("a9") | json_content.has("a10") |
                            json_content.has("a11") | json_content.has("a12") | json_content.has("a13") | json_content.has("a14") | json_content.has("a15") |
                            json_content.has("a16") | json_content.has("a17") | json_content.has("a18") | json_content.has("a19") | json_content.has("a20") |
                            json_content.has("a21") | json_content.has("a22")) {

                        // Each of the 22 rows follows its own key. With data
                        // {"TypeId":"105","a22":x}, only the a22 row is visible and rows a1 to a21
                        // are gone.
                        type105_alarm_a1.setVisibility(json_content.has("a1") ? View.VISIBLE : View.GONE);
                        type105_alarm_a2.setVisibility(json_content.has("a2") ? View.VISIBLE : View.GONE);
                        type105_alarm_a3.setVisibility(json_content.has("a3") ? View.VISIBLE : View.GONE);
                        type105_alarm_a4.setVisibility(json_content.has("a4") ? View.VISIBLE : View.GONE);
                        type105_alarm_a5.setVisibility(json_content.has("a5") ? View.VISIBLE : View.GONE);
                        type105_alarm_a6.setVisibility(json_content.has("a6") ? View.VISIBLE : View.GONE);
                        type105_alarm_a7.setVisibility(json_content.has("a7") ? View.VISIBLE : View.GONE);
                        type105_alarm_a8.setVisibility(json_content.has("a8") ? View.VISIBLE : View.GONE);
                        type105_alarm_a9.setVisibility(json_content.has("a9") ? View.VISIBLE : View.GONE);
                        type105_alarm_a10.setVisibility(json_content.has("a10") ? View.VISIBLE : View.GONE);
                        type105_alarm_a11.setVisibility(json_content.has("a11") ? View.VISIBLE : View.GONE);
                        type105_alarm_a12.setVisibility(json_content.has("a12") ? View.VISIBLE : View.GONE);
                        type105_alarm_a13.setVisibility(json_content.has("a13") ? View.VISIBLE : View.GONE);
                        type105_alarm_a14.setVisibility(json_content.has("a14") ? View.VISIBLE : View.GONE);
                        type105_alarm_a15.setVisibility(json_content.has("a15") ? View.VISIBLE : View.GONE);
                        type105_alarm_a16.setVisibility(json_content.has("a16") ? View.VISIBLE : View.GONE);
                        type105_alarm_a17.setVisibility(json_content.has("a17") ? View.VISIBLE : View.GONE);
                        type105_alarm_a18.setVisibility(json_content.has("a18") ? View.VISIBLE : View.GONE);
                        type105_alarm_a19.setVisibility(json_content.has("a19") ? View.VISIBLE : View.GONE);
                        type105_alarm_a20.setVisibility(json_content.has("a20") ? View.VISIBLE : View.GONE);
                        type105_alarm_a21.setVisibility(json_content.has("a21") ? View.VISIBLE : View.GONE);
                        type105_alarm_a22.setVisibility(json_content.has("a22") ? View.VISIBLE : View.GONE);

                    }
                    else
                        no_alarm.setVisibility(View.VISIBLE);

                    break;
            }

        } catch (JSONException e) {
            // Reached when "data" is missing or not an object, or "TypeId" is missing. Both reads
            // happen before the switch, so no visibility has changed yet when this runs.
            e.printStackTrace();
            // Uses the same long toast text as the null branch in updateData, so the user sees one
            // message for both a failed fetch and a malformed reply.
            Toast.makeText(this, "获取失败", Toast.LENGTH_LONG).show();
        }
    }
}
