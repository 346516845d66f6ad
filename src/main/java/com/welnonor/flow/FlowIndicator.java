/*
 * Contract for a ViewFlow indicator that gets its view switches and scroll offsets.
 */
package com.welnonor.flow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    void setViewFlow(ViewFlow view);
    
    void onScrolled(int h, int v, int oldh, int oldv);
}
