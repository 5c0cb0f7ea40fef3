/*
 * Same as SLDsHeadInfo minus macInfo; all three fields start as new objects.
 */
package com.lantatro.scsl;

class SLDsHeadInfoDAC {
	SLDsPreHeadInfo preHeadInfo = new SLDsPreHeadInfo();
	SLDsSfiInfo sfiInfo = new SLDsSfiInfo();
	SLDsVfiInfo vfiInfo = new SLDsVfiInfo();
}
