/*
 * Gson writes the seven private fields under their SerializedName keys; renaming a field leaves
 * the JSON alone, while changing a key alters what readers see.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a week view, as written to JSON for the assistant screen.
 */
public class WeekColumnsStepData {
    @SerializedName("startDate")
    private String mStartDate;

    @SerializedName("endDate")
    private String mEndDate;

    @SerializedName("firstOfYear")
    private int mFirstOfYear;

    @SerializedName("weekOfYear")
    private String mWeekOfYear;

    @SerializedName("amount")
    private int mAmount;

    @SerializedName("amountRun")
    private int mAmountRun;

    @SerializedName("amountWalk")
    private int mAmountWalk;

    /**
     * startDate, endDate and weekOfYear are all Strings, so swapped arguments still compile and
     * nothing here checks their order.
     */
    public WeekColumnsStepData(String startDate, String endDate, int firstOfYear, String weekOfYear, int amount, int amountRun, int amountWalk) {
        mStartDate = startDate;
        mEndDate = endDate;
        mFirstOfYear = firstOfYear;
        mWeekOfYear = weekOfYear;
        mAmount = amount;
        mAmountRun = amountRun;
        mAmountWalk = amountWalk;
    }
}
