/*
 * Checks that transaction records come from the server. A customer with 100 transfers 20 through
 * the API to the signed-in translator's userId. TransactionActivity then lists that single record
 * with its title, its amount in 元 and a formatted time.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.TransactionActivity;
import com.cydanex.translator.utils.PersonalPreference;

import org.junit.Test;

/** Job 16: transaction records (TransactionActivity) show the server's records. */
public class TransactionTest extends AppTestBase {

    @Test
    public void recordsOfATransferListed() throws Exception {
        String customer = otherPhone("13800001601", "客户", "0");
        server.seedBalance("13800001601", "0", 100);
        otherPhone("13800001602", "译员", "1");
        login("13800001602", "1");
        // The target userId is read from the translator's stored sign-in, so the record belongs to
        // the account that opens the screen.
        String me = PersonalPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getUserId();
        assertEquals(0, api("order/account/transfer/balance", "ticket", customer, "price", "20", "userId", me).getInt("code"));

        TransactionActivity records = start(TransactionActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.list_view);
        // The list's adapter is set only after the records load, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("收到转账", ((TextView) item.findViewById(R.id.trans_title)).getText().toString());
        assertEquals("20.0元", ((TextView) item.findViewById(R.id.trans_content)).getText().toString());
        // The time must start with a date such as 2024-05-01, then any text, then hours and
        // minutes.
        assertTrue(((TextView) item.findViewById(R.id.trans_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .+ \\d\\d:\\d\\d"));
    }
}
