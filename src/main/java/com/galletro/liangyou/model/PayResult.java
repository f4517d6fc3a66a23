/*
 * Copies the resultStatus, result and memo entries out of the payment result map once, at
 * construction. A key missing from the map leaves its field null.
 */
package com.galletro.liangyou.model;

import java.util.Map;

/**
 * The outcome of an Alipay payment, from the map PayTask.payV2 returns.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
