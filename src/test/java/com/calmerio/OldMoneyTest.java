/*
 * Drives the old vault screens against the stub server. Each test seeds a `User` through
 * `account`, `invested` or `recharged`, then logs in with `vault` or `loginOld`. It taps through
 * `GetCash`, `ChoiceBank`, `DealRecord`, `FundsRecord`, `RedPacket`, `DuoBao` or the JBP project
 * list, and checks the URL the resulting page loads, the toast shown, or the rows listed. The
 * server's `User` objects are shared state: tests change their fields before or during a flow to
 * steer what the server answers. Offline cases first visit a screen while the server is up, then
 * repeat the visit inside `serverDown`, so what shows comes from that first visit.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.calmerio.stub.User;
import com.calmerio.ui.ChoiceBank;
import com.calmerio.ui.DealRecord;
import com.calmerio.ui.DuoBao;
import com.calmerio.ui.FundsRecord;
import com.calmerio.ui.GetCash;
import com.calmerio.ui.GiveCash;
import com.calmerio.ui.JBPWebViewH5;
import com.calmerio.ui.RedPacket;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.ui.WebViewH5;
import com.calmerio.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** E1-E11: the vault and what it opens, red packets, DuoBao and the JBP projects (old screens). */
public class OldMoneyTest extends OldMainBase {

	/** Logs in and opens the vault (menu tv_menu_5), waiting for act till. */
	private static SlideMainActivity vault(String phone, String available) {
		// The expected balance text has two decimals, e.g. a balance of 500 shows as "500.00", so
		// callers pass it already formatted.
		SlideMainActivity main = loginOld(phone);
		click(main, R.id.tv_menu_5);
		textIs(main, R.id.coffers_cash, available);
		return main;
	}

	/**
	 * Every account gets the same password. The flags choose the path the withdraw tap takes:
	 * without escrow it opens the escrow page, with escrow but no card `GetCash` offers binding,
	 * and with both it takes an amount.
	 */
	private static User account(String phone, double balance, boolean escrow, boolean card) {
		User u = server.addUser(phone, "654321");
		u.balance = balance;
		u.escrow = escrow;
		u.card = card;
		return u;
	}

	@Test
	public void vaultShowsTheAccountAndWithdrawsToTheBoundCard() {
		User u = account("13910000001", 500, true, true);
		SlideMainActivity main = vault("13910000001", "500.00");
		// The vault's red-packet count must equal the number of gifts the server holds for the
		// user.
		assertEquals(String.valueOf(u.gifts.size()), ((android.widget.TextView) main.findViewById(R.id.red_packet_count)).getText().toString());
		tap(main, R.id.to_get_cash);
		GetCash cash = follow(main);
		// A tap with the amount still empty is refused with a toast and stays on `GetCash`.
		tap(cash, R.id.has_card_btn);
		toast(R.string.no_cash_content);
		type(cash, R.id.has_card_input, "100");
		tap(cash, R.id.has_card_btn);
		WebViewH5 page = next(cash);
		// The typed "100" comes back in the URL with two decimals as "100.00".
		assertEquals(server.baseUrl() + "/h5/withdraw?uid=" + u.uid + "&fund=100.00", loaded(page, R.id.h5_webview));
	}

	@Test
	public void withdrawalAboveTheBalanceIsRefused() {
		// A balance of 80 against a request of 100: the refusal must start no activity at all.
		account("13910000002", 80, true, true);
		SlideMainActivity main = vault("13910000002", "80.00");
		tap(main, R.id.to_get_cash);
		GetCash cash = follow(main);
		type(cash, R.id.has_card_input, "100");
		tap(cash, R.id.has_card_btn);
		toast("余额不足");
		assertEquals(null, shadowOf(cash).getNextStartedActivity());
	}

	/** E2: an amount that is no number is refused here, before anything is sent. */
	@Test
	public void withdrawalOfNoNumberIsRefusedBeforeSending() {
		account("13910000012", 500, true, true);
		SlideMainActivity main = vault("13910000012", "500.00");
		tap(main, R.id.to_get_cash);
		GetCash cash = follow(main);
		// A lone "." cannot be read as an amount, so it must be refused on this screen with no
		// page opened.
		type(cash, R.id.has_card_input, ".");
		tap(cash, R.id.has_card_btn);
		toast("请填写正确的金额");
		assertEquals(null, shadowOf(cash).getNextStartedActivity());
	}

	@Test
	public void withoutACardWithdrawalBindsOne() {
		User u = account("13910000003", 500, true, false);
		SlideMainActivity main = vault("13910000003", "500.00");
		tap(main, R.id.to_get_cash);
		GetCash cash = follow(main);
		// With escrow but no card, `GetCash` shows the bind button instead of the amount field.
		tap(cash, R.id.no_card_info_btn);
		WebViewH5 page = follow(cash);
		assertEquals(server.baseUrl() + "/h5/card/bind?uid=" + u.uid, loaded(page, R.id.h5_webview));
	}

