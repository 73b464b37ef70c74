package org.achartengine.chart;

/**
 * Part of a small stand-in for AChartEngine, which no package registry serves: the point shapes
 * a series can be drawn with.
 */
public enum PointStyle {
	CIRCLE
}
