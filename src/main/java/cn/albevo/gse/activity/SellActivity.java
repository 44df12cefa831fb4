/*
 * Shows sales figures for one machine: cups sold and money taken today, and the same for a chosen
 * date range, with a breakdown by payment method. initWidget reads the machine code from the
 * launching intent, sets the range to run from January 1 of the current year to today, and sends
 * four queries to the same OrderInfo address. Each query carries its own tag, so updateData can
 * route each reply to the right views. Picking either date sends the two range queries again. The
 * more button shows or hides an extra panel, and change_setting opens the settings screen for the
 * same machine code.
 */
package cn.albevo.gse.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellActivity extends BaseActivity {
    private TextView today_pay,today_sell,histroy_pay,histroy_sell,date_begin,date_end;
    private TextView web_pay,paper_pay,coin_pay;
    private ImageView more_btn;
    private LinearLayout open_layout;
    private String EquipmentCode;
    private int year,monthOfYear,dayOfMonth;
    /**
     * Request tags: 1 and 2 are today's cup and payment queries, 3 and 4 the date-range versions.
     * updateData compares the tag of each reply against these values.
     */
    private int TAG_CUP=1,TAG_PAY=2,TAG_CUP2=3,TAG_PAY2=4;
    /**
     * Static handle to the latest instance, set in initView, so other code can reach this screen.
     */
    public static SellActivity instance;
    /**
     * True while open_layout is hidden, so the next tap on more_btn opens the panel.
     */
    private boolean FLAG=true;
    private Button change_setting;
    private Intent intent;


    private void initToolbar(){
        ToolbarHelper helper = new ToolbarHelper();
        helper.setBackBtnShow(true);
        setToolbar(helper, this);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sell);
        instance=this;
        addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();
        today_pay= (TextView) findViewById(R.id.today_pay);
        web_pay= (TextView) findViewById(R.id.web_pay);
        paper_pay= (TextView) findViewById(R.id.paper_pay);
        coin_pay= (TextView) findViewById(R.id.coin_pay);
        today_sell= (TextView) findViewById(R.id.today_sell);
        histroy_pay= (TextView) findViewById(R.id.histroy_pay);
        histroy_sell= (TextView) findViewById(R.id.histroy_sell);
        date_begin= (TextView) findViewById(R.id.date_begin);
        date_end= (TextView) findViewById(R.id.date_end);
        more_btn= (ImageView) findViewById(R.id.more_btn);
        open_layout= (LinearLayout) findViewById(R.id.open_layout);
        change_setting= (Button) findViewById(R.id.change_setting);

        // The machine code is taken once here and reused by every query and by the settings
        // screen.
        EquipmentCode=getIntent().getStringExtra("EquipmentCode");

        date_begin.setOnClickListener(new Listener());
        date_end.setOnClickListener(new Listener());
        more_btn.setOnClickListener(new Listener());
        change_setting.setOnClickListener(new Listener());

        // These fields hold today's date and become the starting date of both date pickers. Later
        // picks do not change them.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);//获取年月日
        // Calendar.MONTH counts from 0, so March gives 2 and is shown as "3" on the next lines.
        monthOfYear = cal.get(Calendar.MONTH);//获取到的月份是从0开始计数
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        date_begin.setText(year+"-1-1");
        date_end.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);

        // The two boolean arguments select today versus history and cups versus payments. The
        // replies may arrive in any order, because each tag fills separate views.
        getJOFromServer(Url.OrderInfo(), MapUtils.getOrderMap(true,true, EquipmentCode),TAG_CUP);
        getJOFromServer(Url.OrderInfo(), MapUtils.getOrderMap(true, false, EquipmentCode), TAG_PAY);
        getJOFromServer(Url.OrderInfo(),MapUtils.getHistroyOrderMap(date_begin.getText().toString(), date_end.getText().toString(),true,EquipmentCode),TAG_CUP2);
        getJOFromServer(Url.OrderInfo(),MapUtils.getHistroyOrderMap(date_begin.getText().toString(),date_end.getText().toString(),false,EquipmentCode),TAG_PAY2);
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        if(json==null){
            Toast.makeText(this,"当前网络不可用",Toast.LENGTH_LONG).show();
        }else {
            // Both parsers run for every tag. Cup counts are whole numbers and are read from the
            // integer parser; payment amounts keep their fractions and are read from the other.
            int[] cups= analyzeData2(json,tag);
            String[] pays= analyzeData(json,tag);
            // The two cup tags read only slot 3, the total. Any tag not matched here, which means
            // TAG_PAY2, sets only the range payment total.
            if(tag==TAG_CUP){
                today_sell.setText(cups[3]+"个");
            }else if (tag==TAG_CUP2){
                histroy_sell.setText(cups[3]+"个");
            }else if(tag==TAG_PAY){
                paper_pay.setText(pays[0]+"元");
                web_pay.setText(pays[1]+"元");
                coin_pay.setText(pays[2]+"元");
                // Unlike the other amounts, today's total is shown without the currency suffix.
                today_pay.setText(""+pays[3]);
            }else {
                histroy_pay.setText(pays[3]+"元");
            }
        }
    }
    /**
     * Payment parser: slots 0 to 2 by payway, slot 3 the total. On a JSONException the slots
     * parsed so far are kept, and slot 3 stays "0".
     */
    private String[] analyzeData(JSONObject json,int TAG){
        String[] data={"0","0","0","0"};
        try{
            JSONArray response=json.getJSONArray("data");
            double total=0;
            // For a cup tag this block is skipped, so slot 3 becomes "0.0" while the other slots
            // stay "0".
            if(TAG==TAG_PAY||TAG==TAG_PAY2){
                double change=0;
                for(int i=0;i<response.length();i++){
                    JSONObject data1=response.getJSONObject(i);
                    int pay=data1.getInt("payway");
                    // Amounts keep their fractions: a row of 12.5 puts "12.5" in its slot and adds
                    // 12.5 to the total.
                    double sumpayamount=data1.getDouble("sumactamount");
                    change=change+data1.getDouble("sumhaschange");
                    total=total+data1.getDouble("sumactamount");
                    // Payway 1 fills slot 0 (paper), payway 2 fills slot 2 (coin), and payways 3
                    // and 4 are summed into slot 1 (web). A row with any other payway still counts
                    // toward the total. If the same payway appears twice in slots 0 or 2, the last
                    // row wins.
                    if(pay==1){
                        data[0]=""+sumpayamount;
                    }
                    if(pay==2){
                        data[2]=""+sumpayamount;
                    }
                    // Example: a row with payway 3 and 2.0, then a row with payway 4 and 1.5,
                    // gives "0" + 2.0 = "2.0", then 2.0 + 1.5 = "3.5".
                    if(pay==3||pay==4){
                        double z=Double.valueOf((data[1]))+sumpayamount;
                        data[1]=""+z;
                    }
                }
            }
            data[3]=""+total;
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        return data;
    }
    /**
     * Cup parser: slots 0 to 3 by cuptype, then slot 3 is overwritten with the total; updateData
     * reads only slot 3. A cuptype outside 1..4 throws ArrayIndexOutOfBoundsException, which is
     * not caught here.
     */
    private int[] analyzeData2(JSONObject json,int TAG){
        int[] data=new int[4];
        try{
            JSONArray response=json.getJSONArray("data");
            int total=0;
            // For a payment tag no row is read, so slot 3 is 0.
            if(TAG==TAG_CUP2||TAG==TAG_CUP){
                for(int i=0;i<response.length();i++){
                    JSONObject data1=response.getJSONObject(i);
                    int type=data1.getInt("cuptype");
                    int sumnumber=data1.getInt("sumnumber");
                    // With cuptype 1 and 2 holding 5 and 3, slots 0 and 1 become 5 and 3. Slot 3
                    // then becomes 8. A cuptype 4 value set here is replaced by that total.
                    data[type-1]=sumnumber;
                    total=total+sumnumber;
                }
            }
            data[3]=total;
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Every clickable view gets its own instance of this listener. onClick branches on the view
     * id.
     */
    class Listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.more_btn:
                    if(FLAG){
                        open_layout.setVisibility(View.VISIBLE);
                        more_btn.setImageResource(R.drawable.more);
                        FLAG=false;
                    }else {
                        open_layout.setVisibility(View.GONE);
                        more_btn.setImageResource(R.drawable.more2);
                        FLAG=true;
                    }
                    break;
                case R.id.change_setting:
                    // The settings screen receives the same machine code under the same extra key.
                    intent=new Intent(SellActivity.this,ChangeSettingsActivity.class);
                    intent.putExtra("EquipmentCode",EquipmentCode);
                    startActivity(intent);
                    break;
                case R.id.date_begin:
                    // The dialog opens on the date captured in initWidget, not on the date
                    // currently shown.
                    final DatePickerDialog datePickerDialog_begin=new DatePickerDialog(SellActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The month is shifted back to 1-based, giving the same
                            // "year-month-day" form that initWidget writes.
                            date_begin.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            // Only the range queries are sent again, first cups (TAG_CUP2) and
                            // then payments (TAG_PAY2). Today's figures are left as they are.
                            if(date_end.getText().toString().equals("")){
                                Toast.makeText(SellActivity.this,"请输入截至日期",Toast.LENGTH_SHORT).show();
                            }else {
                                getJOFromServer(Url.OrderInfo(),MapUtils.getHistroyOrderMap(date_begin.getText().toString(),date_end.getText().toString(),true, EquipmentCode),TAG_CUP2);
                                getJOFromServer(Url.OrderInfo(),MapUtils.getHistroyOrderMap(date_begin.getText().toString(),date_end.getText().toString(),false, EquipmentCode),TAG_PAY2);
                            }
                        }
                    },year,monthOfYear,dayOfMonth);
                    datePickerDialog_begin.show();
                    break;
                case R.id.date_end:
                    final DatePickerDialog datePickerDialog_end=new DatePickerDialog(SellActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // This mirrors the start-date branch, with the roles of the two fields
                            // swapped.
                            date_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            if(date_begin.getText().toString().equals("")){
                                Toast.makeText(SellActivity.this,"请输入起始日期",Toast.LENGTH_SHORT).show();
                            }else {
                                getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(date_begin.getText().toString(), date_end.getText().toString(), true, EquipmentCode), TAG_CUP2);
                                getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(date_begin.getText().toString(), date_end.getText().toString(), false, EquipmentCode), TAG_PAY2);
                            }
                        }
                    },year,monthOfYear,dayOfMonth);
                    datePickerDialog_end.show();
                    break;
            }
        }
    }
}