	@Test
	public void withoutEscrowWithdrawalOpensTheEscrowAccount() {
		// Without escrow the vault's withdraw tap skips `GetCash` and goes straight to a
		// `WebViewH5`.
		User u = account("13910000004", 20, false, false);
		SlideMainActivity main = vault("13910000004", "20.00");
		tap(main, R.id.to_get_cash);
		WebViewH5 page = follow(main);
		assertEquals(server.baseUrl() + "/h5/escrow/open?uid=" + u.uid, loaded(page, R.id.h5_webview));
	}

	@Test
	public void rechargeShowsTheNoticeAndTheBalance() {
		// 321.5 must show as "321.50" both in the vault and in `GiveCash`'s available-balance
		// field.
		account("13910000005", 321.5, true, true);
		SlideMainActivity main = vault("13910000005", "321.50");
		tap(main, R.id.coffers_cash_deposit);
		GiveCash give = follow(main);
		textIs(give, R.id.kyye, "321.50");
		assertTrue(texts(give).contains("www.platform.example"));
	}

	@Test
	public void withdrawToAChosenBank() {
		User u = account("13910000006", 500, true, true);
		loginOld("13910000006");
		// `ChoiceBank` is started directly, first with an empty "cash" extra, where picking a bank
		// must only toast, then with "200".
		ChoiceBank bad = start(new Intent(RuntimeEnvironment.getApplication(), ChoiceBank.class).putExtra("cash", ""));
		banks(bad);
		row(bad, R.id.result_listview, 0);
		toast("必选参数有空值");
		ChoiceBank choice = start(new Intent(RuntimeEnvironment.getApplication(), ChoiceBank.class).putExtra("cash", "200"));
		banks(choice);
		// Row 2 of the three banks leads to bank_id=3 in the URL, and the amount again carries two
		// decimals.
		row(choice, R.id.result_listview, 2);
		WebViewH5 page = next(choice);
		assertEquals(server.baseUrl() + "/h5/withdraw?uid=" + u.uid + "&fund=200.00&bank_id=3", loaded(page, R.id.h5_webview));
	}

