/*
 * Holds one step of a spotlight sequence: the target view, title, description, usage id, and
 * optional text sizes with a flag for them.
 */
package net.calroren.tennisbook.showCases;

import android.view.View;

//this is needed to assist in sequence
class ShowCaseSequenceList {

    /**
     * The view that the spotlight highlights in this step.
     */
    private View view;
    private String title;
    private String descr;
    /**
     * Key the library records for this step. showNewCaseSequence resets it before queuing the
     * step, so the step is shown again.
     */
    private String usageId;
    /**
     * The boxed types let the sizes and the flag be null when a step sets no text size.
     */
    private Integer titleSize;
    private Integer subTitleSize;
    private Boolean hasTextSize;


    public ShowCaseSequenceList(View view, String title, String descr, String usageId, Integer titleSize, Integer subTitleSize, Boolean hasTextSize) {
        this.view = view;
        this.title = title;
        this.descr = descr;
        this.usageId = usageId;
        this.titleSize = titleSize;
        this.subTitleSize = subTitleSize;
        this.hasTextSize = hasTextSize;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * Package-private, unlike the other accessors, so only classes in this package can read the
     * usage id.
     */
    String getUsageId() {
        return usageId;
    }

    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    public Integer getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(Integer titleSize) {
        this.titleSize = titleSize;
    }

    public Integer getSubTitleSize() {
        return subTitleSize;
    }

    public void setSubTitleSize(Integer subTitleSize) {
        this.subTitleSize = subTitleSize;
    }

    public Boolean getHasTextSize() {
        return hasTextSize;
    }

    public void setHasTextSize(Boolean hasTextSize) {
        this.hasTextSize = hasTextSize;
    }
}
