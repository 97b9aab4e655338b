/*
 * Checks the rider screens that show stations, leased devices and the saved user, against live
 * backend data and seeded accounts. One seeded rider has a bike and a battery and is verified; a
 * fresh phone gives a rider with no name, no verification and no devices. Station stock is
 * compared with the agent's own counts, read while signed in as admin before switching to a rider.
 */
package com.velviria.maimai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velviria.maimai.activity.BikeManageActivity;
import com.velviria.maimai.activity.ExtendRentActivity;
import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.activity.ProfileActivity;
import com.velviria.maimai.activity.StationActivity;
import com.velviria.maimai.activity.UserAuthActivity;
import com.velviria.maimai.db.UserDao;
import com.velviria.maimai.http.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RiderDeviceTest extends AppTestBase {

    /**
     * Returns a freshly built row rather than a visible child: getView with a null convertView
     * inflates it from the adapter's data, so it works before layout; it first waits until the
     * adapter holds more than index items, since lists fill asynchronously.
     */
    static View row(Activity activity, int index) {
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > index);
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void stationsShowFreeStockAndDialTheAgent() throws Exception {
        signInAdmin(1);
        // Read while signed in as admin, because the agent endpoint belongs to that role.
        JSONObject self = call("GET", ApiEndpoints.AGENT_SELF_URL, null).getJSONObject("self");
        signInRider("13900000002");
        StationActivity stations = start(StationActivity.class);
        View row = row(stations, 0);
        assertEquals("麦麦租车·科技园站", text(row, R.id.item_station_name_tv));
        // Free stock is total minus rented, e.g. 10 bikes with 3 rented shows 7.
        assertEquals("剩余" + (self.getInt("bike_amount") - self.getInt("rented_bike_amount")) + "台车，"
                + (self.getInt("battery_amount") - self.getInt("rented_battery_amount")) + "块电池",
                text(row, R.id.item_station_count_tv));
        row.findViewById(R.id.item_station_phone_iv).performClick();
        Intent dial = shadowOf(stations).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial target is the agent's phone, and ACTION_DIAL only opens the dialer rather than
        // placing the call.
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void bikeManageShowsLeasedDevicesAndRenews() throws Exception {
        signInRider("13900000001");
        JSONObject bike = call("GET", ApiEndpoints.DEVICE_URL, null).getJSONObject("bike");
        BikeManageActivity manage = start(BikeManageActivity.class);
        // Loading the first battery row waits for the device response, so the bike fields read
        // below are already filled.
        View battery = row(manage, 0);
        assertEquals("【编号】MB10001", text(manage, R.id.bike_code_tv));
        // Rents here carry one decimal, unlike the two-decimal rows on the order screen.
        assertEquals("【租金】199.0元/月", text(manage, R.id.bike_rent_tv));
        assertEquals("到期时间：" + bike.getString("deadline"), text(manage, R.id.bike_deadline_tv));
        assertEquals("【编号】MC20001", text(battery, R.id.item_battery_code_tv));
        assertEquals("【租金】99.0元/月", text(battery, R.id.item_battery_rental_tv));
        click(manage, R.id.extend_rent_btn);
        waitForStarted(manage, ExtendRentActivity.class);
    }

    @Test
    public void mineTabAndProfileShowTheSavedUser() throws Exception {
        signInRider("13900000001");
        MainActivity main = start(MainActivity.class);
        // The mine tab reads the locally saved user, so the test waits for it to be stored before
        // switching tabs.
        waitFor(() -> UserDao.getUser(main) != null);
        click(main, R.id.rbMine);
        waitFor(() -> "王小明".equals(text(main, R.id.mine_name_tv)));
        assertEquals("13900000001", text(main, R.id.mine_phone_tv));
        click(main, R.id.mine_profile_rl);
        ProfileActivity profile = start(ProfileActivity.class, waitForStarted(main, ProfileActivity.class));
        assertEquals("王小明", text(profile, R.id.profile_name_tv));
        assertEquals("13900000001", text(profile, R.id.profile_phone_tv));
        assertEquals("已认证", text(profile, R.id.profile_verified_tv));
    }

    @Test
    public void newRiderIsUnverifiedAndHasNoDevices() throws Exception {
        String phone = newPhone();
        signInRider(phone);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> UserDao.getUser(main) != null);
        click(main, R.id.rbMine);
        // A rider without a name is shown as a prefix plus the phone from index 7 on, so an
        // 11-digit number contributes its last four digits.
        waitFor(() -> ("用户" + phone.substring(7)).equals(text(main, R.id.mine_name_tv)));
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("未认证", text(profile, R.id.profile_verified_tv));
        click(profile, R.id.profile_verified_tv);
        // The extra defaults to true here, so reading false proves the profile sends isFirst false
        // explicitly.
        assertEquals(false, waitForStarted(profile, UserAuthActivity.class).getBooleanExtra("isFirst", true));
        BikeManageActivity manage = start(BikeManageActivity.class);
        waitFor(() -> "您尚未租赁车辆".equals(text(manage, R.id.bike_code_tv)));
        // No devices means an empty battery list, not a placeholder row.
        assertEquals(0, ((ListView) manage.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