	private static void banks(final ChoiceBank c) {
		// Waits until the list holds exactly three rows, the number of banks the server returns. A
		// tap before that would hit an empty list.
		settle("banks", new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ListView) c.findViewById(R.id.result_listview)).getCount() == 3;
			}
		});
	}

	@Test
	public void transactionAndFundRecords() {
		User u = account("13910000007", 100, true, true);
		// Both the investment and the recharge are seeded before login, so the first visit already
		// lists them.
		invested(u, "inv7", "稳盈宝1号");
		recharged(u, "3100.00");
		SlideMainActivity main = vault("13910000007", "100.00");
		tap(main, R.id.to_deal_record);
		final DealRecord deals = follow(main);
		settle("deals", shows(deals, "稳盈宝1号"));
		// Row 1 is the seeded investment, and it opens the page named by its id.
		row(deals, R.id.list_deal_record, 1);
		WebViewH5 page = follow(deals);
		assertEquals(server.baseUrl() + "/h5/invest/inv7", loaded(page, R.id.h5_webview));
		// The main activity still takes taps while the record screens are on top, so the funds
		// check reuses it.
		tap(main, R.id.to_funds_record);
		FundsRecord funds = follow(main);
		settle("funds", shows(funds, "3100.00"));
	}

	/** Gives the account an investment of 3000 at 8.5% for 90 days, started a day ago. */
	private static void invested(User u, String id, String name) {
		Map<String, Object> inv = new HashMap<String, Object>();
		inv.put("id", id);
		inv.put("name", name);
		inv.put("fund", 3000.0);
		inv.put("rate", 8.5);
		inv.put("days", 90.0);
		// The start is in seconds: the current time divided by 1000, minus 86400 seconds, i.e. one
		// day back.
		inv.put("start", System.currentTimeMillis() / 1000 - 86400);
		u.investments.add(inv);
	}

	/** E7 with the network down: the cached records show, with the no-network text. */
	@Test
	public void transactionRecordsWithoutNetworkShowTheCache() {
		invested(account("13910000013", 100, true, true), "inv13", "稳盈宝2号");
		SlideMainActivity main = vault("13910000013", "100.00");
		tap(main, R.id.to_deal_record);
		settle("deals", shows(follow(main), "稳盈宝2号"));
		// The first visit ran with the server up. This second visit must show the same row from
		// cache, together with the no-network toast.
		serverDown(() -> {
			tap(main, R.id.to_deal_record);
			DealRecord again = follow(main);
			toast("没有网络或数据解析错误");
			settle("cached deals", shows(again, "稳盈宝2号"));
		});
	}

	/** E8 and E9 with the network down: the cached fund records and red packets stay, with the no-network text. */
	@Test
	public void fundRecordsAndRedPacketsWithoutNetworkShowTheCache() {
		recharged(account("13910000031", 100, true, true), "3200.00");
		SlideMainActivity main = vault("13910000031", "100.00");
		tap(main, R.id.to_funds_record);
		settle("funds", shows(follow(main), "3200.00"));
		tap(main, R.id.to_red_packet);
		RedPacket red = follow(main);
		settle("red packets", shows(red, "注册红包"));
		serverDown(() -> {
			tap(main, R.id.to_funds_record);
			FundsRecord again = follow(main);
			toast("没有网络或数据解析错误");
			settle("cached funds", shows(again, "3200.00"));
			// Resetting the toasts makes the next toast check belong to the red-packet refresh,
			// not to the funds visit before it.
			ShadowToast.reset();
			((PullToRefreshListView) red.findViewById(R.id.list_red_packet)).clickRefresh();
			toast("没有网络或数据解析错误");
			assertTrue(texts(red).contains("注册红包"));
		});
	}

	@Test
	public void recordsFallBackToTheCacheWhenTheServerRefuses() {
		recharged(account("13910000011", 30, true, true), "2700.00");
		SlideMainActivity main = vault("13910000011", "30.00");
		tap(main, R.id.to_funds_record);
		settle("funds", shows(follow(main), "2700.00"));
		com.calmerio.app.AppContent.savaUserId("0"); // an id the server does not know: state 101
		// With the unknown id the server refuses the request, yet the funds shown earlier must
		// stay.
		tap(main, R.id.to_funds_record);
		FundsRecord again = follow(main);
		toast("必选参数有空值");
		settle("cached funds", shows(again, "2700.00"));
	}

	/** A recharge row in the account's fund flow. */
	private static void recharged(User u, String amount) {
		Map<String, Object> f = new HashMap<String, Object>();
		// The row id is built from the amount, e.g. "f3100.00", so two recharges of the same
		// amount would share an id.
		f.put("id", "f" + amount);
		f.put("type", "3");
		f.put("fund", amount);
		f.put("note", "充值");
		f.put("balance", amount);
		f.put("time", "2024-05-01 10:00");
		u.funds.add(f);
	}

	/**
	 * Builds the condition handed to `settle`: true once any text on the activity's screen
	 * contains the given string.
	 */
	private static Callable<Boolean> shows(final android.app.Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(a).contains(text);
			}
		};
	}

	@Test
	public void claimARedPacketThenGoToDuoBao() {
		User u = account("13910000008", 40, true, true);
		SlideMainActivity main = vault("13910000008", "40.00");
		tap(main, R.id.to_red_packet);
		RedPacket red = follow(main);
		settle("red packets", shows(red, "注册红包"));
		u.gifts.get(1).put("receive", "2"); // claimed meanwhile elsewhere
		// Row 2 is the gift at index 1, now marked claimed on the server, so the claim fails. Row
		// positions are gift index plus one.
		row(red, R.id.list_red_packet, 2);
		toast("领取失败");
		row(red, R.id.list_red_packet, 1);
		settle("the claimed dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.alert_normal_todb) != null;
			}
		});
		// Row 1 claimed gift 0: the server marks it "2" and the balance goes from 40 to 50.
		assertEquals("2", u.gifts.get(0).get("receive"));
		assertEquals(50.0, u.balance, 0);
		// The claimed dialog's DuoBao button is the only way from `RedPacket` to `DuoBao` in this
		// flow.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_normal_todb).performClick();
		DuoBao duobao = follow(red);
		assertEquals(server.baseUrl() + "/h5/duobao", loaded(duobao, R.id.duobao_webview));
	}

	@Test
	public void duoBaoFromTheMenu() {
		SlideMainActivity main = loginOld("13910000009");
		click(main, R.id.tv_menu_4);
		DuoBao duobao = follow(main);
		assertEquals(server.baseUrl() + "/h5/duobao", loaded(duobao, R.id.duobao_webview));
	}

	@Test
	public void jbpProjectThenRecharge() {
		// No escrow and no card, so the JBP page's right title button must lead to opening escrow.
		User u = account("13910000010", 0, false, false);
		SlideMainActivity main = loginOld("13910000010");
		click(main, R.id.tv_menu_3);
		settle("projects", shows(main, "票据宝A"));
		// Row 3 of the project list opens project 3.
		row(main, R.id.list_baopen, 3);
		JBPWebViewH5 jbp = follow(main);
		assertEquals(server.baseUrl() + "/h5/project/3", loaded(jbp, R.id.h5_webview_jbp));
		tap(jbp, R.id.title_right2);
		WebViewH5 escrow = next(jbp);
		assertEquals(server.baseUrl() + "/h5/escrow/open?uid=" + u.uid, loaded(escrow, R.id.h5_webview));
	}
}
