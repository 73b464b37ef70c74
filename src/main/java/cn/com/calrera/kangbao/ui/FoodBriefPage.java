/*
 * Lists the foods of one class, or the signed-in user's favourites when the "Id" extra is -1 or
 * missing, and loads them page by page. The first page is fetched when the UI is built; each time
 * the list is scrolled to its last row, FoodOutlineFetchTask fetches the next page. The startup
 * and stopExec flags, shared between the scroll listener and the task, keep the listener from
 * starting a second fetch while one runs and stop paging after an empty page. Results accumulate
 * in foodList, which FoodOutlineAdapter renders, and tapping a row opens FoodDescPage with that
 * row's food.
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
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.thirdparty.ImageThreadLoader;
import cn.com.calrera.kangbao.vo.FdViewHolder;
import cn.com.calrera.kangbao.vo.FoodDescVo;

import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * 热量秀 > SubMenu
 * 展示该热量秀下食物列表
 * 
 */
public class FoodBriefPage extends BaseActivity {

	private ListView foodListView;
	private TextView loading, noneText;
	private IDataProvider dataProvider;
	private List<FoodDescVo> foodList;
	private String title, currentType;
	/**
	 * -1, which is also the default when the extra is absent, makes the task fetch favourites
	 * instead of a food class.
	 */
	private int id;
	/**
	 * Number of the last requested page; it starts at 1 and is pre-incremented before each further
	 * fetch, so the second request asks for page 2.
	 */
	private int pageIndex = 1;
	/**
	 * startup is true from onPreExecute until onPostExecute finishes; stopExec becomes true once a
	 * fetch returns no items and then blocks all further paging.
	 */
	private boolean startup  , stopExec = false;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.food_brief);

		Intent intent = getIntent();
		title = intent.getStringExtra("FoodClassName");
		currentType = intent.getStringExtra("Type");
		id = intent.getIntExtra("Id", -1);

		TextView titleView = (TextView) findViewById(R.id.topMenuTitle);
		titleView.setText(title);

		this.dataProvider = new RemoteDataProvider(this);

		loading = (TextView) findViewById(R.id.Loading);
		noneText = (TextView) findViewById(R.id.noneText);

		foodListView = (ListView) findViewById(R.id.foodOutlineList);
		foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag was set by FoodOutlineAdapter.getView, and its detail field holds the
				// food last bound to this row.
				FdViewHolder vHolder = (FdViewHolder) view.getTag();

				Intent intent = new Intent(FoodBriefPage.this, FoodDescPage.class);
				intent.putExtra("Detail", vHolder.detail);
				intent.putExtra("Type", currentType);
				startActivity(intent);
			}
		});

		// The first fetch does not pass through the scroll guard; its Integer arguments are
		// unboxed again in doInBackground.
		new FoodOutlineFetchTask().execute(id, pageIndex);

		foodListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Without this check an empty list would report a last visible position of -1,
				// equal to getCount() - 1, and trigger a fetch before any data exists.
				if (view.getCount() == 0)
					return;
				// onScroll fires repeatedly while the last row stays visible; the startup flag
				// keeps those repeats from starting duplicate fetches for ever higher page
				// numbers.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !startup && !stopExec)
					new FoodOutlineFetchTask().execute(FoodBriefPage.this.id, ++pageIndex);
			}
		});
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_food;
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

	final class FoodOutlineFetchTask extends AsyncTask<Object, Void, List<FoodDescVo>> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			// onPreExecute runs on the calling main thread inside execute(), so the flag is
			// already set when the next scroll callback checks it.
			startup = true;
		}

		@Override
		protected List<FoodDescVo> doInBackground(Object... params) {
			List<FoodDescVo> list;
			// params[0] is the food class id and params[1] the page number, both boxed Integers
			// passed to execute.
			int id = (Integer) params[0];
			if (-1 == id) {
				String[] userInfo = PageHelper.getCookieUser(FoodBriefPage.this);
				list = dataProvider.getFavFoodsByUserId(userInfo[0], userInfo[1], (Integer) params[1]);
			} else {
				list = dataProvider.getFoodsById(id, (Integer) params[1]);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FoodDescVo> list) {
			// The first non-empty page becomes foodList. Later pages are appended to that same
			// list, here on the main thread where the adapter reads it, so the existing adapter
			// only needs notifyDataSetChanged.
			if (null != list && list.size() != 0)
				if (null != foodList && foodList.size() != 0)
					foodList.addAll(list);
				else
					foodList = list;
			else
				stopExec = true;
			loading.setVisibility(View.GONE);
			// Exe fail at 1st time
			if (null == foodList || foodList.isEmpty()) {
				// Reached only when nothing has loaded at all, for example when the very first
				// page came back empty.
				noneText.setVisibility(View.VISIBLE);
			} else {
				// Not found item when loading the rest
				if (stopExec)
					Toast.makeText(FoodBriefPage.this, R.string.NOT_FOUND_TIP, Toast.LENGTH_SHORT).show();
				// foodList is non-empty at this point, so an adapter created here never sees a
				// null list in getCount.
				if (null == foodListView.getAdapter())
					foodListView.setAdapter(new FoodOutlineAdapter());
				else
					((FoodOutlineAdapter) foodListView.getAdapter()).notifyDataSetChanged();
			}
			// Clearing the flag re-enables the scroll listener, unless stopExec now blocks paging.
			startup = false;
		}
	}

	final class FoodOutlineAdapter extends BaseAdapter {

		/**
		 * The inflater is taken from the activity when the adapter is constructed.
		 */
		private LayoutInflater mInflater = LayoutInflater.from(FoodBriefPage.this);

		public FoodOutlineAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FdViewHolder holder;
			// A new row is inflated and its views looked up once, then cached in an FdViewHolder
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.food_brief_item, null);
				holder = new FdViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.heat = (TextView) convertView.findViewById(R.id.txtHeat);
				holder.weight = (TextView) convertView.findViewById(R.id.txtWeight);
				holder.zhishu = (TextView) convertView.findViewById(R.id.txtZhiShu);
				holder.alias = (TextView) convertView.findViewById(R.id.txtAias);
				convertView.setTag(holder);
			} else {
				holder = (FdViewHolder) convertView.getTag();
			}

			FoodDescVo foodDetail = foodList.get(position);
			holder.title.setText(foodDetail.getName());
			holder.heat.setText(new StringBuilder(getString(R.string.HEAT_TITLE)).append(foodDetail.getHeat())
					.append(getString(R.string.HEAT_UNIT)));
			holder.weight.setText(new StringBuilder(getString(R.string.WEIGHT_TITLE)).append(foodDetail.getWeight())
					.append(getString(R.string.WEIGHT_UNIT)));
			holder.alias.setText(new StringBuilder(getString(R.string.ALIAS_TITLE)).append(
					StringHelper.isEmpty(foodDetail.getAlias()) ? "--" : foodDetail.getAlias()));
			holder.zhishu.setText(new StringBuilder(getString(R.string.STAR_TITLE)).append(foodDetail.getStars()).append(
					getString(R.string.STAR_UNIT)));
			// detail is set before setImageBitmap runs, because the image callback compares it to
			// decide whether the row still shows this food.
			holder.detail = foodDetail;
			setImageBitmap(holder, foodDetail);
			return convertView;
		}

		/**
		 * Shows the loader's cached image at once if it has one, otherwise the food_loading
		 * placeholder, and the listener replaces it when a download finishes later. Both paths
		 * round the corners with radius 5 and cast the drawable to BitmapDrawable.
		 */
		private void setImageBitmap(final FdViewHolder holder, final FoodDescVo foodDetail) {
			ImageThreadLoader loader = ImageThreadLoader.getOnDiskInstance(FoodBriefPage.this);
			Drawable cacheImage = loader.loadImage(foodDetail.getImageUrl(), new ImageThreadLoader.ImageLoadedListener() {
				public void imageLoaded(Drawable imageBitmap) {
					// A row recycled for another food meanwhile keeps that food's picture.
					if (holder.detail != foodDetail)
						return;
					Bitmap bitmap = BitmapHelper.getFoodRoundedCornerBitmap(((BitmapDrawable) imageBitmap).getBitmap(), 5);
					holder.img.setImageBitmap(bitmap);
				}
			});
			if (null == cacheImage)
				cacheImage = getResources().getDrawable(R.drawable.food_loading);
			Bitmap bitmap = BitmapHelper.getFoodRoundedCornerBitmap(((BitmapDrawable) cacheImage).getBitmap(), 5);
			holder.img.setImageBitmap(bitmap);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return foodList.get(position);
		}

		@Override
		public int getCount() {
			// foodList is non-null here because the adapter is only attached after it holds items.
			return foodList.size();
		}

	}

}
