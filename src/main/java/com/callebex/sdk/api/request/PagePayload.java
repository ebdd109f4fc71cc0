package com.callebex.sdk.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagePayload {

    /**
     * Index of the requested page.
     */
    @Expose
    @SerializedName("page")
    public int page;

    /**
     * Size of a page, used with the {@link PagePayload#page} property.
     */
    @Expose
    @SerializedName("size")
    public int size;

    public final int getPage() {
        return page;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getSize() {
        return size;
    }
}
