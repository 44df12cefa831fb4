/*
 * Shows a detail screen for one equipment alarm, chosen by two string extras on the launching
 * intent: an equipment code and an alarm type key. The layout's views are bound to fields first,
 * and only then are the extras read and turned into text. The alarm type key picks a fixed alarm
 * name and, for some keys, numbered reason and method lines that are set and made visible. The
 * equipment code is copied into three separate text views. All state lives in instance fields
 * filled by these lifecycle hooks, plus one static reference to the current screen.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

/**
 * Screen logic is split across three overridden hooks of the base activity. initView sets the
 * layout, initWidget binds views, and initData fills them. initData reads the alarm_name, reason
 * and method fields bound in initWidget, so initWidget must run before initData or those fields
 * are still null.
 */
public class AlarmDetailsActivity extends BaseActivity {
    /**
     * Key taken from the "AlarmType" extra and compared by exact, case-sensitive string match in
     * alarmdetails; prefixes such as type1, type3 and type105 group keys by device family, and a
     * few short keys like "ldwd" stand alone.
     */
    private String AlarmType;
    /**
     * Taken from the "EquipmentCode" extra and shown unchanged; it takes no part in choosing the
     * alarm text.
     */
    private String EquipmentCode;
    /**
     * Holds the alarm title; alarmdetails sets its text for every recognised key and never changes
     * its visibility.
     */
    private TextView alarm_name;
    /**
     * reason1 to reason5 and method1 to method5 hold numbered cause and remedy lines; the code
     * only ever sets them to VISIBLE, so any line a key does not touch keeps the text and
     * visibility the layout gave it.
     */
    private TextView reason1;
    private TextView reason2;
    private TextView reason3;
    private TextView reason4;
    private TextView reason5;
    private TextView method1;
    private TextView method2;
    private TextView method3;
    private TextView method4;
    private TextView method5;
    /**
     * Public and static so other code can reach the screen without a reference; set in initView to
     * the most recently created instance, and nothing in this class clears it.
     */
    public static AlarmDetailsActivity instance = null;

    /**
     * Sets the content view before anything looks up views, since every findViewById call in the
     * later hooks searches this layout.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_alarmdetails);
        instance = this;
        addActivity(this);
    }

    /**
     * Binds the toolbar and the eleven text views that alarmdetails writes to; the three equipment
     * code views are looked up later, in initData.
     */
    @Override
    protected View initWidget() {
        //绑定toolbar
        initToolbar();
        alarm_name = (TextView) findViewById(R.id.alarm_name);
        reason1 = (TextView) findViewById(R.id.reason1);
        reason2 = (TextView) findViewById(R.id.reason2);
        reason3 = (TextView) findViewById(R.id.reason3);
        reason4 = (TextView) findViewById(R.id.reason4);
        reason5 = (TextView) findViewById(R.id.reason5);
        method1 = (TextView) findViewById(R.id.method1);
        method2 = (TextView) findViewById(R.id.method2);
        method3 = (TextView) findViewById(R.id.method3);
        method4 = (TextView) findViewById(R.id.method4);
        method5 = (TextView) findViewById(R.id.method5);
        // Returns null, handing the base class no view of its own; the content view set in
        // initView stays in use.
        return null;
    }

