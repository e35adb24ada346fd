/*
 * Holds one timestamped sample of total, run and walk step counts and a state code, with no Gson
 * annotations. All fields start at zero, so an unset sample reads as zero steps at timestamp 0.
 * Setters return this, allowing chained construction.
 */
package com.oplus.healthservice.data;

public class RawStepData {
    /**
     * Explicit zeros match Java defaults; the object is fully zeroed before any setter runs.
     */
    private long mTimestamp = 0;
    private int mStep = 0;
    private int mState = 0;
    private int mStepRun = 0;
    private int mStepWalk = 0;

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

    public long getTimestamp() {
        return mTimestamp;
    }

    public RawStepData setState(int state) {
        mState = state;
        return this;
    }

    public RawStepData setStep(int step) {
        mStep = step;
        return this;
    }

    public RawStepData setStepRun(int stepRun) {
        mStepRun = stepRun;
        return this;
    }

    public RawStepData setStepWalk(int stepWalk) {
        mStepWalk = stepWalk;
        return this;
    }

    public RawStepData setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    /**
     * Prints the five fields in declaration order for logging.
     */
    @Override
    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer("RawStepData{");
        stringBuffer.append("mTimestamp=").append(mTimestamp);
        stringBuffer.append(", mStep=").append(mStep);
        stringBuffer.append(", mState=").append(mState);
        stringBuffer.append(", mStepRun=").append(mStepRun);
        stringBuffer.append(", mStepWalk=").append(mStepWalk);
        stringBuffer.append('}');
        return stringBuffer.toString();
    }
}
