/*
 * Runs the account flows through their screens: password login from the right menu, routing after
 * login by push id, QQ and WeChat sign-in, registration and password reset by SMS code, auto-login
 * at start, and log out. Small helpers act on views by id. waitAlert and waitMenuName poll through
 * waitFor, because results arrive after network replies. menu reaches into the fragment in
 * right_frame. The assertions read the shared Constants.userEntity and Constants.PHP_SESSION and
 * the login saved through UserPreferences. Within a test the steps therefore run in order, each
 * building on the state left by the one before.
 */
package com.alvara.automaster.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.BiaoNETActivity;
import com.alvara.automaster.BiaoNetApplication;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.DefaultUserEntity;
import com.alvara.automaster.utils.UserPreferences;

/** Account jobs: login, QQ/WeChat sign-in, register, reset password, auto-login, log out. */
public class AccountTest extends AppTest {

	/**
	 * Casts to TextView, which also covers the EditText fields.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick's return is not checked, so a view with no click listener passes silently here.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for an alert box with this message. */
	private static void waitAlert(final String msg) throws Exception {
		waitFor("alert " + msg, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into the text "null", so a dialog without a
				// message fails the comparison instead of throwing.
				return d != null && d.isShowing() && msg.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
	}

	/** The login button: disabled (selected look, not clickable) or enabled. */
	private static void assertLoginEnabled(Activity a, boolean on) {
		// The disabled look is the selected state together with being unclickable; both are
		// checked so neither can drift alone.
		View b = a.findViewById(R.id.user_login_btn_ok);
		assertEquals(!on, b.isSelected());
		assertEquals(on, b.isClickable());
	}

	private static BiaoNETActivity mainScreen() {
		return start(BiaoNETActivity.class);
	}

	/** A view of the right menu fragment (its layout also fills the menu frame beneath it). */
	private static View menu(BiaoNETActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView().findViewById(id);
	}

	private static void waitMenuName(final BiaoNETActivity main, final String name) throws Exception {
		// Done only when the login label is both visible and shows the name, because the menu
		// updates only after the login reply.
		waitFor("right menu shows " + name, new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) menu(main, R.id.right_txt_login_name);
				return v.getVisibility() == View.VISIBLE && name.equals(v.getText().toString());
			}
		});
	}

	// J19: from the right menu's 消息 while logged out, the login screen, then messages.
	@Test
	public void loginFromRightMenuOpensAskedScreen() throws Exception {
		BiaoNETActivity main = mainScreen();
		assertEquals(View.VISIBLE, menu(main, R.id.right_txt_login).getVisibility());
		Drawable avatar = ((ImageView) menu(main, R.id.right_imgv_user)).getDrawable();
		menu(main, R.id.right_layout_msg).performClick();
		Intent i = nextStarted();
		// Opening messages while logged out asks for login with push id 0; the default of -1 would
		// reveal a missing extra.
		assertEquals(0, i.getIntExtra("login_push_id", -1));
		UserLoginActivity login = start(UserLoginActivity.class, i);

		assertLoginEnabled(login, false);
		type(login, R.id.user_login_edt_name, USER);
		type(login, R.id.user_login_edt_pass, "12345");
		// The name and a five-character password still leave the button disabled; the
		// six-character "654321" next enables it.
		assertLoginEnabled(login, false);
		type(login, R.id.user_login_edt_pass, "654321");
		assertLoginEnabled(login, true);
		click(login, R.id.user_login_btn_ok);
		waitAlert("用户名或密码错误");
		// A refused login must leave no user in the shared state.
		assertNull(Constants.userEntity);

		type(login, R.id.user_login_edt_pass, PASS);
		click(login, R.id.user_login_btn_ok);
		waitToast("登录成功!");
		// After success, login starts the screen it was asked for (messages, from id 0) and then
		// finishes itself.
		assertEquals(UserMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		waitMenuName(main, "老王");
		assertEquals(View.GONE, menu(main, R.id.right_txt_login).getVisibility());
		assertTrue(((TextView) menu(main, R.id.right_txt_login_info)).getText().toString().contains("积分：120"));
		// Compared by reference: the menu must have replaced the placeholder avatar drawable with
		// a new one.
		assertTrue(avatar != ((ImageView) menu(main, R.id.right_imgv_user)).getDrawable());
	}

	// J19: login_push_id 1 and 2 lead to favourites and comments; no push just closes.
	@Test
	public void loginContinuesToFavouritesOrComments() throws Exception {
		// Indexed by id - 1; id 3 sends no push extras and expects no follow-up screen.
		Class<?>[] next = { UserCollectActivity.class, UserCommentActivity.class, null };
		for (int id = 1; id <= 3; id++) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class);
			if (id < 3) {
				i.putExtra("login_push", true).putExtra("login_push_id", id);
			}
			// Each round builds and sets up its own login activity, and destroys it before the
			// next round.
			ActivityController<UserLoginActivity> c = Robolectric.buildActivity(UserLoginActivity.class, i).setup();
			// Calls login directly, skipping the form, since only the routing afterwards is under
			// test.
			c.get().login(USER, PASS);
			waitFor("login " + id, finishing(c.get()));
			// getNextStartedActivity consumes the intent, and returns null when nothing was
			// started, as for id 3.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(next[id - 1], started == null ? null : Class.forName(started.getComponent().getClassName()));
			c.destroy();
		}
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** Opens the sign-in page for the icon and presses the named button on it. */
	private static void signIn(UserLoginActivity login, int icon, String button) {
		// The platform icon opens a dialog page; its button is found by label in that dialog's
		// view tree.
		click(login, icon);
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		findButton(page.getWindow().getDecorView(), button).performClick();
	}

	/**
	 * Depth-first search in child order; returns the first Button whose text equals the label, or
	 * null if none matches.
	 */
	private static Button findButton(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				Button b = findButton(((ViewGroup) v).getChildAt(k), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	// J20: WeChat cancelled, then QQ authorised gives a third-party session.
	@Test
	public void signInWithQqOrWechat() throws Exception {
		// The stand-in's static state outlives a test's Application: start it afresh, as a new process.
		ShareSDK.stopSDK(RuntimeEnvironment.getApplication());
		// Stop then init, so the SDK begins each test with fresh state.
		ShareSDK.initSDK(RuntimeEnvironment.getApplication());
		UserLoginActivity login = start(UserLoginActivity.class);

		signIn(login, R.id.user_login_imgv_wx, "取消");
		waitToast("授权操作已取消");
		// A cancelled authorisation gives only a toast and leaves no user.
		assertNull(Constants.userEntity);

		signIn(login, R.id.user_login_imgv_qq, "授权");
		waitToast("登录成功!");
		assertTrue(ShadowToast.showedToast("授权成功!"));
		assertTrue(login.isFinishing());
		// The third-party account's name comes back as the device model.
		assertEquals(android.os.Build.MODEL, Constants.userEntity.name);
		assertNotNull(Constants.PHP_SESSION);
		DefaultUserEntity saved = UserPreferences.loadUserPref(RuntimeEnvironment.getApplication());
		assertEquals("1", saved.type);
		// The saved login is of type "1" and keeps the QQ user id the platform holds.
		assertEquals(ShareSDK.getPlatform("QQ").getDb().getUserId(), saved.qqid);
	}

	/** Fills phone and password, asks for a code and waits for the countdown to run. */
	private static void askCode(final Activity a, int phone, int pass, final int codeBtn, String number,
			String pwd) throws Exception {
		// One digit short (for example "3800000001" from "13800000001") must keep the code button
		// unclickable; the full eleven digits enable it.
		type(a, phone, number.substring(1));
		assertFalse(a.findViewById(codeBtn).isClickable());
		type(a, phone, number);
		assertTrue(a.findViewById(codeBtn).isClickable());
		type(a, pass, pwd);
		click(a, codeBtn);
		waitToast("短信发送成功！");
		waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				// The label reads 59秒 after the first tick, which proves the countdown has
				// started.
				return text(a, codeBtn).equals("59秒");
			}
		});
	}

	/** Hands the finished screen's result back to the login screen, which then logs in. */
	private static void returnToLogin(UserLoginActivity login, Activity from, Intent request) throws Exception {
		assertTrue(from.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
		// Feeds the finished screen's result intent back with the original request, so login gets
		// the result as if the screen had returned.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(from).getResultIntent());
		waitToast("登录成功!");
	}

	// J21: register with a phone and the SMS code, then the new user is logged in.
	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = "13800000001";
		UserLoginActivity login = start(UserLoginActivity.class);
		click(login, R.id.user_login_txt_register);
		// The request intent is kept, because returnToLogin must hand it back with the result.
		Intent req = shadowOf(login).getNextStartedActivityForResult().intent;
		UserRegActivity reg = start(UserRegActivity.class, req);

		askCode(reg, R.id.user_reg_edt_name, R.id.user_reg_edt_pass, R.id.user_reg_txt_msg, phone, "12345");
		String code = server.lastSmsCode(phone);
		assertNotNull(code);
		View ok = reg.findViewById(R.id.user_reg_btn_ok);
		// Always a wrong code: "111111" if the real one is "000000", otherwise "000000".
		type(reg, R.id.user_reg_edt_email, code.equals("000000") ? "111111" : "000000");
		assertFalse(ok.isClickable()); // password under 6
		type(reg, R.id.user_reg_edt_pass, "pass99");
		assertTrue(ok.isClickable());
		// Twelve digits make the phone invalid again.
		type(reg, R.id.user_reg_edt_name, phone + "0");
		assertFalse(ok.isClickable()); // phone not 11 digits
		type(reg, R.id.user_reg_edt_name, phone);
		click(reg, R.id.user_reg_btn_ok);
		// The wrong code gives an alert and no login.
		waitAlert("验证码错误");
		assertNull(Constants.userEntity);

		type(reg, R.id.user_reg_edt_email, code);
		click(reg, R.id.user_reg_btn_ok);
		waitToast("注册成功!");
		returnToLogin(login, reg, req);
		// The new user's username is the phone number.
		assertEquals(phone, Constants.userEntity.username);
	}

	// J22: reset the password by SMS code; the new one logs in, the old one no longer does.
	@Test
	public void resetForgottenPassword() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class);
		click(login, R.id.user_login_txt_forget);
		Intent req = shadowOf(login).getNextStartedActivityForResult().intent;
		UserForgetActivity forget = start(UserForgetActivity.class, req);

		askCode(forget, R.id.user_forget_edt_name, R.id.user_forget_edt_pass, R.id.user_forget_txt_msg, USER,
				"newpass");
		type(forget, R.id.user_forget_edt_email, server.lastSmsCode(USER));
		click(forget, R.id.user_forget_btn_ok);
		waitToast("修改密码成功!");
		returnToLogin(login, forget, req);
		// The saved login now holds the new password.
		assertEquals("newpass", UserPreferences.loadUserPref(RuntimeEnvironment.getApplication()).password);

		UserLoginActivity again = start(UserLoginActivity.class);
		again.login(USER, PASS);
		// A fresh login with the old password is refused.
		waitAlert("用户名或密码错误");
	}

	// J2: the login saved by the app logs in again by itself when the app starts again.
	@Test
	public void autoLoginAtStart() throws Exception {
		login(USER, PASS);
		// Clearing user and session, then rerunning the Application's onCreate, has the effect of
		// a restart with the saved login still on disk.
		Constants.userEntity = null;
		Constants.PHP_SESSION = null;
		BiaoNetApplication.getInstance().onCreate();
		BiaoNETActivity main = mainScreen();
		waitMenuName(main, "老王");
		// Auto-login must obtain a new session, not just show the name.
		assertNotNull(Constants.PHP_SESSION);
	}

	// J29: 注销 with 是 clears the saved login and the session; the right menu offers 登录 again.
	@Test
	public void logOut() throws Exception {
		login(USER, PASS);
		BiaoNETActivity main = mainScreen();
		waitMenuName(main, "老王");
		menu(main, R.id.right_imgv_user).performClick();
		UserInfoActivity info = start(UserInfoActivity.class, nextStarted());
		click(info, R.id.user_info_btn_out);
		// Presses the confirm button of the log-out dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the dialog click on the main thread before the state is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
		assertNull(Constants.userEntity);
		assertNull(Constants.PHP_SESSION);
		// Log out deletes the saved login, so loading it returns null.
		assertNull(UserPreferences.loadUserPref(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, menu(main, R.id.right_txt_login).getVisibility());
		assertEquals(View.GONE, menu(main, R.id.right_txt_login_name).getVisibility());
	}
}
