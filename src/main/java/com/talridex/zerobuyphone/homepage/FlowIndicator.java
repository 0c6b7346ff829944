/*
 * An indicator bound to a ViewFlow and told of its scrolls and view switches.
 */
package com.talridex.zerobuyphone.homepage;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
    void setViewFlow(ViewFlow view);
    
    void onScrolled(int h, int v, int oldH, int oldV);
}
