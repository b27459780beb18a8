/*
 * Covers the old personal centre and its settings screens. `account` seeds a user with nick,
 * gender, ID number and email; `centre` logs in and opens the centre; `detail` opens
 * `PersonalDetail` from it. `detail` keeps its `ActivityController` in a field, so `comeBack` can
 * pause and resume it after a settings screen closes. Edit tests go through a settings screen and
 * check both the toast and the field on the server's `User`. The update tests change the server's
 * shared version entry and restore it in `finally`, while `dot` detects the update tip's red dot
 * by whether drawing it calls `drawCircle`.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.calmerio.app.AppContent;
import com.calmerio.stub.User;
import com.calmerio.ui.LevelInfo;
import com.calmerio.ui.PersonalDetail;
import com.calmerio.ui.SettingSex;
import com.calmerio.ui.SettingsEmail;
import com.calmerio.ui.SettingsId;
import com.calmerio.ui.SettingsName;
import com.calmerio.ui.SettingsPortrait;
import com.calmerio.ui.SettingsPsw;
import com.calmerio.ui.SettingsVerifyEmail;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.ui.WebViewH5;
import com.calmerio.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** E12-E22: personal centre, level rules, personal details and their settings, intro and update (old screens). */
public class OldSettingsTest extends OldMainBase {

	/**
	 * These values are what later checks expect: gender "2" shows as female, and the ID number
	 * shows masked as the first four digits, ten stars and the last four.
	 */
	private static User account(String phone) {
		User u = server.addUser(phone, "654321");
		u.nick = "老E";
		u.gender = "2";
		u.idno = "110101199001011234";
		u.email = "old@example.com";
		return u;
	}

	/** Logs in and opens the personal centre (menu rl_menu_top), waiting for get_self. */
	private static SlideMainActivity centre(String phone) {
		SlideMainActivity main = loginOld(phone);
		tap(main, R.id.rl_menu_top);
		textIs(main, R.id.personal_top_name, server.user(phone).nick);
		return main;
	}

	/**
	 * Set by `detail` and used by `comeBack`, so `comeBack` is only valid after `detail` in the
	 * same test.
	 */
	private ActivityController<PersonalDetail> detail;

	/** The personal centre's head → PersonalDetail, with the cached profile shown. */
	private PersonalDetail detail(String phone) {
		SlideMainActivity main = centre(phone);
		tap(main, R.id.personal_top_head);
		// Built with `Robolectric.buildActivity` rather than `follow`, so the test owns its
		// lifecycle for `comeBack`.
		detail = Robolectric.buildActivity(PersonalDetail.class, shadowOf(main).getNextStartedActivity()).setup();
		textIs(detail.get(), R.id.personal_detail_name, server.user(phone).nick);
		return detail.get();
	}

	/** PersonalDetail shows again after the screen it opened closes. */
	private void comeBack() {
		// Tests rely on this resume to show values the closed settings screen saved.
		detail.pause().resume();
	}

	@Test
	public void personalCentreShowsProfileAndLogThenLevelRules() {
		account("13920000001");
		final SlideMainActivity main = centre("13920000001");
		settle("log", new Callable<Boolean>() {
			public Boolean call() {
				return texts(main).contains("注册成功");
			}
		});
		tap(main, R.id.personal_top_level);
		LevelInfo level = follow(main);
		ListView cards = (ListView) level.findViewById(R.id.level_info_list);
		// Header rows are excluded, leaving the five level cards.
		assertEquals(5, cards.getCount() - cards.getHeaderViewsCount());
	}

	/** E12: a pull while the network is down keeps the profile and the log, and says so. */
	@Test
	public void personalCentreWithoutNetworkKeepsItsRows() {
		account("13920000012");
		final SlideMainActivity main = centre("13920000012");
		settle("log", () -> texts(main).contains("注册成功"));
		PullToRefreshListView log = (PullToRefreshListView) main.findViewById(R.id.personal_msg_list);
		int rows = log.getCount();
		serverDown(() -> {
			ShadowToast.reset();
			log.clickRefresh();
			// A pull refreshes both profile and log, so at least two toasts are expected. The last
			// must be the no-network text, and both the rows and the seeded nick stay.
			settle("the no-network toasts of profile and log", () -> ShadowToast.shownToastCount() >= 2);
			assertEquals("没有网络或数据解析错误", lastToast());
			assertEquals(rows, log.getCount());
			textIs(main, R.id.personal_top_name, "老E");
		});
	}

