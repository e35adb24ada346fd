/*
 * Gson writes the six private fields under their SerializedName keys, so a field can be renamed
 * freely but changing a key changes the JSON. firstOfYear and the three amounts are ints, while
 * the date and dayOfYear are strings.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the day_statistic_v2 view, as written to JSON for the assistant screen.
 */
public class DayColumnsV2StepData {
    @SerializedName("date")
    private String mDate;

    @SerializedName("dayOfYear")
    private String mDayOfYear;

    @SerializedName("firstOfYear")
    private int mFirstOfYear;

    @SerializedName("amount")
    private int mAmount;

    @SerializedName("amountRun")
    private int mAmountRun;

    @SerializedName("amountWalk")
    private int mAmountWalk;

    public DayColumnsV2StepData(String date, String dayOfYear, int firstOfYear, int amount, int amountRun, int amountWalk) {
        mDate = date;
        mDayOfYear = dayOfYear;
        mFirstOfYear = firstOfYear;
        mAmount = amount;
        mAmountRun = amountRun;
        mAmountWalk = amountWalk;
    }
}
