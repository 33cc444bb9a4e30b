// Stand-in for the Ping++ payment SDK's com.pingplusplus.android.PaymentActivity (the manifest
// aliases it as .wxapi.WXPayEntryActivity). Billing stand-in: it takes the charge from the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE" and answers unpaid at once (pay_result
// "cancel", error_msg "user_cancelled"). Only a test's own call to answerSuccessForTest(true)
// makes it answer "success"; no main code calls that.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static volatile boolean answerSuccess = false;

    /** for tests only */
    public static void answerSuccessForTest(boolean success) {
        answerSuccess = success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        Intent data = new Intent();
        // Only "success" and "cancel" come from here; the Ping++ SDK can also answer "fail" and
        // "invalid", which this stub never gives.
        if (answerSuccess && charge != null) {
            data.putExtra("pay_result", "success");
            data.putExtra("error_msg", "");
        } else {
            data.putExtra("pay_result", "cancel");
            data.putExtra("error_msg", "user_cancelled");
        }
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