	@Test
	public void personalDetailsShowTheCachedProfile() {
		account("13920000002");
		PersonalDetail d = detail("13920000002");
		textIs(d, R.id.personal_detail_sexy, "女");
		textIs(d, R.id.personal_detail_code, "1101**********1234");
		textIs(d, R.id.personal_detail_email, "old@example.com");
	}

	/** E14 with no cached profile (the login's get_self failed): the gender shows as not set. */
	@Test
	public void personalDetailsWithoutACachedProfile() {
		User u = account("13920000011");
		// Only the uid is saved, with no login, so no profile was fetched and cached.
		AppContent.savaUserId(u.uid);
		PersonalDetail d = start(new Intent(RuntimeEnvironment.getApplication(), PersonalDetail.class));
		textIs(d, R.id.personal_detail_sexy, d.getString(R.string.personal_detail_no_set));
	}

	@Test
	public void genderIsSavedAsTapped() {
		final User u = account("13920000003");
		PersonalDetail d = detail("13920000003");
		gender(d, R.id.sex_male);
		toast(R.string.edit_success);
		// The first save sets gender "1", which `comeBack` then shows as male.
		assertEquals("1", u.gender);
		comeBack();
		textIs(d, R.id.personal_detail_sexy, "男");
		gender(d, R.id.sex_female);
		// A second change soon after is refused. Clearing `changed` afterwards lets the next save
		// through.
		toast("距上次修改未满30天");
		u.changed.clear(); // a month later
		gender(d, R.id.sex_male);
		// No toast is checked for this save, so a non-empty `changed` is the sign it reached the
		// server.
		settle("saved", new Callable<Boolean>() {
			public Boolean call() {
				return !u.changed.isEmpty();
			}
		});
		assertEquals("1", u.gender);
	}

	/** PersonalDetail's gender row → SettingSex: tap an option, save. */
	private static void gender(PersonalDetail d, int option) {
		tap(d, R.id.rl_personal_detail_sexy);
		SettingSex sex = follow(d);
		tap(sex, option);
		tap(sex, R.id.btn_sex_settings);
	}

