/*
 * Serves two modes chosen by PageHelper.checkLogin: registration when not logged in, and profile
 * editing when logged in. In edit mode, the username and password read from SharedHelper fetch the
 * user in the background and fill the form. Register and Save both run RegTask, with argument 0 or
 * 1, which validates the form and calls registerUser or updateUser. On the result
 * PageHelper.SUCCESS, RegTask writes username, password, height, sex and age to SharedHelper and
 * goes to HomePage. The change-password dialog checks the old password by looking the user up with
 * it, then resubmits that user's profile with the new password. Logout blanks the same five stored
 * keys.
 */
package cn.com.calrera.kangbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.helper.SharedHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IUserProvider;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.vo.UserVo;

import com.mobclick.android.MobclickAgent;

/**
 * 注册/更新资料页面
 *
 */
public class RegisterPage extends BaseActivity {


	//按钮
	private Button btnLogin, btnRegister, btnSave, btnUpdatePwd, btnGoBack, btnLogout;
	//用户名、密码
	private EditText txtUserName, txtPwd;
	//原密码/新密码
	private EditText oldPwd, newPwd, replyPwd;
	//密码输入及头部补充布局
	private LinearLayout pwdLayout, headerPadLayout;
	//年龄、邮件、身高、体重、手机号
	private EditText txtAge, txtEmail, txtHeight, txtWeight, txtMobile;
	//性别按钮
	private RadioButton btnSexMale, btnSexFemale;

	/**
	 * In edit mode readOnlyUserName shows the name, while the hidden txtUserName still holds the
	 * value RegTask sends.
	 */
	private TextView readOnlyUserName, titleView;

