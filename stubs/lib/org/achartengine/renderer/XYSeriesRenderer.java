package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Part of a small stand-in for AChartEngine, which no package registry serves: how one series is
 * drawn.
 */
public class XYSeriesRenderer {

	public PointStyle pointStyle;
	public int color = Color.BLUE;
	public boolean fillPoints;

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}
}
