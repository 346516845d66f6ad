/*
 * Checks CartDao and HotSearchDao directly against the app database. Cart rows merge by product
 * id, counts are stepped or set, totals are summed per parent category, selection flags are kept,
 * and rows list newest first. Search keywords are kept most recent first, once each, at most 20. A
 * last test runs DBHelper.onUpgrade and confirms both tables still take and return rows.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.welnonor.database.CartDao;
import com.welnonor.database.DBHelper;
import com.welnonor.database.HotSearchDao;
import com.welnonor.model.ProductModel;
import com.welnonor.model.SearchKeyModel;

import org.junit.Test;

import java.util.List;

/** The rules of the cart and search-keyword tables that the cart and the search rest on. */
public class DaoRulesTest extends AppTestBase {

	private static ProductModel product(int id, int parentCategoryId, int count) {
		// Gson reads the unquoted keys and single-quoted price leniently; only the fields these
		// rules touch are set.
		return new Gson().fromJson("{id:" + id + ",price:'2.50',qty:9,parentCategoryId:" + parentCategoryId
				+ ",count:" + count + "}", ProductModel.class);
	}

	@Test
	public void cartRows() {
		CartDao dao = new CartDao();
		ProductModel a = product(6, 1, 2);
		dao.saveProduct(a);
		dao.saveProduct(product(6, 1, 3)); // merged by id: counts add
		assertEquals(1, dao.getProductList(0).size());
		assertEquals(5, dao.getProductCountById(6));
		// The boolean form steps the stored count by one: 5 → 6, then down twice to 4.
		dao.updateProductCount(a, true);
		assertEquals(6, dao.getProductCountById(6));
		dao.updateProductCount(a, false);
		dao.updateProductCount(a, false);
		assertEquals(4, dao.getProductCountById(6));
		dao.updateProductCount(product(6, 1, 2)); // sets, not adds
		assertEquals(2, dao.getProductCountById(6));
		dao.updateProductCount(product(10, 1, 3)); // absent: inserted
		dao.saveProduct(product(21, 2, 4));
		// Category totals sum counts: category 1 holds product 6 (2) and product 10 (3), so 5;
		// category 2 holds 4; an empty category gives 0.
		assertEquals(5, dao.getTypeCountByTypeId(1));
		assertEquals(4, dao.getTypeCountByTypeId(2));
		assertEquals(0, dao.getTypeCountByTypeId(3));
		assertEquals(1, dao.getProductCountById(99)); // an absent id counts as 1

		List<ProductModel> rows = dao.getProductList(0); // newest first
		assertEquals(21, rows.get(0).getId());
		// Newest first, the rows are 21, 10, 6, so product 6 sits at index 2.
		assertEquals(6, rows.get(2).getId());
		assertEquals(0, rows.get(0).getSelected());
		// Selection is set per product, so only product 6's row changes.
		dao.updateProductSelected(a, true);
		rows = dao.getProductList(0);
		assertEquals(1, rows.get(2).getSelected());
		assertEquals(0, rows.get(1).getSelected());
		dao.updateProductAllSelected(true);
		for (ProductModel p : dao.getProductList(0)) {
			assertEquals(1, p.getSelected());
		}
		dao.updateProductAllSelected(false);
		for (ProductModel p : dao.getProductList(0)) {
			assertEquals(0, p.getSelected());
		}
		// deleteByAutoId takes the table's own row id as a string; here it removes product 21's
		// row.
		dao.deleteByAutoId(rows.get(0).getAutoId() + "");
		assertEquals(2, dao.getProductList(0).size());
		dao.clearCart();
		assertEquals(0, dao.getProductList(0).size());
	}

	private static void save(HotSearchDao dao, String key) {
		SearchKeyModel m = new SearchKeyModel();
		m.setSearchKey(key);
		dao.saveSearchKey(m);
	}

	private static String keys(HotSearchDao dao) {
		StringBuilder s = new StringBuilder();
		for (SearchKeyModel m : dao.getSearchKeyList()) {
			s.append(m.getSearchKey()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void searchKeywords() {
		HotSearchDao dao = new HotSearchDao();
		save(dao, "a");
		save(dao, "b");
		save(dao, "c");
		save(dao, "a");
		// A repeated key moves to the front instead of adding a row, giving a, c, b.
		assertEquals("a c b", keys(dao));
		for (int i = 1; i <= 20; i++) {
			save(dao, "k" + i);
		}
		// After twenty more keys the list holds only 20, newest first, and a, b and c have fallen
		// off the end.
		assertEquals(20, dao.getSearchKeyList().size());
		assertEquals("k20", dao.getSearchKeyList().get(0).getSearchKey());
		assertEquals("k1", dao.getSearchKeyList().get(19).getSearchKey());
		save(dao, "k5"); // full and repeated: moved up, kept once
		assertEquals(20, dao.getSearchKeyList().size());
		// k5 moves to the head, the rest keep their order, and the count stays 20.
		assertEquals("k5 k20 k19 k18 k17 k16 k15 k14 k13 k12 k11 k10 k9 k8 k7 k6 k4 k3 k2 k1", keys(dao));
	}

	@Test
	public void upgradeKeepsTablesUsable() {
		DBHelper helper = DBHelper.getDBHelper();
		// Upgrading from 1 to 2 on the live database, then writing and reading both tables, shows
		// the upgrade leaves them usable.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		CartDao cart = new CartDao();
		cart.saveProduct(product(6, 1, 2));
		assertEquals(2, cart.getProductCountById(6));
		HotSearchDao search = new HotSearchDao();
		save(search, "a");
		assertEquals("a", keys(search));
	}
}
