/*
 * Turns a list of Device objects into list rows, inflating one layout per row and caching its
 * child views in a holder stored as the view's tag. The show-all flag puts an extra leading row
 * before the devices, so getCount, getItem and getItemId all shift positions by one in that mode.
 * The alarm flag switches row colouring to alarm state. The device list is held by reference, so a
 * caller such as AlarmFragment refills it in place and calls notifyDataSetChanged instead of
 * building a new adapter.
 */
package cn.albevo.gse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.statics.AccountStatic;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	/**
	 * getItemId returns ALL_DEVICE for the leading row in show-all mode, and ADD_DEVICE for an
	 * empty list or any position past the devices.
	 */
	public final static int ALL_DEVICE = -1;
	public final static int ADD_DEVICE = 255;

	private LayoutInflater mInflater;
	private List<Device> mDevices;
	private boolean isShowAll;
	private boolean isShowAlarm;

	public DeviceAdapter(Context context, List<Device> List,
			boolean isShowingAll, boolean isOnlyShowingAlarm) {
		mInflater = LayoutInflater.from(context);
		mDevices = List;
		isShowAll = isShowingAll;
		isShowAlarm = isOnlyShowingAlarm;
	}

	/**
	 * In show-all mode, 3 devices give 4 rows (the extra row plus 3 devices). An
	 * empty list always gives 0 rows, so no extra row is shown.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (isShowAll) {
			if (mDevices.size() == 0) {
				if (isShowAlarm) {
					result = 0;
				} else {
					result = 0;
				}
			} else {
				if (isShowAlarm) {
					result = mDevices.size() + 1;
				} else {
					result = mDevices.size() + 1;
				}
			}
		} else {
			result = isShowAlarm ? mDevices.size() : mDevices.size();
		}
		return result;
	}

	@Override
	public Device getItem(int position) {
		// In show-all mode position 0 is the extra row and gives null, and position p gives device
		// p-1: with 3 devices, position 3 gives the third device and position 4 gives null. In
		// plain mode any position at or past the list size gives null.
		Device result = null;
		if (isShowAll) {
			if (position != 0) {
				if (position > mDevices.size()) {
					result = null;
				} else {
					result = mDevices.get(position - 1);
				}
			} else {
				result = null;
			}
		} else {
			if (position >= mDevices.size()) {
				result = null;
			} else {
				result = mDevices.get(position);
			}
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Device rows use their position as id, not the list index, so in show-all mode the first
		// device has id 1. In plain mode with 2 devices, position 1 gives id 1 and position 2
		// gives ADD_DEVICE (255); an empty list gives 255 for every position.
		long result = ADD_DEVICE;
		if (mDevices.size() == 0) {
			result = ADD_DEVICE;
		} else {
			if (isShowAll) {
				if (position == 0) {
					result = ALL_DEVICE;
				} else {
					if (position > mDevices.size()) {
						result = ADD_DEVICE;
					} else {
						result = position;
					}
				}
			} else {
				if (position >= mDevices.size()) {
					result = ADD_DEVICE;
				} else {
					result = position;
				}
			}

		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		// Recycled views keep the image, colours and address visibility from their last row, so
		// every branch below sets them again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_item_device, null);
			holder = new DeviceViewHolder();
			holder.vBgEquipment = (ImageView) convertView
					.findViewById(R.id.vBgEquipment);
			holder.tvEquipmentCode = (TextView) convertView
					.findViewById(R.id.tvEquipmentCode);
			holder.tvInstalladdres = (TextView) convertView
					.findViewById(R.id.tvInstalladdres);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		if (mDevices.size() > 0) {
			if (isShowAll) {
				if (position == 0) {
					holder.tvEquipmentCode.setText(R.string.all_device);
					holder.vBgEquipment.setImageResource(R.drawable.monitor1);
					holder.tvEquipmentCode.setTextColor(Color.rgb(106, 202, 253));
					holder.tvInstalladdres.setTextColor(Color.rgb(106, 202, 253));
				} else if (position == mDevices.size() + 1) {
					holder.tvEquipmentCode.setText(R.string.add_device);
					holder.vBgEquipment.setImageResource(R.drawable.monitor2);
					holder.tvEquipmentCode.setTextColor(Color.rgb(202, 202, 202));
					holder.tvInstalladdres.setTextColor(Color.rgb(202, 202, 202));
				} else {
					holder.tvEquipmentCode.setText(mDevices.get(position - 1)
							.getEquipmentCode());
					// This branch reads the isAlarm flag, while plain mode below tests
					// getAlarmNumber() > 0; the two agree when the count was set through
					// setAlarmnumber.
					if (isShowAlarm && mDevices.get(position - 1).isAlarm()) {
						holder.vBgEquipment.setImageResource(R.drawable.monitor3);
						holder.tvEquipmentCode.setTextColor(Color.rgb(254, 0, 0));
						holder.tvInstalladdres.setTextColor(Color.rgb(254, 0, 0));
					} else {
						holder.vBgEquipment.setImageResource(R.drawable.monitor1);
						holder.tvEquipmentCode.setTextColor(Color.rgb(106, 202, 253));
						holder.tvInstalladdres.setTextColor(Color.rgb(106, 202, 253));
					}
				}
			} else {
				if (position < mDevices.size()) {
					holder.tvEquipmentCode.setText(mDevices.get(position)
							.getEquipmentCode());

					if (isShowAlarm&&mDevices.get(position).getAlarmNumber()>0) {
						holder.tvInstalladdres.setVisibility(View.GONE);
						holder.vBgEquipment.setImageResource(R.drawable.monitor3);
						holder.tvEquipmentCode.setTextColor(Color.rgb(254, 0, 0));
						holder.tvInstalladdres.setTextColor(Color.rgb(254, 0, 0));
					}else{
						// Visibility is restored here because a recycled row may have been hidden
						// by the alarm branch above.
						holder.tvInstalladdres.setVisibility(View.VISIBLE);
						holder.tvInstalladdres.setText(mDevices.get(position).getInstalladdress());
													// In alarm mode a device without alarms is drawn
													// blue with the address hidden, and its online and
													// registration state are ignored.
													if(isShowAlarm){
						holder.tvInstalladdres.setVisibility(View.GONE);							
						holder.tvEquipmentCode.setText(mDevices.get(position).getEquipmentCode());
						holder.vBgEquipment.setImageResource(R.drawable.monitor1);
						holder.tvEquipmentCode.setTextColor(Color.rgb(106, 202, 253));
						holder.tvInstalladdres.setTextColor(Color.rgb(106, 202, 253));

				
						
					}else if (mDevices.get(position).isOnline()
							&&(mDevices.get(position).isRegistered()||!AccountStatic.isAdmin())){
						// Outside alarm mode, one of this and the next two branches always
						// matches. When the device is registered or the account is not admin,
						// online gives blue and offline gives grey; otherwise the device is
						// unregistered under an admin account and is also grey. For example, an
						// admin viewing an online unregistered device fails the first two tests
						// and lands in the last branch.
						holder.tvEquipmentCode.setText(mDevices.get(position).getEquipmentCode());					
						holder.vBgEquipment.setImageResource(R.drawable.monitor1);
						holder.tvEquipmentCode.setTextColor(Color.rgb(106, 202, 253));
						holder.tvInstalladdres.setTextColor(Color.rgb(106, 202, 253));
					}else if(!mDevices.get(position).isOnline()
							&&(mDevices.get(position).isRegistered()||!AccountStatic.isAdmin())){					
						holder.tvEquipmentCode.setText(mDevices.get(position).getEquipmentCode());					
						holder.vBgEquipment.setImageResource(R.drawable.monitor2);
						holder.tvEquipmentCode.setTextColor(Color.rgb(202, 202, 202));
						holder.tvInstalladdres.setTextColor(Color.rgb(202, 202, 202));				
					}else if(!mDevices.get(position).isRegistered()){	
						holder.tvEquipmentCode.setText(mDevices.get(position).getEquipmentCode());					
						holder.vBgEquipment.setImageResource(R.drawable.monitor2);
						holder.tvEquipmentCode.setTextColor(Color.rgb(202, 202, 202));
						holder.tvInstalladdres.setTextColor(Color.rgb(202, 202, 202));			
					}
				}
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the three child views, looked up once per inflated row, so getView avoids repeated
	 * findViewById calls.
	 */
	private static class DeviceViewHolder {
		public ImageView vBgEquipment;
		public TextView tvEquipmentCode;
		public TextView tvInstalladdres;
	}

}
