/*
 * Exercises the Products tab through MainActivity, and the older ProductFragment in a bare
 * FragmentActivity. The helpers share one pattern: products opens the tab and waits until the list
 * holds an exact number of products, row renders one adapter position into a fresh view to read a
 * field, and rows counts a list's data rows only while it is shown. Network state is switched with
 * offline and online, and the server's data can be edited in place, so a test that edits it must
 * put it back.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.ui.CommonProblemActivity;
import com.calmerio.ui.fragment.ProductFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * C9-C11: the Products tab (ProductFragment_new), a product's page and the FAQ; C21: the old product
 * pages, which nothing in the app hosts, in a bare FragmentActivity.
 */
public class ProductsTabTest extends NewTabsTest {

	/** The data rows of the shown list with this id (0 if none is shown). */
	private static int rows(FragmentActivity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Example: a shown list with one header and five adapter items has four data rows; a
		// missing or hidden list gives 0.
		return lv == null || !lv.isShown() ? 0 : lv.getCount() - lv.getHeaderViewsCount();
	}

	private static ListView products(MainActivity main, final int rows) {
		click(main, R.id.ll_item2);
		ListView lv = (ListView) main.findViewById(R.id.lv_product_new);
		// The footer row is subtracted, so with four products the adapter count is 5.
		waitUntil(rows + " products", () -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	private static String row(ListView lv, int position, int id) {
		// A new view is built for the position instead of reading an on-screen child, so positions
		// outside the visible area, such as the footer, can be read too.
		View v = lv.getAdapter().getView(position, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** C9 and C10: four products with the footer; a row opens its page on the configured host. */
	@Test
	public void listShowsProductsAndARowOpensItsPage() {
		String uid = login("13911000101");
		MainActivity main = main();
		ListView lv = products(main, 4);
		assertEquals("新手专享标", row(lv, 0, R.id.tv_name));
		assertEquals("128人", row(lv, 0, R.id.tv_remainAmt));
		assertEquals("预计筹集", row(lv, 2, R.id.tv_remainAmt_type));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_soldout).getVisibility());
		View footer = lv.getAdapter().getView(4, null, lv);
		assertEquals("请登录官网查看更多", ((TextView) footer.findViewById(R.id.tv_product_bottom)).getText().toString());
		assertFalse("the footer is no product", lv.getAdapter().isEnabled(4));
		assertEquals(4, GsbApplication.getproductData().data.size());

		// Position 1 is the second product, whose id 2 appears in its page URL after the host.
		lv.performItemClick(null, 1, 1);
		Intent page = shadowOf(main).peekNextStartedActivity();
		assertTrue(page.getBooleanExtra("share", false));
		assertEquals(server.baseUrl() + "/product/2?uid=" + uid, page(main, "稳盈宝1号"));
	}

	/** C21: ProductFragment's view back from the back stack shows its three pages again, once. */
	@Test
	public void oldProductPagesShowOnceAfterTheBackStack() {
		final FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once; replacing it with a back-stack entry destroys
		// its view, and popBackStackImmediate creates that view again before the page count is
		// read.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProductFragment()).commitNow();
		settle("deposits", () -> rows(a, R.id.lv_dingcunbao) > 0);
		a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().popBackStackImmediate();
		// Exactly three pages shows that the re-created view does not add its pages a second time.
		assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
		settle("deposits again", () -> rows(a, R.id.lv_dingcunbao) > 0);
	}

	/** Offline: the cached list and a hint. */
	@Test
	public void offlineShowsTheCachedList() {
		awaitConfig();
		// Loading the list while online is what gives the tab something to show once offline.
		HttpsUtils.getProductList(1, 10);
		offline();
		MainActivity main = main();
		ListView lv = products(main, 4);
		assertEquals("请检测您的网络", lastToast());
		assertEquals("稳盈宝2号", row(lv, 3, R.id.tv_name));
	}

	/** Offline without a cache: the no-network panel, whose retry loads once back online. */
	@Test
	public void offlineWithoutCacheShowsPanelThenRetries() {
		awaitConfig();
		offline();
		MainActivity main = main();
		click(main, R.id.ll_item2);
		assertTrue(shown(main, R.id.rl_product_new_notnet));
		// The first retry is still offline and only toasts; the second, back online, hides the
		// panel.
		click(main, R.id.tv_product_refresh);
		assertEquals("请检测您的网络", lastToast());
		online();
		click(main, R.id.tv_product_refresh);
		assertFalse(shown(main, R.id.rl_product_new_notnet));
		products(main, 4);
	}

	/** An empty catalogue says "没有数据". */
	@Test
	public void emptyListSaysNoData() {
		JsonObject data = server.data();
		JsonArray all = data.getAsJsonArray("products");
		// The finally restores the product array even when the toast never comes, so later tests
		// still see the catalogue.
		try {
			data.add("products", new JsonArray());
			MainActivity main = main();
			click(main, R.id.ll_item2);
			waitForToast("没有数据");
		} finally {
			data.add("products", all);
		}
	}

	/** C11: the FAQ from the Products title bar; a question opens and closes its answer. */
	@Test
	public void faqExpandsAndCollapses() {
		MainActivity main = main();
		click(main, R.id.ll_item2);
		click(main, R.id.iv_title_product_item1);
		CommonProblemActivity faq = follow(main);
		ListView lv = (ListView) faq.findViewById(R.id.lv_main);
		assertEquals(24, lv.getAdapter().getCount());
		// The first laid-out child is used rather than a view from getView, so the toggle acts on
		// the row that the list shows.
		View row = lv.getChildAt(0);
		TextView answer = (TextView) row.findViewById(R.id.tv_cp_context);
		assertEquals(View.GONE, answer.getVisibility());
		row.findViewById(R.id.rl_item).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertTrue(answer.getText().toString().startsWith("答：“信托宝·灵动”"));
		row.findViewById(R.id.rl_item).performClick();
		assertEquals(View.GONE, answer.getVisibility());
	}
}
