/*
 * Drives the register, login and profile pages end to end against the backend. Each test checks
 * the toasts, the locally stored login that getCookieUser reads back, and the backend's own
 * records. Each test uses a fresh user name, except the check that the existing "demo" user is
 * refused.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.ui.HomePage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RegisterPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestCase {

	/**
	 * Fills every register field for a 28-year-old woman, 160 cm and 55 kg, with the password
	 * secret, so each check can vary just the name or email.
	 */
	private static void fill(Activity page, String name, String email) {
		type(page, R.id.username, name);
		type(page, R.id.password, "secret");
		type(page, R.id.email, email);
		((RadioButton) page.findViewById(R.id.sexFemale)).setChecked(true);
		type(page, R.id.age, "28");
		type(page, R.id.height, "160");
		type(page, R.id.weight, "55");
		type(page, R.id.mobile, "+8613900000000");
	}

	/**
	 * The stored login as getCookieUser returns it; the assertions read it as name, password,
	 * height, sex and age, in that order.
	 */
	private static String[] stored() {
		return PageHelper.getCookieUser(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerSavesTheUserAndOpensHome() throws Exception {
		LoginPage login = open(LoginPage.class);
		click(login, R.id.btnReg);
		Activity register = next(login);
		assertEquals("注册", text(register, R.id.topMenuTitle));
		fill(register, "newcomer", "new@kangbao.cn");
		click(register, R.id.btnReg);
		assertEquals("保存成功！", toast());
		// Height is stored as the float's text, so a typed 160 becomes "160.0".
		assertArrayEquals(new String[] { "newcomer", "secret", "160.0", "F", "28" }, stored());
		// Reads the record back from the backend to check a field not stored locally.
		assertEquals("+8613900000000", new RemoteUserProvider(null).findUser("newcomer", "secret").getMobile());
		assertEquals(HomePage.class, next(register).getClass());
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		RegisterPage register = open(RegisterPage.class);
		type(register, R.id.username, "someone");
		// With only a name typed, the first complaint is the missing sex, so these steps also fix
		// the order in which the page checks its fields.
		click(register, R.id.btnReg);
		assertEquals("请选择性别", toast());
		fill(register, "", "a@b.cn");
		click(register, R.id.btnReg);
		assertEquals("请输入姓名", toast());
		fill(register, "someone", "not-an-email");
		click(register, R.id.btnReg);
		assertEquals("请输入正确的邮箱格式", toast());
		fill(register, "demo", "a@b.cn");
		click(register, R.id.btnReg);
		assertEquals("用户名已经存在！", toast());
		// No attempt succeeded, so nothing was stored and the stored name is empty.
		assertEquals("", stored()[0]);
	}

	@Test
	public void loginStoresTheUserOnlyWithTheRightPassword() throws Exception {
		// The password holds &, # and a space, which must survive query encoding for the login
		// below to match.
		new RemoteUserProvider(null).registerUser("lin", "r&ight #1", "lin@kangbao.cn", "F", 41, 158f, 50f, "1");
		LoginPage login = open(LoginPage.class);
		click(login, R.id.btnLogin);
		assertEquals("用户名和密码不能为空", toast());
		type(login, R.id.txtUserName, "lin");
		type(login, R.id.txtPwd, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("用户名或密码错误！", toast());
		assertFalse(PageHelper.checkLogin(login));
		type(login, R.id.txtPwd, "r&ight #1");
		click(login, R.id.btnLogin);
		assertArrayEquals(new String[] { "lin", "r&ight #1", "158.0", "F", "41" }, stored());
		assertEquals(HomePage.class, next(login).getClass());
	}

	@Test
	public void profileShowsUpdatesChangesPasswordAndLogsOut() throws Exception {
		String name = login();
		// Opened as on a phone, so loading the profile must not call the backend from the main
		// thread.
		RegisterPage profile = asOnAPhone(null, () -> open(RegisterPage.class));
		assertEquals("更新资料", text(profile, R.id.topMenuTitle));
		assertEquals(name, text(profile, R.id.txtUserName));
		assertEquals(View.GONE, profile.findViewById(R.id.pwdLayout).getVisibility());
		assertEquals("170.0", text(profile, R.id.height));

		// A wrong old password is rejected first; login() stored pw as the real one.
		click(profile, R.id.btnUpdatePwd);
		String[] passwords = { "bad", "new", "new" };
		int[] fields = { R.id.orgPwd, R.id.newPwd, R.id.rePwd };
		for (int i = 0; i < 3; i++) {
			((EditText) dialog().findViewById(fields[i])).setText(passwords[i]);
		}
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("输入的原密码不正确!", toast());
		click(profile, R.id.btnUpdatePwd);
		passwords[0] = "pw";
		for (int i = 0; i < 3; i++) {
			((EditText) dialog().findViewById(fields[i])).setText(passwords[i]);
		}
		// The successful change must also do its backend work off the main thread.
		asOnAPhone(null, () -> answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("密码更改成功！", toast());
		assertEquals("new", stored()[1]);

		type(profile, R.id.weight, "61");
		click(profile, R.id.btnSave);
		assertEquals("保存成功！", toast());
		assertEquals(61f, new RemoteUserProvider(null).findUser(name, "new").getWeight(), 0);

		// After logout nothing is stored locally, but the backend still accepts the new password.
		profile = open(RegisterPage.class);
		click(profile, R.id.btnLogout);
		assertEquals("注销成功！", toast());
		assertFalse(PageHelper.checkLogin(profile));
		assertNotNull(new RemoteUserProvider(null).login(name, "new"));
		assertTrue(next(profile) instanceof HomePage);
	}
}
