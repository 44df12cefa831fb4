/*
 * Signs a user in: the login button posts the typed account and password to the login URL through
 * getJOFromServer and opens a cancelable progress dialog, and updateData handles the JSON reply. A
 * reply whose result is "True" opens MainActivity. It also saves the typed credentials to the
 * login_info preferences, which initWidget reads back to prefill the fields next time, and
 * finishes this screen. analyzeData copies the token and expiry into AccountStatic and into the
 * account_info preferences, relying on AccountStatic.userName having been set when the button was
 * clicked.
 */
package cn.albevo.gse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
	private EditText et_account;
	private EditText et_password;
	private SharedPreferences login_sp;
	private Dialog mDialog;
	private BtnListener mBtnListener=new BtnListener();

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_login);
	}

	@Override
	protected View initWidget()
	{
		et_account=(EditText)findViewById(R.id.et_account);
		et_password=(EditText)findViewById(R.id.et_password);
		findViewById(R.id.btnLogin).setOnClickListener(mBtnListener);
		findViewById(R.id.btnForgetPass).setOnClickListener(mBtnListener);
		findViewById(R.id.btnGoRegister).setOnClickListener(mBtnListener);
		// The fields start empty until a successful login has written these keys, because an empty
		// string is the default for each.
		login_sp=getSharedPreferences("login_info",MODE_PRIVATE);
		et_account.setText(login_sp.getString("account",""));
		et_password.setText(login_sp.getString("password",""));
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{

	}

	@Override
	protected void onDestroy()
	{
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void updateData(JSONObject json,int tag)
	{
		// mDialog is assigned only by a login click, hence the null check; it is dismissed before
		// any outcome is shown.
		if(mDialog!=null&&mDialog.isShowing())
			mDialog.dismiss();
		// A null reply is treated as a failed request, separate from the wrong-credentials dialog
		// below.
		if(json==null)
			Toast.makeText(this,"登录失败",Toast.LENGTH_LONG).show();
		else
		{
			if(analyzeData(json))
			{
				startActivity(new Intent(this,MainActivity.class));
				// Credentials are saved only after a successful result, so a failed attempt keeps
				// the previously saved values for the next prefill.
				SharedPreferences.Editor edt=login_sp.edit();
				edt.putString("account",et_account.getText().toString());
				edt.putString("password",et_password.getText().toString());
				edt.commit();
				finish();
			}
			else
				showDialog(null,"账号密码错误，登录失败。","关闭",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
					}
				},null,null);
		}
	}

	private boolean analyzeData(JSONObject json)
	{
		// Token, expiry and userName are written to AccountStatic and account_info before result
		// is checked. They are therefore replaced even when result is not "True". A JSONException
		// on any key leaves result false.
		boolean result=false;
		try
		{
			AccountStatic.expireTime=Long.valueOf(json.getString("expires_in"));
			AccountStatic.token=json.getString("access_token");
			SharedPreferences sp=getSharedPreferences("account_info",MODE_PRIVATE);
			SharedPreferences.Editor edt=sp.edit();
			edt.putString("userName",AccountStatic.userName);
			edt.putString("token",AccountStatic.token);
			edt.commit();
			// Exact, case-sensitive match: "true" fails, and a missing result key throws and also
			// yields false.
			result=json.getString("result").equals("True");
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private class BtnListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent=null;
			boolean isFinish=false;
			switch(v.getId())
			{
				case R.id.btnLogin:
					// Sign and Tag are sent with the same fixed values on every login request.
					Map<String,String> map=new HashMap<String,String>();
					map.put("Account",et_account.getText().toString());
					map.put("Password",et_password.getText().toString());
					map.put("Sign","test");
					map.put("Tag","1");
					getJOFromServer(Url.Login(),map);
					// Stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000. userName
					// is set here so that analyzeData can persist it when the reply is handled.
					AccountStatic.loginTime=System.currentTimeMillis()/1000;
					AccountStatic.userName=et_account.getText().toString();
					// Cancelable so the user can close it; updateData still dismisses it if it is
					// showing.
					mDialog=ProgressDialog.show(LoginActivity.this,null,"登录中...");
					mDialog.setCancelable(true);
					break;
				case R.id.btnForgetPass:
					startActivity(new Intent(LoginActivity.this,ForgetPWActivity.class));
					break;
				case R.id.btnGoRegister:
					intent=new Intent(LoginActivity.this,RegisterActivity.class);
					break;
				default:
					break;
			}
			if(intent!=null)
				startActivity(intent);
			if(isFinish)
				finish();
		}
	}
}
