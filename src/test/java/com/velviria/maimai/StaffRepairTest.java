/*
 * Drives the staff repair screens: filtering and opening repairs, accepting or rejecting them,
 * charging a fee shown as a QR code, closing a repair for free, and refusing a second charge.
 * repair() seeds a request as a fresh rider and leaves the staff member signed in. detail() reads
 * the backend's view of a repair, so each UI step can be checked against stored service_status and
 * orders. intent() builds the service_id and user_id extras the detail and fill screens read, and
 * decide() runs one accept or reject through its confirm dialog.
 */
package com.velviria.maimai;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velviria.maimai.admin.*;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.model.RepairModel;
import com.velviria.maimai.util.zxing.decoding.BitmapLuminanceSource;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StaffRepairTest extends AppTestBase {

    /** A repair request of a fresh rider (accepted by the staff member if asked); the staff member is signed in after. */
    private static JSONObject repair(boolean accepted) throws Exception {
        String phone = newPhone();
        signInRider(phone);
        // Posts a request with address and coordinates and returns the creation reply, so its
        // status is from before any accept.
        JSONObject s = call("POST", ApiEndpoints.SERVICE_URL, "{\"service_type\":1,\"subject\":\"刹车失灵\",\"phone\":\""
                + phone + "\",\"formatted_address\":\"科苑路15号\",\"lat\":22.54,\"lng\":113.95}").getJSONObject("service");
        signInAdmin(2);
        // Accepting here readies the repair for the fee and free-close screens.
        if (accepted) call("PUT", ApiEndpoints.STAFF_SERVICE_PROCESS_URL, "{\"service_id\":" + s.getInt("id") + ",\"action\":\"accept\"}");
        return s;
    }

    private static JSONObject detail(int id) throws Exception {
        // Returns the whole reply, which holds service and, once a fee order exists,
        // unified_order.
        return call("GET", ApiEndpoints.STAFF_SERVICE_URL + "?service_id=" + id, null);
    }

    private static Intent intent(Class<?> cls, JSONObject s) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("service_id", s.getInt("id"))
                .putExtra("user_id", s.getInt("user_id"));
    }

    private static int row(ListView list, int id) {
        // Linear search by RepairModel id; -1 when the list does not hold it.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((RepairModel) list.getAdapter().getItem(i)).getId() == id) return i;
        return -1;
    }

    private static void decide(Intent intent, int button, String title, String toast, String shown) {
        PartnerRepairDetailActivity d = start(PartnerRepairDetailActivity.class, intent);
        // The status must show pending before the button is clicked.
        waitFor(() -> text(d, R.id.repair_status_tv).equals("工单等待受理"));
        click(d, button);
        // The action runs only after the confirm dialog with this title is accepted.
        confirm(title);
        waitForToast(toast);
        waitFor(() -> text(d, R.id.repair_status_tv).equals(shown));
    }

    @Test
    public void menuFiltersListThenDetailAcceptsOneAndRejectsAnother() throws Exception {
        JSONObject a = repair(false), b = repair(false);
        MainPartnerActivity home = start(MainPartnerActivity.class);
        GridView grid = home.findViewById(R.id.grid_view);
        // Grid item i opens the repair list with flags[i]: item 0 gives 1, item 3 gives 6.
        int[] flags = {1, 2, 3, 6};
        Intent started = null;
        // Going from 3 down to 0 leaves started holding item 0's intent with flag 1, which the
        // test then opens as the pending list.
        for (int i = 3; i >= 0; i--) {
            grid.performItemClick(null, i, i);
            started = waitForStarted(home, PartnerRepairActivity.class);
            assertEquals(flags[i], started.getFlags());
        }
        PartnerRepairActivity waiting = start(PartnerRepairActivity.class, started);
        ListView list = waiting.findViewById(R.id.listview);
        // Waits for both fresh repairs by id, since repairs seeded by other tests may be listed
        // too.
        waitFor(() -> row(list, a.getInt("id")) >= 0 && row(list, b.getInt("id")) >= 0);
        list.performItemClick(null, row(list, a.getInt("id")), 0);
        decide(waitForStarted(waiting, PartnerRepairDetailActivity.class), R.id.accept_repair_tv, "确认接受此工单？",
                "已接受用户申请，请立即前往!", "工单已受理");
        decide(intent(PartnerRepairDetailActivity.class, b), R.id.reject_repair_tv, "确认拒绝此工单？", "您已拒绝用户申请!", "工单已拒绝");
        // In the backend the accepted repair is now 2 and the rejected one 4.
        assertEquals(2, detail(a.getInt("id")).getJSONObject("service").getInt("service_status"));
        assertEquals(4, detail(b.getInt("id")).getJSONObject("service").getInt("service_status"));

        // Flag 2 lists the accepted repair a, and the rejected b must be absent.
        ListView going = start(PartnerRepairActivity.class, new Intent(waiting, PartnerRepairActivity.class).setFlags(2))
                .findViewById(R.id.listview);
        waitFor(() -> row(going, a.getInt("id")) >= 0);
        assertEquals(-1, row(going, b.getInt("id")));

        // Id -1 matches no repair, so the screen toasts and clicking the address must start
        // nothing.
        PartnerRepairDetailActivity missing = start(PartnerRepairDetailActivity.class,
                new Intent(waiting, PartnerRepairDetailActivity.class).putExtra("service_id", -1));
        waitForToast("工单不存在");
        click(missing, R.id.repair_address_rl);
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void feeOrderShowsQrOfItsNumberAndOpensTheOrder() throws Exception {
        JSONObject s = repair(true);
        PartnerRepairDetailActivity d = start(PartnerRepairDetailActivity.class, intent(PartnerRepairDetailActivity.class, s));
        waitFor(() -> text(d, R.id.repair_status_tv).equals("工单已受理"));
        // The receipt button opens FillRepairActivity for entering a fee.
        click(d, R.id.receipt_repair_tv);
        FillRepairActivity fill = start(FillRepairActivity.class, waitForStarted(d, FillRepairActivity.class));
        click(fill, R.id.repair_receipt_btn);
        waitForToast("请填写维修费用！");
        type(fill, R.id.repair_fee_et, "88");
        click(fill, R.id.repair_receipt_btn);
        OrderQrcodeActivity qr = start(OrderQrcodeActivity.class, waitForStarted(fill, OrderQrcodeActivity.class));
        // The order number is read from the backend so the QR screen can be compared with it.
        String no = detail(s.getInt("id")).getJSONObject("unified_order").getString("unified_order_no");
        assertEquals("¥88.0", text(qr, R.id.order_total_amount_tv));
        assertEquals("【" + no + "】", text(qr, R.id.order_qrcode_serial_tv));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.order_qrcode_iv)).getDrawable();
        // The shown bitmap is decoded with ZXing's QR reader, and its text must equal the order
        // number.
        assertEquals(no, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BitmapLuminanceSource(image.getBitmap())))).getText());

        click(qr, R.id.order_detail_tv);
        PartnerOrderDetailActivity order = start(PartnerOrderDetailActivity.class, waitForStarted(qr, PartnerOrderDetailActivity.class));
        waitFor(() -> text(order, R.id.order_no_tv).equals(no));
        assertEquals("待支付", text(order, R.id.order_status_tv));
        assertEquals("¥88.0", text(order, R.id.order_amount_tv));
    }

    @Test
    public void freeRepairFinishesWithoutFee() throws Exception {
        JSONObject s = repair(true);
        FillRepairActivity fill = start(FillRepairActivity.class, intent(FillRepairActivity.class, s));
        click(fill, R.id.repair_free_tv);
        // Free close asks for confirmation, then finishes the repair at status 3 and closes the
        // fill screen.
        confirm("免费维修？");
        waitForToast("维修工单已完成，未收取费用!");
        assertTrue(fill.isFinishing());
        PartnerRepairDetailActivity d = start(PartnerRepairDetailActivity.class, intent(PartnerRepairDetailActivity.class, s));
        waitFor(() -> text(d, R.id.repair_status_tv).equals("工单维修完成"));
        assertEquals("本次维修免费", text(d, R.id.amount_repair_tv));
        assertEquals(3, detail(s.getInt("id")).getJSONObject("service").getInt("service_status"));
    }

    @Test
    public void unpaidFeeOrderIsShownAndBlocksSecondChargeAndFreeClose() throws Exception {
        JSONObject s = repair(true);
        // Creates a 50 fee order straight through the API, so the repair already has an unpaid
        // order before any screen opens.
        String no = call("POST", ApiEndpoints.STAFF_ORDER_URL, "{\"user_id\":" + s.getInt("user_id") + ",\"service_id\":"
                + s.getInt("id") + ",\"service_fee\":50}").getJSONObject("unified_order").getString("unified_order_no");
        PartnerRepairDetailActivity d = start(PartnerRepairDetailActivity.class, intent(PartnerRepairDetailActivity.class, s));
        // With an order present, the receipt button changes its label and opens that order.
        waitFor(() -> text(d, R.id.receipt_repair_tv).equals("收款订单"));
        assertEquals("维修费用：¥50.0", text(d, R.id.amount_repair_tv));
        click(d, R.id.receipt_repair_tv);
        assertEquals(no, waitForStarted(d, PartnerOrderDetailActivity.class).getStringExtra("order_id"));

        FillRepairActivity fill = start(FillRepairActivity.class, intent(FillRepairActivity.class, s));
        type(fill, R.id.repair_fee_et, "60");
        click(fill, R.id.repair_receipt_btn);
        // A second fee for the same repair is refused.
        waitForToast("工单已有收款订单");
        click(fill, R.id.repair_free_tv);
        confirm("免费维修？");
        // Free close is refused as well: the screen stays open and the status stays 2.
        waitForToast("工单状态异常");
        assertFalse(fill.isFinishing());
        assertEquals(2, detail(s.getInt("id")).getJSONObject("service").getInt("service_status"));
    }
}
