/*
 * Stores the chart settings in public fields that GraphicalView reads directly, whereas
 * AChartEngine keeps them private behind getters. Each setter here only stores its value.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of a small stand-in for AChartEngine, which no package registry serves: the look of a
 * whole XY chart. Text sizes and margins are in pixels; margins are top, left, bottom, right.
 */
public class XYMultipleSeriesRenderer {

	public float axisTitleTextSize = 12;
	public float chartTitleTextSize = 15;
	public float labelsTextSize = 10;
	public float legendTextSize = 12;
	public float pointSize = 3;
	public int xLabels = 5;
	public int yLabels = 5;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER;
	public Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	public boolean showGrid;
	public int backgroundColor = Color.BLACK;
	public boolean applyBackgroundColor;
	public int[] margins = { 20, 30, 10, 20 };
	public String chartTitle = "";
	public String xTitle = "";
	public String yTitle = "";
	public int axesColor = Color.LTGRAY;
	public int labelsColor = Color.LTGRAY;
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	public final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}
}
