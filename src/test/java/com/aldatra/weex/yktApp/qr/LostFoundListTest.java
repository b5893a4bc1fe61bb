/*
 * Drives the lost-and-found list screen against a QrCodeBackend seeded on the shared server. The
 * first test checks the first page of ten rows, a load-more that brings the total to twelve, a row
 * tap that starts the detail screen with that row's JSON, and a search result sent over the
 * EventBus that narrows the list. The second test checks that paging after a search keeps the
 * filter. Each test seeds items, stores a user id in SPUtils and opens the screen as the JS side
 * would. Because loading is asynchronous, each test then waits on the adapter count before it
 * reads any row.
 */
package com.aldatra.weex.yktApp.qr;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.activity.LostFooundDetailActivity;
import com.aldatra.weex.yktApp.activity.LostFoundListActtivity;
import com.aldatra.weex.yktApp.activity.LostSerchActivity;
import com.aldatra.weex.yktApp.card.NfcCardTest;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import stubserver.QrCodeBackend;

/** The lost-and-found list: pages from the server, a row opens its detail, the search filters. */
public class LostFoundListTest extends NfcCardTest {

    /**
     * RecyclerView only creates view holders during layout, so the list is measured and laid out
     * at a fixed 480 by 4000 before the lookup. Without that pass,
     * findViewHolderForAdapterPosition yields null and the itemView access throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listPagesOnAndARowOrTheSearchOpensItsWeexPage() {
        QrCodeBackend backend = QrCodeBackend.on(server);
        // Adds eleven umbrellas, one per day numbered 1 to 11, with yyyyMMddHHmmss timestamps. The
        // last argument follows the day's parity, so it is true on even days.
        for (int day = 1; day <= 11; day++) {
            backend.addLost("雨伞" + day, String.format("202601%02d083000", day), "1路公交", "黑色", day % 2 == 0);
        }
        // The assertions below expect newest first. The wallet, whose timestamp is the latest,
        // sits at row 0, and 雨伞1 sits at row 11. The wallet is also the only item with a picture
        // URL.
        backend.addLost("钱包", "20260120090000", "火车站", "棕色皮夹", false, "http://app.example:52001/lost/1.jpg");
        SPUtils.put("userid", "U3001");

        LostFoundListActtivity page = SeniorQrCodeTest.openNative(LostFoundListActtivity.class, "{}");
        XRecyclerView list = page.findViewById(R.id.rv_list);
        // The first page holds ten of the twelve items.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("钱包", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // Only the date part of the timestamp is shown; the time of day is dropped.
        assertEquals("捡拾时间：2026年01月20日", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("捡拾地点：火车站", ((TextView) first.findViewById(R.id.tv_address)).getText().toString());

        // Scrolls to row 9, the last row of the first page, and lays it out so the list is at its
        // end before load-more is asked for.
        list.scrollToPosition(9);
        row(list, 9);
        list.loadMoreIfAtEnd(); // the list came to rest on its last row
        // The second page brings the two remaining umbrellas, making twelve. With newest first,
        // 雨伞1, the oldest, lands at position 11.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("雨伞1", ((TextView) row(list, 11).findViewById(R.id.tv_title)).getText().toString());

        // Tapping ll_qj on row 0 opens the wallet's detail. The started intent carries the row as
        // JSON in its "result" extra, which is checked here for the picture URL.
        row(list, 0).findViewById(R.id.ll_qj).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(LostFooundDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("result").contains("\"losturl\":\"http://app.example:52001/lost/1.jpg\""));

        page.findViewById(R.id.ll_serch).performClick();
        assertEquals(LostSerchActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // what the search page's JS sends back through DataModule.onEventBus
        EventBus.getDefault().post(new EventBusBean("LostFoundListActtivity", "refresh",
                "{\"lostname\":\"雨伞\",\"time1\":\"2026-01-03\",\"time2\":\"2026-01-05\"}"));
        // Runs the work queued on the main looper, so the posted refresh is handled before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        // The name 雨伞 plus the range from day 3 to day 5 leaves three umbrellas (3, 4 and 5).
        // Newest first puts 雨伞5 on top.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("雨伞5", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theNextPageOfASearchKeepsItsFilter() {
        // Seeds three wallets and twelve umbrellas. A filter on 雨伞 then matches twelve items,
        // which is more than one page of ten.
        QrCodeBackend backend = QrCodeBackend.on(server);
        for (int day = 1; day <= 3; day++) {
            backend.addLost("钱包" + day, String.format("202601%02d083000", day), "火车站", "棕色", false);
        }
        for (int day = 10; day <= 21; day++) {
            backend.addLost("雨伞" + day, String.format("202601%02d083000", day), "1路公交", "黑色", false);
        }
        SPUtils.put("userid", "U3001");

        LostFoundListActtivity page = SeniorQrCodeTest.openNative(LostFoundListActtivity.class, "{}");
        XRecyclerView list = page.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Calls the screen's event handler directly with the same refresh the search page sends.
        page.event(new EventBusBean("LostFoundListActtivity", "refresh", "{\"lostname\":\"雨伞\"}"));
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(9);
        row(list, 9);
        list.loadMoreIfAtEnd();
        // Twelve rows rather than fifteen show the second request still filtered on 雨伞. 雨伞10, the
        // oldest umbrella, comes last.
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("雨伞10", ((TextView) row(list, 11).findViewById(R.id.tv_title)).getText().toString());
    }
}