	@Test
	public void emailIsVerifiedByCode() {
		User u = account("13920000004");
		PersonalDetail d = detail("13920000004");
		tap(d, R.id.rl_personal_detail_email);
		SettingsEmail email = follow(d);
		// An address without "@" is refused on the screen before any code is sent.
		type(email, R.id.edit_email_name, "new.example.com");
		tap(email, R.id.btn_email_verify);
		toast(R.string.email_is_increct);
		type(email, R.id.edit_email_name, "new@example.com");
		tap(email, R.id.btn_email_verify);
		SettingsVerifyEmail verify = next(email);
		// The "x" prefix turns the server's real code into a wrong one.
		type(verify, R.id.email_verify_code, "x" + server.lastCode("new@example.com"));
		tap(verify, R.id.btn_email_verify_ok);
		toast("验证码错误");
		type(verify, R.id.email_verify_code, server.lastCode("new@example.com"));
		tap(verify, R.id.btn_email_verify_ok);
		settle("the success dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dl = ShadowDialog.getLatestDialog();
				return dl != null && dl.isShowing() && dl.findViewById(R.id.btn_verify_success) != null;
			}
		});
		assertEquals("new@example.com", u.email);
		comeBack();
		textIs(d, R.id.personal_detail_email, "new@example.com");
	}

	@Test
	public void passwordIsChanged() {
		User u = account("13920000005");
		PersonalDetail d = detail("13920000005");
		tap(d, R.id.rl_personal_detail_psw);
		SettingsPsw psw = follow(d);
		type(psw, R.id.edit_psw_old, "654321");
		type(psw, R.id.edit_psw_new, "abcdef");
		type(psw, R.id.edit_psw_again, "abcdeg");
		tap(psw, R.id.btn_psw_settings);
		toast(R.string.psw_is_not_same);
		type(psw, R.id.edit_psw_again, "abcdef");
		tap(psw, R.id.btn_psw_settings);
		toast(R.string.edit_success);
		assertEquals("abcdef", u.password);
		assertEquals("abcdef", AppContent.getUserPsw()); // what the pattern login (A9) sends
	}

	@Test
	public void avatarIsUploaded() throws Exception {
		User u = account("13920000006");
		PersonalDetail d = detail("13920000006");
		tap(d, R.id.personal_detail_top);
		SettingsPortrait portrait = follow(d);
		tap(portrait, R.id.btn_portrait_settings);
		// The avatar button opens a chooser. Its result is faked below with a 300x300 PNG written
		// to the cache directory.
		Intent chooser = shadowOf(portrait).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File png = new File(portrait.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		int before = server.uploads().size();
		shadowOf(portrait).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		toast(R.string.edit_success);
		// Exactly one upload must be added, and it must belong to this user.
		assertEquals(before + 1, server.uploads().size());
		assertEquals(u.uid, server.uploads().get(before).uid);
		assertTrue(u.face.length() > 0);
	}

	@Test
	public void nicknameAndIdNumber() {
		User u = account("13920000007");
		PersonalDetail d = detail("13920000007");
		tap(d, R.id.rl_personal_detail_name);
		SettingsName name = follow(d);
		// Saving an empty nickname is refused with `input_err_null`.
		tap(name, R.id.btn_settings_save);
		toast(R.string.input_err_null);
		type(name, R.id.edit_settings_value, "新E");
		tap(name, R.id.btn_settings_save);
		toast(R.string.edit_success);
		assertEquals("新E", u.nick);
		tap(d, R.id.rl_personal_detail_code);
		SettingsId id = follow(d);
		type(id, R.id.edit_settings_value, "310101198001012345");
		tap(id, R.id.btn_settings_save);
		// `SettingsId` finishing marks the save as done.
		settle("ID number saved", () -> id.isFinishing());
		assertEquals("310101198001012345", u.idno);
	}

	@Test
	public void introductionPage() {
		SlideMainActivity main = loginOld("13920000008");
		click(main, R.id.tv_menu_settings);
		click(main, R.id.rl_settings_intro);
		WebViewH5 page = follow(main);
		// The intro loads a bundled asset page, not a server URL.
		assertEquals("file:///android_asset/info.html", loaded(page, R.id.h5_webview));
	}

	@Test
	public void updateCheck() {
		SlideMainActivity main = loginOld("13920000009");
		click(main, R.id.tv_menu_settings);
		// With the server's version not newer than the app, no dot shows and the check only
		// toasts.
		assertFalse(dot(main));
		click(main, R.id.rl_settings_update);
		toast(R.string.already_new);
	}

	@Test
	public void newerVersionIsOfferedAndItsDotShows() {
		com.google.gson.JsonObject v = server.data().getAsJsonObject("oldVersion");
		// The server's version entry is shared, so the original code and version are saved for the
		// `finally` below.
		String code = v.get("code").getAsString(), version = v.get("version").getAsString();
		v.addProperty("code", "400");
		v.addProperty("version", "4.0.0");
		try {
			server.addUser("13920000010", "654321").appVersion = "3.1.0"; // reported by an earlier check
			final SlideMainActivity main = loginOld("13920000010");
			click(main, R.id.tv_menu_settings);
			assertTrue(dot(main));
			click(main, R.id.rl_settings_update);
			settle("the update dialog", new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
					return a != null && a.isShowing() && "发现新版本".equals(shadowOf(a).getTitle().toString());
				}
			});
			// The dot must disappear after the update dialog shows.
			settle("the dot to go", new Callable<Boolean>() {
				public Boolean call() {
					return !dot(main);
				}
			});
		} finally {
			v.addProperty("code", code);
			v.addProperty("version", version);
		}
	}

	/** Whether the settings row's update tip draws its red dot. */
	private static boolean dot(SlideMainActivity main) {
		// A `Canvas` subclass whose `drawCircle` only records the call. The tip is drawn onto a
		// 200x100 bitmap, and the result is true if any circle was drawn, whatever its colour.
		View tip = main.findViewById(R.id.settings_update_tag);
		final boolean[] circle = {false};
		Canvas c = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circle[0] = true;
			}
		};
		tip.draw(c);
		return circle[0];
	}
}
