package prayertimes.newmoon.com.ch103_ver3_android_client.Beans;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" paid, "8000" pending, "6001"
 * cancelled), result and memo.
 */
public class PayResultBean {
    private String resultStatus;

    public PayResultBean(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
