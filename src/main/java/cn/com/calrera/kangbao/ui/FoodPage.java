/*
 * Lists food or cookbook categories parsed from two JSON string resources, switching between them
 * with two tab buttons; a third button opens favorites for logged-in users. Each tab click starts
 * a FoodFetchTask, which parses the chosen JSON off the UI thread into foodClassList. Its
 * onPostExecute records currentType and shows the rows through a FoodAdapter. Tapping a row sends
 * that row's numeric id, the current type and its title to FoodBriefPage. The food tab is clicked
 * from code at startup, so the food list loads first.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.vo.ViewHolder;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看食物和食谱的列表界面
 */
public class FoodPage extends BaseActivity {
    private ListView foodListView;//食物列表
    /**
     * Holds the type of the list currently on screen, not the tab that was last tapped, because
     * only onPostExecute assigns it.
     */
    private String currentType;//记录当前状态
    /**
     * Both JSON documents are read once from resources in initialActivityUI; getFoodClassList only
     * picks between them.
     */
    private String shiwu, shipu;
    /**
     * Written by each FoodFetchTask in doInBackground and read in its onPostExecute.
     */
    private List<Map<String, Object>> foodClassList;

    @Override
    public void initialActivityUI() {
        setContentView(R.layout.food_list);

        TextView titleView = (TextView) this.findViewById(R.id.topMenuTitle);
        titleView.setText(getString(R.string.FOOD_CLASS_TITLE));

        shiwu = getString(R.string.shiwuJson);
        shipu = getString(R.string.shipuJson);

        RadioButton radioButton = (RadioButton) this.findViewById(R.id.radio_food);
        radioButton.setChecked(true);

        foodListView = (ListView) this.findViewById(R.id.foodlist);
        foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The tag is the ViewHolder stored by FoodAdapter.getView, so id and title come
                // from the row as it was last bound.
                ViewHolder vHolder = (ViewHolder) item.getTag();
                Intent intent = new Intent(FoodPage.this, FoodBriefPage.class);
                intent.putExtra("Id", vHolder.id);
                intent.putExtra("Type", currentType);
                intent.putExtra("FoodClassName", vHolder.text1.getText());
                startActivity(intent);
            }
        });


        // Three tab buttons: food, cookbook and favorites. They are final because the click
        // listeners below capture them.
        final Button shiwuBtn = (Button) this.findViewById(R.id.button);
        final Button shipuBtn = (Button) this.findViewById(R.id.button2);
        final Button shouCanBtn = (Button) this.findViewById(R.id.button3);

        shiwuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the fetch first and then swaps backgrounds: the tapped tab gets its fixed
                // selected drawable and the others go back to their selectors.
                new FoodFetchTask().execute(getString(R.string.FOOD_CLASS));
                shiwuBtn.setBackgroundResource(R.drawable.shiwu_);
                shipuBtn.setBackgroundResource(R.xml.shipu_selector);
                shouCanBtn.setBackgroundResource(R.xml.shoucang_selector);
            }
        });

        shipuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FoodFetchTask().execute(getString(R.string.COOK_BOOK));
                shipuBtn.setBackgroundResource(R.drawable.shipu_);
                shiwuBtn.setBackgroundResource(R.xml.shiwu_selector);
                shouCanBtn.setBackgroundResource(R.xml.shoucang_selector);
            }
        });

        shouCanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need a login: the toast explains why LoginPage is opening instead.
                if (!PageHelper.checkLogin(FoodPage.this)) {
                    Toast.makeText(FoodPage.this, R.string.NO_SHOUCANG_TIP, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FoodPage.this, LoginPage.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(FoodPage.this, FoodBriefPage.class);
                    // The favorites path sends the key "currentType" with "SHOUCANG" and no "Id",
                    // unlike a row click, which sends "Type" and "Id".
                    intent.putExtra("FoodClassName", getString(R.string.COOK_SHOUCANG));
                    intent.putExtra("currentType", "SHOUCANG");
                    startActivity(intent);
                }
            }
        });

        // Runs the food tab's listener, so the first list and the button backgrounds are set as if
        // the user had tapped it.
        shiwuBtn.performClick();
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
     * 此页面点击返回直接跳转到首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the default Activity handling in onKeyDown is
        // skipped for every key, not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoActivity(HomePage.class);
        }
        return false;
    }

    /**
     * 根据类别查询类别列表的信息
     *
     * @param foodClassName 类别
     * @return 所属类别的食物食谱列表
     */
    private List<Map<String, Object>> getFoodClassList(String foodClassName) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            String msg;
            // The food class constant selects shiwu, and any other name, including the cookbook
            // constant, selects shipu. The same name is then used as the key of the array inside
            // that JSON.
            if (getString(R.string.FOOD_CLASS).equals(foodClassName)) {
                msg = shiwu;
            } else {
                msg = shipu;
            }

            JSONObject jsonObject = new JSONObject(msg);

            // If the key is missing, or an entry lacks "Id" or "Title", the JSONException is
            // caught and the entries parsed so far are returned. For example, a failure on the
            // third entry returns the first two.
            JSONArray names = jsonObject.getJSONArray(foodClassName);

            for (int i = 0; i < names.length(); i++) {
                JSONObject js = (JSONObject) names.opt(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // Ids are kept as strings here; FoodAdapter.getView parses them to int on every
                // bind.
                map.put("id", js.getString("Id"));
                map.put("title", js.getString("Title"));
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 食物适配器
     */
    final class FoodAdapter extends BaseAdapter {
        private LayoutInflater mInflater;//创建LayoutInflater来加载XML布局文件xxx_item.xml

        /**
         * 保存列表详情
         */
        List<Map<String, Object>> foodClasses;

        public FoodAdapter(List<Map<String, Object>> aFoodClasses) {
            foodClasses = aFoodClasses;
            mInflater = LayoutInflater.from(FoodPage.this);
        }

        /**
         * 返回条目的ID
         */
        public long getItemId(int position) {
            // The row position serves as the adapter id; the real category id is carried in the
            // ViewHolder instead.
            return position;
        }

        /**
         * 返回条目的数据
         */
        public Object getItem(int position) {
            return foodClasses.get(position);
        }

        /**
         * 返回列表条目数
         */
        public int getCount() {
            return foodClasses.size();
        }

        /**
         * 返回列表行
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            //ViewHolder模式
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the tag, so the views are looked up only when
            // a row is first inflated.
            if (convertView == null) {
                //加载布局文件xxx_item.xml
                convertView = mInflater.inflate(R.layout.food_item, null);
                //初始化ViewHolder
                holder = new ViewHolder();
                //获取控件
                holder.icon1 = (ImageView) convertView.findViewById(R.id.img);
                holder.text1 = (TextView) convertView.findViewById(R.id.title);
                //把ViewHolder保存起来
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //设定控件的数据
            holder.icon1.setBackgroundResource(R.drawable.dot);
            holder.text1.setText((String) foodClasses.get(position).get("title"));
            // Parsed again on each bind; an "Id" that is not a number throws NumberFormatException
            // here, on the UI thread.
            holder.id = Integer.parseInt((String) foodClasses.get(position).get("id"));

            return convertView;
        }
    }//class

    /**
     * 异步抓取食物类别
     *
     * @see android.os.AsyncTask
     */
    final class FoodFetchTask extends AsyncTask<Object, Void, Void> {

        /**
         * The type fetched; it becomes currentType when its list is shown.
         */
        private String type;

        public FoodFetchTask() {
        }

        /**
         * 1. 根据传入的类别获得要显示的类别对应的数据
         */
        @Override
        protected Void doInBackground(Object... params) {
            // String.valueOf turns a missing value into "null", which then selects shipu and fails
            // the key lookup, giving an empty list.
            type = String.valueOf(params[0]);
            foodClassList = getFoodClassList(type);

            return null;
        }

        /**
         * 2. 将数据显示到-列表中去
         */
        protected void onPostExecute(Void param) {
            // Set with the list it belongs to, so item clicks carry the type of the list shown.
            currentType = type;
            // The loading text is hidden once any fetch completes, whatever its result.
            TextView loadingInfo = (TextView) FoodPage.this.findViewById(R.id.Loading);
            loadingInfo.setVisibility(View.GONE);

            // An empty result shows the noneText view and leaves any previously set adapter in
            // place.
            if (foodClassList == null || foodClassList.isEmpty()) {
                TextView noneInfo = (TextView) FoodPage.this.findViewById(R.id.noneText);
                noneInfo.setVisibility(View.VISIBLE);
            } else {
                FoodAdapter adapter = new FoodAdapter(foodClassList);
                foodListView.setAdapter(adapter);
            }

        }
    }//class
}
