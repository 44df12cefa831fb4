/*
 * Shows, for one piece of equipment, cup counts by type and payment sums by method over a date
 * range. newInstance stores the equipment code in the arguments and onCreate reads it back.
 * initWidget sets the range from January 1 of the current year to today and sends two OrderInfo
 * requests over it, one tagged TAG_CUP and one tagged TAG_PAY; picking either end date re-sends
 * both. updateData routes each reply by tag through analyzeData, which folds the "data" rows into
 * four numbers that fill the matching text views.
 */
package cn.albevo.gse.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistroyEarningFragment extends BaseFragment implements View.OnClickListener {


    private static final String ARG_CODE = "code";

    /**
     * Hold the range as year-month-day text without zero padding, and that text is what each query
     * sends.
     */
    private TextView begin_date,end_date;

    private TextView histroy_pay_paper,histroy_pay_web,histroy_pay_change,histroy_pay_total;

    private TextView sell_type_a,sell_type_b,sell_type_c;

    private TextView histroy_sell_total;

    private String EquipmentCode;

    /**
     * Today's date from initWidget, used only to open both pickers; the listeners' parameters
     * shadow these names, so a pick never changes them.
     */
    private int year,monthOfYear,dayOfMonth;

    /**
     * Tell updateData and analyzeData which reply arrived: per-cup counts or payment sums.
     */
    private int TAG_CUP = 1;

    private int TAG_PAY = 2;


    /**
     * The code goes into the arguments bundle so onCreate can read it back, also after the system
     * recreates the fragment.
     */
    public static HistroyEarningFragment newInstance(String equipmentCode) {
        HistroyEarningFragment fragment = new HistroyEarningFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, equipmentCode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            EquipmentCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_histroy_earning, container, false);

        return contentView;
    }

    @Override
    public void initWidget(View view) {
        begin_date = (TextView) view.findViewById(R.id.begin_date);
        end_date = (TextView) view.findViewById(R.id.end_date);

        histroy_pay_paper = (TextView) view.findViewById(R.id.histroy_pay_paper);
        histroy_pay_web = (TextView) view.findViewById(R.id.histroy_pay_web);
        histroy_pay_change = (TextView) view.findViewById(R.id.histroy_pay_change);
        histroy_pay_total = (TextView) view.findViewById(R.id.histroy_pay_total);

        sell_type_a = (TextView) view.findViewById(R.id.sell_type_a);
        sell_type_b = (TextView) view.findViewById(R.id.sell_type_b);
        sell_type_c = (TextView) view.findViewById(R.id.sell_type_c);

        histroy_sell_total = (TextView) view.findViewById(R.id.histroy_sell_total);

        begin_date.setOnClickListener(this);
        end_date.setOnClickListener(this);

        Calendar cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Default start is January 1 of the current year.
        begin_date.setText(year+"-1-1");
        // Calendar.MONTH is zero-based, hence the +1: a month index of 2 is written as 3.
        end_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);

        // Same range and code twice; the call with true is tagged TAG_CUP and the one with false
        // TAG_PAY.
        getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                end_date.getText().toString(),true,EquipmentCode),TAG_CUP);

        getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                end_date.getText().toString(), false, EquipmentCode), TAG_PAY);


    }

    @Override
    public void showData() {

    }

    /**
     * Each date field opens a picker; after a pick its text is replaced and, if the other end has
     * text, both queries are sent again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.begin_date :
               DatePickerDialog datePickerDialog_begin = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                   @Override
                   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                       begin_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);


                       // The range is queried only when the other end is filled; otherwise a toast
                       // asks for it.
                       if(end_date.getText().toString().equals(""))
                       {
                           Toast.makeText(getActivity(),"请输入截至日期",Toast.LENGTH_SHORT).show();
                       }else {

                           getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                                   end_date.getText().toString(),true, EquipmentCode), TAG_CUP);

                           getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                                   end_date.getText().toString(), false, EquipmentCode), TAG_PAY);
                       }
                   }
               },year, monthOfYear,dayOfMonth);
                datePickerDialog_begin.show();

                break;
            case R.id.end_date :
                DatePickerDialog datePickerDialog_end = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        end_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                        if(begin_date.getText().toString().equals(""))
                        {
                            Toast.makeText(getActivity(),"请输入起始日期",Toast.LENGTH_SHORT).show();
                        }
                        else {

                            getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                                    end_date.getText().toString(),true, EquipmentCode), TAG_CUP);

                            getJOFromServer(Url.OrderInfo(), MapUtils.getHistroyOrderMap(begin_date.getText().toString(),
                                    end_date.getText().toString(), false, EquipmentCode), TAG_PAY);
                        }
                    }
                },year, monthOfYear,dayOfMonth);
                datePickerDialog_end.show();

                break;
        }
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply only shows a toast and leaves the figures from the last reply.
        if (json == null) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
        } else {
            int[] data = analyzeData(json, tag);
            // Any tag other than TAG_CUP is treated as a payment reply.
            if(tag == TAG_CUP)
            {
                sell_type_a.setText(data[0]+"个");
                sell_type_b.setText(data[1]+"个");
                sell_type_c.setText(data[2]+"个");
                histroy_sell_total.setText(""+data[3]);
            }else
            {
               histroy_pay_paper.setText(data[0]+"元");
               histroy_pay_web.setText(data[1]+"元");
               histroy_pay_change.setText(data[2]+"元");
               histroy_pay_total.setText(""+data[3]);
            }
        }
    }

    private int[] analyzeData(JSONObject json,int tag)
    {
        // Four slots: for cups, counts of types 1 to 3 then the total; for payments, paper sum,
        // web sum, change then the total. Slots no row reaches stay 0.
        int[] data = new int[4];
        try{
            JSONArray array = json.getJSONArray("data");
            int total = 0;
            if(tag == TAG_CUP)
            {
                for(int i=0;i<array.length();i++)
                {
                    JSONObject jo = array.getJSONObject(i);
                    // cuptype 1, 2 and 3 map to slots 0, 1 and 2. A repeated cuptype overwrites
                    // its slot while total adds every row: rows with cuptype 1 and sumnumber 4,
                    // then cuptype 1 and sumnumber 6, give slot 0 = 6 and total 10.
                    int pos = jo.getInt("cuptype") - 1;
                    int num = jo.getInt("sumnumber");
                    data[pos] = num;
                    total+=num;
                }
            }else if(tag == TAG_PAY)
            {
                int change = 0;
                for(int i=0;i<array.length();i++)
                {
                    JSONObject jo = array.getJSONObject(i);
                    // Example with rows of payway, sumpayamount, sumhaschange, sumactamount = (0,
                    // 5, 1, 4), (1, 3, 0, 3), (2, 10, 2, 10): data becomes [8, 10, 3, 17]. The
                    // total sums sumactamount, not sumpayamount, so it need not equal slot 0 plus
                    // slot 1.
                    int pos = jo.getInt("payway");
                    int num = jo.getInt("sumpayamount");
                    change+=jo.getInt("sumhaschange");
                    total+=jo.getInt("sumactamount");
                    // payway 0 and 1 both count as paper payment, 2 as web payment
                    if(pos == 0|| pos == 1)
                    {
                        data[0]+=num;
                    }else if(pos == 2)
                    {
                        // Assigned, not added, so only the last payway 2 row counts; payway values
                        // other than 0, 1 and 2 add only to change and total.
                        data[1] = num;
                    }
                }
                data[2] = change;

            }
            // If a JSONException stops the loop this line is skipped: rows read before the error
            // keep their slots and the total stays 0.
            data[3] = total;
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return data;
    }
}
