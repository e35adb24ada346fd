/*
 * Holds one minute-level step record for Gson JSON mapping, with total, run and walk step counts
 * and offsets, a time string, a timestamp, a type code, a state code and a modified index. The
 * public constants name the values used for type and state. Because the class has an implicit
 * no-argument constructor, Gson runs the field initializers, so JSON without "type" yields
 * TYPE_STEP_DATA (1), and missing "state" yields STATE_UNKNOWN (0). Setters return this so values
 * chain.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

public class MinuteStepData {
    /**
     * Named codes for mState; setState accepts any int, so these four are not enforced.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_STILL = 1;
    public static final int STATE_WALK = 6;
    public static final int STATE_RUN = 7;

    /**
     * Named codes for mType; new records default to TYPE_STEP_DATA.
     */
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_STEP_DATA = 1;

    @SerializedName("step")
    private int mStep;

    @SerializedName("time")
    private String mTime;

    @SerializedName("timestamp")
    private long mTimestamp;

    /**
     * Defaults to 1 so a record built without setType counts as step data.
     */
    @SerializedName("type")
    private int mType = TYPE_STEP_DATA;

    @SerializedName("state")
    private int mState = STATE_UNKNOWN;

    @SerializedName("offset")
    private int mOffset = 0;

    /**
     * Long counter stored with the record; starts at 0 and is only changed through
     * setModifiedIndex.
     */
    @SerializedName("modifiedIndex")
    private long mModifiedIndex = 0;

    @SerializedName("stepRun")
    private int mStepRun;

    @SerializedName("stepWalk")
    private int mStepWalk;

    /**
     * Run and walk offsets both start at 0, like the total offset.
     */
    @SerializedName("offsetRun")
    private int mOffsetRun = 0;

    @SerializedName("offsetWalk")
    private int mOffsetWalk = 0;

    public long getModifiedIndex() {
        return mModifiedIndex;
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

    public int getState() {
        return mState;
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

    public String getTime() {
        return mTime;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getType() {
        return mType;
    }

    /**
     * Each setter returns the same instance to allow chaining.
     */
    public MinuteStepData setModifiedIndex(long modifiedIndex) {
        mModifiedIndex = modifiedIndex;
        return this;
    }

    public MinuteStepData setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public MinuteStepData setOffsetRun(int offsetRun) {
        mOffsetRun = offsetRun;
        return this;
    }

    public MinuteStepData setOffsetWalk(int offsetWalk) {
        mOffsetWalk = offsetWalk;
        return this;
    }

    public MinuteStepData setState(int state) {
        mState = state;
        return this;
    }

    public MinuteStepData setStep(int step) {
        mStep = step;
        return this;
    }

    public MinuteStepData setStepRun(int stepRun) {
        mStepRun = stepRun;
        return this;
    }

    public MinuteStepData setStepWalk(int stepWalk) {
        mStepWalk = stepWalk;
        return this;
    }

    public MinuteStepData setTime(String time) {
        mTime = time;
        return this;
    }

    public MinuteStepData setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public MinuteStepData setType(int type) {
        mType = type;
        return this;
    }

    /**
     * Lists every field, including type and state as raw integers, for log output.
     */
    @Override
    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer("MinuteStepData{");
        stringBuffer.append("mTime='").append(mTime).append('\'');
        stringBuffer.append(", mTimestamp=").append(mTimestamp);
        stringBuffer.append(", mStep=").append(mStep);
        stringBuffer.append(", mType=").append(mType);
        stringBuffer.append(", mState=").append(mState);
        stringBuffer.append(", mOffset=").append(mOffset);
        stringBuffer.append(", mModifiedIndex=").append(mModifiedIndex);
        stringBuffer.append(", mStepRun=").append(mStepRun);
        stringBuffer.append(", mStepWalk=").append(mStepWalk);
        stringBuffer.append(", mOffsetRun=").append(mOffsetRun);
        stringBuffer.append(", mOffsetWalk=").append(mOffsetWalk);
        stringBuffer.append('}');
        return stringBuffer.toString();
    }
}
