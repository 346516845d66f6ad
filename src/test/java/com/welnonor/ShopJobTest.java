/*
 * Tests the shop tab of MainActivity: the category list, the sub-category list and the product
 * grid beside them. products reads the grid's live list through the header wrapper, and name
 * renders one row with getView to read its label. The first test walks categories, the
 * sub-category filter, paging 10 at a time, refresh and the two buttons that open other screens.
 * The second adds to the cart and checks the cart count and each category's badge, including after
 * a shop change sent by broadcast. The third overrides the category answer to check a category
 * without children.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.adapters.ShopProductAdapter;
import com.welnonor.listviews.VListView;
import com.welnonor.main.AutoLocationActviity;
import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.SeachActivity;
import com.welnonor.model.PSubTypeModel;
import com.welnonor.model.ProductModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The shop tab, and adding to the cart from its grid (the category's badge). */
public class ShopJobTest extends AppTestBase {

	private static List<ProductModel> products(VListView list) {
		// The grid's adapter is wrapped for its header and footer, so getWrappedAdapter is needed
		// to reach the ShopProductAdapter list.
		return ((ShopProductAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).list;
	}

	private static String name(AdapterView<ListAdapter> list, int position, int textId) {
		// getView builds the row on demand, so the label can be read whether or not that row is
		// laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void categoriesSubCategoriesAndPages() {
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.shop_layout);
		// The shop tab's views exist only after the tap, so they are looked up once type_list
		// appears.
		waitFor(() -> main.findViewById(R.id.type_list) != null);
		ListView types = main.findViewById(R.id.type_list);
		AdapterView<ListAdapter> subs = main.findViewById(R.id.sub_type_listview);
		VListView grid = main.findViewById(R.id.products_list);
		List<ProductModel> shown = products(grid);
		// The grid pages by 10.
		waitFor(() -> shown.size() == 10);
		assertEquals("西溪花园", ((TextView) main.findViewById(R.id.address_xiaoqu)).getText().toString());
		assertEquals(8, types.getAdapter().getCount());
		assertEquals("零食点心", name(types, 0, R.id.type_name));
		assertEquals(4, subs.getAdapter().getCount());
		assertEquals("全部", name(subs, 0, R.id.type_name));
		assertEquals("糖果巧克力", name(subs, 2, R.id.type_name));
		footer(grid).performClick(); // category 1 has 15 products
		// The second page adds the remaining 5: 10 + 5 = 15.
		waitFor(() -> shown.size() == 15);
		// Position 2 filters the grid to that sub-category, which holds 4 products.
		subs.performItemClick(null, 2, 2);
		waitFor(() -> shown.size() == 4 && "牛奶糖".equals(shown.get(0).getName()));
		// Position 0 brings back the whole category from its first page, with product 1 first.
		subs.performItemClick(null, 0, 0);
		waitFor(() -> shown.size() == 10 && shown.get(0).getId() == 1);
		footer(grid).performClick();
		waitFor(() -> shown.size() == 15);
		footer(grid).performClick();
		waitFor(() -> "没有更多数据".equals(lastToast()));
		assertEquals(15, shown.size());
		pullDown(grid);
		// The refresh drops back to 10, and the next footer click loads page 2 again, so a refresh
		// resets the page count.
		waitFor(() -> shown.size() == 10);
		footer(grid).performClick();
		waitFor(() -> shown.size() == 15);

		// another category starts again at its first page
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		waitFor(() -> shown.size() == 10 && shown.get(0).getCategoryId() == 21);
		assertEquals("纯牛奶 250ml×12", shown.get(0).getName());
		assertEquals("全部", ((PSubTypeModel) subs.getAdapter().getItem(0)).getName());
		assertEquals("牛奶乳品", ((PSubTypeModel) subs.getAdapter().getItem(1)).getName());

		click(main, R.id.search_btn);
		assertEquals(SeachActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.shop_left_layout);
		assertEquals(AutoLocationActviity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addFromShopGridRaisesCategoryBadge() {
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.shop_layout);
		waitFor(() -> main.findViewById(R.id.type_list) != null);
		ListView types = main.findViewById(R.id.type_list);
		VListView grid = main.findViewById(R.id.products_list);
		waitFor(() -> products(grid).size() == 10);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		waitFor(() -> products(grid).size() == 10 && products(grid).get(0).getCategoryId() == 21);
		// Row 1 is the first grid row because the header takes row 0 of the wrapped adapter.
		View row = grid.getAdapter().getView(1, null, grid); // header is row 0
		row.findViewById(R.id.addcart_btn1).performClick();
		// The row has two add buttons, each adding one product, so the cart count reaches 2 and
		// both count towards the badge of the category at position 1.
		row.findViewById(R.id.addcart_btn2).performClick();
		waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.cart_count)).getText().toString()));
		View drinks = types.getAdapter().getView(1, null, types);
		assertEquals(View.VISIBLE, drinks.findViewById(R.id.type_count_layout).getVisibility());
		assertEquals("2", ((TextView) drinks.findViewById(R.id.type_count)).getText().toString());
		View snacks = types.getAdapter().getView(0, null, types);
		// A category with nothing in the cart hides its badge.
		assertEquals(View.GONE, snacks.findViewById(R.id.type_count_layout).getVisibility());

		// another shop: the first category is selected again and takes the next product's badge
		storeShop("2", "5", "东方花园");
		// storeShop saved the new shop before the broadcast, so the reload it triggers reads shop
		// 2.
		main.sendBroadcast(new Intent("com.ht.updateshop"));
		// After the shop change the grid shows products of category 11.
		waitFor(() -> products(grid).size() == 10 && products(grid).get(0).getCategoryId() == 11);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.addcart_btn1).performClick();
		// The count is 1, not 3, so the two items added in shop 1 do not show in shop 2's count.
		waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.cart_count)).getText().toString()));
		snacks = types.getAdapter().getView(0, null, types);
		assertEquals("1", ((TextView) snacks.findViewById(R.id.type_count)).getText().toString());
	}

	/** A category without sub-categories shows none, on load and when tapped after one with some. */
	@Test
	public void categoryWithoutSubCategories() throws Exception {
		// The first category has no children key at all; the second has one child.
		answer("/v1/product/category/list", "{\"code\":1,\"data\":[{\"id\":3,\"name\":\"厨房粮油\"},"
				+ "{\"id\":1,\"name\":\"零食点心\",\"children\":[{\"id\":11,\"name\":\"饼干糕点\"}]}]}");
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.shop_layout);
		waitFor(() -> main.findViewById(R.id.type_list) != null);
		ListView types = main.findViewById(R.id.type_list);
		AdapterView<ListAdapter> subs = main.findViewById(R.id.sub_type_listview);
		List<ProductModel> shown = products(main.findViewById(R.id.products_list));
		waitFor(() -> shown.size() == 8);
		// The childless category shown first leaves the sub-category list empty.
		assertEquals(0, subs.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		waitFor(() -> shown.size() == 10 && shown.get(0).getCategoryId() == 11);
		// One child gives 2 rows, one row more than the server sent.
		assertEquals(2, subs.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		waitFor(() -> shown.size() == 8 && shown.get(0).getCategoryId() == 31);
		// Going back to the childless category empties the list again instead of keeping the other
		// category's rows.
		assertEquals(0, subs.getAdapter().getCount());
	}
}
