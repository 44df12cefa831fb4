/*
 * Polls a server for one device's two temperature series, lengdong and lengcang, and shows each as
 * a line chart next to its current and preset values. initWidget reads the EquipmentCode extra,
 * binds the views and starts two timers. The first timer sends three requests every 10 seconds;
 * the second sends one request after 3 seconds and then every 10 minutes. JSON passed to
 * updateData goes to analyzeData, which tells responses apart by the keys inside "data": m1
 * updates the current readings, p1 updates the preset readings, and c1 replaces the sample arrays
 * and rebuilds the axis labels, bounds and chart data. onDestroy cancels both timers.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TemperatureBingxiang extends BaseActivity {

    /**
     * Static reference to the instance most recently set up in initView; each new instance
     * replaces it, and nothing here clears it.
     */
    public static TemperatureBingxiang instance;
    /**
     * Chart models built from scratch on every generateData call and handed to the matching chart
     * view.
     */
    private LineChartData data_lengdong;
    private LineChartData data_lengcang;
    /**
     * One line per chart; generateData loops over this count and picks each line's colour by the
     * loop index.
     */
    private int numberOfLines = 1;
    /**
     * Parallel arrays filled by analyzeViewportX1: the sample indexes that get an x-axis label,
     * and the "HH:mm" text for each. They stay null until the first curve arrives, and
     * generateData checks for that.
     */
    private int[] lengdongPoints;
    private String[] lengdongTimes;
    private int[] lengcangPoints;
    private String[] lengcangTimes;
    /**
     * Y bounds set by analyzeViewport, already widened by one degree below the lowest sample and
     * above the highest.
     */
    private int maxTem_lengcang;
    private int minTem_lengcang;
    private int maxTem_lengdong;
    private int minTem_lengdong;
    private LineChartView chart_lengcang;
    private LineChartView chart_lengdong;
    private Intent intent;

    /**
     * Turned off, so the charts do not react to touch and keep the viewport set in code.
     */
    private boolean Interactive = false;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = false;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = true;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor = true;

    private Timer timer;
    private TimerTask timerTask;
    private Timer timer2;
    private TimerTask timerTask2;

    private TextView lengdong_now;
    private TextView lengcang_now;
    private TextView lengdong_yushe;
    private TextView lengcang_yushe;
    private String EquipmentCode;
    private Button change_settingss;

    /**
     * Starts each series with 48 zero samples, so analyzeViewport and generateData have data
     * before any curve arrives. analyzeData replaces these arrays with ones sized to the received
     * list.
     */
    private int numberOfPoints;
    private int[] bingxiangTem_lengdong;
    private int[] bingxiangTem_lengcang; 

    /**
     * Set true by the polling task after it sends its requests, and cleared once a non-null JSON
     * is handled. While it is set, a null JSON in updateData is reported as a network failure.
     */
    private boolean flag;

    {
    	numberOfPoints = 48;
        bingxiangTem_lengdong = new int[numberOfPoints];
        bingxiangTem_lengcang = new int[numberOfPoints]; 
        flag = false; 
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bingxiang);
        instance = this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();

        // May be null when the extra is missing; both timer tasks then send nothing, and the
        // charts keep their initial state.
        EquipmentCode = getIntent().getStringExtra("EquipmentCode");

        lengdong_now = (TextView) findViewById(R.id.lengdong_now);
        lengcang_now = (TextView) findViewById(R.id.lengcang_now);
        lengdong_yushe = (TextView) findViewById(R.id.lengdong_yushe);
        lengcang_yushe = (TextView) findViewById(R.id.lengcang_yushe);

        chart_lengdong = (LineChartView) findViewById(R.id.chart_lengdong);
        chart_lengdong.setInteractive(Interactive);
        chart_lengcang = (LineChartView) findViewById(R.id.chart_lengcang);
        chart_lengcang.setInteractive(Interactive);

        change_settingss = (Button) findViewById(R.id.change_settingss);
        change_settingss.setOnClickListener(new Listener());

        // Automatic viewport calculation is off, so the bounds set in resetViewport are not
        // recomputed from the points.
        chart_lengdong.setViewportCalculationEnabled(false);
        chart_lengcang.setViewportCalculationEnabled(false);

        // The timers start only after the views are bound, because their responses update those
        // views.
        startTimer();       
        startTimer2();

        return null;
    }

    /**
     * Fits each chart's maximum and current viewport to its data. x runs from 0 to the sample
     * count, one past the last index; y runs from the padded minimum to the padded maximum plus 1.
     * Example: lengdong samples from -20 to -16 give minTem -21 and maxTem -15, so y spans -21 to
     * -14. Must run after analyzeViewport has set the bounds.
     */
    private void resetViewport() {

        Viewport v = new Viewport(chart_lengdong.getMaximumViewport());
        Viewport v2 = new Viewport(chart_lengcang.getMaximumViewport());
        v.bottom = minTem_lengdong;
        v.top = maxTem_lengdong + 1;
        v.left = 0;
        v.right = bingxiangTem_lengdong.length;

        v2.bottom = minTem_lengcang;
        v2.top = maxTem_lengcang + 1;
        v2.left = 0;
        v2.right = bingxiangTem_lengcang.length;

        chart_lengdong.setMaximumViewport(v);
        chart_lengdong.setCurrentViewport(v);

        chart_lengcang.setMaximumViewport(v2);
        chart_lengcang.setCurrentViewport(v2);
    }

    public void analyzeViewport() {		// 求出数据中的最大值和最小值
        // Index 0 seeds each scan, so each series needs at least one sample or this line throws.
        int maxLengdong = bingxiangTem_lengdong[0];
        int minLengdong = bingxiangTem_lengdong[0];
        int maxLengcang = bingxiangTem_lengcang[0];
        int minLengcang = bingxiangTem_lengcang[0];

        for (int i = 1; i < bingxiangTem_lengdong.length; i++) {
            if (bingxiangTem_lengdong[i] > maxLengdong) {
                maxLengdong = bingxiangTem_lengdong[i];
            }
            if (bingxiangTem_lengdong[i] < minLengdong) {
                minLengdong = bingxiangTem_lengdong[i];
            }
        }

        for (int i = 1; i < bingxiangTem_lengcang.length; i++) {
            if (bingxiangTem_lengcang[i] > maxLengcang) {
                maxLengcang = bingxiangTem_lengcang[i];
            }
            if (bingxiangTem_lengcang[i] < minLengcang) {
                minLengcang = bingxiangTem_lengcang[i];
            }
        }

        // Example: samples from 2 to 6 store a minimum of 1 and a maximum of 7, which keeps the
        // extreme points off the bounds.
        maxTem_lengdong = maxLengdong + 1;
        minTem_lengdong = minLengdong - 1;
        maxTem_lengcang = maxLengcang + 1;
        minTem_lengcang = minLengcang - 1;
    }
    /**
     * Builds the lengdong x-axis labels from the dt1 text, taking the hour and minute after "T" on
     * either side of the first ":". Text without "T" or ":" only logs and leaves the earlier
     * labels in place. A non-numeric hour or minute throws NumberFormatException; analyzeData
     * catches it and skips the redraw.
     */
    private void analyzeViewportX1(String time) {
        if(time.split("T").length < 2) {
            LogUtils.d("时间长度过短");
        } else {
            String hourAndTime = time.split("T")[1];
            if(hourAndTime.split(":").length < 2){
                LogUtils.d("时间长度过短");
            }else{
                // Integer.valueOf accepts leading zeros, so "08" parses as 8; anything after a
                // second ":" is ignored.
                int hour1 = Integer.valueOf(hourAndTime.split(":")[0]);
                int min1 = Integer.valueOf(hourAndTime.split(":")[1]);
                // time of the first point: the given time minus 30 minutes per sample
                int lengdongTime = hour1*60 + min1 - bingxiangTem_lengdong.length*30;
                int remain;
                int lengdongStep;

                // Label spacing grows with the sample count: with 5 or fewer samples every 2nd
                // index is labelled, with up to 15 every 4th, with up to 30 every 7th, and with
                // more every 12th.
                if(bingxiangTem_lengdong.length<=5){			// lengdong
                    lengdongStep = 2;
                } else if(bingxiangTem_lengdong.length<=15){
                    lengdongStep = 4;
                } else if(bingxiangTem_lengdong.length<=30){
                    lengdongStep = 7;
                } else{
                    lengdongStep = 12;
                }
                // Counts the labels first so both arrays get the exact size. Counting down from
                // the length and up from 0 in equal steps both give ceil(length/step) entries.
                // Example: 48 samples with step 12 give 4 labels, at indexes 0, 12, 24 and 36.
                int lengdongLength = 0;
                int count =0;
                for (int i = bingxiangTem_lengdong.length; i > 0; i = i - lengdongStep) {
                    if (i < 0)
                        i = 0;
                    lengdongLength++;
                }
                lengdongPoints = new int[lengdongLength];
                lengdongTimes = new String[lengdongLength];
                for (int i = 0; i < bingxiangTem_lengdong.length; i = i + lengdongStep) {
                    if (i < 0)
                        i = 0;
                    lengdongPoints[count] = i;
                    // Each label's time is the start time plus 30 minutes per index. Example: dt1
                    // "T08:00" with 48 samples starts at -960. Index 0 wraps to -960 + 1440 = 480,
                    // labelled "08:00"; index 12 is -600, which wraps to 840, labelled "14:00".
                    int mins = i*30;
                    remain = lengdongTime + mins;
                    LogUtils.d("remain=="+remain);

                    // Wraps minutes into one day, so exactly 1440 formats as 00:00.
                    if( remain<0){
                        remain = 1440 + remain;
                    }
                    if( remain>=1440){
                        remain = remain - 1440;
                    }

                    // Hours and minutes are padded to two digits, so 485 minutes becomes "08:05".
                    lengdongTimes[count] = (remain/60<10?"0"+remain/60:remain/60)+":"+(remain%60<10?("0"+remain%60):remain%60);
                    count++;
                }
            }
        }
    }


    /**
     * Labels the lengcang series from dt2 the same way, except that the given time belongs to
     * index 0 and labels count forward from it. Malformed time text is ignored without logging.
     * Example: "T22:00" with 48 samples gives "22:00" at index 0, and 1320 + 360 = 1680, wrapped
     * to 240, gives "04:00" at index 12.
     */
    private void analyzeViewportX2(String time) {
        if(time.split("T").length >= 2) {
            String hourAndTime = time.split("T")[1];
            if(hourAndTime.split(":").length >= 2){
                int hour1 = Integer.valueOf(hourAndTime.split(":")[0]);
                int min1 = Integer.valueOf(hourAndTime.split(":")[1]);
                int lengcangTime = hour1*60 + min1;
                int remain;
                int lengcangStep;

                if(bingxiangTem_lengcang.length<=5){		//lengcang 
                    lengcangStep = 2;
                } else if(bingxiangTem_lengcang.length<=15){
                    lengcangStep = 4;
                } else if(bingxiangTem_lengcang.length<=30){
                    lengcangStep = 7;
                } else{
                    lengcangStep = 12;
                }
                int lengcangLength = 0;
                int count =0;
                // Sizes the arrays exactly, by the same counting as in analyzeViewportX1.
                for (int i = bingxiangTem_lengcang.length; i > 0; i = i - lengcangStep) {
                    if (i < 0)
                        i = 0;
                    lengcangLength++;
                }
                lengcangPoints = new int[lengcangLength];
                lengcangTimes = new String[lengcangLength];
                for (int i = 0; i < bingxiangTem_lengcang.length; i = i + lengcangStep) {
                    if (i < 0)
                        i = 0;
                    lengcangPoints[count] = i;
                    int mins = i*30;
                    remain = lengcangTime + mins;
                    LogUtils.d("remain=="+remain);
                    if( remain<0){
                        remain = 1440 + remain;
                    }
                    if(remain>=1440){
                        remain = remain - 1440;
                    }
                    lengcangTimes[count] = (remain/60<10?"0"+remain/60:remain/60)+":"+(remain%60<10?"0"+remain%60:remain%60);
                    count++;
                }
            }
        }
    }

    /**
     * Receives a JSON response or null. A null while flag is set is reported as no network, and a
     * null while flag is clear is ignored. Any non-null JSON is parsed, the charts are made
     * visible and flag is cleared.
     */
    @Override
    protected void updateData(JSONObject json , int tag) {
        if (flag && json == null) {									// 读取过程中当前手机没网
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_LONG).show();
        } else if (json != null) {									// 处理得到的json
            analyzeData(json);
            chart_lengdong.setVisibility(View.VISIBLE);
            chart_lengcang.setVisibility(View.VISIBLE);
            flag = false;
        }
    }

    /**
     * Handles one response. A "Result" of false or False stops only the 10-second polling and
     * shows an offline toast, while the 10-minute command keeps running. Other Result values
     * change nothing, and parsing of "data" goes on in every case.
     */
    private void analyzeData(JSONObject json) {
        if(json.has("Result")) {
            try {
                switch (json.getString("Result")) {
                    case "false":
                    case "False":
                        stopTimer();
                        Toast.makeText(this, "当前设备离线", Toast.LENGTH_LONG).show();
                        break;
                    case "true":
                    case "True":
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A response without a "data" object throws JSONException here, which the catch below
            // absorbs.
            JSONObject json_content = json.getJSONObject("data");	// 从json中取出data对象
            if (json_content.has("m1")) {
                // m1 and m2 are read together, as are p1 and p2 below. A response that has only
                // the first key of a pair throws at the second, and no text is updated.
                int lengdong_now_value = Integer.valueOf(json_content.getString("m1"));
                int lengcang_now_value = Integer.valueOf(json_content.getString("m2"));

                // Values above 127 are read as signed bytes by subtracting 256, so 250 shows as -6
                // and 127 stays 127.
                if(lengdong_now_value>127){
                    lengdong_now_value = lengdong_now_value - 256;
                }
                if(lengcang_now_value>127){
                    lengcang_now_value = lengcang_now_value - 256;
                }

                lengdong_now.setText(""+lengdong_now_value);
                lengcang_now.setText(""+lengcang_now_value);
            } else if (json_content.has("p1")) {
                int lengdong = Integer.valueOf(json_content.getString("p1"));
                int lengcang = Integer.valueOf(json_content.getString("p2"));
                if(lengdong>127){
                    lengdong = lengdong - 256;
                }
                if(lengcang>127){
                    lengcang = lengcang - 256;
                }
                lengdong_yushe.setText(""+lengdong);
                lengcang_yushe.setText(""+lengcang);
            } else if (json_content.has("c1")) {

                // Curves are applied only when the response's equipmentcode matches this
                // activity's code, ignoring case. A missing "equipmentcode" throws and skips the
                // redraw.
                String code = json_content.getString("equipmentcode");
                //////////  lengdong
                if(code.equalsIgnoreCase(EquipmentCode)){
                    // A JSON null reads back from getString as the text "null" and is skipped, as
                    // is a list with one value. In both cases the previous lengdong samples stay.
                    if(json_content.getString("c1")!=null&&!"null".equals(json_content.getString("c1"))){
                        if(json_content.getString("c1").split(",").length>1) {
                            String[] c1 = json_content.getString("c1").split(",");
                            int[] data = new int[c1.length];
                            // The array is replaced at the received length, which then sets the
                            // chart's x range and label step. Each value gets the same signed-byte
                            // conversion as the readings.
                            bingxiangTem_lengdong = new int[c1.length];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = Integer.valueOf(c1[i]);
                                data[i]= data[i]>127?data[i] - 256:data[i];
                                bingxiangTem_lengdong[i] = data[i];
                            }
                            // Runs after the array is filled, because the label count and start
                            // time depend on its length.
                            analyzeViewportX1(json_content.getString("dt1"));
                        }
                    }
                }

                /////////  lengcang
                if (code.equalsIgnoreCase(EquipmentCode)) {
                    // Same checks and conversion for the lengcang list c2, whose labels come from
                    // dt2.
                    if (json_content.getString("c2") != null && !"null".equals(json_content.getString("c2"))) {
                        if (json_content.getString("c2").split(",").length > 1) {
                            String[] c2 = json_content.getString("c2").split(",");
                            int[] data2 = new int[c2.length];
                            bingxiangTem_lengcang = new int[c2.length];
                            for (int i = 0; i < data2.length; i++) {
                                data2[i] = Integer.valueOf(c2[i]);
                                data2[i]= data2[i]>127?data2[i] - 256:data2[i];
                                bingxiangTem_lengcang[i] = data2[i];
                            }
                            analyzeViewportX2(json_content.getString("dt2"));
                        }
                    }
                }

                // Runs on every c1 response, even when the code did not match, and then redraws
                // from the samples already held. Order matters: analyzeViewport sets the bounds
                // that resetViewport and the y-axis labels in generateData read.
                analyzeViewport();
                resetViewport();
                generateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each sample array into one line, with x as the sample index and y as the temperature.
     * It attaches the x labels made by analyzeViewportX1 and analyzeViewportX2 and three y labels
     * per chart.
     */
    private void generateData() {

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();

            for (int j = 0; j < bingxiangTem_lengdong.length; ++j) {
                values.add(new PointValue(j, bingxiangTem_lengdong[j]));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            if (pointsHaveDifferentColor) {
                // With pointsHaveDifferentColor set, the points take the next palette entry,
                // wrapping round by the modulus.
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }


        ////////////////////// lengcang
        List<Line> lines2 = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<>();

            for (int j = 0; j < bingxiangTem_lengcang.length; ++j) {
                values.add(new PointValue(j, bingxiangTem_lengcang[j]));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines2.add(line);
        }

        data_lengdong = new LineChartData(lines);
        data_lengcang = new LineChartData(lines2);
        Axis axisX1 = new Axis().setHasLines(true);
        Axis axisX2 = new Axis().setHasLines(true);
        Axis axisY1 = new Axis().setHasLines(true);
        Axis axisY2 = new Axis().setHasLines(true);


        ArrayList<AxisValue> axisValuesX1 = new ArrayList<>();
        // Before any curve has been labelled the arrays are null, and the axis gets a single blank
        // value at 0.
        if (lengdongPoints != null) {
            for (int i = 0; i <lengdongPoints.length; i++)
                axisValuesX1.add(new AxisValue(lengdongPoints[i]).setLabel(lengdongTimes[i]));
        } else {
            axisValuesX1.add(new AxisValue(0).setLabel(""));
        }
        axisX1.setHasTiltedLabels(false);
        axisX1.setValues(axisValuesX1);

        ArrayList<AxisValue> axisValuesY1 = new ArrayList<>();
        // Y labels sit at the padded minimum, five degrees above it, and the padded maximum. With
        // bounds -21 and -15 they read -21℃, -16℃ and -15℃.
        axisValuesY1.add(new AxisValue(minTem_lengdong).setLabel(minTem_lengdong+"℃"));
        axisValuesY1.add(new AxisValue(minTem_lengdong + 5).setLabel(minTem_lengdong + 5+"℃"));
        axisValuesY1.add(new AxisValue(maxTem_lengdong).setLabel(maxTem_lengdong +"℃"));
        axisY1.setHasTiltedLabels(false);
        axisY1.setValues(axisValuesY1);


        ArrayList<AxisValue> axisValuesX2 = new ArrayList<>();

        if (lengcangPoints != null) {
                for (int i = 0; i <lengcangPoints.length; i++)
                    axisValuesX2.add(new AxisValue(lengcangPoints[i]).setLabel(lengcangTimes[i]));
        } else {
            axisValuesX2.add(new AxisValue(0).setLabel(""));
        }
        axisX2.setHasTiltedLabels(false);
        axisX2.setValues(axisValuesX2);

        ArrayList<AxisValue> axisValuesY2 = new ArrayList<>();
        axisValuesY2.add(new AxisValue(minTem_lengcang).setLabel(minTem_lengcang+"℃"));
        axisValuesY2.add(new AxisValue(minTem_lengcang + 5).setLabel(minTem_lengcang + 5+"℃"));
        axisValuesY2.add(new AxisValue(maxTem_lengcang).setLabel(maxTem_lengcang +"℃"));
        axisY2.setHasTiltedLabels(false);
        axisY2.setValues(axisValuesY2);

        data_lengdong.setAxisXBottom(axisX1);
        data_lengdong.setAxisYLeft(axisY1);
        data_lengcang.setAxisXBottom(axisX2);
        data_lengcang.setAxisYLeft(axisY2);


        data_lengdong.setBaseValue(Float.NEGATIVE_INFINITY);
        chart_lengdong.setLineChartData(data_lengdong);
        data_lengcang.setBaseValue(Float.NEGATIVE_INFINITY);
        chart_lengcang.setLineChartData(data_lengcang);


        // Sets the maximum viewport, as fitted by resetViewport, as the current one with
        // animation, so each chart shows its full range after new data.
        Viewport v = new Viewport(chart_lengdong.getMaximumViewport());
        chart_lengdong.setMaximumViewport(v);
        chart_lengdong.setCurrentViewportWithAnimation(v);

        Viewport v2 = new Viewport(chart_lengcang.getMaximumViewport());
        chart_lengcang.setMaximumViewport(v2);
        chart_lengcang.setCurrentViewportWithAnimation(v2);
    }

    private void initToolbar(){
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper,this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Creates the timer and task only when absent, so repeated calls schedule one task. stopTimer
     * nulls both, so a later call builds new ones; this is needed because a cancelled Timer cannot
     * schedule again.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, first at once and then every 10
                    // seconds. The three requests and the flag update happen only when a code
                    // exists.
                    if(EquipmentCode != null) {
                        getJOFromServer(Url.CurveInfo(), MapUtils.getCurveInfoMap(EquipmentCode));
                        getJOFromServer(Url.Monitorinfo(), MapUtils.getMonitorinfoMap(EquipmentCode));
                        getJOFromServer(Url.ParamSetting(), MapUtils.getParamSettingMap(EquipmentCode));
                        flag = true;
                    }
                }
            };

            if (timer != null && timerTask != null)
                timer.schedule(timerTask, 0, 10000);
        }
    }

    /**
     * Second schedule: first run 3 seconds after start, then every 1000*60*10 ms, which is 10
     * minutes. An offline result does not stop it; only onDestroy does.
     */
    private void startTimer2() {
        if (timer2 == null) {
            timer2 = new Timer();
        }
        if (timerTask2 == null) {
            timerTask2 = new TimerTask() {
                @Override
                public void run() {
                    if(EquipmentCode != null) {
                        getJOFromServer(Url.AppMonitorCmd(), MapUtils.getAppMonitorCmdMap(EquipmentCode,5,600));
                    }
                }
            };

            if (timer2 != null && timerTask2 != null)
                timer2.schedule(timerTask2, 3000, 1000*60*10);
        }
    }

    /**
     * Cancels the task and the timer and drops both references, so startTimer can start over.
     */
    private void stopTimer(){
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    private void stopTimer2(){
        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }
    /**
     * Both timers stop before the base class tears down, so no further requests are scheduled for
     * this screen.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        stopTimer();
        stopTimer2();
        super.onDestroy();

    }

    /**
     * Opens ChangeSettingsActivity for the same device, passing EquipmentCode under the same extra
     * key this activity reads.
     */
    class Listener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            intent = new Intent(TemperatureBingxiang.this,ChangeSettingsActivity.class);
            intent.putExtra("EquipmentCode", EquipmentCode);
            startActivity(intent);
        }
    }
}
