/*
 * Gson fills these private fields by their SerializedName keys. With no setters and no
 * constructor, an instance comes only from parsing, and every key absent from the JSON leaves its
 * field null.
 */
package com.oplus.healthservice.data;

import com.google.gson.annotations.SerializedName;

/**
 * The query a caller of StepProvider.call passes as JSON under "query_data". A missing startPos
 * stays null.
 */
public class QueryData {
    @SerializedName("projection")
    private String[] mProjection;

    @SerializedName("selection")
    private String mSelection;

    @SerializedName("selectionArgs")
    private String[] mSelectionArgs;

    @SerializedName("sortOrder")
    private String mSortOrder;

    /**
     * Boxed so that an absent startPos stays null rather than 0; unboxing getStartPos() without a
     * null check throws NullPointerException.
     */
    @SerializedName("startPos")
    private Integer mStartPos;

    @SerializedName("uri")
    private String mUri;

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public Integer getStartPos() {
        return mStartPos;
    }

    public String getUri() {
        return mUri;
    }
}
