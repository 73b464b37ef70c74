/*
 * Checks that HtmlParser turns site pages into value objects: food outline lists paged ten at a
 * time, a food's detail with its sections, sport outlines, keyword search and category listings.
 * The parsed rice detail is compared field by field with the record RemoteDataProvider returns for
 * the same id.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.calrera.kangbao.helper.HtmlParser;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.vo.FoodBriefVo;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The web sites HtmlParser reads are the backend stand-in's, reached through the build's proxy. */
public class HtmlParserTest extends AppTestCase {

	private static List<String> names(List<FoodDescVo> foods) {
		List<String> names = new ArrayList<String>();
		for (FoodDescVo food : foods) {
			names.add(food.getName());
		}
		return names;
	}

	@Test
	public void sitePagesAreParsedIntoTheSeededItems() {
		List<FoodBriefVo> grains = HtmlParser.getFoodOutlineList(1, 1);
		assertEquals(10, grains.size());
		// Category 1 has twelve foods, ten on page 1 and two on page 2.
		assertEquals(2, HtmlParser.getFoodOutlineList(1, 2).size());
		FoodBriefVo rice = grains.get(0);
		assertEquals(Arrays.asList("米饭", "http://bangso.com/food/foodshow_1.html", "http://bangso.com/food/images/foodpic/1.jpg"),
				Arrays.asList(rice.getName(), rice.getUrl(), rice.getImageUrl()));
		assertEquals(Arrays.asList(116f, 100f, 4f), Arrays.asList(rice.getHeat(), rice.getWeight(), (float) rice.getStars()));

		FoodDescVo seeded = new RemoteDataProvider(null).getFood(1);
		FoodDescVo detail = HtmlParser.getFoodDetail(rice.getUrl());
		// The provider's content list can be longer than its titles, so only its first entries,
		// one per title, are compared with what the parser read.
		assertEquals(Arrays.asList(seeded.getName(), seeded.getHeat(), seeded.getWeight(), seeded.getStars(), seeded.getTitleList(),
				seeded.getContentList().subList(0, seeded.getTitleList().size())), Arrays.asList(detail.getName(), detail.getHeat(), detail.getWeight(), detail.getStars(),
				detail.getTitleList(), detail.getContentList()));
		// The category reads as the category name followed by the food name, separated by a comma.
		assertEquals("谷薯芋、杂豆、主食,米饭", detail.getCategory());
		// An unknown food page gives null rather than an empty object.
		assertNull(HtmlParser.getFoodDetail("http://bangso.com/food/foodshow_999.html"));

		List<SportBriefVo> balls = HtmlParser.getSportsOutlineList(2, 1);
		assertEquals(3, balls.size());
		assertEquals(Arrays.asList("篮球", "30分钟"), Arrays.asList(balls.get(0).getName(), balls.get(0).getDesc()));
		assertEquals(270f, balls.get(0).getHeat(), 0);

		assertEquals(Arrays.asList("鸡胸肉", "猪肉(肥瘦)"), names(HtmlParser.getFoodListBySearch("肉", 1)));
		// The % in the keyword has to survive the request to find the match.
		assertEquals(Arrays.asList("100%橙汁"), names(HtmlParser.getFoodListBySearch("100%橙汁", 1)));
		assertEquals(Arrays.asList("苹果", "西红柿", "黄瓜"), names(HtmlParser.getFoodListByCategoryId(3, 4, 1)));
		assertEquals(Arrays.asList("紫菜蛋花汤"), names(HtmlParser.getFoodListByCategoryId(4, 12, 1)));
	}
}
