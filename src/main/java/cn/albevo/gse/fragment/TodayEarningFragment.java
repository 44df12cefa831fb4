/*
 * Shows one piece of equipment's daily figures as two rows of four numbers: per-"cuptype" counts
 * with their total, and per-"payway" amounts with summed change and total. The equipment code
 * enters through newInstance's argument bundle and is read back in onCreate. showData sends two
 * OrderInfo requests that differ only in the second flag given to MapUtils.getOrderMap, tagged
 * TAG_CUP and TAG_PAY. updateData branches on those same tags, turns each JSON reply into four
 * ints through analyzeData and fills the matching text views with a 个 or 元 suffix.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;
import cn.albevo.gse.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayEarningFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read by onCreate.
     */
    private static final String ARG_CODE = "code";

    private String EquipmentCode;
    /**
     * Tags that tell the two replies apart; updateData treats any tag other than TAG_CUP as the
     * payment row.
     */
    private int TAG_CUP = 1,TAG_PAY = 2;

    private TextView sell_type_a,sell_type_b,sell_type_c,sell_total,pay_paper,pay_web,pay_change,pay_total;

    /**
     * Passing the code through setArguments keeps it in the fragment's argument bundle, which the
     * framework restores when it re-creates the fragment.
     */
    public static TodayEarningFragment newInstance(String equipmentCode) {
        TodayEarningFragment fragment = new TodayEarningFragment();
        Bundle args = new Bundle();
        LogUtils.d("new Instance , " + equipmentCode);
        args.putString(ARG_CODE, equipmentCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments EquipmentCode stays null and is passed on as null to getOrderMap.
        if (getArguments() != null) {
            EquipmentCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_today_earning, container, false);
        return contentView;
    }

    @Override
    public void initWidget(View view) {
        pay_paper = (TextView) view.findViewById(R.id.pay_paper);
        pay_web = (TextView) view.findViewById(R.id.pay_web);
        pay_change = (TextView) view.findViewById(R.id.pay_change);
        pay_total = (TextView) view.findViewById(R.id.pay_total);
        sell_type_a = (TextView) view.findViewById(R.id.sell_type_a);
        sell_type_b = (TextView) view.findViewById(R.id.sell_type_b);
        sell_type_c = (TextView) view.findViewById(R.id.sell_type_c);
        sell_total = (TextView) view.findViewById(R.id.sell_total);
    }

    @Override
    public void showData() {
        getJOFromServer(Url.OrderInfo(), MapUtils.getOrderMap(true, true,EquipmentCode),TAG_CUP);
        getJOFromServer(Url.OrderInfo(), MapUtils.getOrderMap(true, false, EquipmentCode),TAG_PAY);
    }

    @Override
    protected void updateData(JSONObject json,int tag) {
        // A null reply shows a long toast and leaves both rows as they were.
        if (json == null) Toast.makeText(getActivity(),"当前网络不可用",Toast.LENGTH_LONG).show();
        else {
            // data always has four slots; slot 3 is the total for either tag.
            int[] data = analyzeData(json,tag);
            if (tag == TAG_CUP){
                sell_type_a.setText(data[0] + "个");
                sell_type_b.setText(data[1] + "个");
                sell_type_c.setText(data[2] + "个");
                sell_total.setText(data[3] + "个");
            }else {
                pay_paper.setText(data[0] + "元");
                pay_web.setText(data[1] + "元");
                pay_change.setText(data[2] + "元");
                pay_total.setText(data[3] + "元");
            }
        }
    }

    private int[] analyzeData(JSONObject json,int tag){
        // Starts all zero, so a type missing from the reply shows 0, and after a JSONException the
        // slots filled so far are returned with the rest still 0.
        int[] data = new int[4];
        try {
            JSONArray array = json.getJSONArray("data");
            int total = 0;
            if (tag == TAG_CUP){
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // cuptype is 1-based: a row with cuptype 2 and sumnumber 5 writes data[1] = 5
                    // and adds 5 to total.
                    int pos = jo.getInt("cuptype") - 1;
                    int num = jo.getInt("sumnumber");
                    data[pos] = num;
                    total += num;
                }
            }else if (tag == TAG_PAY){
                // Change is summed over all rows and written to slot 2 after the loop. Example:
                // rows (payway 1, sumactamount 10, sumhaschange 2) and (payway 2, sumactamount 5,
                // sumhaschange 0) give [10, 5, 2, 15].
                int change = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    int pos = jo.getInt("payway") - 1;
                    int num = jo.getInt("sumactamount");
                    change += jo.getInt("sumhaschange");
                    total += jo.getInt("sumactamount");
                    data[pos] = num;
                }
                data[2] = change;
            }
            data[3] = total;

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_LONG).show();
        }
        return data;
    }
}
