/*
 * Holds four info objects, each created when the holder is constructed.
 */
package com.lantatro.scsl;

public class SLDsHeadInfo {
	SLDsPreHeadInfo preHeadInfo = new SLDsPreHeadInfo();
	SLDsSfiInfo sfiInfo = new SLDsSfiInfo();
	SLDsVfiInfo vfiInfo = new SLDsVfiInfo();
    SLDsMacInfo macInfo = new SLDsMacInfo();
}
