/*
 * Shows cup counts for one device, whose code comes in through the arguments bundle set by
 * newInstance and read back in onCreate. initView inflates the layout and binds the labels itself.
 * showData requests order info for that code, and updateData passes the reply to analyzeData, then
 * writes the three used counts with a unit suffix. A null reply only shows a network toast.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CupInfoFragment extends BaseFragment {
	/**
	 * The same key is written by newInstance and read in onCreate.
	 */
	private static final String ARG_CODE = "code";

	private String EquipmentCode;
	private TextView acup_used, bcup_used, ccup_used, acup_left, bcup_left, ccup_left;

	public CupInfoFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param equipmentCode device code.
	 * @return A new instance of fragment CupInfoFragment.
	 */
	public static CupInfoFragment newInstance(String equipmentCode) {
		CupInfoFragment fragment = new CupInfoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CODE, equipmentCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, EquipmentCode stays null when showData builds its request.
			EquipmentCode = getArguments().getString(ARG_CODE);
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_cup_info, container, false);
		initWidget(contentView);
		return contentView;
	}

	@Override
	public void initWidget(View view) {
		acup_used = (TextView) view.findViewById(R.id.acup_used);
		acup_left = (TextView) view.findViewById(R.id.acup_left);
		bcup_used = (TextView) view.findViewById(R.id.bcup_used);
		bcup_left = (TextView) view.findViewById(R.id.bcup_left);
		ccup_used = (TextView) view.findViewById(R.id.ccup_used);
		ccup_left = (TextView) view.findViewById(R.id.ccup_left);
	}

	@Override
	public void showData() {
		getJOFromServer(Url.OrderInfo(), MapUtils.getOrderMap(false, true,
				EquipmentCode));
	}

	@Override
	protected void updateData(JSONObject json, int tag) {
		if (json == null) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
		} else {
			int [] num=analyzeData(json);
			acup_used.setText(num[0]+"个");
			bcup_used.setText(num[1]+"个");
			ccup_used.setText(num[2]+"个");

		}
	}
private int[] analyzeData(JSONObject json){
	// The index is cuptype minus 1, so cup types 1 to 3 fill slots 0 to 2. A reply row with
	// cuptype 2 and sumnumber 5 puts 5 in slot 1, shown as "5个" on the b label. Types missing from
	// the reply stay 0, and a repeated type keeps its last value.
	int[] number=new int[3];
	try {
		JSONArray array=json.getJSONArray("data");
		for(int i=0;i<array.length();i++){
			JSONObject jo=array.getJSONObject(i);
			int pos=jo.getInt("cuptype")-1;
			int num=jo.getInt("sumnumber");
			number[pos]=num;
		}

	} catch (JSONException e) {
		e.printStackTrace();
	}
	return number;


}


	}
