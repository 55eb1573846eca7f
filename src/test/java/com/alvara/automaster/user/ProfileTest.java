/*
 * Tests the personal centre: the shown user fields, preset avatars, nickname and the four résumé
 * screens. Each test logs in, opens UserInfoActivity (from the right menu or directly), edits and
 * saves. It then proves the server kept the change by reopening the screen or logging in again.
 * open checks which screen a click starts and starts it, openResume also waits for
 * Constants.jlEntity, and pickDate sets a date dialog. id resolves view ids by name, so one loop
 * can run the education and work screens. The last test compares the messages for a refused
 * session with those for a lost server.
 */
package com.alvara.automaster.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.BiaoNETActivity;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the personal centre, avatar, nickname and the four résumé screens (J23-J28). */
public class ProfileTest extends AppTest {

	@Test
	public void centreShowsTheServersUser() throws Exception {
		// The main screen exists before login, so its menu must take in the login change by
		// itself.
		BiaoNETActivity main = start(BiaoNETActivity.class);
		login(USER, PASS);
		UserInfoActivity info = openCentre(main);
		assertEquals("老王", text(info, R.id.user_info_txt_name));
		assertEquals("技工", text(info, R.id.user_info_txt_level));
		assertEquals("120", text(info, R.id.user_info_txt_point));
		assertEquals(USER, text(info, R.id.user_info_txt_phone));
		// The registration date shown is today's, as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.user_info_txt_time));
		assertEquals("laowang@example.com", text(info, R.id.user_info_txt_email));
	}

	@Test
	public void presetAvatarIsStoredAndShown() throws Exception {
		BiaoNETActivity main = start(BiaoNETActivity.class);
		login(USER, PASS);
		UserInfoActivity info = openCentre(main);
		View grid = info.findViewById(R.id.user_info_layout_icon_bg);
		click(info, R.id.user_info_imgv_icon);
		// Tapping the avatar opens the preset grid.
		assertEquals(View.VISIBLE, grid.getVisibility());
		click(info, R.id.user_info_imgv_icon_change_3);
		// The grid closes only after the server has stored the choice.
		waitFor("preset stored", gone(grid));
		assertTrue(shows((ImageView) info.findViewById(R.id.user_info_imgv_icon), "user_icon_3"));
		assertTrue(shows((ImageView) menu(main).findViewById(R.id.right_imgv_user), "user_icon_3"));
		// The server keeps it: the next login hands out preset 3's picture.
		Constants.userEntity = null;
		login(USER, PASS);
		// Logging in again fetches the user anew; the icon URL names preset 3's picture.
		assertTrue(Constants.userEntity.icon, Constants.userEntity.icon.endsWith("/img/icon3_120x120.png"));
	}

	@Test
	public void nicknameChange() throws Exception {
		BiaoNETActivity main = start(BiaoNETActivity.class);
		login(USER, PASS);
		UserInfoActivity info = openCentre(main);
		UserInfoNameActivity edit = open(info, R.id.user_info_imgv_edit, UserInfoNameActivity.class);
		click(edit, R.id.top_view_txt_right);
		// Saving an unchanged name closes the screen without a request.
		assertTrue("unchanged name just closes", edit.isFinishing());

		edit = open(info, R.id.user_info_imgv_edit, UserInfoNameActivity.class);
		type(edit, R.id.user_info_name_edit_name, "  ");
		click(edit, R.id.top_view_txt_right);
		// Read at once with no wait: the blank-name check runs locally, before any request.
		assertEquals("请正确输入昵称！", alertMessage());
		assertFalse(edit.isFinishing());

		type(edit, R.id.user_info_name_edit_name, "小李");
		click(edit, R.id.top_view_txt_right);
		waitToast("昵称修改成功!");
		assertTrue(edit.isFinishing());
		// Both the centre and the right menu show the new name.
		assertEquals("小李", text(info, R.id.user_info_txt_name));
		assertEquals("小李", ((TextView) menu(main).findViewById(R.id.right_txt_login_name)).getText().toString());
		Constants.userEntity = null;
		login(USER, PASS);
		assertEquals("小李", Constants.userEntity.name);
	}

