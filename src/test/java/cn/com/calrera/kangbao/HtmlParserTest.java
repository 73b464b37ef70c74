package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;

import cn.com.calrera.kangbao.helper.HtmlParser;
import cn.com.calrera.kangbao.vo.FoodBriefVo;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The pages HtmlParser reads are served here, reached through the JVM's HTTP proxy setting. */
public class HtmlParserTest {

	private static final String STAR = "<img src='/images/star.gif' />";
	private static final String LIST = "<li><span><a href=\"/shiwu/mifan\" title=\"米饭\">米饭</a></span></li>\n";
	private final Map<String, String> pages = new HashMap<String, String>();
	private HttpServer server;
	private String port;

	@Before
	public void servePages() throws Exception {
		pages.put("/food/classbigshow/Default.aspx?id=7&page=1",
				"<p><a href=\"/food/foodshow_123.html\"><img alt=\"米饭\" src=\"/food/images/foodpic/mifan.jpg\" width=\"80\"></a></p>\n"
				+ "<h3><a href=\"/food/foodshow_123.html\">米饭</a></h3>\n<p><b>别名：</b>白米饭</p>\n"
				+ "<p><b>热量：</b>116大卡（每100克）</p>\n<p>帮瘦指数： " + STAR + " " + STAR + " " + STAR + "\n</p>\n"
				+ "<p><a href=\"/food/foodshow_9.html\"><img alt=\"粥\" src=\"/food/images/foodpic/zhou.jpg\"></a></p>\n"
				+ "<h3><a href=\"/food/foodshow_9.html\">粥</a></h3>\n");
		pages.put("/sports/classshow/Default.aspx?id=2&page=1",
				"<a href=\"/sports/1.html\"><img alt=\"慢跑\" src=\"/food/images/sportspic/manpao.jpg\" width=\"60\"></a>\n"
				+ "<a href=\"/sports/1.html\" style=\"font-size:14px;\">慢跑</a>\n<p>消耗热量：250 千卡(30分钟)</p>\n");
		pages.put("/shiwu/mifan",
				"<div><a href='/food/big/mifan.jpg' target='_blank'><img src='/s.jpg' alt='米饭'/></a></div>\n"
				+ "<h1>米饭的热量和减肥功效</h1>\n<p><b>热量</b>：<span><em>116</em>大卡(100克)</span></p>\n"
				+ "<p><b>分类</b>：<a href=\"/c/1\">谷薯芋</a>，<a href=\"/c/2\">米饭类</a></p>\n"
				+ "<span class=\"x\">功效</span>：<a href=\"#\"><span>4星</span></a>\n"
				+ "<h2>营养价值</h2>\n<p>提供碳水化合物。<br/>适量食用。</p>\n\n<p><a href=\"/tips\">小贴士</a>搭配蔬菜</p>\n<div></div>\n"
				+ "<h2>空的</h2>\n<div></div>\n");
		pages.put("/food/view_type/5?page=1", LIST);
		pages.put("/food/search?keyword=rice", LIST);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null
					? "" : "?" + exchange.getRequestURI().getRawQuery()));
			byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop() {
		System.setProperty("http.proxyPort", port);
		server.stop(0);
	}

	@Test
	public void pagesAreParsedIntoTheirValueObjects() {
		List<FoodBriefVo> outlines = HtmlParser.getFoodOutlineList(7, 1);
		assertEquals(2, outlines.size());
		FoodBriefVo rice = outlines.get(0);
		assertEquals(Arrays.asList("米饭", "白米饭", "http://bangso.com/food/images/foodpic/mifan.jpg",
				"http://bangso.com/food/foodshow_123.html"), Arrays.asList(rice.getName(), rice.getAlias(), rice.getImageUrl(), rice.getUrl()));
		assertEquals(116f, rice.getHeart(), 0);
		assertEquals(100f, rice.getWeight(), 0);
		assertEquals(3, rice.getStars());
		assertEquals("粥", outlines.get(1).getName());

		List<SportBriefVo> sports = HtmlParser.getSportsOutlineList(2, 1);
		assertEquals(1, sports.size());
		assertEquals(Arrays.asList("慢跑", "http://bangso.com/food/images/sportspic/manpao.jpg", "30分钟"),
				Arrays.asList(sports.get(0).getName(), sports.get(0).getImageUrl(), sports.get(0).getDesc()));
		assertEquals(250f, sports.get(0).getHeat(), 0);

		FoodDescVo detail = HtmlParser.getFoodDetail("http://www.boohee.com/shiwu/mifan");
		assertEquals(Arrays.asList("米饭", "/food/big/mifan.jpg", "谷薯芋,米饭类"),
				Arrays.asList(detail.getName(), detail.getImageUrl(), detail.getCategory()));
		assertEquals(116f, detail.getHeat(), 0);
		assertEquals(100f, detail.getWeight(), 0);
		assertEquals(4, detail.getStars());
		assertEquals(Arrays.asList("营养价值"), detail.getTitleList());
		assertEquals(Arrays.asList("提供碳水化合物。\n适量食用。小贴士 搭配蔬菜\n"), detail.getContentList());

		assertEquals("米饭", HtmlParser.getFoodListByCategoryId(3, 5, 1).get(0).getName());
		assertEquals(1, HtmlParser.getFoodListBySearch("rice", 1).size());
	}
}
