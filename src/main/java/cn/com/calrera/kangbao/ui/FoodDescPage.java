/*
 * Shows the food or cookbook entry passed in the Intent extra "Detail" and lets a logged-in user
 * add it to a meal or to favorites. initialActivityUI builds the views and listeners through
 * initComponent, then reads the extras, sets the header from "Type" and fills the views in
 * initValue. Each meal button opens RecFoodDescPage with its meal tag, the entry and "RecDate".
 * The favorite buttons start a FavSaveTask, which calls the remote schedule provider off the UI
 * thread and reports the outcome in a toast. Both actions first check login and otherwise send the
 * user to LoginPage.
 */
package cn.com.calrera.kangbao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.BitmapHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.thirdparty.ImageThreadLoader;
import cn.com.calrera.kangbao.vo.FoodDescVo;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 食物详细界面
 */
public class FoodDescPage extends BaseActivity {
    private TextView menuTitleView;//标题
    private TextView titleView;//标题
    private TextView heatView;//热量
    private TextView weightView;//重量
    private TextView zhishuView;//指数
    private TextView foodClassView;//类别
    private ImageView foodPicView;//图片
    /**
     * Each action has two buttons that share one listener, so both buttons of a pair always behave
     * the same.
     */
    private Button zaocanBtn, zaocanBtn1;//早餐按钮
    private Button wucanBtn, wucanBtn1;//午餐按钮
    private Button wancanBtn, wancanBtn1;//晚餐按钮
    private Button jiacanBtn, jiacanBtn1;//加餐按钮
    private Button favBtn, favBtn1;//收藏按钮
    /**
     * Read from the "Detail" extra. initValue and both click paths use it without a null check, so
     * the extra must be present.
     */
    private FoodDescVo detail;
    /**
     * Created once in initComponent. Every FavSaveTask uses it from its background thread.
     */
    private IScheduleProvider scheduleProvider;
    /**
     * currentType only chooses the header text. recDate is passed unchanged to RecFoodDescPage and
     * stays null when the "RecDate" extra is absent.
     */
    private String currentType, recDate;

    @Override
    public void initialActivityUI() {
        // Must run first because it calls setContentView; the findViewById calls in initValue
        // would return null before the layout is set.
        initComponent();

        Intent intent = getIntent();
        detail = (FoodDescVo) intent.getSerializableExtra("Detail");
        currentType = intent.getStringExtra("Type");
        recDate = intent.getStringExtra("RecDate");
        // The constant is the receiver of equals, so a missing "Type" extra (null) safely selects
        // the food title.
        if (getString(R.string.COOK_BOOK).equals(currentType)) {
            menuTitleView.setText(getString(R.string.COOKBOOK_CONTENT_TITLE));
        } else {
            menuTitleView.setText(getString(R.string.FOOD_CONTENT_TITLE));
        }
        initValue();

    }

