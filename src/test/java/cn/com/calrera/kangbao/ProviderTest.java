/*
 * Checks two backend queries: similar foods for a food id and page, and the minutes recorded for
 * one sport on one day. The minutes come back as a string, and as null for a day with no record or
 * for a wrong password.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;

import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.vo.FoodDescVo;

import java.util.List;

import org.junit.Test;

public class ProviderTest extends AppTestCase {

	@Test
	public void similarFoodsAndRecordedMinutesComeFromTheBackend() {
		List<FoodDescVo> similar = new RemoteDataProvider(null).getSimilarFoods(13, 1);
		assertEquals(2, similar.size());
		assertEquals("鸡胸肉", similar.get(0).getName());
		assertEquals("蛋类、肉类及制品", similar.get(1).getCategory());

		String user = login();
		RemoteScheduleProvider schedule = new RemoteScheduleProvider(null);
		schedule.recordSport(user, "pw", "2026-11-20", "25", "5");
		assertEquals("25", schedule.findRecSportMinutes(user, "pw", "2026-11-20", "5"));
		assertEquals(null, schedule.findRecSportMinutes(user, "pw", "2026-11-21", "5"));
		assertEquals(null, schedule.findRecSportMinutes(user, "other", "2026-11-20", "5"));
	}
}
