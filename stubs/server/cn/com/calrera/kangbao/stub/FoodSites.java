package cn.com.calrera.kangbao.stub;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two food web sites that HtmlParser reads (BASE_URL_1 and BASE_URL_2), which
 * can't be reached here. MobileService serves it on its port, so HtmlParser's requests reach it
 * through the HTTP proxy setting unchanged; it routes by path. Each page is built from the seeded
 * foods and sports, in the markup HtmlParser's patterns read, one piece a line: the food and sport
 * lists of a category, the type and group lists and the search results (10 a page), and the food
 * page behind each list row's link. Any other path answers 404.
 */
class FoodSites {

	private static final String STAR = "<img src='/images/star.gif' />";
	private static final Pattern FOOD_PAGE = Pattern.compile("/food/foodshow_([0-9]+)\\.html");
	private static final Pattern TYPE_OR_GROUP = Pattern.compile("/food/view_(type|group)/([0-9]+)");

	private final Map<String, Map<String, String>> foods;
	private final Map<String, Map<String, String>> sports;

	FoodSites(Map<String, Map<String, String>> foods, Map<String, Map<String, String>> sports) {
		this.foods = foods;
		this.sports = sports;
	}

	void answer(HttpExchange exchange) {
		Map<String, String> q = MobileService.query(exchange.getRequestURI().getRawQuery());
		String page;
		try {
			page = page(exchange.getRequestURI().getPath(), q);
		} catch (RuntimeException e) {
			page = null;
		}
		MobileService.send(exchange, page == null ? 404 : 200, "text/html; charset=UTF-8",
				(page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
	}

	private String page(String path, Map<String, String> q) {
		Matcher food = FOOD_PAGE.matcher(path), list = TYPE_OR_GROUP.matcher(path);
		StringBuilder html = new StringBuilder();
		if (path.equals("/food/classbigshow/Default.aspx")) {
			for (Map<String, String> f : items(foods, q)) {
				String link = "<a href=\"/food/foodshow_" + f.get("foodId") + ".html\">";
				html.append("<p>" + link + "<img alt=\"" + f.get("name") + "\" src=\"/food/images/foodpic/" + f.get("foodId")
						+ ".jpg\" width=\"80\"></a></p>\n");
				html.append("<h3>" + link + f.get("name") + "</a></h3>\n");
				html.append("<p><b>热量：</b>" + f.get("heat") + "大卡（每" + f.get("weight") + "克）</p>\n");
				html.append("<p>帮瘦指数： " + String.join("", Collections.nCopies(Integer.parseInt(f.get("stars")), STAR)) + "</p>\n");
			}
		} else if (path.equals("/sports/classshow/Default.aspx")) {
			for (Map<String, String> s : items(sports, q)) {
				String link = "<a href=\"/sports/" + s.get("Id") + ".html\"";
				html.append(link + "><img alt=\"" + s.get("name") + "\" src=\"/food/images/sportspic/sport_" + s.get("Id")
						+ ".jpg\" width=\"60\"></a>\n");
				html.append(link + " style=\"font-size:14px;\">" + s.get("name") + "</a>\n");
				html.append("<p>消耗热量：" + s.get("heat") + " 千卡(" + s.get("desc") + "分钟)</p>\n");
			}
		} else if (food.matches()) {
			Map<String, String> f = foods.get(food.group(1));
			String image = "/food/images/foodpic/" + f.get("foodId") + ".jpg";
			html.append("<div><a href='" + image + "' target='_blank'><img src='" + image + "' alt='" + f.get("name") + "'/></a></div>\n");
			html.append("<h1>" + f.get("name") + "的热量和减肥功效</h1>\n");
			html.append("<p><b>热量</b>：<span><em>" + f.get("heat") + "</em>大卡(" + f.get("weight") + "克)</span></p>\n");
			html.append("<p><b>分类</b>：<a href=\"/food/view_type/" + f.get("categoryId") + "\">" + f.get("category") + "</a>，<a href=\""
					+ path + "\">" + f.get("name") + "</a></p>\n");
			html.append("<p><span>功效</span>：<a href=\"#\"><span>" + f.get("stars") + "星</span></a></p>\n");
			for (int i = 1; i <= 8; i++) {
				if (!f.get("title" + i).isEmpty()) {
					html.append("<h2>" + f.get("title" + i) + "</h2>\n<p>" + f.get("text" + i) + "</p>\n<div></div>\n");
				}
			}
		} else if (list.matches() || path.equals("/food/search")) {
			if (list.matches()) {
				q.put("id", list.group(2));
			} else {
				q.put("exp", q.get("keyword"));
			}
			for (Map<String, String> f : items(foods, q)) {
				html.append("<li><span><a href=\"/food/foodshow_" + f.get("foodId") + ".html\" title=\"" + f.get("name") + "\">"
						+ f.get("name") + "</a></span></li>\n");
			}
		} else {
			return null;
		}
		return html.toString();
	}

	/** One page of the items of the category ("id") or whose name holds the keyword ("exp"). */
	private static List<Map<String, String>> items(Map<String, Map<String, String>> items, Map<String, String> q) {
		return MobileService.page(MobileService.match(items, q), q.getOrDefault("page", "1"));
	}
}
