/*
 * Draws a whole line chart from the dataset and renderer handed to the constructor. In
 * AChartEngine the view instead wraps a chart object, and the chart classes do the drawing. This
 * version also has none of the library's zoom or pan controls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Part of a small stand-in for AChartEngine, which no package registry serves: a view that draws a
 * line chart of its dataset the way its renderer describes, the plot inside the margins.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer r;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.r = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (r.applyBackgroundColor) {
			canvas.drawColor(r.backgroundColor);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float left = r.margins[1] + r.axisTitleTextSize + 4 * r.labelsTextSize;
		float top = r.margins[0] + r.chartTitleTextSize;
		float right = getWidth() - r.margins[3];
		float bottom = getHeight() - r.margins[2] - 2 * (r.labelsTextSize + r.axisTitleTextSize + r.legendTextSize);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (XYSeries s : dataset.getSeries()) {
			for (int i = 0; i < s.getItemCount(); i++) {
				minX = Math.min(minX, s.getX(i));
				maxX = Math.max(maxX, s.getX(i));
				minY = Math.min(minY, s.getY(i));
				maxY = Math.max(maxY, s.getY(i));
			}
		}
		if (minX > maxX) {
			return;
		}
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}
		float xScale = (float) ((right - left) / (maxX - minX));
		float yScale = (float) ((bottom - top) / (maxY - minY));

		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.chartTitleTextSize);
		canvas.drawText(r.chartTitle, (left + right) / 2, r.margins[0], paint);

		// y labels spread evenly over the data's range, with a grid line each
		paint.setTextSize(r.labelsTextSize);
		for (int i = 0; i <= r.yLabels; i++) {
			double value = minY + (maxY - minY) * i / Math.max(1, r.yLabels);
			float y = (float) (bottom - (value - minY) * yScale);
			if (r.showGrid) {
				paint.setColor(r.axesColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(r.labelsColor);
			paint.setTextAlign(r.yLabelsAlign);
			canvas.drawText(String.format("%.1f", value), left - 4, y + r.labelsTextSize / 3, paint);
		}
		// the x text labels, no more than xLabels of them
		int step = (int) Math.ceil(r.xTextLabels.size() / (double) Math.max(1, r.xLabels));
		int n = 0;
		for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
			if (n++ % Math.max(1, step) != 0) {
				continue;
			}
			float x = (float) (left + (label.getKey() - minX) * xScale);
			if (r.showGrid) {
				paint.setColor(r.axesColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(r.labelsColor);
			paint.setTextAlign(r.xLabelsAlign);
			canvas.drawText(label.getValue(), x, bottom + r.labelsTextSize + 4, paint);
		}
		paint.setColor(r.axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.axisTitleTextSize);
		canvas.drawText(r.xTitle, (left + right) / 2, bottom + r.labelsTextSize + r.axisTitleTextSize + 8, paint);
		canvas.save();
		canvas.rotate(-90, r.margins[1], (top + bottom) / 2);
		canvas.drawText(r.yTitle, r.margins[1], (top + bottom) / 2 + r.axisTitleTextSize, paint);
		canvas.restore();

		// each series as a line through its points, with its title in the legend below
		float legendY = getHeight() - r.margins[2] - r.legendTextSize / 2;
		for (int k = 0; k < dataset.getSeries().size(); k++) {
			XYSeries s = dataset.getSeries().get(k);
			XYSeriesRenderer sr = r.seriesRenderers.get(k);
			paint.setColor(sr.color);
			paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < s.getItemCount(); i++) {
				float x = (float) (left + (s.getX(i) - minX) * xScale);
				float y = (float) (bottom - (s.getY(i) - minY) * yScale);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				if (sr.pointStyle == PointStyle.CIRCLE) {
					canvas.drawCircle(x, y, r.pointSize, paint);
				}
				lastX = x;
				lastY = y;
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawLine(left, legendY - r.legendTextSize / 3, left + 20, legendY - r.legendTextSize / 3, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(r.legendTextSize);
			canvas.drawText(s.getTitle(), left + 24, legendY, paint);
			legendY -= r.legendTextSize + 2;
		}
	}
}
