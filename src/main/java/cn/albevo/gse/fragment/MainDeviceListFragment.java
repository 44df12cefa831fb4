/*
 * Shows a set of device-category buttons plus an add-device button and turns each tap into an
 * activity start. initWidget wires all six LinearLayouts to one shared Listener, whose onClick
 * picks the target class from the tapped view id and from whether AccountStatic.userName equals
 * "admin". Category buttons also put a ClassId from 0 to 4 into the intent as the "ClassId" extra;
 * the add-device button puts no extra. Every branch writes the intent field, and one startActivity
 * call at the end of onClick launches it.
 */
package cn.albevo.gse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.AdminUploadIdActivity;
import cn.albevo.gse.activity.NormalDeviceListActivity;
import cn.albevo.gse.activity.SetProductIdActivity;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.MapUtils;

public class MainDeviceListFragment extends BaseFragment {

    /**
     * Written by each case of onClick and read by the single startActivity after the switch, so it
     * holds whatever the last case built.
     */
    private Intent intent;
    /**
     * Category number of the last tapped category button, 0 to 4, sent as the "ClassId" extra.
     */
    private int ClassId = 0;
    private LinearLayout adddevice_btn;
    private LinearLayout my_device_btn;
    private LinearLayout bingqilin_btn;
    private LinearLayout shangyongchufang_btn;
    private LinearLayout zhibingji_btn;
    private LinearLayout zhanshigui_btn;

    /**
     * One instance serves every button; onClick tells them apart by view id.
     */
    private Listener mListener = new Listener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_main, container, false);
        return contentView;
    }

    @Override
    public void initWidget(View view) {
        // Each cast needs the inflated layout to hold a LinearLayout under that id, or the cast
        // throws.
        adddevice_btn = (LinearLayout) view.findViewById(R.id.adddevice_btn);
        my_device_btn = (LinearLayout) view.findViewById(R.id.my_device_btn);
        bingqilin_btn = (LinearLayout) view.findViewById(R.id.bingqilin_btn);
        shangyongchufang_btn = (LinearLayout) view.findViewById(R.id.shangyongchufang_btn);
        zhibingji_btn = (LinearLayout) view.findViewById(R.id.zhibingji_btn);
        zhanshigui_btn = (LinearLayout) view.findViewById(R.id.zhanshigui_btn);

        // All six buttons share mListener, so each new button needs both a listener here and a
        // case in onClick.
        my_device_btn.setOnClickListener(mListener);
        bingqilin_btn.setOnClickListener(mListener);
        shangyongchufang_btn.setOnClickListener(mListener);
        zhanshigui_btn.setOnClickListener(mListener);
        zhibingji_btn.setOnClickListener(mListener);
        adddevice_btn.setOnClickListener(mListener);
    }

    @Override
    public void showData() {

    }

    class Listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Example: a tap on zhibingji_btn by a user other than "admin" sets ClassId to 3 and
            // starts NormalDeviceListActivity with extra ClassId=3.
            switch (v.getId()) {
                case R.id.my_device_btn:
                    // A user name that is not set (null) counts as no admin.
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,DeviceListFragment.class);
                    }else {
                        intent = new Intent(mContext,NormalDeviceListActivity.class);
                    }
                    // ClassId is set before MapUtils.getMap and putExtra so both use this button's
                    // category.
                    ClassId = 0;
                    MapUtils.getMap(ClassId);
                    intent.putExtra("ClassId",ClassId);
                    break;
                case R.id.bingqilin_btn:
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,DeviceListFragment.class);
                    }else {
                        intent = new Intent(mContext,NormalDeviceListActivity.class);
                    }
                    // Same pattern as above with category 1; only the number differs between the
                    // category cases.
                    ClassId = 1;
                    MapUtils.getMap(ClassId);
                    intent.putExtra("ClassId",ClassId);
                    break;
                case R.id.shangyongchufang_btn:
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,DeviceListFragment.class);
                    }else {
                        intent = new Intent(mContext,NormalDeviceListActivity.class);
                    }
                    ClassId = 2;
                    intent.putExtra("ClassId",ClassId);
                    break;
                case R.id.zhibingji_btn:
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,DeviceListFragment.class);
                    }else {
                        intent = new Intent(mContext,NormalDeviceListActivity.class);
                    }
                    ClassId = 3;
                    MapUtils.getMap(ClassId);
                    intent.putExtra("ClassId",ClassId);
                    break;
                case R.id.zhanshigui_btn:
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,DeviceListFragment.class);
                    }else {
                        intent = new Intent(mContext,NormalDeviceListActivity.class);
                    }
                    ClassId = 4;
                    MapUtils.getMap(ClassId);
                    intent.putExtra("ClassId",ClassId);
                    break;
                // Adding a device sends no ClassId extra; "admin" opens AdminUploadIdActivity, any
                // other name opens SetProductIdActivity.
                case R.id.adddevice_btn:
                    if ("admin".equals(AccountStatic.userName)){
                        //运营商设备管理
                        intent = new Intent(mContext,AdminUploadIdActivity.class);
                    }else {
                        //设备商设备添加
                        intent = new Intent(mContext,SetProductIdActivity.class);
                    }
                    break;
                default:
                    break;
            }
            // One startActivity serves every case, so each case only has to build the intent.
            startActivity(intent);
        }

    }
}
