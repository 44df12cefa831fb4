/*
 * Shows the left and right cylinder temperature and material level for one device, whose code
 * arrives through the arguments bundle. initView binds the widgets and sends the equipment-info
 * request at once, since showData is empty. updateData hands a non-null reply to analyzeData,
 * which reads four string fields from the first record of the data array, converts them to
 * integers and maps them onto the labels and progress bars. A null reply only shows a network
 * toast.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import org.json.JSONObject;

public class CylinerFragment extends BaseFragment {
	/**
	 * The same key is written by newInstance and read in onCreate.
	 */
	private static final String ARG_CODE = "code";


	private String EquipmentCode;
	private ProgressBar progress_temp_left, progress_allowance_left,
	progress_temp_right, progress_allowance_right;
	private TextView cylinder_temp_left, cylinder_allowance_left,
			cylinder_sell_left, cylinder_temp_right,
			cylinder_allowance_right, cylinder_sell_right;



	public CylinerFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param equipmentCode device code.
	 * @return A new instance of fragment CylinerFragment.
	 */
	public static CylinerFragment newInstance(String equipmentCode) {
		CylinerFragment fragment = new CylinerFragment();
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
		View contentView = inflater.inflate(R.layout.fragment_cylinder, container, false);
		initWidget(contentView);
		// The fetch runs once per view creation, after initWidget has bound the widgets that the
		// reply will fill.
		getJOFromServer(Url.EquipmentInfo(), MapUtils.getMaterialMap(EquipmentCode));
		return contentView;
	}

	@Override
	public void initWidget(View view) {
		cylinder_temp_left = (TextView) view.findViewById(R.id.cylinder_temp_left);
		cylinder_allowance_left = (TextView) view.findViewById(R.id.cylinder_allowance_left);
		cylinder_sell_left = (TextView) view.findViewById(R.id.cylinder_sell_left);
		progress_allowance_left = (ProgressBar) view.findViewById(R.id.progress_allowance_left);
		progress_temp_left = (ProgressBar) view.findViewById(R.id.progress_temp_left);

		cylinder_temp_right = (TextView) view.findViewById(R.id.cylinder_temp_right);
		cylinder_allowance_right = (TextView) view.findViewById(R.id.cylinder_allowance_right);
		cylinder_sell_right = (TextView) view.findViewById(R.id.cylinder_sell_right);
		progress_allowance_right = (ProgressBar) view.findViewById(R.id.progress_allowance_right);
		progress_temp_right = (ProgressBar) view.findViewById(R.id.progress_temp_right);

	}

	@Override
	public void showData(){
	}

	@Override
	protected void updateData(JSONObject json, int tag) {
		if (json == null) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
		} else {
			analyzeData(json);


		}
	}

	private void analyzeData(JSONObject json) {
		// Each value defaults to 0 and the values are parsed in order, so one bad field zeroes the
		// later ones too. For example, if monivar8 is not a whole number, the right temperature
		// and both levels stay 0 and both sides show the shortage state.
		int left_temp = 0, right_temp = 0, left_store = 0, right_store = 0;
		try {
			JSONObject jo = json.getJSONArray("data").getJSONObject(0);
			// Integer.valueOf rejects decimals such as "25.5" with NumberFormatException, which
			// the broad catch below absorbs.
			left_temp = Integer.valueOf(jo.getString("monivar7"));

			right_temp = Integer.valueOf(jo.getString("monivar8"));
			left_store = Integer.valueOf(jo.getString("monivar3"));
			right_store = Integer.valueOf(jo.getString("monivar5"));


		} catch (Exception e) {
			e.printStackTrace();
		}

		cylinder_temp_left.setText(left_temp + "℃");
		cylinder_temp_right.setText(right_temp + "℃");
		// The bar is capped at 100 while the label shows the real value, so 130 gives "130℃" and a
		// full bar.
		progress_temp_left.setProgress(left_temp > 100 ? 100 : left_temp);
		progress_temp_right.setProgress(right_temp > 100 ? 100 : right_temp);
		// Level 0 shows shortage with progress 0, level 1 shows material present with progress 1,
		// and levels 2 to 4 show full with progress 2. Any other value leaves the label and bar as
		// they were.
		switch (left_store) {
			case 0:
				cylinder_allowance_left.setText("缺料");
				progress_allowance_left.setProgress(0);
				break;
			case 1:
				cylinder_allowance_left.setText("有料");
				progress_allowance_left.setProgress(1);
				break;
			case 2:
			case 3:
			case 4:
				cylinder_allowance_left.setText("满料");
				progress_allowance_left.setProgress(2);
				break;
			default:
				break;
		}
		switch (right_store) {
			case 0:
				cylinder_allowance_right.setText("缺料");
				progress_allowance_right.setProgress(0);
				break;
			case 1:
				cylinder_allowance_right.setText("有料");
				progress_allowance_right.setProgress(1);
				break;
			case 2:
			case 3:
			case 4:
				cylinder_allowance_right.setText("满料");
				progress_allowance_right.setProgress(2);
				break;
			default:
				break;
		}
		// The sell-mode labels are always set to automatic, whatever the reply holds.
		cylinder_sell_left.setText("自动");
		cylinder_sell_right.setText("自动");

	}



}
