/*
 * Covers the find-bike entry on the home service list: for a rider with a leased bike it opens the
 * position screen with coordinates, and for a rider without one it shows a dialog whose confirm
 * button leads to the rental guide.
 */
package com.velviria.maimai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

import com.velviria.maimai.activity.MainActivity;
import com.velviria.maimai.activity.PositionActivity;
import com.velviria.maimai.base.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RiderPositionTest extends RiderTestBase {

    /**
     * Item 2 of the service list is the find-bike entry; position and id are both passed as 2.
     */
    private static void findBike(MainActivity main) {
        ((AdapterView<?>) main.findViewById(R.id.service_horizontal_listview)).performItemClick(null, 2, 2);
    }

    @Test
    public void findMyBikeShowsItsPosition() throws Exception {
        signInRider("13900000001");
        MainActivity main = home();
        findBike(main);
        PositionActivity position = start(PositionActivity.class, waitForStarted(main, PositionActivity.class));
        assertEquals("寻车定位", text(position, R.id.title_tv));
        assertEquals("纬度：22.5412", text(position, R.id.position_lat_tv));
        assertEquals("经度：113.9541", text(position, R.id.position_lng_tv));
    }

    @Test
    public void riderWithoutBikeIsOfferedTheRentalGuide() throws Exception {
        signInRider(newPhone());
        MainActivity main = home();
        findBike(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您暂未租借车辆！", shadowOf(dialog).getTitle().toString());
        // performClick returns true only when the dialog's button has a listener that handled it.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertGuide(waitForStarted(main, WebActivity.class));
    }
}
