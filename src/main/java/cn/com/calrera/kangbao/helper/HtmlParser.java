/*
 * Scrapes food and sport data from two web sites: fetch a page over HTTP, read it line by line as
 * UTF-8 and apply regular expressions to each line. MessageFormat fills the urlList templates with
 * a category or keyword and a page number. The food list and search methods find detail links on a
 * listing page and call getFoodDetail for each, one request per item. The outline methods build
 * brief records instead: an image line starts a record and later lines fill in the newest one.
 * Failures are printed and yield a shorter or empty list, or a null detail.
 */
package cn.com.calrera.kangbao.helper;

import cn.com.calrera.kangbao.vo.FoodBriefVo;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
	
	/**
	 * Group 4 of SportNamePattern is the sport name after the inline style, and group 2 of
	 * SportImagePattern is the site-relative picture path. In SportHeatPattern, group 2 is the
	 * calorie number and group 4 the text inside the parentheses after it.
	 */
	public static final Pattern SportNamePattern = Pattern.compile("(<a href=)([^>]+)(font-size:14px;\">)([>a-zA-Z0-9() （）,，一-龥- ]*)(</a>)");
	public static final Pattern SportImagePattern = Pattern.compile("(<img alt=[^/]+)(/food/images/sportspic/[a-z_0-9A-Z]+.jpg)([^>]+></a>)");
	public static final Pattern SportHeatPattern = Pattern.compile("(消耗热量：)([0-9.]+)([^\\(]+\\()([^\\)]+)\\)</p>");
	
	/**
	 * Outline-page patterns. Alias text is group 2 and class name group 4, and the class-name
	 * group 2 holds the link attributes the numeric id comes from. Heat group 2 holds the number
	 * and weight text, star group 2 the run of star images, and image group 4 the relative picture
	 * path.
	 */
	public static final Pattern FoodAliasPattern = Pattern.compile("(<p><b>别名：</b>)([a-zA-Z0-9()（），一-龥- ]*)(</p>)");
	public static final Pattern FoodClassNamePattern = Pattern.compile("(<h3><a)([^>]+)([>])([a-zA-Z0-9()（），一-龥]*)(</a></h3>)");
	public static final Pattern FoodHeatValPattern = Pattern.compile("(<p><b>热量：</b>)([0-9.() （），一-龥]+)(</p>)");
	public static final Pattern FoodStarValPattern = Pattern.compile("(帮瘦指数：[ ]{1})((?:<img src='/images/star.gif' />[ ]*)*)");
	public static final Pattern FoodImagePattern = Pattern.compile("(<img alt=\")([a-zA-Z0-9()（），一-龥]*)(\" src=\")(/food/images/foodpic/[a-z_0-9A-Z.]+)([^>]*)(></a></p>)");
	
	// For Food Detail
	public static final Pattern FoodNamePattern = Pattern.compile("([a-zA-Z0-9()（）,，%.一-龥- ]+)(的热量和减肥功效</h1>)");
	public static final Pattern FoodOutlinePattern = Pattern.compile("([^别]*)([别]*)([^热]+)(热量</b>)([^每]+)(每[^指]+)(指[^分]+)(分[^来]+)(来源</b>)([^p]+)([^b]+)([^餐]+)(餐[^餐]+)(餐[^餐]+)(餐[^餐]*)([^>]+)(>[^>]+)(></p>)");
	public static final Pattern FoodLargeImagePattern = Pattern.compile("(<img src=\")(/food/images/foodpic/[a-z_0-9A-Z._]+)([^>]*)(></a></span>)");
	
	
	public static final String BASE_URL_1="http://bangso.com";
	public static final String BASE_URL_2="http://www.boohee.com";
	
	/**
	 * Index order matters. 0 is food category pages, 1 sport category pages, 2 food detail by id,
	 * 5 the first search page and 6 later search pages. getFoodListByCategoryId takes its index
	 * from the caller's type argument.
	 */
	public static final List<String> urlList = 
		Arrays.asList(BASE_URL_1+"/food/classbigshow/Default.aspx?id={0}&page={1}",//食物
					  BASE_URL_1+"/sports/classshow/Default.aspx?id={0}&page={1}",//运动
					  BASE_URL_1+"/food/foodshow_{0}.html",//食物详细
					  BASE_URL_2+"/food/view_type/{0}?page={1}",
					  BASE_URL_2+"/food/view_group/{0}?page={1}",
					  BASE_URL_2+"/food/search?keyword={0}",
					  BASE_URL_2+"/food/search?keyword={0}&page={1}");

	/**
	 * 从URL地址获取FoodDesc对象
	 * 
	 * @param url
	 * @return
	 */
	public static FoodDescVo getFoodDetail(String url) {
		// Stays null when the connection fails, the status is not 200 or the page breaks off;
		// otherwise fields not found on the page keep their defaults.
		FoodDescVo detail = null;
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 skips the body and leaves detail null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(in, Charset.forName("UTF-8")));
				
				// These patterns target the second site's detail page, and every line is tried
				// against all of them. One line can set several fields, and a later match
				// overwrites an earlier value.
				Pattern SAMPLE = Pattern.compile("(<div><[^']+')([^']+)('[^>]+><[^>]+></a></div>)");
				Pattern SAMPLE_NAME = Pattern.compile("(<h1[^>]*>)([^<]*)([<]*[^>]*[>]*</h1>)");
				Pattern SAMPLE_HEAT = Pattern.compile("(<p><[^>]*>热量<[^>]*>[^<]*<[^>]*><[^>]*>)([0-9.]+)(<[^>]*>)([^<]*)(</span></p>)");
				Pattern SAMPLE_CATEGORY = Pattern.compile("(<p><[^>]*>分类<[^>]*>[^<]*<[^>]*>)([^<]*)(<[^>]*>[^<]*<[^>]*>)([^<]*)(</a></p>)");
				Pattern SAMPLE_EFFECTIVITY = Pattern.compile("<span[^>]*>功效<[^>]*>[^<]*<[^>]*><[^>]*core-food-bar.gif\"/></a>");
				Pattern SAMPLE_STAR = Pattern.compile("(<span[^>]*>功效<[^>]*>[^<]*<[^>]*><[^>]*>)([0-9]星)(</span></a>)");
				Pattern SAMPLE_DETAIL = Pattern.compile("(<h2>)([^<]+)(</h2>)");	
				Pattern SAMPLE_DETAIL_MATCH = Pattern.compile("(<p>)(.+</p>)");	
				Pattern SAMPLE_DETAIL_MATCH2 = Pattern.compile("(<a[^>]*>)([^<]+)(</a>)([^<]+)(</p>)");
				
				// Created only after a 200 response, so a non-null result means the page was
				// opened and read to its end.
				detail = new FoodDescVo();
				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;

					try {
						Matcher imageMatcher = SAMPLE.matcher(line);
				        if(imageMatcher.find()){
				        	detail.setImageUrl(imageMatcher.group(2));
				        }
				        
						Matcher nameMatcher = SAMPLE_NAME.matcher(line);
				        if(nameMatcher.find()){
				        	// Strips &nbsp; entities and the fixed heading suffix, leaving just
				        	// the food name.
				        	detail.setName(nameMatcher.group(2).replaceAll("&nbsp;", "").replaceAll("的热量和减肥功效", ""));
				        }	
				        
						Matcher heatMatcher = SAMPLE_HEAT.matcher(line);
				        if(heatMatcher.find()){
				        	detail.setHeat(Float.parseFloat(heatMatcher.group(2)));
				        	// Group 4 is the amount text after the heat value. Removing everything
				        	// but digits and dots leaves its number, so "per 100 g" yields 100.
				        	detail.setWeight(Float.parseFloat(heatMatcher.group(4).replaceAll("[^0-9.]+", "")));
				        }	
				        
						Matcher categoryMatcher = SAMPLE_CATEGORY.matcher(line);
				        if(categoryMatcher.find()){
				        	// The two captured parts are joined by a comma: "A" and "B" give
				        	// "A,B".
				        	detail.setCategory(new StringBuilder(categoryMatcher.group(2)).append(",").append(categoryMatcher.group(4)).toString());
				        }
				        
				        Matcher starBarMatcher = SAMPLE_EFFECTIVITY.matcher(line);
				        // The full bar image means 5 stars. A numeric star text on the same or a
				        // later line overwrites it, so "3星" gives 3.
				        if (starBarMatcher.find()) {
				        	detail.setStars(5);
				        }
				        
				        Matcher starMatcher = SAMPLE_STAR.matcher(line);
				        if (starMatcher.find()) {
				        	detail.setStars(Integer.parseInt(starMatcher.group(2).replaceAll("[^0-9]+", "")));
				        }
				        
				        // An h2 heading starts a section, and the following lines are consumed
				        // here, skipping blank ones, for as long as they contain a <p>. The first
				        // other line ends the section. It is not tried against the field patterns,
				        // because the outer loop then reads a fresh line.
				        Matcher detailTitleMatcher = SAMPLE_DETAIL.matcher(line);
				        if (detailTitleMatcher.find()) {
				        	String title = detailTitleMatcher.group(2);
				        	StringBuilder str = new StringBuilder("");
				        	
				        	while (true) {
				        		line = bufferedReader.readLine();
				        		if (line == null) break;
				        		if (StringHelper.isEmpty(line.trim())) continue;
				        		
				        		Matcher detailMatcher = SAMPLE_DETAIL_MATCH.matcher(line);
				        		if (detailMatcher.find()) {
				        			Matcher detailMatcher2 = SAMPLE_DETAIL_MATCH2.matcher(detailMatcher.group(2).trim());
				        			// A paragraph made of a link followed by text becomes the link
				        			// text, a space and the trailing text, ending in a newline.
				        			// Any other paragraph is kept with <br/> turned into newlines
				        			// and </p> removed.
				        			if (detailMatcher2.find()) {
				        				str.append(new StringBuilder(detailMatcher2.group(2)).append(" ").append(detailMatcher2.group(4)).toString()).append("\n");
				        			} else {
				        				str.append(detailMatcher.group(2).trim().replaceAll("<br/>", "\n").replaceAll("</p>", ""));
				        			}
				        		} else {
				        			break;
				        		}
				        	}
				        	
				        	// A heading whose section yielded no text is dropped, so titleList and
				        	// contentList grow together and matching indexes pair a title with its
				        	// content.
				        	if (str.length() != 0) {
				        		detail.getTitleList().add(title);
				        		detail.getContentList().add(str.toString());
				        	}
				        	
				        	// Reaching end of input inside a section also ends the outer read.
				        	if (line == null) break;
				        }
					} catch (Exception e) {
						// A failure on one line, such as a number that won't parse, is printed and
						// reading goes on with the next line.
						e.printStackTrace();
					}
				}
				in.close();
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A page that broke off while being read gives no food either.
			detail = null;
		} finally {
			if (conn != null) conn.disconnect();
		}
		
		return detail;
	}
	
	/**
	 * 
	 * @param type, urlList 中的地址索引
	 * @param categoryId
	 * @param pageIndex
	 * @return
	 */
	public static List<FoodDescVo> getFoodListByCategoryId(int type, int categoryId, int pageIndex) {
		List<FoodDescVo> lists = new ArrayList<FoodDescVo>();
		HttpURLConnection conn = null;
		try {
			// Numbers are passed as strings because MessageFormat would format an Integer with
			// grouping, turning page 1000 into "1,000" in the URL.
			String strUrl = MessageFormat.format(urlList.get(type),""+categoryId,""+pageIndex) ;
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
	
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(in, Charset.forName("UTF-8")));

				// Group 2 is the site-relative href of a link closed by </a></span>, and it is
				// prefixed with the second site's base.
				Pattern SAMPLE = Pattern.compile("(<[^>]*><[^\"]+\")([^\"]+)(\"[^>]+>)([^<]+)[<]*[^>]*[>]*</a></span>");

				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;
					
					try {
						Matcher matcher = SAMPLE.matcher(line);
				        if(matcher.find()){
				        	// Each hit fetches a detail page synchronously inside this read loop,
				        	// so the time grows with the item count and callers must run off the
				        	// main thread. A failed detail fetch returns null and that item is
				        	// skipped.
				        	FoodDescVo fd = getFoodDetail(BASE_URL_2+matcher.group(2));
				        	if (fd != null) lists.add(fd);
				        }
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				in.close();
			}
		} catch (Exception e) {
			// Items gathered before the failure are still returned.
			e.printStackTrace();
			
		} finally {
			if (conn != null) conn.disconnect();
		}
		
		
		
		return lists;
	}
	
	/**
	 * 
	 * @param condition, 搜索关键字
	 * @param pageIndex
	 * @return
	 */
	public static List<FoodDescVo> getFoodListBySearch(String condition, int pageIndex) {
		List<FoodDescVo> lists = new ArrayList<FoodDescVo>();
		HttpURLConnection conn = null;
		try {
			// The keyword is URL-encoded as UTF-8; spaces become '+'.
			String s = URLEncoder.encode(condition, "UTF-8");
			
			String strUrl;
			
			// The first page uses template 5, which has no page parameter. Later pages use
			// template 6, so page 3 appends "&page=3".
			if (pageIndex == 1) {
				strUrl = MessageFormat.format(urlList.get(5), s) ;
			} else {
				strUrl = MessageFormat.format(urlList.get(6), s, ""+pageIndex) ;
			}
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
	
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(in, Charset.forName("UTF-8")));

				// Same link pattern as the category listing, applied to search result pages.
				Pattern SAMPLE = Pattern.compile("(<[^>]*><[^\"]+\")([^\"]+)(\"[^>]+>)([^<]+)[<]*[^>]*[>]*</a></span>");

				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;
					
			
					try {
						Matcher matcher = SAMPLE.matcher(line);
				        if(matcher.find()){
				        	FoodDescVo fd = getFoodDetail(BASE_URL_2+matcher.group(2));
				        	if (fd != null) lists.add(fd);
				        }
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		
		return lists;
	}
	
	/**
	 * 获取运动项目列表
	 * @param categoryId
	 * @param pageIndex
	 */
	public static List<SportBriefVo> getSportsOutlineList(int categoryId, int pageIndex) {
		List<SportBriefVo> lists = new ArrayList<SportBriefVo>();
		HttpURLConnection conn = null;
		try {
			String strUrl = MessageFormat.format(urlList.get(1),""+categoryId,pageIndex+"") ;
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
	
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(in, Charset.forName("UTF-8")));

				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;

					try {
						// Order matters: an image line opens a new SportBriefVo, and name and heat
						// lines update the last one in the list. A name or heat line before any
						// image makes lists.get(-1) throw, and the per-line catch absorbs it.
						Matcher imageMatcher = SportImagePattern.matcher(line);
				        if(imageMatcher.find()){
				        	SportBriefVo sportOutline = new SportBriefVo();
				        	// The relative picture path is joined to the first site's base.
				        	sportOutline.setImageUrl(BASE_URL_1+imageMatcher.group(2));
				        	lists.add(sportOutline);
				        }
				        
						Matcher nameMatcher = SportNamePattern.matcher(line);
				        if(nameMatcher.find()){
				        	SportBriefVo sportOutline = lists.get(lists.size()-1); 
				        	sportOutline.setName(nameMatcher.group(4));
				        }			
				        
						Matcher heatMatcher = SportHeatPattern.matcher(line);
				        if(heatMatcher.find()){
				        	SportBriefVo sportOutline = lists.get(lists.size()-1); 
				        	sportOutline.setHeat(Float.parseFloat(heatMatcher.group(2)));
				        	sportOutline.setDesc(heatMatcher.group(4));
				        }		
						
					} catch (Exception e) {
						// Only a message is printed here, without the stack trace, and reading
						// continues with the next line.
						System.out.println("Call Method: getSportsOutlineList("+categoryId+","+pageIndex+"), error happened.");
					}
				}
				in.close();
			}
		} catch (Exception e) {
			System.out.println("Call Method: getSportsOutlineList("+categoryId+","+pageIndex+"), error happened.");
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return lists;
	}
	
	public static List<FoodBriefVo> getFoodOutlineList(int categoryId, int pageIndex) {
		List<FoodBriefVo> lists = new ArrayList<FoodBriefVo>();
		HttpURLConnection conn = null;
		try {
			String strUrl = MessageFormat.format(urlList.get(0),""+categoryId,pageIndex+"") ;
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
	
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(in, Charset.forName("UTF-8")));

				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;

					try {
						Matcher imageMatcher = FoodImagePattern.matcher(line);
				        if(imageMatcher.find()){
				        	
				        	FoodBriefVo foodOutline = new FoodBriefVo();
				        	// Group 4 is the relative picture path, joined to the first site's
				        	// base; the new record is filled in by the lines that follow.
				        	foodOutline.setImageUrl(BASE_URL_1+imageMatcher.group(4));
				        	lists.add(foodOutline);
				        }
				        
						Matcher nameMatcher = FoodClassNamePattern.matcher(line);
				        if(nameMatcher.find()){
				        	FoodBriefVo foodOutline = lists.get(lists.size()-1); 
				        	foodOutline.setName(nameMatcher.group(4));
				        	// The first run of digits in the link attributes is taken as the food
				        	// id; an href containing "foodshow_123.html" gives "123". Template 2
				        	// then builds the detail URL from it.
				        	String id = nameMatcher.group(2).replaceAll("[^0-9]", " ").trim().split(" ")[0];
				        	foodOutline.setUrl(MessageFormat.format(urlList.get(2), id));
				        }			
				        
						Matcher heatMatcher = FoodHeatValPattern.matcher(line);
				        if(heatMatcher.find()){
				        	// group() is the whole match, tags included, and they hold no digits.
				        	// Turning every run of other characters into a space leaves the heat
				        	// first and the weight second: "52 (100 g)" gives 52 and 100.
				        	String[] nums = heatMatcher.group().replaceAll("[^0-9.]+", " ").trim().split(" ");
				        	FoodBriefVo foodOutline = lists.get(lists.size()-1); 
				        	foodOutline.setHeat(Float.parseFloat(nums[0]));
				        	foodOutline.setWeight(Float.parseFloat(nums[1]));
				        }
						
				        Matcher starMatcher = FoodStarValPattern.matcher(line);
				        if(starMatcher.find()){
				        	// Each star image becomes "A " and the tokens equal to "A" are counted, so
				        	// images side by side or apart each count once: "A A " gives 2 stars.
				        	String[] result = starMatcher.group(2).replaceAll("<img src='/images/star.gif' />", "A ").split(" ");
				        	FoodBriefVo foodOutline = lists.get(lists.size()-1); 
				        	// An empty run of images splits into one empty token, so the count
				        	// ends at 0.
				        	foodOutline.setStars(result.length);
				        	for (int i=0;i<result.length;i++) {
				        		if (!"A".equals(result[i]))
				        			foodOutline.setStars(foodOutline.getStars()-1);
				        	}
				        }
				        
				        
				        // Fills the alias of the newest record, like the name, heat and star lines
				        // above.
				        Matcher aliasMatcher = FoodAliasPattern.matcher(line);
				        if(aliasMatcher.find()){
				        	FoodBriefVo foodOutline = lists.get(lists.size()-1); 
				        	foodOutline.setAlias(aliasMatcher.group(2));
				        }	
						
					} catch (Exception e) {
						System.out.println("Call Method: getFoodOutlineList("+categoryId+","+pageIndex+"), error happened.");
					}
				}
				in.close();
			}
		} catch (Exception e) {
			System.out.println("Call Method: getFoodOutlineList("+categoryId+","+pageIndex+"), error happened.");
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return lists;
	}


}
