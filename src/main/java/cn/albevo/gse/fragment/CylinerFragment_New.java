/*
 * Shows live status for the left and right ports of a spray cylinder for one equipment code, and
 * refreshes it by polling. The code comes in through the argument bundle built by newInstance and
 * read in onCreate. initWidget binds the views and then starts a java.util.Timer whose task
 * requests equipment info and alarm info every 10 seconds. Replies arrive through updateData,
 * which passes them to analyzeData to fill the labels and images. analyzeData uses either a
 * compact "qlbj" material flag or the full set of monivar readings, and reads the static
 * InfoActivity.typeid to decide whether the right port gets its own readings ("2") or copies the
 * left; onDestroy stops the timer.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.InfoActivity;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 喷瓶信息(工业喷瓶)
 */
public class CylinerFragment_New extends BaseFragment {
	/**
	 * Bundle key for the equipment code; newInstance writes it and onCreate reads it back.
	 */
	private static final String ARG_CODE = "code";
	private TextView cylinder_intemp_left;
	private TextView cylinder_use_left;
	private TextView cylinder_finish_left; // 余积液量
	private TextView cylinder_outtemp_left;// 外胆温度
	private TextView cylinder_intemp_right;
	private TextView cylinder_use_right;
	private TextView cylinder_finish_right; // 余积液量
	private TextView cylinder_outtemp_right;// 外胆温度
	private TextView cylinder_mount_left;
	private TextView cylinder_mount_right;
	private ImageView cyliner_img_left; // 缺料状态图片
	private ImageView cyliner_img_right;
	private ImageView finish_img_left; // 积液状态图片
	private ImageView finish_img_right;

	private TextView cold_intemp_left;

	private TextView cold_intemp_right;

	/**
	 * Created once by startTimer, then cancelled and cleared by stopTimer; its background thread
	 * runs timerTask.
	 */
	private Timer timer;
	// 10秒获取一次信息
	private TimerTask timerTask;

	/**
	 * Sent with both polling requests. It stays null when the fragment has no arguments, and then
	 * each timer tick sends nothing.
	 */
	private String EquipmentCode;