	@Test
	public void resumeBasicInfo() throws Exception {
		login(USER, PASS);
		UserInfoActivity info = start(UserInfoActivity.class);
		UserInfoJL1Activity jl = openResume(info, R.id.user_info_layout_jl1, UserInfoJL1Activity.class);
		// A new user's résumé: the server's default codes.
		assertTrue(jl.findViewById(R.id.jl1_imgv_sex_1).isSelected());
		assertTrue(jl.findViewById(R.id.jl1_imgv_hy_1).isSelected());
		assertEquals("", text(jl, R.id.jl1_txt_zgxl));

		// fields and values pair up by index; the same arrays check the reloaded screen.
		int[] fields = { R.id.jl1_edt_name, R.id.jl1_edt_gzdw, R.id.jl1_edt_sxzy, R.id.jl1_edt_zc, R.id.jl1_edt_xzz,
				R.id.jl1_edt_phone, R.id.jl1_edt_mail, R.id.jl1_edt_wx };
		String[] values = { "王师傅", "快修店", "汽修", "技师", "北京", "13911112222", "w@example.com", "wangsf" };
		for (int i = 0; i < fields.length; i++) {
			type(jl, fields[i], values[i]);
		}
		click(jl, R.id.jl1_layout_sex_2);
		click(jl, R.id.jl1_layout_hy_2);
		// Month 4 counts from 0, so the screen shows 1990-05-07.
		pickDate(jl, R.id.jl1_layout_shengri, 1990, 4, 7);
		click(jl, R.id.jl1_layout_zgxl);
		// Picks the sixth entry of the degree list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("1990-05-07", text(jl, R.id.jl1_txt_shengri));
		assertEquals("本科", text(jl, R.id.jl1_txt_zgxl));
		click(jl, R.id.jl1_txt_ok);
		waitToast("保存成功！");
		assertTrue(jl.isFinishing());

		// Reopening loads the résumé from the server, so each field shows the saved value.
		jl = openResume(info, R.id.user_info_layout_jl1, UserInfoJL1Activity.class);
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], text(jl, fields[i]));
		}
		assertTrue(jl.findViewById(R.id.jl1_imgv_sex_2).isSelected());
		assertTrue(jl.findViewById(R.id.jl1_imgv_hy_2).isSelected());
		assertEquals("1990-05-07", text(jl, R.id.jl1_txt_shengri));
		assertEquals("本科", text(jl, R.id.jl1_txt_zgxl));
	}

	@Test
	public void resumeEducationAndWork() throws Exception {
		login(USER, PASS);
		UserInfoActivity info = start(UserInfoActivity.class);
		// Each entry pairs a screen prefix with the toast that an empty form gives.
		String[][] screens = { { "jl2", "请正确输入教育经历！" }, { "jl3", "请正确输入工作经历！" } };
		@SuppressWarnings("unchecked")
		Class<? extends Activity>[] classes = new Class[] { UserInfoJL2Activity.class, UserInfoJL3Activity.class };
		for (int s = 0; s < 2; s++) {
			String p = screens[s][0];
			Activity jl = openResume(info, id("user_info_layout_" + p), classes[s]);
			click(jl, id(p + "_txt_ok"));
			// An empty form fails locally, so the toast is already there after the click.
			assertEquals(screens[s][1], ShadowToast.getTextOfLatestToast());
			for (int row = 1; row <= 3; row++) {
				// Start dates use year 2000 + s, end dates 2003 + s, with the row number as a
				// 0-based month: s 0, row 1 shows 2000-02-01.
				pickDate(jl, id(p + "_layout_time" + row + "1"), 2000 + s, row, 1);
				pickDate(jl, id(p + "_layout_time" + row + "2"), 2003 + s, row, 1);
				type(jl, id(p + "_edt_dwmc" + row), p + " 名称" + row);
				type(jl, id(p + "_edt_zw" + row), p + " 说明" + row);
			}
			click(jl, id(p + "_txt_ok"));
			waitToast("保存成功！");
			assertTrue(jl.isFinishing());
		}
		for (int s = 0; s < 2; s++) {
			String p = screens[s][0];
			Activity jl = openResume(info, id("user_info_layout_" + p), classes[s]);
			for (int row = 1; row <= 3; row++) {
				// row + 1 turns the 0-based month back into the shown month.
				assertEquals(String.format("%d-%02d-01", 2000 + s, row + 1), text(jl, id(p + "_txt_time" + row + "1")));
				assertEquals(String.format("%d-%02d-01", 2003 + s, row + 1), text(jl, id(p + "_txt_time" + row + "2")));
				assertEquals(p + " 名称" + row, text(jl, id(p + "_edt_dwmc" + row)));
				assertEquals(p + " 说明" + row, text(jl, id(p + "_edt_zw" + row)));
			}
		}
	}

	@Test
	public void resumeSpecialties() throws Exception {
		login(USER, PASS);
		UserInfoActivity info = start(UserInfoActivity.class);
		UserInfoJL4Activity jl = openResume(info, R.id.user_info_layout_jl4, UserInfoJL4Activity.class);
		click(jl, R.id.jl4_txt_ok);
		assertEquals("请输入专长和成果！", ShadowToast.getTextOfLatestToast());
		type(jl, R.id.jl4_edt_info, "发动机大修");
		click(jl, R.id.jl4_txt_ok);
		waitToast("保存成功！");
		assertTrue(jl.isFinishing());
		jl = openResume(info, R.id.user_info_layout_jl4, UserInfoJL4Activity.class);
		assertEquals("发动机大修", text(jl, R.id.jl4_edt_info));
	}

	/** A refused request shows the server's message, a lost server the connection message. */
	@Test
	public void failedSavesAreReported() throws Exception {
		login(USER, PASS);
		UserInfoActivity info = start(UserInfoActivity.class);
		UserInfoJL4Activity jl = openResume(info, R.id.user_info_layout_jl4, UserInfoJL4Activity.class);
		type(jl, R.id.jl4_edt_info, "钣金");
		View grid = info.findViewById(R.id.user_info_layout_icon_bg);
		click(info, R.id.user_info_imgv_icon);

		// Without a session the server refuses: the résumé save shows a toast, the avatar change
		// an alert.
		Constants.PHP_SESSION = null;
		click(jl, R.id.jl4_txt_ok);
		waitToast("请先登录");
		assertFalse(jl.isFinishing());
		click(info, R.id.user_info_imgv_icon_change_2);
		waitAlert("请先登录");
		// A refused avatar change leaves the grid open.
		assertEquals(View.VISIBLE, grid.getVisibility());

		server.stop();
		click(jl, R.id.jl4_txt_ok);
		// With the server gone each save reports its own connection message, and neither screen
		// closes.
		waitToast("连接失败，请稍后重试!");
		assertFalse(jl.isFinishing());
		click(info, R.id.user_info_imgv_icon_change_2);
		waitAlert("连接失败！请检查网络！");
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	/** Opens the personal centre from the right menu's avatar. */
	private UserInfoActivity openCentre(BiaoNETActivity main) throws Exception {
		final TextView name = (TextView) menu(main).findViewById(R.id.right_txt_login_name);
		waitFor("right menu logged in", new Callable<Boolean>() {
			public Boolean call() {
				return name.getVisibility() == View.VISIBLE;
			}
		});
		// performClick returns true only when a click listener ran.
		assertTrue(menu(main).findViewById(R.id.right_imgv_user).performClick());
		return start(UserInfoActivity.class, nextStarted());
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(from, id);
		android.content.Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Opens a résumé screen from its row and waits until it has loaded the résumé. */
	private static <T extends Activity> T openResume(Activity info, int row, Class<T> cls) throws Exception {
		T jl = open(info, row, cls);
		waitFor("résumé loaded", new Callable<Boolean>() {
			public Boolean call() {
				// The résumé screens keep the loaded data in Constants.jlEntity.
				return Constants.jlEntity != null;
			}
		});
		return jl;
	}

	/** Picks a date in the row's date dialog (month from 0, as DatePicker counts). */
	private static void pickDate(Activity a, int row, int year, int month, int day) {
		click(a, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month, day);
		// The negative button applies the date here, as the later text checks show.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		later(0);
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void waitAlert(final String text) throws Exception {
		waitFor("alert " + text, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
			}
		});
	}

	/** Legacy graphics keep the name of the drawable a bitmap was drawn from. */
	private static boolean shows(ImageView v, String drawable) {
		// In legacy graphics mode the shadow bitmap's description names the drawable it was
		// decoded from.
		return shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getDescription().contains("drawable/" + drawable);
	}

	/** The right menu as its fragment shows it. */
	private static View menu(BiaoNETActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView();
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name, so a wrong prefix ends in a null view.
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				"com.alvara.automaster");
	}

	private static Callable<Boolean> gone(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.GONE;
			}
		};
	}

	private static void click(Activity a, int id) {
		// Asserts a listener ran, unlike AccountTest's click.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
