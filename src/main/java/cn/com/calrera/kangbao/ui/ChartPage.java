/*
 * Shows a line chart of the signed-in user's daily records, plotting intake heat, sport heat or
 * weight depending on the "types" extra ("F", "S" or "W", defaulting to "F"). initialActivityUI
 * wires the three switch buttons, highlights the current one, starts ChartTask and shows a spinner
 * dialog. ChartTask fetches the records off the main thread into chartList. Its onPostExecute
 * builds a one-series dataset with a renderer from getRenderer, adds the resulting GraphicalView
 * to chartsView and dismisses the dialog. Switching chart type restarts this activity rather than
 * redrawing in place.
 */
package cn.com.calrera.kangbao.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.vo.DailyRecordVo;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartPage extends BaseActivity {

	/**
	 * Container that receives the chart view once ChartTask has data; nothing else is added to it
	 * here.
	 */
	private LinearLayout chartsView;
	private Button heatBtn = null;
	private Button sportsBtn = null;
	private Button weightBtn = null;
	/**
	 * Stays null until onPostExecute builds a chart, which is why onResume checks it before
	 * repainting.
	 */
	private GraphicalView gv = null;
	/**
	 * Selects the metric: "F" is intake heat, "S" is sport heat and "W" is weight; it is read from
	 * the launching intent.
	 */
	private String types = null;
	private IScheduleProvider scheduleProvider;
	private XYMultipleSeriesDataset dataset = null;
	private XYMultipleSeriesRenderer renderer = null;
	/**
	 * Written in ChartTask.doInBackground and read in onPostExecute; AsyncTask orders these two
	 * calls, so the read sees the background result.
	 */
	private ArrayList<DailyRecordVo> chartList = null;
	private ProgressDialog dg;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.xy_chart);

		TextView title = (TextView) findViewById(R.id.topMenuTitle);
		title.setText("图表分析");

		chartsView = (LinearLayout) findViewById(R.id.chartsView);
		heatBtn = (Button) findViewById(R.id.heatBtn);
		sportsBtn = (Button) findViewById(R.id.sportsBtn);
		weightBtn = (Button) findViewById(R.id.weightBtn);

		// Each button launches a fresh ChartPage with its own type and finishes this one, so the
		// whole fetch and chart build run again instead of swapping the series in place.
		heatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartPage.this, ChartPage.class);
				intent.putExtra("types", "F");
				startActivity(intent);
				finish();
			}
		});

		sportsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartPage.this, ChartPage.class);
				intent.putExtra("types", "S");
				startActivity(intent);
				finish();
			}
		});

		weightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartPage.this, ChartPage.class);
				intent.putExtra("types", "W");
				startActivity(intent);
				finish();
			}
		});

		// An intent without the extra yields null here and falls back to the intake chart.
		types = getIntent().getStringExtra("types");
		if (StringHelper.isEmpty(types))
			types = "F"; // 默认以热量摄入来做表格分析
		setPressed(types);

		scheduleProvider = new RemoteScheduleProvider(this);
		// The task starts before dg exists, yet dg is assigned before it is dismissed.
		// onPostExecute is posted to the main thread, which stays busy in this method, whose UI
		// calls require that thread, until dg has been assigned and shown.
		new ChartTask().execute();
		dg = new ProgressDialog(this);
		dg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dg.setTitle("提示");
		dg.setMessage("加载中，请稍后。");
		dg.setIndeterminate(false);
		// The user can close the dialog early; cancelling it does not stop ChartTask, which still
		// builds the chart and calls dismiss afterwards.
		dg.setCancelable(true);
		dg.setProgress(0);
		dg.incrementProgressBy(1);

		dg.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		});

		dg.show();
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_home;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Repaints the chart on returning to the page, but only once ChartTask has created it.
		if (gv != null)
			gv.repaint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	final class ChartTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {

			String[] userInfo = PageHelper.getCookieUser(ChartPage.this);

			// Passes the first two cookie entries from PageHelper and a third argument of -1; the
			// result may be null, which onPostExecute checks before charting.
			chartList = scheduleProvider.findDailyRecords(userInfo[0],
					userInfo[1], -1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null or empty result leaves the page without a chart, though the dialog is still
			// dismissed below.
			if (chartList != null && chartList.size() != 0) {
				if ("S".equals(types)) {// 运动
					String chartTitle = "运动消耗曲线";
					String xTitle = "日期";
					String yTitle = "消耗热量（千卡）";
					// The legend shows the metric name and the date of the first record, so the
					// list's first entry is taken as the starting day.
					String chartDesc = "运动消耗（千卡）" + "     " + "起始时间: "
							+ DateHelper.format(chartList.get(0).getRecordDate());

					dataset = new XYMultipleSeriesDataset();
					renderer = getRenderer(chartTitle, xTitle, yTitle);

					int nr = chartList.size();
					XYSeries series = new XYSeries(chartDesc);
					// X is the list index, not a date: three records give points at x = 0, 1, 2,
					// each labelled with its record's day from DateHelper.formatDD, so gaps
					// between dates are not spaced out on the axis.
					for (int k = 0; k < nr; k++) {
						DailyRecordVo vo = chartList.get(k);
						series.add(k, vo.getSportHeat());
						renderer.addXTextLabel(k, DateHelper.formatDD(vo
								.getRecordDate()));
					}
					dataset.addSeries(series);
				} else if ("W".equals(types)) {// 体重
					String chartTitle = "体重变化曲线";
					String xTitle = "日期";
					String yTitle = "体重（公斤）";
					String chartDesc = "体重（公斤）" + "     " + "起始时间: "
							+ DateHelper.format(chartList.get(0).getRecordDate());

					dataset = new XYMultipleSeriesDataset();
					renderer = getRenderer(chartTitle, xTitle, yTitle);

					int nr = chartList.size();
					XYSeries series = new XYSeries(chartDesc);
					for (int k = 0; k < nr; k++) {
						DailyRecordVo vo = chartList.get(k);
						series.add(k, vo.getWeight());
						renderer.addXTextLabel(k, DateHelper.formatDD(vo
								.getRecordDate()));
					}
					dataset.addSeries(series);
				} else if ("F".equals(types)) {// 摄入热量
					String chartTitle = "热量摄入曲线";
					String xTitle = "日期";
					String yTitle = "摄入热量（千卡）";
					String chartDesc = "热量摄入（千卡）" + "     " + "起始时间: "
							+ DateHelper.format(chartList.get(0).getRecordDate());

					dataset = new XYMultipleSeriesDataset();
					renderer = getRenderer(chartTitle, xTitle, yTitle);

					int nr = chartList.size();
					XYSeries series = new XYSeries(chartDesc);
					for (int k = 0; k < nr; k++) {
						DailyRecordVo vo = chartList.get(k);
						series.add(k, vo.getFoodHeat());
						renderer.addXTextLabel(k, DateHelper.formatDD(vo
								.getRecordDate()));
					}
					dataset.addSeries(series);
				}
				// The chart view is built from whatever dataset and renderer the matching branch
				// above filled in.
				gv = ChartFactory.getLineChartView(ChartPage.this, dataset,
						renderer);
				chartsView.addView(gv, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			dg.dismiss();
		}
	}

	/**
	 * Resets all three buttons to their normal backgrounds first, then swaps in the
	 * underscore-suffixed drawable for the active type; any other value leaves all three
	 * unhighlighted.
	 */
	private void setPressed(String types) {
		heatBtn.setBackgroundResource(R.drawable.chartheat);
		sportsBtn.setBackgroundResource(R.drawable.chartsports);
		weightBtn.setBackgroundResource(R.drawable.chartweight);
		if ("F".equals(types)) {
			heatBtn.setBackgroundResource(R.drawable.chartheat_);
		} else if ("S".equals(types)) {
			sportsBtn.setBackgroundResource(R.drawable.chartsports_);
		} else if ("W".equals(types)) {
			weightBtn.setBackgroundResource(R.drawable.chartweight_);
		}
	}

	/**
	 * Builds the styling shared by all three charts: small fonts, 12 x and 10 y label slots, a
	 * grid, a transparent background and one green filled-circle series renderer. achartengine
	 * pairs that renderer with the dataset's single series by index.
	 */
	private XYMultipleSeriesRenderer getRenderer(String chartTitle,
			String xTitle, String yTitle) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(); // renderer
		// 可能包含多条XY折线

		renderer.setAxisTitleTextSize(9);
		renderer.setChartTitleTextSize(12);
		renderer.setLabelsTextSize(9);
		renderer.setLegendTextSize(9);
		renderer.setPointSize(3);

		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer
				.setXLabelsAlign(Paint.Align.RIGHT);
		renderer
				.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setShowGrid(true);

		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);

		// achartengine reads these margins in pixels as top, left, bottom, right.
		int[] margins = { 20, 25, 15, 10 };
		renderer.setMargins(margins);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.CIRCLE);
		r.setColor(Color.GREEN);
		r.setFillPoints(true);

		renderer.setChartTitle(chartTitle);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.addSeriesRenderer(r);

		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.LTGRAY);

		return renderer;
	}
}