    @SuppressWarnings("deprecation")
    private void initComponent() {
        // Every findViewById in this class, including the ones in initValue, depends on this
        // layout being set first.
        setContentView(R.layout.food_content);
        menuTitleView = (TextView) this.findViewById(R.id.topMenuTitle);
        titleView = (TextView) this.findViewById(R.id.foodTitle);
        heatView = (TextView) this.findViewById(R.id.foodHeat);
        weightView = (TextView) this.findViewById(R.id.foodWeight);
        zhishuView = (TextView) this.findViewById(R.id.foodZhiShu);
        foodClassView = (TextView) this.findViewById(R.id.foodClass);
        foodPicView = (ImageView) this.findViewById(R.id.foodPic);
        zaocanBtn = (Button) this.findViewById(R.id.zaocanBtn);
        zaocanBtn1 = (Button) this.findViewById(R.id.zaocanBtn1);
        wucanBtn = (Button) this.findViewById(R.id.wucanBtn);
        wucanBtn1 = (Button) this.findViewById(R.id.wucanBtn1);
        wancanBtn = (Button) this.findViewById(R.id.wancanBtn);
        wancanBtn1 = (Button) this.findViewById(R.id.wancanBtn1);
        jiacanBtn = (Button) this.findViewById(R.id.jiacanBtn);
        jiacanBtn1 = (Button) this.findViewById(R.id.jiacanBtn1);
        favBtn = (Button) this.findViewById(R.id.favBtn);
        favBtn1 = (Button) this.findViewById(R.id.favBtn1);
        // One listener per meal, carrying that meal's PageHelper constant, is shared by both
        // buttons of the pair; the variable is then reused for the next meal.
        MealOnClickListener mealListener = new MealOnClickListener(PageHelper.ZAOCAN);
        zaocanBtn.setOnClickListener(mealListener);
        zaocanBtn1.setOnClickListener(mealListener);
        mealListener = new MealOnClickListener(PageHelper.WUCAN);
        wucanBtn.setOnClickListener(mealListener);
        wucanBtn1.setOnClickListener(mealListener);
        mealListener = new MealOnClickListener(PageHelper.WANCAN);
        wancanBtn.setOnClickListener(mealListener);
        wancanBtn1.setOnClickListener(mealListener);
        mealListener = new MealOnClickListener(PageHelper.JIACAN);
        jiacanBtn.setOnClickListener(mealListener);
        jiacanBtn1.setOnClickListener(mealListener);

        // A single instance serves both favorite buttons; it keeps no state, so sharing it is
        // harmless.
        FavOnClickListener fav = new FavOnClickListener();
        favBtn.setOnClickListener(fav);
        favBtn1.setOnClickListener(fav);
        // Constructed after the views, but nothing clicks before initialActivityUI returns, so the
        // listeners always see it set.
        scheduleProvider = new RemoteScheduleProvider(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are paired: onResume here and onPause below must both stay, or
        // sessions stay open.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化食物详细界面的值
     */
    private void initValue() {
        //标题
        titleView.setText(detail.getName());
        //热量
        heatView.setText(new StringBuilder(getString(R.string.HEAT_TITLE))
                .append(detail.getHeat()).append(getString(R.string.HEAT_UNIT)));
        //重量
        weightView.setText(new StringBuilder(getString(R.string.WEIGHT_TITLE))
                .append(detail.getWeight()).append(getString(R.string.WEIGHT_UNIT)));
        //星级
        zhishuView.setText(new StringBuilder(getString(R.string.STAR_TITLE))
                .append(detail.getStars()).append(getString(R.string.STAR_UNIT)));
        //类别
        foodClassView.setText(new StringBuilder(getString(R.string.CATEGORY_TITLE))
                .append(detail.getCategory()));

        // Shows a cached image or a placeholder at once; the loader's callback replaces it when
        // the download finishes.
        setImageBitmap(foodPicView, detail.getImageUrl());

        // The two lists are parallel. contentList must have at least as many entries as titleList,
        // or contentList.get(i) throws.
        ArrayList<String> titleList = detail.getTitleList();
        ArrayList<String> contentList = detail.getContentList();


        // Only indexes 0 to 5 have matching slots (title01/content01 to title06/content06). With 8
        // titles, slots 1 to 6 are filled and made visible, and entries 7 and 8 are skipped with
        // no error.
        for (int i = 0; i < titleList.size(); i++) {
            String key = titleList.get(i);
            String value = contentList.get(i);
            // Each branch fills slot i+1 and also shows its four separator views, lineN0 to
            // lineN3, where N = i+1.
            if (i == 0) {
                TextView titleView01 = (TextView) this.findViewById(R.id.title01);
                TextView contentView01 = (TextView) this.findViewById(R.id.content01);

                titleView01.setText(key);
                contentView01.setText(value);

                titleView01.setVisibility(View.VISIBLE);
                contentView01.setVisibility(View.VISIBLE);

                View line10 = this.findViewById(R.id.line10);
                line10.setVisibility(View.VISIBLE);
                View line11 = this.findViewById(R.id.line11);
                line11.setVisibility(View.VISIBLE);
                View line12 = this.findViewById(R.id.line12);
                line12.setVisibility(View.VISIBLE);
                View line13 = this.findViewById(R.id.line13);
                line13.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                TextView titleView02 = (TextView) this.findViewById(R.id.title02);
                TextView contentView02 = (TextView) this.findViewById(R.id.content02);

                titleView02.setText(key);
                contentView02.setText(value);

                titleView02.setVisibility(View.VISIBLE);
                contentView02.setVisibility(View.VISIBLE);

                View line20 = this.findViewById(R.id.line20);
                line20.setVisibility(View.VISIBLE);
                View line21 = this.findViewById(R.id.line21);
                line21.setVisibility(View.VISIBLE);
                View line22 = this.findViewById(R.id.line22);
                line22.setVisibility(View.VISIBLE);
                View line23 = this.findViewById(R.id.line23);
                line23.setVisibility(View.VISIBLE);

            } else if (i == 2) {
                TextView titleView03 = (TextView) this.findViewById(R.id.title03);
                TextView contentView03 = (TextView) this.findViewById(R.id.content03);

                titleView03.setText(key);
                contentView03.setText(value);

                titleView03.setVisibility(View.VISIBLE);
                contentView03.setVisibility(View.VISIBLE);

                View line30 = this.findViewById(R.id.line30);
                line30.setVisibility(View.VISIBLE);
                View line31 = this.findViewById(R.id.line31);
                line31.setVisibility(View.VISIBLE);
                View line32 = this.findViewById(R.id.line32);
                line32.setVisibility(View.VISIBLE);
                View line33 = this.findViewById(R.id.line33);
                line33.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                TextView titleView04 = (TextView) this.findViewById(R.id.title04);
                TextView contentView04 = (TextView) this.findViewById(R.id.content04);

                titleView04.setText(key);
                contentView04.setText(value);

                titleView04.setVisibility(View.VISIBLE);
                contentView04.setVisibility(View.VISIBLE);

                View line40 = this.findViewById(R.id.line40);
                line40.setVisibility(View.VISIBLE);
                View line41 = this.findViewById(R.id.line41);
                line41.setVisibility(View.VISIBLE);
                View line42 = this.findViewById(R.id.line42);
                line42.setVisibility(View.VISIBLE);
                View line43 = this.findViewById(R.id.line43);
                line43.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                TextView titleView05 = (TextView) this.findViewById(R.id.title05);
                TextView contentView05 = (TextView) this.findViewById(R.id.content05);

                titleView05.setText(key);
                contentView05.setText(value);

                titleView05.setVisibility(View.VISIBLE);
                contentView05.setVisibility(View.VISIBLE);

                View line50 = this.findViewById(R.id.line50);
                line50.setVisibility(View.VISIBLE);
                View line51 = this.findViewById(R.id.line51);
                line51.setVisibility(View.VISIBLE);
                View line52 = this.findViewById(R.id.line52);
                line52.setVisibility(View.VISIBLE);
                View line53 = this.findViewById(R.id.line53);
                line53.setVisibility(View.VISIBLE);
            } else if (i == 5) {
                TextView titleView06 = (TextView) this.findViewById(R.id.title06);
                TextView contentView06 = (TextView) this.findViewById(R.id.content06);

                titleView06.setText(key);
                contentView06.setText(value);

                titleView06.setVisibility(View.VISIBLE);
                contentView06.setVisibility(View.VISIBLE);

                View line60 = this.findViewById(R.id.line60);
                line60.setVisibility(View.VISIBLE);
                View line61 = this.findViewById(R.id.line61);
                line61.setVisibility(View.VISIBLE);
                View line62 = this.findViewById(R.id.line62);
                line62.setVisibility(View.VISIBLE);
                View line63 = this.findViewById(R.id.line63);
                line63.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * timeTag is the PageHelper meal constant fixed when the listener is built, and it is
     * forwarded as the "TimeTag" extra.
     */
    class MealOnClickListener implements View.OnClickListener {
        private int timeTag;

        public MealOnClickListener(int timeTag) {
            this.timeTag = timeTag;
        }

        public void onClick(View v) {

            // When not logged in, it opens LoginPage and shows a toast, and nothing is recorded;
            // the user has to tap the meal again after logging in.
            if (!PageHelper.checkLogin(getApplicationContext())) {
                Intent intent = new Intent(FoodDescPage.this, LoginPage.class);
                startActivity(intent);
                Toast.makeText(FoodDescPage.this, R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT).show();
            } else {
                // Passes the meal tag, the full entry and the date through, so RecFoodDescPage
                // needs no lookup of its own.
                Intent intent = new Intent(FoodDescPage.this, RecFoodDescPage.class);
                intent.putExtra("TimeTag", timeTag);
                intent.putExtra("Detail", detail);
                intent.putExtra("RecDate", recDate);
                startActivity(intent);
            }
        }
    }

    class FavOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Same login gate as the meal buttons: no favorite is saved until the user logs in and
            // taps again.
            if (!PageHelper.checkLogin(getApplicationContext())) {
                Intent intent = new Intent(FoodDescPage.this, LoginPage.class);
                startActivity(intent);
                Toast.makeText(FoodDescPage.this, R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT).show();
            } else {
                // A new task is created on every click because an AsyncTask instance can execute
                // only once.
                new FavSaveTask().execute();
            }
        }
    }

    /**
     * Disables both favorite buttons on the UI thread before the network call and re-enables them
     * afterwards, so repeated taps cannot start a second save while one is running.
     */
    final class FavSaveTask extends AsyncTask<Object, Void, Void> {
        /**
         * Holds either the provider's result string or an exception message; onPostExecute
         * compares it against PageHelper.SUCCESS and PageHelper.EXISTED.
         */
        private String errorText = "";

        @Override
        protected void onPreExecute() {
            favBtn.setEnabled(false);
            favBtn1.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Object... arg0) {
            try {
                // userInfo[0] and userInfo[1] come from the stored cookie and are passed as the
                // provider's first two arguments. Any exception, including an index error, is
                // caught here.
                String[] userInfo = PageHelper.getCookieUser(FoodDescPage.this);
                errorText = scheduleProvider.addFavorite(userInfo[0], userInfo[1], detail.getFoodId());
            } catch (Exception e) {
                // getMessage may be null. Because onPostExecute calls equals on the constants, a
                // null message still ends in the failure toast.
                errorText = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            favBtn.setEnabled(true);
            favBtn1.setEnabled(true);
            // Exactly one of three toasts is shown: saved, already in favorites, or failed for any
            // other text.
            if (PageHelper.SUCCESS.equals(errorText)) {
                Toast.makeText(FoodDescPage.this, R.string.SHOUCANG_OK_MSG, Toast.LENGTH_SHORT).show();
            } else if (PageHelper.EXISTED.equals(errorText)) {
                Toast.makeText(FoodDescPage.this, R.string.SHOUCANG_EXIST_MSG, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FoodDescPage.this, R.string.SHOUCANG_FAIL_MSG, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getBottomButtonId() {
        // Tells the base activity which bottom tab to highlight; the food tab matches the list
        // page this screen is opened from.
        return R.id.radio_food;
    }

    private void setImageBitmap(final ImageView img, String imageUrl) {

        // Uses the disk-backed loader, so images fetched earlier can be returned synchronously
        // from cache.
        ImageThreadLoader loader = ImageThreadLoader.getOnDiskInstance(this);

        // loadImage returns a cached drawable immediately when it has one, otherwise null; the
        // listener fires later with the downloaded drawable.
        Drawable cacheImage = loader.loadImage(imageUrl, new ImageThreadLoader.ImageLoadedListener() {

            @Override
            public void imageLoaded(Drawable imageBitmap) {

                // The cast assumes the loader delivers a BitmapDrawable. The image is re-cornered
                // with radius 5 to match the synchronous path below.
                Bitmap bitmap = BitmapHelper.getFoodRoundedCornerBitmap(((BitmapDrawable) imageBitmap)
                        .getBitmap(), 5);

                img.setImageBitmap(bitmap);

            }

        });

        // With no cached image, the food_loading placeholder fills the view until the callback
        // arrives.
        if (cacheImage == null) {
            cacheImage = getResources().getDrawable(R.drawable.food_loading);
        }

        // The cached image and the placeholder get the same radius-5 rounding, so the picture
        // keeps its shape when the download replaces it.
        Bitmap bitmap = BitmapHelper
                .getFoodRoundedCornerBitmap(((BitmapDrawable) cacheImage).getBitmap(), 5);

        img.setImageBitmap(bitmap);
    }
}
