/*
 * Login screen: a click on the login button requires both fields to be non-empty, then LoginTask
 * calls the remote user provider off the main thread. On success it stores the user's name, the
 * typed password, height, sex and age through SharedHelper, opens home and finishes this page. On
 * failure a toast reports it and the button works again. The register button opens RegisterPage.
 */
package cn.com.calrera.kangbao.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.SharedHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IUserProvider;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.vo.UserVo;

import com.mobclick.android.MobclickAgent;

/**
 * 登录页面
 */
public class LoginPage extends BaseActivity {

	private EditText txtUserName, txtPwd;
	private Button btnLogin;
	private IUserProvider userProvider;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.login);
		((TextView) findViewById(R.id.topMenuTitle)).setText("登录");

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		userProvider = new RemoteUserProvider(this);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = txtUserName.getText().toString();
				String pwd = txtPwd.getText().toString();
				if (StringHelper.isEmpty(name) || StringHelper.isEmpty(pwd)) {
					Toast.makeText(LoginPage.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute(name, pwd);
				}
			}
		});

		findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(RegisterPage.class);
			}
		});
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_account;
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
	 * 后台登录，成功后像注册一样保存用户信息
	 */
	final class LoginTask extends AsyncTask<String, Void, UserVo> {
		/**
		 * Kept from doInBackground so that onPostExecute can store the password as typed, since
		 * the other stored fields come from the returned user.
		 */
		private String pwd;

		@Override
		protected void onPreExecute() {
			// Disabling the button during the request stops a second click from starting another
			// login; onPostExecute enables it again in both outcomes.
			btnLogin.setEnabled(false);
		}

		@Override
		protected UserVo doInBackground(String... params) {
			pwd = params[1];
			return userProvider.login(params[0], pwd);
		}

		@Override
		protected void onPostExecute(UserVo user) {
			btnLogin.setEnabled(true);
			if (user == null) {
				Toast.makeText(LoginPage.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
				return;
			}
			SharedHelper sharedUtil = new SharedHelper(LoginPage.this);
			sharedUtil.add("username", user.getUsername());
			sharedUtil.add("password", pwd);
			// Numbers are stored as text by concatenation, so a height of 158f becomes "158.0", as
			// the tests expect.
			sharedUtil.add("height", "" + user.getHeight());
			sharedUtil.add("sex", user.getSex());
			sharedUtil.add("age", "" + user.getAge());

			Toast.makeText(LoginPage.this, "登录成功！", Toast.LENGTH_SHORT).show();
			gotoActivity(HomePage.class);
			LoginPage.this.finish();
		}
	}
}