	/**
	 * Use this factory rather than the bare constructor, because the code travels in the arguments
	 * bundle, which Android keeps when it re-creates the fragment.
	 */
	public static CylinerFragment_New newInstance(String equipmentCode) {
		CylinerFragment_New fragment = new CylinerFragment_New();
		Bundle args = new Bundle();
		args.putString(ARG_CODE, equipmentCode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android re-creates fragments through this public no-argument constructor, so state must come
	 * from the arguments rather than from constructor parameters.
	 */
	public CylinerFragment_New() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are missing when the fragment was built with the bare constructor, and
		// EquipmentCode then stays null.
		if (getArguments() != null) {
			EquipmentCode = getArguments().getString(ARG_CODE);
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the container only supplies layout parameters and the caller
		// attaches the returned view.
		View contentView = inflater.inflate(R.layout.fragment_cylinder_new,
				container, false);
		initWidget(contentView);
		return contentView;
	}

	@Override
	public void initWidget(View view) {
		// 缺料状态显示
		cylinder_mount_left = (TextView) view
				.findViewById(R.id.cylinder_mount_left);
		cylinder_mount_right = (TextView) view
				.findViewById(R.id.cylinder_mount_right);
		// 冷藏温度
		cold_intemp_left = (TextView) view.findViewById(R.id.cold_intemp_left);
		// 外胆温度
		cylinder_outtemp_left = (TextView) view
				.findViewById(R.id.cylinder_outtemp_left);
		// 喷瓶左口
		// 工作状态
		cylinder_use_left = (TextView) view
				.findViewById(R.id.cylinder_use_left);
		// 余积液量
		cylinder_finish_left = (TextView) view
				.findViewById(R.id.cylinder_finish_left);
		// 喷瓶内胆温度
		cylinder_intemp_left = (TextView) view
				.findViewById(R.id.cylinder_intemp_left);
		// 液面图片
		cyliner_img_left = (ImageView) view.findViewById(R.id.cyliner_img_left);
		// 积液图片
		finish_img_left = (ImageView) view.findViewById(R.id.finish_img_left);
		// 喷瓶右口
		cold_intemp_right = (TextView) view
				.findViewById(R.id.cold_intemp_right);
		// 喷瓶外胆温度(左口/右口外胆温度一样)
		cylinder_outtemp_right = (TextView) view
				.findViewById(R.id.cylinder_outtemp_right);
		// 工作状态
		cylinder_use_right = (TextView) view
				.findViewById(R.id.cylinder_use_right);
		// 余积液量
		cylinder_finish_right = (TextView) view
				.findViewById(R.id.cylinder_finish_right);
		// 喷瓶内胆温度
		cylinder_intemp_right = (TextView) view
				.findViewById(R.id.cylinder_intemp_right);
		// 液面底色图片
		cyliner_img_right = (ImageView) view
				.findViewById(R.id.cyliner_img_right);
		// 积液图片
		finish_img_right = (ImageView) view.findViewById(R.id.finish_img_right);
		// Polling starts last, after every view field is assigned, so the first reply finds all
		// the widgets bound.
		startTimer();
	}

	@Override
	public void onDestroy() {
		// Without this the Timer thread would keep polling after the fragment is destroyed,
		// because a java.util.Timer is not bound to the fragment lifecycle.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Left empty because the views are filled only from server replies in analyzeData.
	 */
	@Override
	public void showData() {
	}

	/**
	 * tag is not checked, so every reply passed here goes through the same parsing.
	 */
	@Override
	protected void updateData(JSONObject json, int tag) {
		// A null reply is treated as a network failure and reported with a toast, and nothing on
		// screen changes.
		if (json == null) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
		} else if (getActivity() != null) {
			analyzeData(json);
		}
	}

	/**
	 * Reads the first element of the reply's data array and updates the views. The "qlbj" path
	 * sets only the material labels and cylinder images. The other path sets temperatures, liquid
	 * level, state text and images. Any parsing error (missing key, non-numeric string, empty
	 * array) is caught, and views already set during this call keep their new values.
	 */
	private void analyzeData(JSONObject json) {
		System.out.println("当前的类型" + InfoActivity.typeid);
		try {
			// Both sides start as 1 (has material), and the qlbj branches overwrite them before
			// use.
			int left_store = 1;
			int right_store = 1;
			// Only index 0 is read; any further entries in data are ignored.
			JSONObject jo = json.getJSONArray("data").getJSONObject(0);
			if (jo.has("qlbj")) {
				// Type 1 reports one flag for both ports, so both sides always show the same
				// state: "0" means material is present and any other value means none.
				if (InfoActivity.typeid.equals("1")) {

					if (jo.getString("qlbj").equals("0")) {
						left_store = 1;
						right_store = 1;
					} else {
						left_store = 0;
						right_store = 0;
					}
					switch (left_store) {
					case 0:
						cylinder_mount_left.setText("无料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_lack);
						break;
					case 1:
						cylinder_mount_left.setText("有料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_enough);
						break;
					default:
						break;
					}
					switch (right_store) {
					case 0:
						cylinder_mount_right.setText("无料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_lack);
						break;
					case 1:
						cylinder_mount_right.setText("有料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_enough);
						break;
					default:
						break;
					}

				} else if (InfoActivity.typeid.equals("2")) {

					// Type 2 packs both ports into one flag. "0" means both have material, "1"
					// means the left is empty, "2" means the right is empty, and anything else
					// means both are empty. Example: "2" gives left_store 1 and right_store 0, so
					// the right port shows 无料 with the lack image.
					if (jo.getString("qlbj").equals("0")) {
						left_store = 1;
						right_store = 1;
					} else if (jo.getString("qlbj").equals("1")) {
						left_store = 0;
						right_store = 1;
					} else if (jo.getString("qlbj").equals("2")) {
						left_store = 1;
						right_store = 0;
					} else {
						left_store = 0;
						right_store = 0;
					}

					switch (left_store) {
					case 0:
						cylinder_mount_left.setText("无料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_lack);
						break;
					case 1:
						cylinder_mount_left.setText("有料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_enough);
						break;
					default:
						cylinder_mount_left.setText("有料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_enough);
						break;
					}
					switch (right_store) {
					case 0:
						cylinder_mount_right.setText("无料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_lack);
						break;
					case 1:
						cylinder_mount_right.setText("有料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_enough);
						break;
					default:
						cylinder_mount_right.setText("有料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_enough);
						break;
					}
				}

			} else {
				// --------------------------------------------------------------------
				// monivar4 左喷瓶缺料状态
				// monivar6 右喷瓶缺料状态
				// monivar7 左喷瓶内胆液氮温度
				// monivar8 右喷瓶内胆液氮温度
				// monivar9 左喷瓶外胆瓶体温度
				// monivar9 右喷瓶外胆瓶体温度
				// monivar10 左喷瓶颈管温度
				// monivar58 右喷瓶颈管温度
				// monivar51 喷瓶左口工作状态
				// monivar55 喷瓶右口工作状态
				// monivar53 喷瓶左口液氮量
				// monivar57 喷瓶右口液氮量
				// --------------------------------------------------------------------
				int left_temp = Integer.valueOf(jo.getString("monivar7"));
				// All readings are parsed before any view is written, so a missing or non-numeric
				// field ends this branch with the screen unchanged.
				int right_temp = Integer.valueOf(jo.getString("monivar8"));
				int out_temp_left = Integer.valueOf(jo.getString("monivar9"));
				int out_temp_right = Integer.valueOf(jo.getString("monivar9"));
				int cold_temp_left = Integer.valueOf(jo.getString("monivar10"));
				int cold_temp_right = Integer.valueOf(jo.getString("monivar58"));
				int use_state_left = Integer.valueOf(jo.getString("monivar51"));
				int use_state_right = Integer.valueOf(jo.getString("monivar55"));
				// The liquid levels are used below as percentages and bucketed against
				// 20/40/60/80/100.
				int finish_level_left = Integer.valueOf(jo.getString("monivar53"));
				int finish_level_right = Integer.valueOf(jo.getString("monivar57"));
				// 温度按有符号字节处理
				left_temp = (left_temp >= 128) ? left_temp-256 : left_temp;
				// Values 128–255 map to −128…−1 by subtracting 256. For example, 250 becomes −6 ℃
				// and 25 stays 25 ℃.
				right_temp = (right_temp >= 128) ? right_temp - 256 : right_temp;
				out_temp_left = (out_temp_left >= 128) ? out_temp_left-256 : out_temp_left;
				out_temp_right = (out_temp_right >= 128) ? out_temp_right - 256:out_temp_right;
				cold_temp_left = (cold_temp_left >= 128) ? cold_temp_left - 256:cold_temp_left;
				cold_temp_right = (cold_temp_right >= 128) ? cold_temp_right - 256 : cold_temp_right;
				
				// 余积液量显示 左口
				cylinder_finish_left.setText(finish_level_left + "％");
				// 外胆温度显示(左口)
				cylinder_outtemp_left.setText(out_temp_left + "℃");
				// 内胆温度显示(左口)
				cylinder_intemp_left.setText(left_temp + "℃");
				// 冷藏温度显示(左口)
				cold_intemp_left.setText(cold_temp_left + "℃");

				// Only type 2 has separate right-port readings. Every other typeid takes the else
				// branch, where the right side shows the left values.
				if (InfoActivity.typeid.equals("2")) {
					// Both stores still hold their starting 1 here, so the material states are
					// read from monivar4 and monivar6.
					if (left_store != 0) {
						left_store = Integer.valueOf(jo.getString("monivar4"));
					}

					if (right_store != 0) {
						right_store = Integer.valueOf(jo.getString("monivar6"));
					}

					// 缺料状态显示
					// 0：无料；1：缺料；2：有料
					switch (left_store) {
					case 0:
						cylinder_mount_left.setText("无料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_lack);
						break;
					// State 1 shows the 缺料 text but keeps the enough image; only state 0 uses the
					// lack image.
					case 1:
						cylinder_mount_left.setText("缺料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_enough);
						break;
					case 2:
					case 3:
					case 4:
						cylinder_mount_left.setText("有料");
						cyliner_img_left
								.setImageResource(R.drawable.cyliner_enough);
						break;
					// Values outside 0–4 leave the label and image from the previous reply in
					// place.
					default:
						break;
					}
					switch (right_store) {
					case 0:
						cylinder_mount_right.setText("无料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_lack);
						break;
					case 1:
						cylinder_mount_right.setText("缺料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_enough);
						break;
					case 2:
					case 3:
					case 4:
						cylinder_mount_right.setText("有料");
						cyliner_img_right
								.setImageResource(R.drawable.cyliner_enough);
						break;
					default:
						break;
					}
					// 余积液量显示(右口)
					cylinder_finish_right.setText(finish_level_right + "％");
					// 外胆温度显示(右口)
					cylinder_outtemp_right.setText(out_temp_right + "℃");
					// 内胆温度显示(右口)
					cylinder_intemp_right.setText(right_temp + "℃");
					// 冷藏温度显示(右口)
					cold_intemp_right.setText(cold_temp_right + "℃");
					// 余积液图片
					if (finish_level_left < 20) {
						// Buckets: under 20 gives level1, 20–40 gives level2, 41–60 gives level3,
						// 61–80 gives level4, and 81–100 gives level5; above 100 keeps the
						// previous image. For example, 55 fails <20 and <=40 and then matches
						// <=60, giving level3.
						finish_img_left
								.setImageResource(R.drawable.finish_level1);
					} else if (finish_level_left <= 40) {
						finish_img_left
								.setImageResource(R.drawable.finish_level2);
					} else if (finish_level_left <= 60) {
						finish_img_left
								.setImageResource(R.drawable.finish_level3);
					} else if (finish_level_left <= 80) {
						finish_img_left
								.setImageResource(R.drawable.finish_level4);
					} else if (finish_level_left <= 100) {
						finish_img_left
								.setImageResource(R.drawable.finish_level5);
					}
					// Same buckets for the right port, using the right port's own level.
					if (finish_level_right < 20) {
						finish_img_right
								.setImageResource(R.drawable.finish_level1);
					} else if (finish_level_right <= 40) {
						finish_img_right
								.setImageResource(R.drawable.finish_level2);
					} else if (finish_level_right <= 60) {
						finish_img_right
								.setImageResource(R.drawable.finish_level3);
					} else if (finish_level_right <= 80) {
						finish_img_right
								.setImageResource(R.drawable.finish_level4);
					} else if (finish_level_right <= 100) {
						finish_img_right
								.setImageResource(R.drawable.finish_level5);
					}
					// 工作状态(左口)
					// 0：待机；1：清洗；2：制冷；3：保鲜；
					// 4：设置模式；5：保鲜模式；6：解冻模式；7：杀菌模式
					switch (use_state_left) {
					// States 3 and 5 share the 保鲜 label, and any value outside 0–7 shows 待机.
					case 0:
						cylinder_use_left.setText("待机");
						break;
					case 1:
						cylinder_use_left.setText("清洗");
						break;
					case 2:
						cylinder_use_left.setText("制冷");
						break;
					case 3:
					case 5:
						cylinder_use_left.setText("保鲜");
						break;
					case 4:
						cylinder_use_left.setText("设置模式");
						break;
					case 6:
						cylinder_use_left.setText("解冻");
						break;
					case 7:
						cylinder_use_left.setText("杀菌");
						break;
					default:
						cylinder_use_left.setText("待机");
						break;
					}
					// 工作状态(右口)
					switch (use_state_right) {
					case 0:
						cylinder_use_right.setText("待机");
						break;
					case 1:
						cylinder_use_right.setText("清洗");
						break;
					case 2:
						cylinder_use_right.setText("制冷");
						break;
					case 3:
					case 5:
						cylinder_use_right.setText("保鲜");
						break;
					case 4:
						cylinder_use_right.setText("设置模式");
						break;
					case 6:
						cylinder_use_right.setText("解冻");
						break;
					case 7:
						cylinder_use_right.setText("杀菌");
						break;
					default:
						cylinder_use_right.setText("待机");
						break;
					}
				}else{
					// 余积液量显示(右口)
					cylinder_finish_right.setText(finish_level_left + "％");
					// 外胆温度显示(右口)
					cylinder_outtemp_right.setText(out_temp_left + "℃");
					// 内胆温度显示(右口)
					cylinder_intemp_right.setText(left_temp + "℃");
					// 冷藏温度显示(右口)
					cold_intemp_right.setText(cold_temp_left + "℃");
					// 余积液图片
					if (finish_level_left < 20) {
						// Both images follow the left level, using the same buckets as the type-2
						// path.
						finish_img_left
								.setImageResource(R.drawable.finish_level1);
						finish_img_right
								.setImageResource(R.drawable.finish_level1);
					} else if (finish_level_left <= 40) {
						finish_img_left
								.setImageResource(R.drawable.finish_level2);
						finish_img_right
								.setImageResource(R.drawable.finish_level2);
					} else if (finish_level_left <= 60) {
						finish_img_left
								.setImageResource(R.drawable.finish_level3);
						finish_img_right
								.setImageResource(R.drawable.finish_level3);
					} else if (finish_level_left <= 80) {
						finish_img_left
								.setImageResource(R.drawable.finish_level4);
						finish_img_right
								.setImageResource(R.drawable.finish_level4);
					} else if (finish_level_left <= 100) {
						finish_img_left
								.setImageResource(R.drawable.finish_level5);
						finish_img_right
								.setImageResource(R.drawable.finish_level5);
					}
					// 工作状态
					// 0：待机；1：清洗；2：制冷；3：保鲜；
					// 4：设置模式；5：保鲜模式
					switch (use_state_left) {
					// One state drives both ports. There is no 解冻 or 杀菌 case here, so 6, 7 and any
					// other unknown value show 待机.
					case 0:
						cylinder_use_left.setText("待机");
						cylinder_use_right.setText("待机");
						break;
					case 1:
						cylinder_use_left.setText("清洗");
						cylinder_use_right.setText("清洗");
						break;
					case 2:
						cylinder_use_left.setText("制冷");
						cylinder_use_right.setText("制冷");
						break;
					case 3:
					case 5:
						cylinder_use_left.setText("保鲜");
						cylinder_use_right.setText("保鲜");
						break;
					case 4:
						cylinder_use_left.setText("设置模式");
						cylinder_use_right.setText("设置模式");
						break;
					default:
						cylinder_use_left.setText("待机");
						cylinder_use_right.setText("待机");
						break;
					}
				}
			}
		} catch (Exception e) {
			// The error is only printed, and the next timer tick sends fresh requests.
			e.printStackTrace();
		}
	}

	/**
	 * Creates and schedules a task only when none exists, so repeated calls (for example after the
	 * view is inflated again) do not stack up polling. The first run is immediate (delay 0) and
	 * later runs follow every 10 000 ms.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own background thread, not the UI thread. Both requests
					// go out on each tick, and a null code skips them.
					if (EquipmentCode != null) {
						getJOFromServer(Url.EquipmentInfo(),
								MapUtils.getMaterialMap(EquipmentCode));
						getJOFromServer(Url.AlarmInfo(),
								MapUtils.getAlarmMap(EquipmentCode));
					}
				}
			};

			if (timer != null && timerTask != null) {
				timer.schedule(timerTask, 0l, 10 * 1000);
			}
		}
	}

	private void stopTimer() {
		// Both the task and the timer are cancelled and set to null so that a later startTimer
		// builds fresh ones; a cancelled Timer cannot schedule again.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
