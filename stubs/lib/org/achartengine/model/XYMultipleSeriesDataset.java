package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of a small stand-in for AChartEngine, which no package registry serves: the series one
 * chart draws.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public List<XYSeries> getSeries() {
		return series;
	}
}
