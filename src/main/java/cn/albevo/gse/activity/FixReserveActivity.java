/*
 * Collects a repair booking on one screen. Each of seven rows opens the same one-field input
 * dialog, and the text entered is copied into that row's TextView. The listener maps each row id
 * to a TextView id and passes it to showCustomDia, which looks the view up again when the dialog
 * is confirmed. Submitting only shows a success toast and closes the screen; the values shown here
 * are never read or sent.
 */
package cn.albevo.gse.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

public class FixReserveActivity extends BaseActivity{
	
	public static FixReserveActivity instance = null;
	/**
	 * Display targets filled by showCustomDia, which reaches them through their resource ids
	 * rather than these fields.
	 */
	private TextView txt_service_type,txt_type,txt_detail,
	txt_name,txt_phone,txt_area,txt_address;
	private Button commit;
	
	private BtnListener mBtnListener = new BtnListener();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fix_reserve);
		instance = this;
		addActivity(this);
	}

	@Override
	protected View initWidget() {
		initToolbar();
		
		commit = (Button)findViewById(R.id.commit);
		
		txt_service_type = (TextView)findViewById(R.id.txt_service_type);
		txt_type = (TextView)findViewById(R.id.txt_type);
		txt_detail = (TextView)findViewById(R.id.txt_detail);
		txt_name = (TextView)findViewById(R.id.txt_name);
		txt_phone = (TextView)findViewById(R.id.txt_phone);
		txt_area = (TextView)findViewById(R.id.txt_area);
		txt_address = (TextView)findViewById(R.id.txt_address);
		
		commit.setOnClickListener(mBtnListener);
		findViewById(R.id.service_type).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_type).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_detail).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_name).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_phone).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_area).setOnClickListener(mBtnListener);
		findViewById(R.id.fix_address).setOnClickListener(mBtnListener);
		
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}
	private void initToolbar() {
		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper, this);
	}
	private class BtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Each row's click id is turned into the id of the TextView that receives the input;
			// for example, the fix_phone row writes into txt_phone.
			case R.id.service_type:				
				showCustomDia(R.id.txt_service_type);
				break;
			case R.id.fix_type:
				showCustomDia(R.id.txt_type);
				break;
			case R.id.fix_detail:
				showCustomDia(R.id.txt_detail);
				break;
			case R.id.fix_name:
				showCustomDia(R.id.txt_name);
				break;
			case R.id.fix_phone:
				showCustomDia(R.id.txt_phone);
				break;
			case R.id.fix_area:
				showCustomDia(R.id.txt_area);
				break;
			case R.id.fix_address:
				showCustomDia(R.id.txt_address);
				break;
			case R.id.commit:
				Toast.makeText(FixReserveActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
		
	}
	/**
	 * Builds a new dialog from dialog_input on every click, so no earlier text carries over. Only
	 * a confirm button is set, so closing the dialog any other way leaves the TextView unchanged.
	 * id must name a TextView in this activity's layout, or the lookup or cast fails.
	 */
	private void showCustomDia(final int id){
		AlertDialog.Builder customDia = new AlertDialog.Builder(FixReserveActivity.this);
		final View viewDia = LayoutInflater.from(FixReserveActivity.this).inflate(R.layout.dialog_input, null);
		customDia.setTitle("请输入");
		customDia.setView(viewDia);
		customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the input when confirm is pressed, from the dialog view captured above.
				// Empty text is written through as it is.
				EditText diaInput = (EditText)viewDia.findViewById(R.id.user_edit);
				TextView txt = (TextView)findViewById(id);
				txt.setText(diaInput.getText().toString());
				
			}
		});
		customDia.create().show();
	}
}
