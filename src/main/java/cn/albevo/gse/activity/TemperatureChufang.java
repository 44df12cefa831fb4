/*
 * Shows one equipment's temperature curve of 49 half-hour readings and polls the server for fresh
 * readings every 10 seconds. initWidget reads the equipment code from the launching intent, fixes
 * the chart window and starts a Timer whose task sends the curve request. updateData takes each
 * response: analyzeData copies the comma-separated "c1" values into bingxiangTem, generateValues
 * shows the reading for the current half hour, and generateData redraws the whole chart from that
 * array. onDestroy cancels the timer, and the button opens ChangeSettingsActivity for the same
 * equipment code.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初防的曲线界面
 */
public class TemperatureChufang extends BaseActivity {
	/**
	 * Set in initView and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance is not wiped out by an older one closing.
	 */
	public static TemperatureChufang instance = null;
	private LineChartData data;
	private TextView chufang_now, chufang_yushe;
	private Button change_settingss;
	private LineChartView chart_chufang;
	private String CurveNameStr = "c1";
	private String EquipmentCode;
	private Timer timer;
	private TimerTask timerTask;
	private boolean Interactive = false;
	private boolean hasAxes = true;// 是否显示坐标轴
	private boolean hasAxesNames = true;// 是否显示坐标轴说明
	private boolean hasLines = true;// 是否显示线条
	private boolean hasPoints = false;// 是否显示数据点
	private ValueShape shape = ValueShape.CIRCLE;// 点的形状，圆或者方
	private boolean isFilled = false;// 数据点是否使用灌充颜色
	private boolean hasLabels = false;// 是否显示标签
	private boolean isCubic = true;// 是否为光滑曲线
	private boolean hasLabelForSelected = false;// 点被选中的时候是否显示标签
	private boolean pointsHaveDifferentColor = true;// 是否设置不同颜色
	private int numberOfLines = 1;// 线条的条数
	private int numberOfPoints = 48;// 点的个数
	/**
	 * Holds 49 readings, indices 0 to 48, one per half hour with index 48 as the 24.00 point;
	 * every entry is 0 until a matching response is parsed.
	 */
	int bingxiangTem[] = new int[numberOfPoints + 1];
	private Intent intent;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_chufang);
		instance = this;
		addActivity(this);
	}

	@Override
	protected View initWidget() {
		initToolbar();
		EquipmentCode = getIntent().getStringExtra("EquipmentCode");
		chart_chufang = (LineChartView) findViewById(R.id.chart_chufang);
		chart_chufang.setInteractive(Interactive);
		chufang_now = (TextView) findViewById(R.id.chufang_now);
		chufang_yushe = (TextView) findViewById(R.id.chufang_yushe);
		change_settingss = (Button) findViewById(R.id.change_settingss);
		change_settingss.setOnClickListener(new Listener());
		// With automatic calculation off, the chart keeps the fixed window from resetViewport
		// instead of fitting itself to the data.
		chart_chufang.setViewportCalculationEnabled(false);
		resetViewport();
		startTimer();
		return null;
	}

	/**
	 * 作用：改变坐标系
	 */
	private void resetViewport() {
		// Reset viewport.
		final Viewport v = new Viewport(chart_chufang.getMaximumViewport());
		// Fixes the visible window to temperatures -10 to 12 and half-hour indices 10 to 50.
		v.bottom = -10;// 分别设置上下左右的坐标位置
		v.top = 12;//温度
		v.left = 10;
		v.right = 50;
		chart_chufang.setMaximumViewport(v);
		chart_chufang.setCurrentViewport(v);
	}

	/**
	 * 作用：获得当前冰箱温度和报警温度
	 */
	private void generateValues() {
		// 获得当前时间
		 SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("HH");     
		 SimpleDateFormat sDateFormat2    =   new    SimpleDateFormat("mm");     
		 String hour = sDateFormat.format(new java.util.Date());
		 int h = Integer.parseInt(hour);//小时
		 String minute = sDateFormat2.format(new java.util.Date());
		 int m = Integer.parseInt(minute);//分钟
		 // Half-hour slot index of the device's local time, 0 to 47: at 14:45, h is 14 and m is
		 // 45, so a is 29; at 00:10 a is 0.
		 int a ;
		 if (m>=30){
			 a=(h*2+1);
		 }else {
			 a=(h*2);
		 }
		chufang_now.setText(bingxiangTem[a]+"");
		// The preset field always shows 5, whatever the server sends.
		chufang_yushe.setText("5");
		}

	@Override
	protected void updateData(JSONObject json, int tag) {
		// A null response shows a toast and closes the screen; onDestroy then cancels the polling
		// timer.
		if (json == null) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			analyzeData(json);
			generateValues();
			generateData();
		}
	}

	private void analyzeData(JSONObject json) {
		JSONObject json_content;
		String code;
		try {
			json_content = json.getJSONObject("data");
			code = json_content.getString("equipmentcode");
			// Responses for another equipment code (compared ignoring case) leave the array
			// untouched, but updateData still redraws with the old values.
			if (code.equalsIgnoreCase(EquipmentCode)) {
				String[] c1 = json_content.getString("c1").split(",");
				int[] data = new int[c1.length];
			    for (int i = 0; i < data.length; i++) {
			        // The 200 here becomes -56 below, 255 becomes -1, and 0 to 127 stay as they
			        // are.
			        data[i] = Integer.valueOf(c1[i]);
			        // 按有符号字节解析
			        data[i] = (data[i] > 127) ? (data[i] - 256) : data[i];
			    }
			    // A shorter list fills only its own slots; the rest keep their values. A non-numeric
			    // entry throws NumberFormatException above, and the previous readings stay.
			    for (int i = 0; i <= numberOfPoints && i < data.length; i++) {
					// Entries past index 48 are dropped.
					bingxiangTem[i] = data[i];
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// Parse errors are only logged; updateData still goes on to show and draw the previous
			// readings.
			e.printStackTrace();
		}
	}
	/**
	 * 作用：生成数据
	 */
	private void generateData() {
		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numberOfLines; ++i) {
			List<PointValue> values = new ArrayList<PointValue>();
			// Inclusive bound gives 49 points, each point's x being its slot index, so x 29 is the
			// 14:30 slot.
			for (int j = 0; j <=numberOfPoints; ++j) {
				values.add(new PointValue(j,bingxiangTem[j]));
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
				// The point colour is the next palette entry after the line colour, wrapping
				// around with the modulo.
				line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
			}
			lines.add(line);
		}
		data = new LineChartData(lines);
		
			Axis axisX = new Axis();
			Axis axisY = new Axis().setHasLines(true);
			List<AxisValue> axisValuesX =new ArrayList<AxisValue>();
			List<AxisValue> axisValuesY =new ArrayList<AxisValue>();
			// Labels fall every 12 slots, that is every six hours: slot 12 is 06.00 and slot 48 is
			// 24.00.
			axisValuesX.add(new AxisValue(12).setLabel("06.00"));
			axisValuesX.add(new AxisValue(24).setLabel("12.00"));
			axisValuesX.add(new AxisValue(36).setLabel("18.00"));
			axisValuesX.add(new AxisValue(48).setLabel("24.00"));
			axisValuesY.add(new AxisValue(-10).setLabel("-10"));
			axisValuesY.add(new AxisValue(0).setLabel("0"));
			axisValuesY.add(new AxisValue(10).setLabel("10"));
			axisX.setValues(axisValuesX);
			axisY.setValues(axisValuesY);
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
		
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		chart_chufang.setLineChartData(data);
		// Sets the existing maximum window again, which is still the one from resetViewport, and
		// animates the chart to it after the new data is in place.
		final Viewport v = new Viewport(chart_chufang.getMaximumViewport());
		chart_chufang.setMaximumViewport(v);
		chart_chufang.setCurrentViewportWithAnimation(v);
	}

	private void initToolbar() {
		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper, this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * 作用：用来开启定时器
	 */
	private void startTimer() {
		// Reuses any existing timer and task, so calling this twice does not schedule a second
		// polling task.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's background thread; with no equipment code, each tick
					// does nothing.
					if (EquipmentCode != null)
						getJOFromServer(Url.CurveInfo(), MapUtils.getCurveInfoMap(EquipmentCode));
				}
			};
			// The first request goes out at once and then every 10000 ms.
			if (timer != null && timerTask != null)
				timer.schedule(timerTask, 0, (1000 * 10));
		}
	}

	/**
	 * 作用：用来关闭定时器
	 */
	private void stopTimer() {
		// Both are cancelled and nulled; a cancelled Timer cannot schedule again, so startTimer
		// has to create new objects.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		stopTimer();
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	class Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_settingss:
				// Hands the same equipment code on so the settings screen works on this equipment.
				intent = new Intent(TemperatureChufang.this,ChangeSettingsActivity.class);
				intent.putExtra("EquipmentCode", EquipmentCode);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	}
}
