/*
 * Shows live readings for one device whose code and type come from the launching intent.
 * initWidget binds the views and starts two timers: one polls two endpoints every ten seconds, the
 * other sends a command request three seconds in and then every ten minutes. Replies arrive in
 * updateData, which hands non-null objects to analyzeData. That method reads numbered keys from
 * the reply's data object, using the device type to choose which keys to read and how to label
 * them, then fills the temperature, percentage, state and cylinder views. A false Result stops the
 * ten-second polling, and onDestroy stops both timers.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

	/**
	 * Becomes null if the intent lacks the extra; both timer tasks then skip their requests on
	 * every tick.
	 */
	private String EquipmentCode = "";
    // 房间温度
	private TextView room_temp;
    // 左
	private TextView left_cylinder_outtemp,left_cylinder_use,left_cylinder_finish,left_cold_intemp;
    // 右
	private TextView right_cylinder_outtemp,right_cylinder_use,right_cylinder_finish,right_cold_intemp;
    // 左侧气缸图片， 左侧完成进度图片， 右侧气缸图片， 右侧完成进度图片， 房屋图片，
	private ImageView left_cyliner_img, left_finish_img, right_cyliner_img,right_finish_img,img_home;
	/**
	 * This is static, so it is shared by every InfoActivity. Each initWidget overwrites it with
	 * that screen's extra; a screen parses its own replies with its own extra.
	 */
	public static String typeid="1";
	/**
	 * Each stop method nulls its pair so the start method can build fresh ones, since a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private Timer timer,timer2;
	private TimerTask timerTask,timerTask2;
	private TextView donggang_text_right,donggang_text_left;
    private boolean flag = false;
    /**
     * This holds the most recent instance, set in initView and cleared when it is destroyed.
     */
    public static InfoActivity instance;
	@Override
	protected void initData(Bundle savedInstanceState) {

	}

    @Override
	protected void initView() {
		setContentView(R.layout.activity_info);
		instance=this;
        addActivity(this);
	}
	@Override
	protected void onDestroy() {
		System.gc();
		// Both timers stop before the base teardown, so no tick can fire requests after the screen
		// is gone.
		InfoActivity.this.stopTimer();
		InfoActivity.this.stopTimer2();
		// The comparison keeps a newer screen's reference if that screen has already replaced this
		// one.
		if(instance==this)
			instance=null;
		super.onDestroy();
	}


	@Override
	protected View initWidget() {
		initToolbar();
		img_home = (ImageView) findViewById(R.id.img_home);
		room_temp = (TextView) findViewById(R.id.room_temp);
		left_cylinder_outtemp = (TextView) findViewById(R.id.left_cylinder_outtemp);
		left_cylinder_use = (TextView) findViewById(R.id.left_cylinder_use);
		left_cylinder_finish = (TextView) findViewById(R.id.left_cylinder_finish);
		left_cold_intemp = (TextView) findViewById(R.id.left_cold_intemp);
		left_cyliner_img = (ImageView) findViewById(R.id.left_cyliner_img);
		left_finish_img = (ImageView) findViewById(R.id.left_finish_img);
		donggang_text_right = (TextView) findViewById(R.id.donggang_text_right);
		donggang_text_left = (TextView) findViewById(R.id.donggang_text_left);
		right_cylinder_outtemp = (TextView) findViewById(R.id.right_cylinder_outtemp);
		right_cylinder_use = (TextView) findViewById(R.id.right_cylinder_use);
		right_cylinder_finish = (TextView) findViewById(R.id.right_cylinder_finish);
		right_cold_intemp = (TextView) findViewById(R.id.right_cold_intemp);
		right_cyliner_img = (ImageView) findViewById(R.id.right_cyliner_img);
		right_finish_img = (ImageView) findViewById(R.id.right_finish_img);
		// getStringExtra returns null when the extra is absent.
		EquipmentCode=getIntent().getStringExtra("EquipmentCode");
		// This overwrites the shared static; analyzeData rereads the extra so that another
		// screen's value is not used here.
		typeid=getIntent().getStringExtra("typeid");
		// The timers start only after every view is bound, because the replies handled by
		// analyzeData write to these views.
		InfoActivity.this.startTimer();
		InfoActivity.this.startTimer2();
		return null;
	}

    private void initToolbar(){
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

	/**
	 * tag is not read, so every reply that reaches here is handled the same way, whichever request
	 * produced it.
	 */
	@Override
	protected void updateData(JSONObject jo, int tag) {
		// flag becomes true only after a polling tick has fired its requests. So the network toast
		// appears only for a null reply after such a tick; any other null reply is dropped. Any
		// reply that is not toasted clears flag.
		if (flag&&jo==null){
            // flag is not cleared on this path, so each later null reply also toasts until a
            // non-null reply arrives.
            Toast.makeText(InfoActivity.this, "当前网络不可用", Toast.LENGTH_LONG).show();
        }else{
            if (jo!=null){
            analyzeData(jo);
        }
            flag=false;
        }
		}

	private void analyzeData(JSONObject jo){
		String typeid=getIntent().getStringExtra("typeid");// 本界面设备的类型，不用共享的静态值
		// The values default to zero, so a type the switch does not match still shows 0 for the
		// room and left-side readings.
		int room_temp_value=0;
		int out_temp_left=0,out_temp_right=0;
		int use_state_left=0,use_state_right=0;
		int finish_level_left=0,finish_level_right=0;
		int cold_temp_left=0,cold_temp_right=0;
		// Result is checked before data is read; an offline result stops only the ten-second
		// timer, and the reply is still parsed below.
		if(jo.has("Result")){
			try {
				switch(jo.getString("Result")){
					case "False":
					case "false":
						InfoActivity.this.stopTimer();
						Toast.makeText(InfoActivity.this, "当前设备离线", Toast.LENGTH_LONG).show();
						break;
					case "True":
					case "true":
						break;
					default:
						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
            // All m and a keys are read from this nested object; if data is missing, getJSONObject
            // throws, the catch at the end swallows it, and no view changes.
            jo=jo.getJSONObject("data");
			// Views update only when data contains m3; a reply without it changes nothing.
			if (jo.has("m3")){
			// A null typeid makes this switch throw NullPointerException, which the outer catch
			// absorbs, so nothing is shown.
			switch(typeid){
                // Types 1 and 102 carry a single set of readings, which is copied to both sides.
                case "1":
				case "102":
						img_home.setVisibility(View.VISIBLE);
						room_temp.setVisibility(View.VISIBLE);
						donggang_text_right.setText("保鲜温度：");
						donggang_text_left.setText("保鲜温度：");
						// Integer.valueOf throws NumberFormatException on non-numeric text and
						// getString throws on a missing key; the outer catch then skips every
						// later view update, though visibility and labels set earlier remain.
						finish_level_right=Integer.valueOf(jo.getString("m7"));
                    finish_level_left=finish_level_right;
					room_temp_value=Integer.valueOf(jo.getString("m4"));
					out_temp_right=Integer.valueOf(jo.getString("m2"));
                    out_temp_left=out_temp_right;
					cold_temp_right=Integer.valueOf(jo.getString("m3"));
                    cold_temp_left=cold_temp_right;
					use_state_right=Integer.valueOf(jo.getString("m10"));
                    use_state_left=use_state_right;
					break;
				// Each side has its own keys, but the cold temperatures reuse the same keys as the
				// outer temperatures (m3 and m18).
				case "3":
				case "103":
						img_home.setVisibility(View.VISIBLE);
						room_temp.setVisibility(View.VISIBLE);
						donggang_text_right.setText("料缸温度：");
						donggang_text_left.setText("料缸温度：");
						finish_level_left=Integer.valueOf(jo.getString("m5"));
						finish_level_right=Integer.valueOf(jo.getString("m20"));
					room_temp_value=Integer.valueOf(jo.getString("m4"));
						out_temp_left=Integer.valueOf(jo.getString("m3"));
						out_temp_right=Integer.valueOf(jo.getString("m18"));
                        cold_temp_left=Integer.valueOf(jo.getString("m3"));
                        cold_temp_right=Integer.valueOf(jo.getString("m18"));
						use_state_left=Integer.valueOf(jo.getString("m9"));
						use_state_right=Integer.valueOf(jo.getString("m24"));

					// values arrive as unsigned 16-bit; convert to signed
					if(room_temp_value>32767){
						// Example: a raw 65526 becomes 65526 - 65536 = -10.
						room_temp_value=room_temp_value-65536;
					}
					if(out_temp_left>32767){
						out_temp_left=out_temp_left-65536;
					}
					if(out_temp_right>32767){
						out_temp_right=out_temp_right-65536;
					}
					if(cold_temp_left>32767){
						cold_temp_left=cold_temp_left-65536;
					}
					if(cold_temp_right>32767){
						cold_temp_right=cold_temp_right-65536;
					}
					break;
					// Types 2 and 105 hide the room reading and house image; m1 is still written
					// into the hidden view.
					case "2":
					case "105":
						img_home.setVisibility(View.GONE);
						room_temp.setVisibility(View.GONE);
						donggang_text_right.setText("料缸温度：");
						donggang_text_left.setText("料缸温度：");
						finish_level_left=Integer.valueOf(jo.getString("m9"));
						finish_level_right=Integer.valueOf(jo.getString("m10"));
						room_temp_value=Integer.valueOf(jo.getString("m1"));
						out_temp_left=Integer.valueOf(jo.getString("m3"));
						out_temp_right=Integer.valueOf(jo.getString("m4"));
                        cold_temp_left=Integer.valueOf(jo.getString("m7"));
                        cold_temp_right=Integer.valueOf(jo.getString("m8"));
						use_state_left=Integer.valueOf(jo.getString("m11"));
						use_state_right=Integer.valueOf(jo.getString("m12"));
					break;
			}

			// values arrive as unsigned bytes; convert to signed
			if(out_temp_left>=128){
				// This step runs for every type, including 3 and 103 after their 16-bit step, and
				// the room value is not adjusted here. Example: 250 becomes 250 - 256 = -6, and
				// for type 3 a converted 200 still becomes -56.
				out_temp_left=out_temp_left-256;
			}
			if(out_temp_right>=128){
				out_temp_right=out_temp_right-256;
			}
			if(cold_temp_left>=128){
				cold_temp_left=cold_temp_left-256;
			}
			if(cold_temp_right>=128){
				cold_temp_right=cold_temp_right-256;
			}
			room_temp.setText(room_temp_value+"℃");
			left_cylinder_finish.setText(finish_level_left+"％");
			left_cylinder_outtemp.setText(out_temp_left+"℃");
			left_cold_intemp.setText(cold_temp_left+"℃");
			// Three display branches follow: separate sides for 2, 3 and 103; a mirrored left side
			// for 1 and 102; and separate sides for 105 with a different code-0 label.
			if(typeid.equals("2")||typeid.equals("3")||typeid.equals("103")){
				right_cylinder_finish.setText(finish_level_right+"％");
				right_cylinder_outtemp.setText(out_temp_right+"℃");
				right_cold_intemp.setText(cold_temp_right+"℃");
				// Percentages map to five images. Example: 45 is not below 20 and not at most 40,
				// but is at most 60, so it gets level 3. Negatives get level 1, and values above
				// 100 leave the image unchanged.
				if(finish_level_left<20){
					left_finish_img.setImageResource(R.drawable.finish_level1);
				}else if(finish_level_left<=40){
					left_finish_img.setImageResource(R.drawable.finish_level2);
				}else if(finish_level_left<=60){
					left_finish_img.setImageResource(R.drawable.finish_level3);
				}else if(finish_level_left<=80){
					left_finish_img.setImageResource(R.drawable.finish_level4);
				}else if(finish_level_left<=100){
					left_finish_img.setImageResource(R.drawable.finish_level5);
				}
				if(finish_level_right<20){
					right_finish_img.setImageResource(R.drawable.finish_level1);
				}else if(finish_level_right<=40){
					right_finish_img.setImageResource(R.drawable.finish_level2);
				}else if(finish_level_right<=60){
					right_finish_img.setImageResource(R.drawable.finish_level3);
				}else if(finish_level_right<=80){
					right_finish_img.setImageResource(R.drawable.finish_level4);
				}else if(finish_level_right<=100){
				right_finish_img.setImageResource(R.drawable.finish_level5);
			}
				// Codes outside 0 to 5 leave the previous label in place.
				switch(use_state_left){
					case 0:
						left_cylinder_use.setText("待机");
						break;
					case 1:
						left_cylinder_use.setText("制冷");
						break;
					case 2:
						left_cylinder_use.setText("清洗");
						break;
					case 3:
						left_cylinder_use.setText("保鲜");
						break;
					case 4:
						left_cylinder_use.setText("杀菌");
						break;
					case 5:
						left_cylinder_use.setText("解冻");
						break;
				}
				switch(use_state_right){
					case 0:
						right_cylinder_use.setText("待机");
						break;
					case 1:
						right_cylinder_use.setText("制冷");
						break;
					case 2:
						right_cylinder_use.setText("清洗");
						break;
					case 3:
						right_cylinder_use.setText("保鲜");
						break;
					case 4:
						right_cylinder_use.setText("杀菌");
						break;
					case 5:
						right_cylinder_use.setText("解冻");
						break;
				}


			}else if(typeid.equals("1")||typeid.equals("102")){
				right_cylinder_finish.setText(finish_level_left+"％");
				right_cylinder_outtemp.setText(out_temp_left+"℃");
				right_cold_intemp.setText(cold_temp_left+"℃");
				if(finish_level_left<20){
					left_finish_img.setImageResource(R.drawable.finish_level1);
					right_finish_img.setImageResource(R.drawable.finish_level1);
				}else if(finish_level_left<=40){
					left_finish_img.setImageResource(R.drawable.finish_level2);
					right_finish_img.setImageResource(R.drawable.finish_level2);
				}else if(finish_level_left<=60){
					left_finish_img.setImageResource(R.drawable.finish_level3);
					right_finish_img.setImageResource(R.drawable.finish_level3);
				}else if(finish_level_left<=80){
					left_finish_img.setImageResource(R.drawable.finish_level4);
					right_finish_img.setImageResource(R.drawable.finish_level4);
				}else if(finish_level_left<=100){
					left_finish_img.setImageResource(R.drawable.finish_level5);
					right_finish_img.setImageResource(R.drawable.finish_level5);
				}
				// In this mapping, codes 1 and 2 carry the reverse of the labels the other
				// branches give them. Code 5 shows the same label as 3, and any other code,
				// including 4, falls back to the code-0 label.
				switch(use_state_left){
					case 0:
						left_cylinder_use.setText("待机");
						right_cylinder_use.setText("待机");
						break;
					case 1:
						left_cylinder_use.setText("清洗");
						right_cylinder_use.setText("清洗");
						break;
					case 2:
						left_cylinder_use.setText("制冷");
                        right_cylinder_use.setText("制冷");
						break;
					case 3:
						left_cylinder_use.setText("保鲜");
                        right_cylinder_use.setText("保鲜");
						break;
					case 5:
						left_cylinder_use.setText("保鲜");
                        right_cylinder_use.setText("保鲜");
						break;
                    default:
                        left_cylinder_use.setText("待机");
                        right_cylinder_use.setText("待机");
                        break;
				}
			}else if(typeid.equals("105")){
				right_cylinder_finish.setText(finish_level_right+"％");
                right_cylinder_outtemp.setText(out_temp_right+"℃");
                right_cold_intemp.setText(cold_temp_right+"℃");
                if(finish_level_left<20){
                        left_finish_img.setImageResource(R.drawable.finish_level1);
                    }else if(finish_level_left<=40){
                        left_finish_img.setImageResource(R.drawable.finish_level2);
                    }else if(finish_level_left<=60){
                        left_finish_img.setImageResource(R.drawable.finish_level3);
                    }else if(finish_level_left<=80){
                        left_finish_img.setImageResource(R.drawable.finish_level4);
                    }else if(finish_level_left<=100){
                        left_finish_img.setImageResource(R.drawable.finish_level5);
                    }
                    if(finish_level_right<20){
                        right_finish_img.setImageResource(R.drawable.finish_level1);
                    }else if(finish_level_right<=40){
                        right_finish_img.setImageResource(R.drawable.finish_level2);
                    }else if(finish_level_right<=60){
                        right_finish_img.setImageResource(R.drawable.finish_level3);
                    }else if(finish_level_right<=80){
                        right_finish_img.setImageResource(R.drawable.finish_level4);
                    }else if(finish_level_right<=100){
                        right_finish_img.setImageResource(R.drawable.finish_level5);
                    }
                    switch(use_state_left){
                        case 0:
                            left_cylinder_use.setText("停机");
                            break;
                        case 1:
                            left_cylinder_use.setText("制冷");
                            break;
                        case 2:
                            left_cylinder_use.setText("清洗");
                            break;
                        case 3:
                            left_cylinder_use.setText("保鲜");
                            break;
                        case 4:
                            left_cylinder_use.setText("杀菌");
                            break;
                        case 5:
                            left_cylinder_use.setText("解冻");
                            break;
                        default:
                            break;
                    }
                    switch(use_state_right){
                        case 0:
                            right_cylinder_use.setText("停机");
                            break;
                        case 1:
                            right_cylinder_use.setText("制冷");
                            break;
                        case 2:
                            right_cylinder_use.setText("清洗");
                            break;
                        case 3:
                            right_cylinder_use.setText("保鲜");
                            break;
                        case 4:
                            right_cylinder_use.setText("杀菌");
                            break;
                        case 5:
                            right_cylinder_use.setText("解冻");
                            break;
                        default:
                            break;
                    }
			}
			// An alarm counts only when the key exists and equals the exact string "1"; a missing
			// key means no alarm. Type 2 and unmatched types leave both cylinder images unchanged.
			switch(typeid){
                case "1":
                case "102":
                    if(jo.has("a14")&& jo.getString("a14").equals("1")){
						left_cyliner_img.setImageResource(R.drawable.cyliner_lack);
						right_cyliner_img.setImageResource(R.drawable.cyliner_lack);
					}else{
						left_cyliner_img.setImageResource(R.drawable.cyliner_enough);
						right_cyliner_img.setImageResource(R.drawable.cyliner_enough);
					}
				break;
				case "3":
				case "103":
					// Either of the two keys set to "1" marks that side as lacking.
					if((jo.has("a10")&& jo.getString("a10").equals("1"))||(jo.has("a11")&& jo.getString("a11").equals("1"))){
						left_cyliner_img.setImageResource(R.drawable.cyliner_lack);
					}else{
						left_cyliner_img.setImageResource(R.drawable.cyliner_enough);
					}
					if((jo.has("a25")&& jo.getString("a25").equals("1"))||(jo.has("a26")&& jo.getString("a26").equals("1"))){
						right_cyliner_img.setImageResource(R.drawable.cyliner_lack);
					}else{
						right_cyliner_img.setImageResource(R.drawable.cyliner_enough);
					}
					break;
				case "105":
					if((jo.has("a13")&& jo.getString("a13").equals("1"))||(jo.has("a15")&& jo.getString("a15").equals("1"))){
						left_cyliner_img.setImageResource(R.drawable.cyliner_lack);
					}else{
						left_cyliner_img.setImageResource(R.drawable.cyliner_enough);
					}
					if((jo.has("a14")&& jo.getString("a14").equals("1"))||(jo.has("a16")&& jo.getString("a16").equals("1"))){
						right_cyliner_img.setImageResource(R.drawable.cyliner_lack);
					}else{
						right_cyliner_img.setImageResource(R.drawable.cyliner_enough);
					}
					break;
				case "2":
				default:
					break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only missing objects are created, and scheduling happens only when the task was newly built,
	 * so a repeat call while polling runs adds no second schedule. The first run fires at once and
	 * then every 10 s, on the Timer's background thread.
	 */
	private void startTimer(){
		if(timer==null){
			timer=new Timer();
		}
		if(timerTask==null){
			timerTask=new TimerTask() {
				@Override
				public void run() {
					if (EquipmentCode!=null){
					getJOFromServer(Url.Alarm(),MapUtils.getAlarmMap(EquipmentCode));
					getJOFromServer(Url.Monitorinfo(),MapUtils.getMonitorinfoMap(EquipmentCode));
						// flag is set only after both requests have been issued, which is what
						// updateData relies on.
						flag=true;
					}
				}
			};
			if(timer!=null && timerTask!=null){
				timer.schedule(timerTask,0,10*1000);
			}
		}
	}

	/**
	 * The first run fires 3 s after the start and then every 10 * 60 * 1000 = 600000 ms. This task
	 * never sets flag, so it has no effect on the network toast.
	 */
	private void startTimer2(){
		if(timer2==null){
			timer2=new Timer();
		}
		if(timerTask2==null){
			timerTask2=new TimerTask() {
				@Override
				public void run() {
					if (EquipmentCode!=null){
						getJOFromServer(Url.AppMonitorCmd(),MapUtils.getAppMonitorCmdMap(EquipmentCode,5,600));
					}
				}
			};
			if(timer2!=null && timerTask2!=null){
				timer2.schedule(timerTask2,3*1000,10*60*1000);
			}
		}
	}

	/**
	 * Nulling both lets startTimer build fresh objects, because scheduling a cancelled Timer or
	 * TimerTask throws IllegalStateException. After an offline result calls this, nothing in this
	 * class restarts the polling.
	 */
	private void stopTimer(){
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		if (timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Unlike stopTimer, this is called only from onDestroy, so the ten-minute request keeps
	 * running after an offline result.
	 */
	private void stopTimer2(){
		if(timerTask2!=null){
			timerTask2.cancel();
			timerTask2 = null;
		}
		if (timer2!=null){
			timer2.cancel();
			timer2 = null;
		}
	}
}