    /**
     * Reads both extras, fills the alarm text, then writes the equipment code. If the intent lacks
     * "AlarmType", AlarmType is null and the first equals call in alarmdetails throws a
     * NullPointerException. A missing "EquipmentCode" only gives setText a null.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        EquipmentCode = getIntent().getStringExtra("EquipmentCode");
        AlarmType = getIntent().getStringExtra("AlarmType");
        // Depends on the fields bound in initWidget; calling it earlier would dereference null
        // views.
        alarmdetails();
        // The same equipment code goes into three views with ids ending 1, 2 and 3. Each is looked
        // up here rather than held in a field, because nothing else in the class touches them.
        TextView equipmentcode3 = (TextView) findViewById(R.id.alarm_equipmentcode3);
        equipmentcode3.setText(EquipmentCode);
        TextView equipmentcode2 = (TextView) findViewById(R.id.alarm_equipmentcode2);
        equipmentcode2.setText(EquipmentCode);
        TextView equipmentcode1 = (TextView) findViewById(R.id.alarm_equipmentcode1);
        equipmentcode1.setText(EquipmentCode);
    }

    /**
     * Maps the alarm type key to display text through a chain of independent if statements rather
     * than else-if. Every literal in the chain is distinct, so at most one branch matches. A key
     * matching none leaves alarm_name and all reason and method lines exactly as the layout
     * defined them. Within a branch, texts are set before visibility, and only the lines a branch
     * names are shown. For example, "type1_alarm_a8" sets the title, reason1 and method1, reveals
     * those two, and leaves reason2 to reason5 and method2 to method5 untouched.
     */
    private void alarmdetails() {
        // The first three type1 keys set only the title, so the screen shows a name with no
        // numbered causes or remedies unless the layout already shows them.
        if (AlarmType.equals("type1_alarm_a1")) {
            alarm_name.setText("通讯故障报警");
        }
        if (AlarmType.equals("type1_alarm_a2")) {
            alarm_name.setText("电流过载报警");
        }
        if (AlarmType.equals("type1_alarm_a3")) {
            alarm_name.setText("环温过高报警");
        }
        if (AlarmType.equals("type1_alarm_a4")) {
            // This branch sets two causes and two remedies and reveals exactly those four views;
            // reason3 to reason5 and method3 to method5 keep their layout state.
            alarm_name.setText("环境温度传感器报警");
            reason1.setText("原因1.环境温度过高");
            reason2.setText("原因2.传感器异常");
            method1.setText("方法1.加强通风，清除风口障碍物");
            method2.setText("方法2.更换传感器");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);

        }
        if (AlarmType.equals("type1_alarm_a5")) {
            alarm_name.setText("进气温度传感器报警");
        }
        if (AlarmType.equals("type1_alarm_a6")) {
            alarm_name.setText("保鲜温度传感器报警");
        }
        if (AlarmType.equals("type1_alarm_a7")) {
            alarm_name.setText("冷冻温度传感器报警");
        }
        if (AlarmType.equals("type1_alarm_a8")) {
            // Keys "type1_alarm_a8" and "type1_alarm_a9" get the same single cause and remedy
            // under different titles. A change to one text needs the same change in the other
            // branch, and in "type105_alarm_a7".
            alarm_name.setText("电压过低报警");
            reason1.setText("原因1.电压不稳定");
            method1.setText("方法1.查看电压是否得当或购买稳压器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);

        }
        if (AlarmType.equals("type1_alarm_a9")) {
            alarm_name.setText("电压过高报警");
            reason1.setText("原因1.电压不稳定");
            method1.setText("方法1.查看电压是否得当或购买稳压器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);

        }

        // The fullest branch. It sets five causes but only four remedies, so method5 is never
        // written or revealed here. The same nine lines recur for "type3_alarm_a4",
        // "type3_alarm_a19", "type105_alarm_a11" and "type105_alarm_a12". Edits to this text have
        // to be repeated in each of those branches.
        if (AlarmType.equals("type1_alarm_a10")) {
            alarm_name.setText("制冷不良报警");
            reason1.setText("原因1.料缸缺料");
            reason2.setText("原因2.搅拌器打圆");
            reason3.setText("原因3.环境温度过高或散热口被堵");
            reason4.setText("原因4.制冷不良");
            reason5.setText("原因5.制冷剂少");
            // Remedies are numbered on their own, not paired with causes. Five causes here sit
            // beside four remedies, so method1 does not have to answer reason1.
            method1.setText("方法1.添加原料后重启");
            method2.setText("方法2.水比例过大，档位设置过高");
            method3.setText("方法3.加强通风，清除进出风口障碍物");
            method4.setText("方法4.检查冷凝器有无脏堵，排风是否顺畅");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
            method4.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type1_alarm_a11")) {
            alarm_name.setText("转速传感器报警");
        }
        // Five causes and three remedies are set, and exactly those eight views are revealed;
        // method4 and method5 stay as laid out.
        if (AlarmType.equals("type1_alarm_a12")) {
            alarm_name.setText("皮带打滑报警");
            reason1.setText("原因1.皮带磨损打滑");
            reason2.setText("原因2.搅拌缸冻缸");
            reason3.setText("原因3.减速器一边转一边不转");
            reason4.setText("原因4.电机不转或电机空转转速慢");
            reason5.setText("原因5.传感器故障或传感器连线松脱");
            method1.setText("方法1.调整皮带松紧或选择合理档位");
            method2.setText("方法2.减少水的比例或减少档位");
            method3.setText("方法3.减速器损坏");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // The single cause quotes a fixed temperature inside its text. The same cause and remedy
        // reappear in "type105_alarm_a3" and "type105_alarm_a4" under the same final title.
        if (AlarmType.equals("type1_alarm_a13")) {
            alarm_name.setText("冷冻缸低温报警");
            reason1.setText("原因1.料缸无料导致缸内温度低于-35℃");
            method1.setText("方法1.查看设备使用方法或更换温度传感器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);

        }
        // Sets two causes and three remedies and reveals those five views. The remedy texts match
        // the left and right cylinder material branches further down.
        if (AlarmType.equals("type1_alarm_a14")) {
            alarm_name.setText("缺料报警");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // From here, type3 keys come in left and right pairs. Keys a1 to a11 carry left-cylinder
        // titles, and keys a16 to a26 repeat the same pattern for the right cylinder, with
        // identical cause and remedy text in matching pairs such as a1 and a16.
        if (AlarmType.equals("type3_alarm_a1")) {
            alarm_name.setText("左缸高压报警");
            reason1.setText("原因1.冷凝器太脏或风扇故障");
            method1.setText("方法1.打理冷凝器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type3_alarm_a2")) {
            alarm_name.setText("左缸传感异常");
        }
        if (AlarmType.equals("type3_alarm_a3")) {
            alarm_name.setText("左缸转速过低");
        }
        if (AlarmType.equals("type3_alarm_a4")) {
            alarm_name.setText("左缸制冷不良");
            reason1.setText("原因1.料缸缺料");
            reason2.setText("原因2.搅拌器打圆");
            reason3.setText("原因3.环境温度过高或散热口被堵");
            reason4.setText("原因4.制冷不良");
            reason5.setText("原因5.制冷剂少");
            method1.setText("方法1.添加原料后重启");
            method2.setText("方法2.水比例过大，档位设置过高");
            method3.setText("方法3.加强通风，清除进出风口障碍物");
            method4.setText("方法4.检查冷凝器有无脏堵，排风是否顺畅");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
            method4.setVisibility(View.VISIBLE);

        }
        if (AlarmType.equals("type3_alarm_a5")) {
            alarm_name.setText("左缸温度过低或传感开路");
        }
        if (AlarmType.equals("type3_alarm_a6")) {
            alarm_name.setText("左缸温度过高或传感短路");
        }
        if (AlarmType.equals("type3_alarm_a7")) {
            alarm_name.setText("左缸冷冻缸低温保护");
        }
        if (AlarmType.equals("type3_alarm_a8")) {
            alarm_name.setText("左缸料缸温度传感器故障");
        }
        if (AlarmType.equals("type3_alarm_a9")) {
            alarm_name.setText("左缸冷冻缸料温传感器故障");
        }
        // Text is set for reason1, reason2 and method1 to method3. reason3 is also made visible
        // even though this branch writes no text to it, so it shows whatever text the layout
        // holds.
        if (AlarmType.equals("type3_alarm_a10")) {
            alarm_name.setText("左缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // Two titles are assigned one after the other, and setText keeps only the last value, so
        // this key shows the same title as "type3_alarm_a10". Everything else in the branch
        // matches that branch as well.
        if (AlarmType.equals("type3_alarm_a11")) {
            alarm_name.setText("左缸无料");
            alarm_name.setText("左缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // Right-cylinder counterpart of "type3_alarm_a1", with the same single cause and remedy;
        // the two stay in step only if both are edited together.
        if (AlarmType.equals("type3_alarm_a16")) {
            alarm_name.setText("右缸高压报警");
            reason1.setText("原因1.冷凝器太脏或风扇故障");
            method1.setText("方法1.打理冷凝器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type3_alarm_a17")) {
            alarm_name.setText("右缸传感异常");
        }
        if (AlarmType.equals("type3_alarm_a18")) {
            alarm_name.setText("右缸转速过低");
        }
        if (AlarmType.equals("type3_alarm_a19")) {
            alarm_name.setText("右缸制冷不良");
            reason1.setText("原因1.料缸缺料");
            reason2.setText("原因2.搅拌器打圆");
            reason3.setText("原因3.环境温度过高或散热口被堵");
            reason4.setText("原因4.制冷不良");
            reason5.setText("原因5.制冷剂少");
            method1.setText("方法1.添加原料后重启");
            method2.setText("方法2.水比例过大，档位设置过高");
            method3.setText("方法3.加强通风，清除进出风口障碍物");
            method4.setText("方法4.检查冷凝器有无脏堵，排风是否顺畅");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
            method4.setVisibility(View.VISIBLE);

        }
        if (AlarmType.equals("type3_alarm_a20")) {
            alarm_name.setText("右缸温度过低或传感开路");
        }
        if (AlarmType.equals("type3_alarm_a21")) {
            alarm_name.setText("右缸温度过高或传感短路");
        }
        if (AlarmType.equals("type3_alarm_a22")) {
            alarm_name.setText("右缸冷冻缸低温保护");
        }
        if (AlarmType.equals("type3_alarm_a23")) {
            alarm_name.setText("右缸料缸温度传感器故障");
        }
        if (AlarmType.equals("type3_alarm_a24")) {
            alarm_name.setText("右缸冷冻缸料温传感器故障");
        }
        if (AlarmType.equals("type3_alarm_a25")) {
            alarm_name.setText("右缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // As with "type3_alarm_a11", the second title assignment replaces the first, so this key
        // ends up with the same title as "type3_alarm_a25".
        if (AlarmType.equals("type3_alarm_a26")) {
            alarm_name.setText("右缸无料");
            alarm_name.setText("右缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // These short lowercase keys form their own group outside the typeN_alarm_aM pattern. Each
        // sets only a title, covering the cold-storage and chill areas for temperature and probe
        // faults.
        if (AlarmType.equals("ldwd")) {
            alarm_name.setText("冷冻区温度报警");
        }
        if (AlarmType.equals("lcwd")) {
            alarm_name.setText("冷藏区温度报警");
        }
        if (AlarmType.equals("ldtt")) {
            alarm_name.setText("冷冻区探头故障");
        }
        if (AlarmType.equals("lctt")) {
            alarm_name.setText("冷藏区探头故障");
        }
        if (AlarmType.equals("ldhs")) {
            alarm_name.setText("冷冻区化霜探头故障");
        }
        if (AlarmType.equals("lchs")) {
            alarm_name.setText("冷藏区化霜探头故障");
        }

        // The type105 keys run from a1 to a22. Their cause and remedy sets reuse texts from the
        // type1 and type3 branches above, while the titles name left and right cylinders
        // separately.
        if (AlarmType.equals("type105_alarm_a1")) {
            alarm_name.setText("左缸转速异常报警");
        }
        if (AlarmType.equals("type105_alarm_a2")) {
            alarm_name.setText("右缸转速异常报警");
        }
        // Again the second title replaces the first, so "type105_alarm_a3" and "type105_alarm_a4"
        // both end up showing the same title as "type1_alarm_a13" and share its cause and remedy.
        if (AlarmType.equals("type105_alarm_a3")) {
            alarm_name.setText("左冷冻缸低温报警");
            alarm_name.setText("冷冻缸低温报警");
            reason1.setText("原因1.料缸无料导致缸内温度低于-35℃");
            method1.setText("方法1.查看设备使用方法或更换温度传感器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a4")) {
            alarm_name.setText("右冷冻缸低温报警");
            alarm_name.setText("冷冻缸低温报警");
            reason1.setText("原因1.料缸无料导致缸内温度低于-35℃");
            method1.setText("方法1.查看设备使用方法或更换温度传感器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a5")) {
            alarm_name.setText("左冻缸报警");
        }
        if (AlarmType.equals("type105_alarm_a6")) {
            alarm_name.setText("右冻缸报警");
        }
        // The later setText is what the screen shows, so this key displays the same title, cause
        // and remedy as "type1_alarm_a8".
        if (AlarmType.equals("type105_alarm_a7")) {
            alarm_name.setText("电压异常报警");
            alarm_name.setText("电压过低报警");
            reason1.setText("原因1.电压不稳定");
            method1.setText("方法1.查看电压是否得当或购买稳压器");
            reason1.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a8")) {
            alarm_name.setText("环温过高报警");
        }
        if (AlarmType.equals("type105_alarm_a9")) {
            alarm_name.setText("左缸温度探头开路报警");
        }
        if (AlarmType.equals("type105_alarm_a10")) {
            alarm_name.setText("右缸温度探头开路报警");
        }
        if (AlarmType.equals("type105_alarm_a11")) {
            alarm_name.setText("左缸制冷不良报警");
            reason1.setText("原因1.料缸缺料");
            reason2.setText("原因2.搅拌器打圆");
            reason3.setText("原因3.环境温度过高或散热口被堵");
            reason4.setText("原因4.制冷不良");
            reason5.setText("原因5.制冷剂少");
            method1.setText("方法1.添加原料后重启");
            method2.setText("方法2.水比例过大，档位设置过高");
            method3.setText("方法3.加强通风，清除进出风口障碍物");
            method4.setText("方法4.检查冷凝器有无脏堵，排风是否顺畅");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
            method4.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a12")) {
            alarm_name.setText("右缸制冷不良报警");
            reason1.setText("原因1.料缸缺料");
            reason2.setText("原因2.搅拌器打圆");
            reason3.setText("原因3.环境温度过高或散热口被堵");
            reason4.setText("原因4.制冷不良");
            reason5.setText("原因5.制冷剂少");
            method1.setText("方法1.添加原料后重启");
            method2.setText("方法2.水比例过大，档位设置过高");
            method3.setText("方法3.加强通风，清除进出风口障碍物");
            method4.setText("方法4.检查冷凝器有无脏堵，排风是否顺畅");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            reason4.setVisibility(View.VISIBLE);
            reason5.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
            method4.setVisibility(View.VISIBLE);
        }
        // Branches a13 to a16 each set two titles and keep the second, then apply the same
        // material cause and remedy text as "type3_alarm_a10". Like that branch, each reveals
        // reason3 without writing text to it.
        if (AlarmType.equals("type105_alarm_a13")) {
            alarm_name.setText("左缸缺料报警");
            alarm_name.setText("左缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a14")) {
            alarm_name.setText("右缸缺料报警");
            alarm_name.setText("右缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a15")) {
            alarm_name.setText("左缸无料报警");
            alarm_name.setText("左缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        if (AlarmType.equals("type105_alarm_a16")) {
            alarm_name.setText("右缸无料报警");
            alarm_name.setText("右缸缺料");
            reason1.setText("原因1.料缸内没有原料");
            reason2.setText("原因2.料缸没有原料");
            method1.setText("方法1.添加原料");
            method2.setText("方法2.确实有料，按清洗键等待5分钟再制冷");
            method3.setText("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高");
            reason1.setVisibility(View.VISIBLE);
            reason2.setVisibility(View.VISIBLE);
            reason3.setVisibility(View.VISIBLE);
            method1.setVisibility(View.VISIBLE);
            method2.setVisibility(View.VISIBLE);
            method3.setVisibility(View.VISIBLE);
        }
        // The last six type105 keys set only a title, including the two transaction result keys
        // a21 and a22, so no cause or remedy line is revealed for them.
        if (AlarmType.equals("type105_alarm_a17")) {
            alarm_name.setText("X伺服报警");
        }
        if (AlarmType.equals("type105_alarm_a18")) {
            alarm_name.setText("Z伺服报警");
        }
        if (AlarmType.equals("type105_alarm_a19")) {
            alarm_name.setText("落杯失败报警");
        }
        if (AlarmType.equals("type105_alarm_a20")) {
            alarm_name.setText("杯库无杯报警");
        }
        if (AlarmType.equals("type105_alarm_a21")) {
            alarm_name.setText("交易成功报警");
        }
        if (AlarmType.equals("type105_alarm_a22")) {
            alarm_name.setText("交易失败报警");
        }
    }

    /**
     * Builds a toolbar helper with the back button turned on and hands it to the base class,
     * together with this activity. It is called at the start of initWidget, before any text view
     * is looked up.
     */
    private void initToolbar() {
        ToolbarHelper helper = new ToolbarHelper();
        helper.setBackBtnShow(true);
        setToolbar(helper, this);
    }
}
