/*
 * Shows the logged-in user name and turns taps on five rows into actions. One BtnListener serves
 * all rows: three rows start another activity, one runs an update check through UpdateUtil, and
 * the exit row blanks the saved userName and token, opens LoginActivity and finishes the host
 * activity.
 */
package cn.albevo.gse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.AccountSettingActivity;
import cn.albevo.gse.activity.FixReserveActivity;
import cn.albevo.gse.activity.LoginActivity;
import cn.albevo.gse.activity.VideoActivity;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.update.UpdateUtil;

public class UserFragment extends BaseFragment {

    private BtnListener btnListener = new BtnListener();

    private TextView account_name;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user, container, false);
        return contentView;
    }

    @Override
    public void initWidget(View view) {
        // All five rows share btnListener, which branches on the view id.
        findViewById(R.id.itemAccountSetting).setOnClickListener(btnListener);
        findViewById(R.id.itemFixReserve).setOnClickListener(btnListener);
        findViewById(R.id.itemProductVideo).setOnClickListener(btnListener);
        findViewById(R.id.account_exit).setOnClickListener(btnListener);
        findViewById(R.id.update_lay).setOnClickListener(btnListener);

        account_name = (TextView) view.findViewById(R.id.account_name);
        // The name is read from AccountStatic once, when the widgets are set up.
        account_name.setText(AccountStatic.userName);
    }

    @Override
    public void onDestroyView() {
        // Drops the reference so the fragment holds no view once its view is destroyed.
        account_name = null;
        super.onDestroyView();
    }

    @Override
    public void showData() {

    }

    /**
     * A fresh UpdateUtil is built for each tap, bound to the current host activity.
     */
    private void checkUpdate(){
        UpdateUtil updateUtil = new UpdateUtil(getActivity());
        updateUtil.checkUpdate();
    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stays null for update_lay, which is why the check after the switch skips
            // startActivity for that id.
            Intent intent = null;
            switch (v.getId()){
                case R.id.itemAccountSetting :
                    intent = new Intent(getActivity(), AccountSettingActivity.class);
                    break;
                case R.id.itemProductVideo :
                    intent = new Intent(getActivity(), VideoActivity.class);
                    break;
                case R.id.itemFixReserve :
                    intent = new Intent(getActivity(), FixReserveActivity.class);
                    break;
                case R.id.update_lay:
                    checkUpdate();
                    break;
                case R.id.account_exit:
                    intent = new Intent(getActivity(), LoginActivity.class);
                    // Empty strings overwrite both keys in "account_info"; commit writes them
                    // synchronously, so they are stored before LoginActivity starts and the host
                    // activity finishes.
                    SharedPreferences sp = getActivity().getSharedPreferences("account_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edt = sp.edit();
                    edt.putString("userName","");
                    edt.putString("token","");
                    edt.commit();
                    startActivity(intent);
                    getActivity().finish();
                    // Returns because this case already started its activity; falling through
                    // would start LoginActivity a second time.
                    return;
            }
            // Only update_lay leaves intent null, so it is the one id that must skip
            // startActivity.
            if(v.getId()!=R.id.update_lay)
                startActivity(intent);

        }
    }
}