	/**
	 * Assigned before any listener is bound, so every task started from this page has it.
	 */
	private IUserProvider userProvider;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.register);

		//设置按钮控件对象
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnReg);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnUpdatePwd = (Button) findViewById(R.id.btnUpdatePwd);
		btnGoBack = (Button) findViewById(R.id.btnGoBack);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		txtUserName = (EditText) findViewById(R.id.username);
		txtPwd = (EditText) findViewById(R.id.password);
		pwdLayout = (LinearLayout) findViewById(R.id.pwdLayout);
		headerPadLayout = (LinearLayout) findViewById(R.id.headerPad);

		txtAge = (EditText) findViewById(R.id.age);
		txtEmail = (EditText) findViewById(R.id.email);
		btnSexMale = (RadioButton) findViewById(R.id.sexMale);
		btnSexFemale = (RadioButton) findViewById(R.id.sexFemale);
		txtHeight = (EditText) findViewById(R.id.height);
		txtWeight = (EditText) findViewById(R.id.weight);
		txtMobile = (EditText) findViewById(R.id.mobile);

		titleView = (TextView) this.findViewById(R.id.topMenuTitle);
		readOnlyUserName = (TextView) findViewById(R.id.txtUserName);

		this.userProvider = new RemoteUserProvider(this);

		// 判断用户是否登录，如果没有登录，那么就可以进行注册
		if (!PageHelper.checkLogin(this)) {

			// Registration mode leaves btnLogout and headerPadLayout as the layout defines them.
			titleView.setText("注册");
			btnLogin.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.GONE);
			btnGoBack.setVisibility(View.GONE);
			btnUpdatePwd.setVisibility(View.GONE);
		} else {
			// 显示用户信息
			titleView.setText("更新资料");
			btnLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
			btnSave.setVisibility(View.VISIBLE);
			btnGoBack.setVisibility(View.VISIBLE);
			headerPadLayout.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.VISIBLE);
			SharedHelper shared = new SharedHelper(this);
			// The same keys RegTask and the password dialog write; logout sets both to "".
			String username = shared.read("username");
			String password = shared.read("password");

			// 用户信息在后台线程查询，取得后填入表单
			new AsyncTask<String, Void, UserVo>() {
				@Override
				protected UserVo doInBackground(String... params) {
					// params[0] and params[1] are the username and password, in the order passed
					// to execute.
					return userProvider.findUser(params[0], params[1]);
				}

				@Override
				protected void onPostExecute(UserVo user) {
					// A null user leaves the form empty, with the editable name and password
					// fields still showing.
					if (user != null) {

						txtUserName.setVisibility(View.GONE);
						// Kept in the hidden field because RegTask reads txtUserName when Save
						// sends the update.
						txtUserName.setText(user.getUsername());

						readOnlyUserName.setText(user.getUsername());
						readOnlyUserName.setVisibility(View.VISIBLE);

						// The stored password goes into the hidden field so that Save resubmits it
						// unchanged.
						txtPwd.setText(user.getPwd());
						pwdLayout.setVisibility(View.GONE);
						// The "" + value form turns numbers into text, so age 30 becomes "30";
						// RegTask parses it back.
						txtAge.setText("" + user.getAge());
						txtEmail.setText(user.getEmail() );
						// Any sex other than "M", including null, checks the female button.
						btnSexMale.setChecked("M".equals(user.getSex()));
						btnSexFemale.setChecked(!"M".equals(user.getSex()));
						txtHeight.setText(""+user.getHeight());
						txtWeight.setText(""+user.getWeight());
						txtMobile.setText(user.getMobile());

					}
				}
			}.execute(username, password);
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳到登录页面
						Intent intent = new Intent(RegisterPage.this,
								LoginPage.class);
						startActivity(intent);
					}
				});

		btnRegister.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 注册新用户
						new RegTask().execute(0);

					}
				});

		btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 更新用户信息
						new RegTask().execute(1);

					}
				});

		btnGoBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RegisterPage.this.finish();
					}
				});

		btnUpdatePwd.setOnClickListener(new View.OnClickListener() {

			// Shared by every click of this button, but it is only read after the same run has
			// assigned it, because it is set whenever foundUser is non-null.
			private String errorText = "";

			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater
						.from(RegisterPage.this);
				// A fresh dialog view is inflated on each click, and the three fields are rebound
				// so the OK handler reads this dialog's inputs.
				final View pwdItem = factory.inflate(R.layout.pwd_item, null);
				oldPwd = (EditText) pwdItem.findViewById(R.id.orgPwd);
				newPwd = (EditText) pwdItem.findViewById(R.id.newPwd);
				replyPwd = (EditText) pwdItem.findViewById(R.id.rePwd);

				new AlertDialog.Builder(RegisterPage.this)
						.setTitle("修改密码")
						.setView(pwdItem)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										String oPwd = oldPwd.getText()
												.toString();
										String nPwd = newPwd.getText()
												.toString();
										String rPwd = replyPwd.getText()
												.toString();

										// 判断用户输入的合法性

										if (StringHelper.isEmpty(oPwd)
												|| StringHelper.isEmpty(nPwd)
												|| StringHelper.isEmpty(rPwd)) {

											Toast.makeText(RegisterPage.this,
													"密码不能是空!",
													Toast.LENGTH_SHORT).show();

										} else {
											// 验证前后密码是否相等
											if (!nPwd.equals(rPwd)) {

												Toast.makeText(RegisterPage.this,
														"输入的密码不一致!",
														Toast.LENGTH_SHORT).show();

											} else {

												// 用原密码取出用户基本信息并更新密码，都在后台线程
												final String[] userInfo = PageHelper
														.getCookieUser(RegisterPage.this);

												new AsyncTask<Object, Void, UserVo>() {
													@Override
													protected UserVo doInBackground(Object... params) {
														UserVo foundUser = userProvider
																.findUser(userInfo[0],
																		oPwd);
														// Email, sex, age, height, weight and mobile are
														// copied from the found user, so only the password
														// changes.
														if (foundUser != null) {
															// 更新密码信息
															errorText = userProvider
																	.updateUser(
																			foundUser.getUsername(),
																			nPwd,
																			foundUser.getEmail(),
																			foundUser
																					.getSex(),
																			foundUser
																					.getAge(),
																			foundUser
																					.getHeight(),
																			foundUser
																					.getWeight(),
																			foundUser
																					.getMobile());
														}
														return foundUser;
													}

													@Override
													protected void onPostExecute(UserVo foundUser) {
														if (foundUser == null) {
															Toast.makeText(
																	RegisterPage.this,
																	"输入的原密码不正确!",
																	Toast.LENGTH_SHORT)
																	.show();

														} else {
															// Only the exact SUCCESS string counts; any other
															// reply, including null, shows the failure toast.
															if (PageHelper.SUCCESS
																	.equals(errorText)) {

																SharedHelper sharedUtil = new SharedHelper(
																		RegisterPage.this);
																// The same five keys RegTask writes, so the session
																// continues with the new password.
																sharedUtil.add(
																		"username",
																		foundUser
																				.getUsername());
																sharedUtil.add(
																		"password", nPwd);
																sharedUtil
																		.add("height",
																				"" + foundUser
																						.getHeight());
																sharedUtil.add("sex",
																		foundUser
																				.getSex());
																sharedUtil.add("age", ""
																		+ foundUser
																				.getAge());
																// 资料表单的密码随之更新，之后保存资料时不会改回原密码
																txtPwd.setText(nPwd);

																Toast.makeText(
																		RegisterPage.this,
																		"密码更改成功！",
																		Toast.LENGTH_SHORT)
																		.show();

															} else {
																Toast.makeText(
																		RegisterPage.this,
																		"密码更改不成功！",
																		Toast.LENGTH_SHORT)
																		.show();

															}
														}
													}
												}.execute();

											}

										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();
			}
		});
		
		
		// 注销事件

		btnLogout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The keys are set to "" rather than removed; checkLogin and the other
						// pages read these values.
						SharedHelper sharedUtil = new SharedHelper(RegisterPage.this);						
						sharedUtil.add("username", "");
						sharedUtil.add("password", "");
						sharedUtil.add("height", "");
						sharedUtil.add("sex", "");
						sharedUtil.add("age", "");

						Toast.makeText(RegisterPage.this, "注销成功！", Toast.LENGTH_SHORT)
								.show();

						// Leaves for the home page after clearing the stored login.
						gotoActivity(HomePage.class);

					}
				});

	}

	@Override
	public int getBottomButtonId() {
		// Id of the bottom-bar radio button tied to this page.
		return R.id.radio_account;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent sessions need onResume and onPause calls in pairs, so both lifecycle
		// methods are overridden.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 后台线程
	 * 
	 */
	final class RegTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Holds the provider's reply or a validation message; RegTask is created per click, so it
		 * starts at "" each run.
		 */
		private String errorText = "";// 异常

		/**
		 * These are fields rather than locals because onPostExecute stores them after a successful
		 * save.
		 */
		private String name;
		private String pwd;
		private String sex;
		private int age;
		private float height;

		@Override
		protected void onPreExecute() {
			// 提交按钮不可用
			RegisterPage.this.btnRegister.setEnabled(false);
			// Both buttons are disabled whichever mode started the task.
			RegisterPage.this.btnSave.setEnabled(false);

		}

		@Override
		protected Void doInBackground(Object... params) {

			try {

				name = txtUserName.getText().toString();
				pwd = txtPwd.getText().toString();
				String email = txtEmail.getText().toString();
				sex = btnSexMale.isChecked() ? "M" : "F";
				String strAge = txtAge.getText().toString();
				String strHeight = txtHeight.getText().toString();
				String strWeight = txtWeight.getText().toString();
				String mobile = txtMobile.getText().toString();

				// The checks run in order, and the first failure decides the message shown.
				if (!btnSexMale.isChecked() && !btnSexFemale.isChecked()) {
					throw new Exception("请选择性别");
				}

				// 验证
				if (StringHelper.isEmpty(name)) {
					throw new Exception("请输入姓名");
				}

				if (StringHelper.isEmpty(pwd)) {
					throw new Exception("请输入密码");
				}

				if (StringHelper.isEmpty(email)) {
					throw new Exception("请输入邮箱");
				}

				if (StringHelper.isEmpty(mobile)) {
					throw new Exception("请输入手机号码");
				}

				if (StringHelper.isEmpty(strHeight)) {
					throw new Exception("请输入身高");
				}

				if (!email.trim().matches(
						"(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})")) {
					throw new Exception("请输入正确的邮箱格式");
				}

				// Age and weight have no empty check. An empty or non-numeric value throws
				// NumberFormatException, and its message becomes errorText.
				age = Integer.parseInt(strAge);
				height = Float.parseFloat(strHeight);
				float weight = Float.parseFloat(strWeight);
				
				// 0: 注册, 1: 更新
				int iType = Integer.parseInt(String.valueOf(params[0]));
				if(iType==0){
					errorText = userProvider.registerUser(name, pwd, email, sex, age,
						height, weight, mobile);
				}else{
					errorText = userProvider.updateUser(name, pwd, email, sex, age,
							height, weight, mobile);
				}

			} catch (Exception e) {
				errorText = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 提交按钮可用
			RegisterPage.this.btnRegister.setEnabled(true);
			RegisterPage.this.btnSave.setEnabled(true);

			// The result string is handled as follows. SUCCESS stores and navigates, and "existed"
			// means a duplicate name. Any other non-empty text, such as a validation message, is
			// shown as is, and an empty or null result gets the generic message.
			if (PageHelper.SUCCESS.equals(errorText)) {

				SharedHelper sharedUtil = new SharedHelper(RegisterPage.this);
				sharedUtil.add("username", name);
				sharedUtil.add("password", pwd);
				sharedUtil.add("height", "" + height);
				sharedUtil.add("sex", sex);
				sharedUtil.add("age", "" + age);

				Toast.makeText(RegisterPage.this, "保存成功！", Toast.LENGTH_SHORT)
						.show();
				gotoActivity(HomePage.class);
				// Finishing removes the form from the back stack after a successful save.
				RegisterPage.this.finish();

			} else if ("existed".equals(errorText)) {

				Toast.makeText(RegisterPage.this, "用户名已经存在！",
						Toast.LENGTH_SHORT).show();

			} else if (!StringHelper.isEmpty(errorText)) {

				Toast.makeText(RegisterPage.this, errorText, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(RegisterPage.this, "保存不成功！", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
