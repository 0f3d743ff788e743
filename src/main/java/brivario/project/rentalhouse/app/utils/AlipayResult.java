package brivario.project.rentalhouse.app.utils;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 returns. Its resultStatus is "9000" when paid, "8000"
 * while the payment is being confirmed; anything else means not paid.
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
