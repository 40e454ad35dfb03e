/*
 * Receives the browse bar's events: seek-bar progress changes, touch start and stop, and one
 * callback per button. BottomBrowseRelativeLayout forwards these.
 */
package com.valsario.prayertimes.Display;

public abstract class BottomBrowseLayoutListener {
    public abstract void onProgressChanged(int progress, boolean fromUser);
    public abstract void onStartTrackingTouch();
    public abstract void onStopTrackingTouch();
    public abstract void theLastButtonClicked();
    public abstract void theNextButtonClicked();
    public abstract void theQuranCatalogButtonClicked();
    public abstract void theFontChangeBigButtonClicked();
    public abstract void theFontChangeSmallButtonClicked();
    public abstract void theBackToBeginningButtonClicked();
    public abstract void theQuranCollectButtonClicked();
}
