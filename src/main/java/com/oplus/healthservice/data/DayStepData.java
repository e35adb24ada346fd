/*
 * Holds one day's step record for Gson JSON mapping, with total, run and walk step counts, three
 * matching offsets, a date string and a timestamp. Each field's JSON key comes from its
 * SerializedName annotation, so renaming a Java field does not change the JSON, but changing an
 * annotation breaks reading previously stored text. Setters return this, so a record can be built
 * in one chain such as setDate(d).setStep(100).setStepRun(30).setStepWalk(70). Unset fields keep
 * Java defaults: a null date and zero counts.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

public class DayStepData {
    /**
     * Gson reads and writes these fields directly through reflection, not through the getters and
     * setters.
     */
    @SerializedName("date")
    private String mDate;

    /**
     * Offsets are kept separately from the step counts and are never combined with them in this
     * class.
     */
    @SerializedName("offset")
    private int mOffset;

    @SerializedName("offsetRun")
    private int mOffsetRun;

    @SerializedName("offsetWalk")
    private int mOffsetWalk;

    @SerializedName("step")
    private int mStep;

    @SerializedName("stepRun")
    private int mStepRun;

    @SerializedName("stepWalk")
    private int mStepWalk;

    @SerializedName("timestamp")
    private long mTimestamp;

    public String getDate() {
        return mDate;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getOffsetRun() {
        return mOffsetRun;
    }

    public int getOffsetWalk() {
        return mOffsetWalk;
    }

    public int getStep() {
        return mStep;
    }

    public int getStepRun() {
        return mStepRun;
    }

    public int getStepWalk() {
        return mStepWalk;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Each setter returns the same instance to allow chaining.
     */
    public DayStepData setDate(String date) {
        mDate = date;
        return this;
    }

    public DayStepData setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public DayStepData setOffsetRun(int offsetRun) {
        mOffsetRun = offsetRun;
        return this;
    }

    public DayStepData setOffsetWalk(int offsetWalk) {
        mOffsetWalk = offsetWalk;
        return this;
    }

    public DayStepData setStep(int step) {
        mStep = step;
        return this;
    }

    public DayStepData setStepRun(int stepRun) {
        mStepRun = stepRun;
        return this;
    }

    public DayStepData setStepWalk(int stepWalk) {
        mStepWalk = stepWalk;
        return this;
    }

    public DayStepData setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    /**
     * Fields appear in a different order than declared: date, timestamp and step come first, then
     * the offsets and run/walk values.
     */
    @Override
    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer("DayStepData{");
        stringBuffer.append("mDate='").append(mDate).append('\'');
        stringBuffer.append(", mTimestamp=").append(mTimestamp);
        stringBuffer.append(", mStep=").append(mStep);
        stringBuffer.append(", mOffset=").append(mOffset);
        stringBuffer.append(", mStepRun=").append(mStepRun);
        stringBuffer.append(", mStepWalk=").append(mStepWalk);
        stringBuffer.append(", mOffsetRun=").append(mOffsetRun);
        stringBuffer.append(", mOffsetWalk=").append(mOffsetWalk);
        stringBuffer.append('}');
        return stringBuffer.toString();
    }
}
