/*
 * Collects a problem report in a text box and shows how many of 400 characters remain as the user
 * types. Submitting shows a success toast and closes the screen. The screen registers itself
 * through the static instance and addActivity like the other screens.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

public class ReportActivity extends BaseActivity{
	private EditText edtReportDes;
	private Button report_commit;
	public static ReportActivity instance;

	@Override
	protected void initView(){
		setContentView(R.layout.activity_report);
		instance=this;
		addActivity(this);
	}

	@Override
	protected View initWidget(){
		initToolbar();
		report_commit=(Button)findViewById(R.id.report_commit);
		edtReportDes=(EditText)findViewById(R.id.edtReportDesc);
		edtReportDes.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}
			// The remaining count is 400 minus the current length, e.g. 37 typed characters show
			// 363字. The label view is looked up again on every change.
			@Override
			public void afterTextChanged(Editable s){
				((TextView)findViewById(R.id.tvReportWordsLeft)).setText((400-edtReportDes.getText().length())+"字");
			}
		});
		report_commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Toast.makeText(ReportActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState){

	}

	private void initToolbar(){
		ToolbarHelper toolbarHelper= new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper,this);
	}
}
