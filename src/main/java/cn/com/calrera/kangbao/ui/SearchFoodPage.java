/*
 * Shows a paged list of foods that match the query passed in the launching intent, loading the
 * next page when the user scrolls to the end, and opens a detail page for a tapped food.
 * FoodSearchTask fetches a page through dataProvider off the main thread and, on the main thread,
 * makes it foodList or appends it, then sets or refreshes FoodSearchAdapter. The startup and
 * stopExec flags, shared with the scroll listener, keep one load running at a time and stop paging
 * after an empty page. Each row shows a rounded picture from ImageThreadLoader, with a placeholder
 * until the image arrives.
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
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.thirdparty.ImageThreadLoader;
import cn.com.calrera.kangbao.vo.FoodDescVo;

import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * 食物库搜索页面
 */
public class SearchFoodPage extends BaseActivity {
	
	private ListView foodListView;
	private TextView loading, noneText;
	/**
	 * True while a FoodSearchTask runs, from onPreExecute to onPostExecute.
	 */
	private boolean startup;
	private List<FoodDescVo> foodList;
	
	/**
	 * Query text from the "query" extra; every page request uses it unchanged.
	 */
	private String searchCondition;
    private boolean stopExec = false;
    private int pageIndex = 1;
    /**
     * RecDate extra, passed on unchanged to FoodDescPage.
     */
    private String recDate;
	
	private IDataProvider dataProvider;
	
