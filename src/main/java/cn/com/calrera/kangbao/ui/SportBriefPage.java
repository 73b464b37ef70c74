/*
 * Lists the sports in one category and loads further server pages as the user scrolls to the
 * bottom. initialActivityUI reads the category title and id from the launching intent, wires the
 * click and scroll listeners, and starts SportsOutlineFetchTask for page 1. Each task adds its
 * page to sportsOutlineList on the main thread and then creates or refreshes SportsOutlineAdapter,
 * which reads that list directly. The flags startup and stopExec are shared by the listener and
 * the task. They keep at most one load running and end loading once a page comes back null or
 * empty. A tapped row opens the sport's detail page for a logged-in user, and the login page
 * otherwise.
 */
package cn.com.calrera.kangbao.ui;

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

public class SportBriefPage extends BaseActivity {
	private ListView sportsOutlineListView;
	private List<SportBriefVo> sportsOutlineList;
	private IDataProvider dataProvider;
	/**
	 * Page 1 is fetched on open and the scroll listener pre-increments, so the next request is for
	 * page 2.
	 */
	private int pageIndex = 1;
	/**
	 * Category id sent with every page request.
	 */
	private int id;
	private TextView loading, noneText;
	/**
	 * True while a fetch is between onPreExecute and the end of onPostExecute; while it is true,
	 * no new page is requested.
	 */
	private boolean startup;
	private boolean stopExec = false; //底无数据时的通知flag

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.sports_outline);
		Intent intent = getIntent();
		String title = intent.getStringExtra("SPORTS_CLASS_NAME");
		// Read with getIntExtra, so the extra must have been put as an int to be seen; otherwise 1
		// is used.
		id = intent.getIntExtra("Id", 1);
		TextView titleView = (TextView) findViewById(R.id.topMenuTitle);
		titleView.setText(title);
		dataProvider = new RemoteDataProvider(this);

		loading = (TextView) findViewById(R.id.Loading);
		noneText = (TextView) findViewById(R.id.noneText);
		sportsOutlineListView = (ListView) findViewById(R.id.sportsOutlineList);

		//点击运动事件Listener
		sportsOutlineListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Login is checked against the application context. Without a login, the
						// list stays open behind the login page and a notice shows.
						if (!PageHelper.checkLogin(getApplicationContext())) {
							Intent intent = new Intent(SportBriefPage.this,
									LoginPage.class);
							SportBriefPage.this.startActivity(intent);
							Toast.makeText(SportBriefPage.this,
									R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The holder's detail is the sport last bound to this row and is sent
							// as Detail; this page passes no RecDate.
							SportOutlineViewHolder vHolder = (SportOutlineViewHolder) view
									.getTag();
							Intent intent = new Intent(SportBriefPage.this,
									RecSportDescPage.class);
							intent.putExtra("Detail", vHolder.detail);
							SportBriefPage.this.startActivity(intent);
						}
					}
				});

		// onPreExecute runs inside execute, so startup is already true before the scroll listener
		// below is registered.
		new SportsOutlineFetchTask().execute(id, pageIndex);
		//滚动事件Listener
		sportsOutlineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requests the next page only when the last row is visible, no fetch is running
				// and paging has not ended. For example, with pageIndex at 1 this asks for the
				// category id and page 2.
				if (view.getCount() != 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !startup && !stopExec) {
						new SportsOutlineFetchTask().execute(id, ++pageIndex);
					}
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

	final class SportsOutlineFetchTask extends AsyncTask<Object, Void, List<SportBriefVo>> {
		@Override
		protected void onPreExecute() {
			startup = true;
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<SportBriefVo> doInBackground(Object... params) {
			// Both params are boxed by execute in the order category id, then page number.
			return dataProvider.getSportsById(
					(Integer) params[0], (Integer) params[1]);
		}

		@Override
		protected void onPostExecute(List<SportBriefVo> list) {
			// An empty page ends paging. The first non-empty page becomes the list, and later ones
			// are appended, here on the main thread where the adapter reads the list.
			if (list == null || list.size() == 0)
				stopExec = true;
			else if (sportsOutlineList != null && sportsOutlineList.size() != 0) {
				sportsOutlineList.addAll(list);
			} else {
				sportsOutlineList = list;
			}
			loading.setVisibility(View.GONE);
			// An empty first page leaves the list null: the placeholder text shows and no adapter
			// is created, so getCount is never called on null.
			if (sportsOutlineList == null || sportsOutlineList.isEmpty()) {
				noneText.setVisibility(View.VISIBLE);
			} else {
				// Earlier rows exist but this page was empty, so the end-of-results notice shows;
				// stopExec stops any later load from repeating it.
				if (stopExec) {
					Toast.makeText(SportBriefPage.this, R.string.NOT_FOUND_TIP,
							Toast.LENGTH_SHORT).show();
				}
				// The first page installs the adapter. Later pages only notify it, since it reads
				// the same list instance.
				if (sportsOutlineListView.getAdapter() == null) {
					sportsOutlineListView
							.setAdapter(new SportsOutlineAdapter());
				} else {
					((SportsOutlineAdapter) sportsOutlineListView.getAdapter())
							.notifyDataSetChanged();
				}
			}
			// Cleared last, after the adapter update, so that the next page request is allowed.
			startup = false;
		}
	}

	/**
	 * Backed directly by sportsOutlineList, with no copy.
	 */
	final class SportsOutlineAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater
				.from(SportBriefPage.this);

		public SportsOutlineAdapter() {
		}

		@Override
		public int getCount() {
			return sportsOutlineList.size();
		}

		@Override
		public Object getItem(int position) {
			return sportsOutlineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SportOutlineViewHolder holder;
			// A new row looks up its child views once and stores them in the tag for reuse.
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
			SportBriefVo outline = sportsOutlineList.get(position);
			holder.title.setText(outline.getName());
			holder.heat.setText(new StringBuilder(
					getString(R.string.SPORT_HEAT_TITLE)).append(outline.getHeat()).append(getString(R.string.HEAT_UNIT)));
			// Unlike the heat label, the time label puts the MEI string between the prefix and the
			// value.
			holder.desc.setText(new StringBuilder(
					getString(R.string.SPORT_TIME_TITLE)).append(getString(R.string.MEI)).append(outline.getDesc()).append(getString(R.string.TIME_UNIT)));
			holder.id = outline.getId();
			// detail is what the click handler sends and what the image callback compares, so that
			// a row rebound in the meantime is skipped.
			holder.detail = outline;
			setImageBitmap(holder, outline);
			return convertView;
		}

		/**
		 * Puts the loader's returned drawable into the row at once, or the loading picture when
		 * the loader returns null; the listener may replace it later. Every drawable that passes
		 * through here is cast to BitmapDrawable before rounding.
		 */
		private void setImageBitmap(final SportOutlineViewHolder holder,
				final SportBriefVo sportsOutline) {
			ImageThreadLoader loader = ImageThreadLoader
					.getOnDiskInstance(SportBriefPage.this);
			Drawable cacheImage = loader.loadImage(
					sportsOutline.getImageUrl(), new ImageThreadLoader.ImageLoadedListener() {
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
	 * Cached child views of one row, plus the sport that row now shows.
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
