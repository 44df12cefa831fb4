/*
 * Checks, under Robolectric, how DeviceAdapter turns a parsed device list into rows. It covers the
 * row count and the item and id at each position, with and without the leading all-devices row. It
 * also covers the colour of the code text, picked from the online, register and alarm fields, and
 * whether the install address shows. Each test builds adapters over the same four devices through
 * adapter and reads a row's code view through code. One test changes the static user name and puts
 * it back in finally, so later tests see the old value.
 */
package cn.albevo.gse.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.statics.AccountStatic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {
	/**
	 * The colours the code text is expected to take; getCurrentTextColor returns the same packed
	 * int that Color.rgb builds, so plain int equality compares them.
	 */
	private static final int BLUE = Color.rgb(106, 202, 253), GREY = Color.rgb(202, 202, 202), RED = Color.rgb(254, 0, 0);

	/** Devices as the screens parse GetEquipmentList / GetAlarmInfo: online, offline, unregistered, alarming. */
	private final List<Device> devices = new Gson().fromJson("[{equipmentcode:'ON',online:1,register:1},"
			+ "{equipmentcode:'OFF',online:0,register:1},{equipmentcode:'NEW',online:1,register:0},"
			+ "{equipmentcode:'ALARM',online:1,register:1,alarmnumber:2}]", new TypeToken<List<Device>>() {
			}.getType());

	/**
	 * all adds the all-devices row at position 0, and alarm switches the colouring to the alarm
	 * count, as the tests below show.
	 */
	private static DeviceAdapter adapter(List<Device> list, boolean all, boolean alarm) {
		return new DeviceAdapter(RuntimeEnvironment.getApplication(), list, all, alarm);
	}

	/**
	 * A null convertView makes getView inflate a new row on each call, so each read sees a row
	 * built from the adapter's state at that moment.
	 */
	private static TextView code(DeviceAdapter adapter, int row) {
		return (TextView) adapter.getView(row, null, null).findViewById(R.id.tvEquipmentCode);
	}

	@Test
	public void showAllModeShiftsDevicesBehindTheAllRow() {
		DeviceAdapter adapter = adapter(devices, true, false);
		// Four devices plus the all row give 5 rows; device i sits at row i + 1, and row 1 has id
		// 1.
		assertEquals(5, adapter.getCount());
		assertNull(adapter.getItem(0));
		assertEquals(DeviceAdapter.ALL_DEVICE, adapter.getItemId(0));
		assertEquals("全部设备", code(adapter, 0).getText().toString());
		assertSame(devices.get(0), adapter.getItem(1));
		assertEquals(1, adapter.getItemId(1));
		assertSame(devices.get(3), adapter.getItem(4));
		assertEquals("ALARM", code(adapter, 4).getText().toString());
		// JUnit builds a new instance for each test method, so this change to the instance list
		// does not reach the other tests.
		devices.get(0).setAlarmnumber(1);
		assertEquals(5, adapter(devices, true, true).getCount());
		// With alarm on, row 1 (ON, alarm count 1) turns red, and row 2 (OFF, no count) stays blue
		// rather than grey.
		assertEquals(RED, code(adapter(devices, true, true), 1).getCurrentTextColor());
		assertEquals(BLUE, code(adapter(devices, true, true), 2).getCurrentTextColor());
	}

	@Test
	public void plainModeRowsAreTheDevicesAndAnEmptyListHasNone() {
		DeviceAdapter adapter = adapter(devices, false, false);
		// Without the all row, rows map one to one: 4 rows with ids 0 to 3, and a position past
		// the end gives a null item with the ADD_DEVICE id.
		assertEquals(4, adapter.getCount());
		assertSame(devices.get(0), adapter.getItem(0));
		assertEquals(0, adapter.getItemId(0));
		assertEquals(3, adapter.getItemId(3));
		assertNull(adapter.getItem(4));
		assertEquals(DeviceAdapter.ADD_DEVICE, adapter.getItemId(4));
		// An empty list gives no rows even when the all row is asked for, and position 0 then
		// reports ADD_DEVICE.
		DeviceAdapter empty = adapter(new ArrayList<Device>(), true, false);
		assertEquals(0, empty.getCount());
		assertEquals(DeviceAdapter.ADD_DEVICE, empty.getItemId(0));
	}

	@Test
	public void plainRowsAreBlueOnlineGreyOfflineAndForTheAdminUnregistered() {
		// The user name is a static shared by every test, so it is saved here and restored in
		// finally even when an assertion fails.
		String user = AccountStatic.userName;
		try {
			AccountStatic.userName = "13800000001";
			DeviceAdapter adapter = adapter(devices, false, false);
			assertEquals(BLUE, code(adapter, 0).getCurrentTextColor());
			assertEquals(GREY, code(adapter, 1).getCurrentTextColor());
			// Row 2 is NEW, online but unregistered, and shows blue for an ordinary user.
			assertEquals(BLUE, code(adapter, 2).getCurrentTextColor());
			AccountStatic.userName = "admin";
			// The same adapter is read again after the name changes, so the test expects the
			// colour to be chosen when getView runs rather than when the adapter is built.
			assertEquals(GREY, code(adapter, 2).getCurrentTextColor());
		} finally {
			AccountStatic.userName = user;
		}
	}

	@Test
	public void alarmRowsAreRedByAlarmCountAndHideAddresses() {
		DeviceAdapter adapter = adapter(devices, false, true);
		// Row 3 (alarm count 2) is red, while row 1, offline with no count, is blue; both rows
		// hide the install address.
		assertEquals(RED, code(adapter, 3).getCurrentTextColor());
		assertEquals(BLUE, code(adapter, 1).getCurrentTextColor());
		assertEquals(View.GONE, adapter.getView(3, null, null).findViewById(R.id.tvInstalladdres).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.tvInstalladdres).getVisibility());
	}
}