	@Override
	public void initialActivityUI() {
		setContentView(R.layout.food_brief);
		((TextView)findViewById(R.id.topMenuTitle)).setText("食物库搜索");
		
		dataProvider = new RemoteDataProvider(this);
		loading = (TextView)findViewById(R.id.Loading);
		noneText = (TextView) findViewById(R.id.noneText);
		Intent intent = getIntent();
		searchCondition =intent.getStringExtra("query");
		recDate=intent.getStringExtra("RecDate");
		foodListView = (ListView)findViewById(R.id.foodOutlineList);
		foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // 参数中的view就是被点击的项，根据它的tag得到ViewHolder
	            FoodSearchViewHolder vHolder = (FoodSearchViewHolder)view.getTag();
	            
				Intent intent = new Intent(SearchFoodPage.this, FoodDescPage.class);
				// The holder's detail is the food the row last drew, so the food in the tapped row
				// is what gets sent.
				intent.putExtra("Detail", vHolder.detail);
				intent.putExtra("Type", getString(R.string.FOOD_CLASS));
				intent.putExtra("RecDate", recDate);
				startActivity(intent);
			}
		});
		
		// execute runs onPreExecute at once on the main thread, so startup is already true before
		// the scroll listener below can fire.
		new FoodSearchTask().execute(pageIndex);
		foodListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An empty list is skipped. Otherwise, once the last row is visible and no load is
				// running or finished, the next page number is requested.
				if(view.getCount() != 0) {
					// 滚动到底时查下一页
					if(view.getLastVisiblePosition() == view.getCount() - 1 && !startup && !stopExec)
						new FoodSearchTask().execute(++pageIndex);
				}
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
	
	/**
	 * Reads the outer foodList field on every call, so the task's replacement or append shows up
	 * after notifyDataSetChanged.
	 */
	final class FoodSearchAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public FoodSearchAdapter() {
			mInflater = LayoutInflater.from(SearchFoodPage.this);
		}

		@Override
		public int getCount() {
			return foodList.size();
		}

		@Override
		public Object getItem(int position) {
			return foodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FoodSearchViewHolder holder;
			
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.food_brief_item, null);
				holder = new FoodSearchViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.heat = (TextView)convertView.findViewById(R.id.txtHeat);
				holder.weight = (TextView)convertView.findViewById(R.id.txtWeight);
				holder.zhishu = (TextView)convertView.findViewById(R.id.txtZhiShu);
				holder.alias = (TextView)convertView.findViewById(R.id.txtAias);
				convertView.setTag(holder);

			} else {
				holder = (FoodSearchViewHolder)convertView.getTag();
			}
			
			FoodDescVo foodDetail = foodList.get(position);
			
			holder.title.setText(foodDetail.getName());
			holder.heat.setText(new StringBuilder(getString(R.string.HEAT_TITLE)).append(foodDetail.getHeat())
					.append(getString(R.string.HEAT_UNIT)));
			holder.weight.setText(new StringBuilder(getString(R.string.WEIGHT_TITLE)).append(foodDetail.getWeight())
					.append(getString(R.string.WEIGHT_UNIT)));
			// An empty alias is shown as "--".
			holder.alias.setText(new StringBuilder(getString(R.string.ALIAS_TITLE)).append(StringHelper.isEmpty(foodDetail.getAlias()) ? "--" : foodDetail.getAlias()));
			holder.zhishu.setText(new StringBuilder(getString(R.string.STAR_TITLE)).append(foodDetail.getStars())
					.append(getString(R.string.STAR_UNIT)));
			// Stored so the click listener and the image callback can tell which food this row
			// shows now.
			holder.detail = foodDetail;
			setImageBitmap(holder, foodDetail);
			
			return convertView;
		}
		
		private void setImageBitmap(final FoodSearchViewHolder holder, final FoodDescVo foodDetail) {
			// When loadImage returns a drawable it is drawn here; when it returns null the
			// food_loading drawable is drawn instead. The listener draws the loaded image whenever
			// it is called. Both paths round the corners with radius 5.
			ImageThreadLoader loader = ImageThreadLoader.getOnDiskInstance(SearchFoodPage.this);
			Drawable cacheImage = loader.loadImage(
				foodDetail.getImageUrl(),
				new ImageThreadLoader.ImageLoadedListener() {
					public void imageLoaded(Drawable imageBitmap) {
						// A row recycled for another food meanwhile keeps that food's picture.
						if (holder.detail != foodDetail)
							return;
						Bitmap bitmap = BitmapHelper.getFoodRoundedCornerBitmap(
								((BitmapDrawable)imageBitmap).getBitmap(), 5.0f);					
						holder.img.setImageBitmap(bitmap);
					}
				});
        	if(cacheImage == null)
        		cacheImage = getResources().getDrawable(R.drawable.food_loading);

        	Bitmap bitmap = BitmapHelper.getFoodRoundedCornerBitmap(
        			((BitmapDrawable)cacheImage).getBitmap(), 5.0f);
            holder.img.setImageBitmap(bitmap);
		}
		
	}
	
	final class FoodSearchViewHolder {
		ImageView img;
		TextView title;
		TextView heat;
		TextView weight;
		TextView zhishu;
		TextView alias;
		
		FoodDescVo detail;
	}

	final class FoodSearchTask extends AsyncTask<Object, Void, List<FoodDescVo>> {

		@Override
		protected void onPreExecute() {
			startup = true;
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<FoodDescVo> doInBackground(Object... vals) {
			// vals[0] must be the Integer page number passed to execute.
			return dataProvider.getFoodsBySearch(searchCondition, (Integer)vals[0]);
		}
		
		@Override
		protected void onPostExecute(List<FoodDescVo> list) {
			// The first non-empty page becomes foodList itself, and later pages are appended to
			// it, here on the main thread where the adapter reads it. A null or empty page ends
			// paging.
			if(list != null && list.size() != 0) {
				
				// 新纪录时直接新增
				if(foodList == null || foodList.size() == 0)
					foodList = list;
				else
					foodList.addAll(list);
			} else
				stopExec = true;
			
			loading.setVisibility(View.GONE);
			// The empty-state text shows only when no food is held from any page.
			if(foodList == null || foodList.isEmpty()) {
				noneText.setVisibility(View.VISIBLE);
			} else {
				// The end-of-data toast appears only when some foods are already listed.
				if(stopExec)
					Toast.makeText(SearchFoodPage.this, R.string.NOT_FOUND_TIP, Toast.LENGTH_SHORT).show();
				
				if(foodListView.getAdapter() == null)
					foodListView.setAdapter(new FoodSearchAdapter());
				else
					((FoodSearchAdapter)foodListView.getAdapter()).notifyDataSetChanged();
			}
				
			// Cleared last, so the next scroll to the end can start the following page.
			startup = false;
		}
	}
}
