package com.torviria.widget.tabs.internal;

/**
 * 弹性模式的指示器
 */
class VElasticTabIndicatorInterpolatorInternal extends VTabIndicatorInterpolatorInternal {
}
