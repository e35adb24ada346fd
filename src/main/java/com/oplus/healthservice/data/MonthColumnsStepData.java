/*
 * Gson writes the seven private fields under their SerializedName keys, so renaming a field keeps
 * the JSON the same while changing a key alters it.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a month view, as written to JSON for the assistant screen.
 */
public class MonthColumnsStepData {
    @SerializedName("startDate")
    private String mStartDate;

    @SerializedName("endDate")
    private String mEndDate;

    @SerializedName("firstOfYear")
    private int mFirstOfYear;

    @SerializedName("monthOfYear")
    private String mMonthOfYear;

    @SerializedName("amount")
    private int mAmount;

    @SerializedName("amountRun")
    private int mAmountRun;

    @SerializedName("amountWalk")
    private int mAmountWalk;

    /**
     * startDate and endDate are both Strings, so passing them in swapped order compiles; nothing
     * here checks their order.
     */
    public MonthColumnsStepData(String startDate, String endDate, int firstOfYear, String monthOfYear, int amount, int amountRun, int amountWalk) {
        mStartDate = startDate;
        mEndDate = endDate;
        mFirstOfYear = firstOfYear;
        mMonthOfYear = monthOfYear;
        mAmount = amount;
        mAmountRun = amountRun;
        mAmountWalk = amountWalk;
    }
}
