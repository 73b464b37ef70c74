/*
 * Shows sports that match a search query as an endlessly scrolling list, loading one server page
 * at a time. initialActivityUI reads the query and a RecDate extra from the launching intent,
 * starts SportSearchTask for page 1, and wires the scroll and click listeners. Each task adds its
 * page to sportList on the main thread and then creates or refreshes SportsOutlineAdapter, which
 * reads that list directly. The flags startup and stopExec are shared by the listener and the
 * task. They keep at most one load running and stop all loading once a page comes back null or
 * empty. A tapped row opens the sport's detail page, or the login page when nobody is logged in.
 */
package cn.com.calrera.kangbao.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.BitmapHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.IDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.thirdparty.ImageThreadLoader;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.mobclick.android.MobclickAgent;

import java.util.List;

public class SearchSportPage extends BaseActivity {
	private ListView sportListView;
	private List<SportBriefVo> sportList;
	private IDataProvider dataProvider;
	/**
	 * Next page number to request. Page 1 is fetched on open and the scroll listener
	 * pre-increments, so the second load asks for page 2.
	 */
	private int pageIndex = 1;
	private TextView loading, noneText;
	/**
	 * True from a task's onPreExecute until the end of its onPostExecute; while it is true, the
	 * scroll listener starts no new page.
	 */
	private boolean startup;
	/**
	 * Set once a page comes back null or empty and never cleared, so scrolling requests nothing
	 * more.
	 */
	private boolean stopExec = false;
	private String searchCondition;
	/**
	 * Passed unchanged to the detail page with each tapped sport.
	 */
	private String recDate;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.sports_outline);
		TextView titleView = (TextView) findViewById(R.id.topMenuTitle);
		titleView.setText(getString(R.string.SPORT_SEARCH_TITLE));

		dataProvider = new RemoteDataProvider(this);

		Intent intent = getIntent();
		searchCondition = intent.getStringExtra(SearchManager.QUERY);
		recDate = intent.getStringExtra("RecDate");

		loading = (TextView) findViewById(R.id.Loading);
		noneText = (TextView) findViewById(R.id.noneText);
		sportListView = (ListView) findViewById(R.id.sportsOutlineList);
		// Page 1 is requested before the scroll listener exists, and onPreExecute runs inside
		// execute, so startup is already true when scroll callbacks begin.
		new SportSearchTask().execute(pageIndex);
		sportListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The check runs on every scroll callback, so a list whose last row is already
				// visible asks for the next page at the next callback.
				if (view.getCount() != 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !startup && !stopExec) {
						new SportSearchTask().execute(++pageIndex);
					}
				}
			}
		});

		sportListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The detail page opens only for a logged-in user. Otherwise the login
						// page is started and a notice is shown, and the search list stays open
						// behind it.
						if (!PageHelper.checkLogin(SearchSportPage.this)) {
							Intent intent = new Intent(SearchSportPage.this,
									LoginPage.class);
							SearchSportPage.this.startActivity(intent);
							Toast.makeText(SearchSportPage.this,
									R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The holder carries the sport that getView last bound to this row,
							// and that sport is what gets sent as Detail.
							SportOutlineViewHolder vHolder = (SportOutlineViewHolder) view
									.getTag();
							Intent intent = new Intent(SearchSportPage.this,
									RecSportDescPage.class);
							intent.putExtra("Detail", vHolder.detail);
							intent.putExtra("RecDate", recDate);
							SearchSportPage.this.startActivity(intent);
						}
					}
				});
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_sports;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	final class SportSearchTask extends AsyncTask<Object, Void, List<SportBriefVo>> {
		@Override
		protected void onPreExecute() {
			startup = true;
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<SportBriefVo> doInBackground(Object... params) {
			// Runs off the main thread. params[0] is the page number boxed by execute, and
			// searchCondition is null when the intent carried no query.
			return dataProvider.getSportsBySearch(
					searchCondition, (Integer) params[0]);
		}

		@Override
		protected void onPostExecute(List<SportBriefVo> list) {
			// An empty page ends paging. The rows already loaded are kept. The list changes here,
			// on the main thread where the adapter reads it.
			if (list == null || list.size() == 0)
				stopExec = true;
			else {
				// The first non-empty page is adopted as the list itself and later pages are added
				// to it, so the list the provider returns must allow addAll.
				if (sportList != null && sportList.size() != 0) {
					sportList.addAll(list);
				} else {
					sportList = list;
				}
			}
			loading.setVisibility(View.GONE);
			// With no rows at all, for example when page 1 is empty, the placeholder text shows
			// and no adapter is ever set, so getCount never sees a null list.
			if (sportList == null || sportList.isEmpty()) {
				noneText.setVisibility(View.VISIBLE);
			} else {
				// Rows exist but this page was empty. The end-of-results notice appears only once,
				// because stopExec blocks any further load.
				if (stopExec) {
					Toast.makeText(SearchSportPage.this, R.string.NOT_FOUND_TIP,
							Toast.LENGTH_SHORT).show();
				}
				// The adapter is created with the first rows; after that it is only told that the
				// shared list grew.
				if (sportListView.getAdapter() == null) {
					sportListView.setAdapter(new SportsOutlineAdapter());
				} else {
					((SportsOutlineAdapter) sportListView.getAdapter())
							.notifyDataSetChanged();
				}
			}
			// Cleared last so that the scroll listener can ask for the next page.
			startup = false;
		}
	}

	/**
	 * Reads sportList on every call and keeps no copy, so once notified it sees the pages the task
	 * has added.
	 */
	final class SportsOutlineAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater
				.from(SearchSportPage.this);

		public SportsOutlineAdapter() {
		}

		@Override
		public int getCount() {
			return sportList.size();
		}

		@Override
		public Object getItem(int position) {
			return sportList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SportOutlineViewHolder holder;
			// A new row looks up its child views once and stores them in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.sports_outline_item, null);
				holder = new SportOutlineViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.heat = (TextView) convertView
						.findViewById(R.id.txtHeat);
				holder.desc = (TextView) convertView
						.findViewById(R.id.txtTimeUnit);
				convertView.setTag(holder);
			} else {
				holder = (SportOutlineViewHolder) convertView.getTag();
			}
			SportBriefVo outline = sportList.get(position);
			holder.title.setText(outline.getName());
			// Each label is built from a resource prefix, the value and a resource unit.
			holder.heat.setText(new StringBuilder(
					getString(R.string.SPORT_HEAT_TITLE)).append(outline.getHeat()).append(getString(R.string.HEAT_UNIT)));
			holder.desc.setText(new StringBuilder(
					getString(R.string.SPORT_TIME_TITLE)).append(outline.getDesc()).append(getString(R.string.TIME_UNIT)));
			holder.id = outline.getId();
			// Rebinding replaces detail, which the click handler reads and the image callback
			// compares against.
			holder.detail = outline;
			setImageBitmap(holder, outline);
			return convertView;
		}

		/**
		 * Shows the loader's returned drawable at once, or the loading picture when it returns
		 * null; the listener may put the fetched picture in later. Both paths round the bitmap the
		 * same way and cast to BitmapDrawable, so every drawable here must be one.
		 */
		private void setImageBitmap(final SportOutlineViewHolder holder,
				final SportBriefVo sportsOutline) {
			ImageThreadLoader loader = ImageThreadLoader
					.getOnDiskInstance(SearchSportPage.this);
			Drawable cacheImage = loader.loadImage(
					sportsOutline.getImageUrl(),
					new ImageThreadLoader.ImageLoadedListener() {
						@Override
						public void imageLoaded(Drawable imageBitmap) {
							// A row recycled for another sport meanwhile keeps that sport's
							// picture.
							if (holder.detail != sportsOutline)
								return;
							Bitmap bitmap = BitmapHelper
									.getSportsRoundedCornerBitmap(
											((BitmapDrawable) imageBitmap)
													.getBitmap(), 5);
							holder.img.setImageBitmap(bitmap);
						}
					});
			if (cacheImage == null) { // 如果无有效缓存，就显示默认等待图片
				cacheImage = getResources().getDrawable(
						R.drawable.food_loading);
			}
			Bitmap bitmap = BitmapHelper.getSportsRoundedCornerBitmap(
					((BitmapDrawable) cacheImage).getBitmap(), 5);
			holder.img.setImageBitmap(bitmap);
		}
	}

	/**
	 * Per-row cache of child views, plus the sport the row currently shows.
	 */
	protected class SportOutlineViewHolder {
		ImageView img;
		TextView title;
		TextView heat;
		TextView desc;
		String id;
		SportBriefVo detail;
	}
}
