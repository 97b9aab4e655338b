/*
 * Splits a payment answer string into its three values by scanning for key={value} items.
 */
package com.velviria.maimai.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of a payment: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    /**
     * The lazy value ends only at a "}" followed by ";key={" or the end of input, so braces inside
     * a value survive: "memo={};result={a}b}" gives memo "" and result "a}b". DOTALL lets values
     * span lines.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        Matcher m = ITEM.matcher(rawResult);
        // Unknown keys are skipped and missing keys stay null; a repeated key keeps its last
        // value.
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("memo".equals(m.group(1))) {
                memo = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
