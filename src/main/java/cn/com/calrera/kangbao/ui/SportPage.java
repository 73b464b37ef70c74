/*
 * Shows the sport categories as a list and opens that category's sport list when a row is tapped.
 * getSportClassList builds the categories from a JSON string resource, called inside
 * SportFetchTask. The task stores them in sportClassList, and onPostExecute hands that list to
 * SportAdapter. Each row's holder keeps the category id, which the click handler sends on together
 * with the row's title. The search icon starts the platform search request, and Back goes to the
 * home page.
 */
package cn.com.calrera.kangbao.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.vo.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动分类页面
 * 
 */
public class SportPage extends BaseActivity {
	private ListView sportListView;
	private List<Map<String, Object>> sportClassList;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.sport_list);
		TextView title = (TextView) findViewById(R.id.topMenuTitle);
		title.setText("运动分类");

		// 将运动按钮设定为选中状态
		RadioButton radioButton = (RadioButton) findViewById(R.id.radio_sports);
		radioButton.setChecked(true);

		sportListView = (ListView) findViewById(R.id.sportlist);

		// The argument is the JSON key whose array lists the categories.
		new SportFetchTask().execute("运动");

		sportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Id is sent as read back from the row holder and SPORTS_CLASS_NAME as the row's
				// shown title; these are the two extras the category list page reads.
				ViewHolder vHolder = (ViewHolder) view.getTag();
				Intent intent = new Intent(SportPage.this, SportBriefPage.class);
				intent.putExtra("Id", vHolder.id);
				intent.putExtra("SPORTS_CLASS_NAME", vHolder.text1.getText());
				SportPage.this.startActivity(intent);
			}
		});
		ImageView searchBtn = (ImageView) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the platform search UI for this activity.
				onSearchRequested();
			}
		});
	}
	
	@Override
	public int getBottomButtonId() {
		return R.id.radio_sports;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back jumps to the home page. false is returned for every key, so no key is marked as
		// handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoActivity(HomePage.class);
		}
		return false;
	}

	/**
	 * Returns one map per array element, holding the element's Id and Title as strings under id
	 * and title. A JSONException stops parsing and the maps built so far are returned, possibly
	 * none, which the caller treats as no data.
	 */
	private List<Map<String, Object>> getSportClassList(String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject json = new JSONObject(getString(R.string.sportsClassJson));
			JSONArray array = json.getJSONArray(type);
			for (int i = 0; i < array.length(); i++) {
				JSONObject childObject = (JSONObject) array.opt(i);
				Map<String, Object> classes = new HashMap<String, Object>();
				classes.put("id", childObject.getString("Id"));
				classes.put("title", childObject.getString("Title"));
				list.add(classes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	final class SportFetchTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			// Written on the worker thread and read in onPostExecute; AsyncTask makes this write
			// visible there.
			sportClassList = getSportClassList(String.valueOf(params[0]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			TextView loading = (TextView) findViewById(R.id.Loading);
			loading.setVisibility(View.GONE);
			// An empty list shows the placeholder text instead of setting an adapter.
			if (sportClassList == null || sportClassList.isEmpty()) {
				TextView noneText = (TextView) findViewById(R.id.noneText);
				noneText.setVisibility(View.VISIBLE);
			} else {
				sportListView.setAdapter(new SportAdapter(sportClassList));
			}
		}
	}

	final class SportAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(SportPage.this);
		List<Map<String, Object>> sportClasses;

		public SportAdapter(List<Map<String, Object>> sportClasses) {
			this.sportClasses = sportClasses;
		}

		@Override
		public int getCount() {
			return sportClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return sportClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sport_item, null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.img);
				holder.text1 = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row shows the same dot background.
			holder.icon1.setBackgroundResource(R.drawable.dot);
			holder.text1.setText((String) sportClasses.get(position).get("title"));
			// Each Id must parse as an integer, or binding this row throws.
			holder.id = Integer.parseInt((String) sportClasses.get(position).get("id"));
			return convertView;
		}
	}
}
