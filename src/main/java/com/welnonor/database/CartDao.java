/*
 * Stores a shopping cart as rows of the cart table and converts them to and from ProductModel
 * objects. Each method runs its SQL on the databases from the inherited getReadableDatabase and
 * getWritableDatabase, then closes them in its own finally block, so calls don't depend on one
 * another's order. Rows are matched by product id for adding, counting and selecting, and by
 * autoId for deletion. pcount is read by column index 13, which follows the column order DBHelper
 * creates. Failures are printed and swallowed, so callers never see an exception.
 */
package com.welnonor.database;

import android.database.Cursor;

import com.welnonor.model.ProductModel;

import java.util.ArrayList;

public class CartDao extends BaseDao {

	/**
	 * Adds p to the cart. If a row with the same id exists, its pcount grows by p.getCount(): for
	 * example, a stored 2 plus 3 gives 5. Otherwise a new row is inserted with p.getCount() as its
	 * pcount.
	 */
	public void saveProduct(ProductModel p) {
		Cursor cursor = null;
		try {
			String sql = "select * from cart where id=" + p.getId();
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			// Existence is decided by the row count; only the first matching row's pcount is read,
			// while the update applies to every row with that id.
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					this.getWritableDatabase().execSQL(
							"update cart set pcount="
									+ (cursor.getInt(13) + p.getCount())
									+ " where id=" + p.getId());
				}
				if (this.getWritableDatabase() != null)
					this.getWritableDatabase().close();
			} else {
				// Numeric fields are concatenated into the SQL and text fields are bound to the ?
				// placeholders in order. The booleans are stored as the strings "true" or "false",
				// which getProductList compares against when reading them back.
				this.getWritableDatabase()
						.execSQL(
								"insert into cart(categoryId,categoryName,cheapFlag,hotFlag,id,imageUrl,memo,name,price,qty,spec,status,pcount,selected,parentCategoryId) values("
										+ p.getCategoryId() + ",?,?,?," + p.getId()
										+ ",?,?,?,?," + p.getQty()
										+ ",?,?," + p.getCount()
										+ "," + p.getSelected() + ","
										+ p.getParentCategoryId() + ");",
								new Object[] { String.valueOf(p.getCategoryName()),
										String.valueOf(p.isCheapFlag()),
										String.valueOf(p.isHotFlag()),
										String.valueOf(p.getImageUrl()),
										String.valueOf(p.getMemo()),
										String.valueOf(p.getName()),
										String.valueOf(p.getPrice()),
										String.valueOf(p.getSpec()),
										String.valueOf(p.getStatus()) });
				if (this.getWritableDatabase() != null)
					this.getWritableDatabase().close();
			}
			System.out.println("添加购物车成功");
		} catch (Exception e) {
			System.out.println("添加购物车失败" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}


	/**
	 * Returns every cart row as a ProductModel, newest insertions first because autoId increases
	 * with each insert. On failure, the rows read so far are returned, or an empty list if there
	 * were none.
	 */
	public ArrayList<ProductModel> getProductList(int pageNum) {
		ArrayList<ProductModel> list = new ArrayList<ProductModel>();
		Cursor cursor = null;
		try {
			String sql = "select * from cart order by autoId desc";
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ProductModel temp = new ProductModel();
				// Indexes follow DBHelper's column order, from 0 autoId through 14 selected.
				temp.setAutoId(cursor.getInt(0));
				temp.setCategoryId(cursor.getInt(1));
				temp.setCategoryName(cursor.getString(2));
				// Any stored value other than the exact string "true", including null, reads as
				// false.
				if ("true".equals(cursor.getString(3))) {
					temp.setCheapFlag(true);
				} else {
					temp.setCheapFlag(false);
				}
				if ("true".equals(cursor.getString(4))) {
					temp.setHotFlag(true);
				} else {
					temp.setHotFlag(false);
				}
				temp.setId(cursor.getInt(5));
				temp.setImageUrl(cursor.getString(6));
				temp.setMemo(cursor.getString(7));
				temp.setName(cursor.getString(8));
				temp.setPrice(cursor.getString(9));
				temp.setQty(cursor.getInt(10));
				temp.setSpec(cursor.getString(11));
				temp.setStatus(cursor.getString(12));
				temp.setCount(cursor.getInt(13));
				temp.setSelected(cursor.getInt(14));

				list.add(temp);
			}

		} catch (Exception e) {
			System.out.println(e + ">>>>>>>>>>>" + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
		return list;
	}
	


	/**
	 * autoId is concatenated into the SQL exactly as given.
	 */
	public void deleteByAutoId(String autoId) {
		String sql = "delete from cart where autoId="+autoId;
		try {
			this.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}
	
	/**
	 * Removes every cart row.
	 */
	public void clearCart() {
		String sql = "delete from cart ";
		try {
			this.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}
	
	/**
	 * Moves the stored pcount of the row with p's id up by one when flag is true and down by one
	 * otherwise; for example, 4 becomes 5 or 3. p's own count is not read.
	 */
	public void updateProductCount(ProductModel p,boolean flag) {
		Cursor cursor = null;
		try {
			String sql = "select * from cart where id="+p.getId();
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			// If no row matches, getInt throws and the catch prints it, leaving the table
			// unchanged.
			cursor.moveToNext();
			
			if(flag) {
				this.getWritableDatabase().execSQL("update cart set pcount="+(cursor.getInt(13)+1)+" where id="+p.getId());
			}else{
				this.getWritableDatabase().execSQL("update cart set pcount="+(cursor.getInt(13)-1)+" where id="+p.getId());
			}
		
			if (this.getWritableDatabase() != null)
				this.getWritableDatabase().close();
		} catch (Exception e) {
			System.out.println("修改购物车商品个数" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}

	}
	
	/**
	 * Sets pcount to p.getCount() outright rather than adding to it. When no row has p's id, a new
	 * row is inserted with all of p's fields.
	 */
	public void updateProductCount(ProductModel p) {
		Cursor cursor = null;
		try {
			String sql = "select * from cart where id=" + p.getId();
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					this.getWritableDatabase().execSQL(
							"update cart set pcount="
									+ p.getCount()
									+ " where id=" + p.getId());
					if (this.getWritableDatabase() != null)
						this.getWritableDatabase().close();
				}
			} else {
				this.getWritableDatabase()
						.execSQL(
								"insert into cart(categoryId,categoryName,cheapFlag,hotFlag,id,imageUrl,memo,name,price,qty,spec,status,pcount,selected,parentCategoryId) values("
										+ p.getCategoryId() + ",?,?,?," + p.getId()
										+ ",?,?,?,?," + p.getQty()
										+ ",?,?," + p.getCount()
										+ "," + p.getSelected() + ","
										+ p.getParentCategoryId() + ");",
								new Object[] { String.valueOf(p.getCategoryName()),
										String.valueOf(p.isCheapFlag()),
										String.valueOf(p.isHotFlag()),
										String.valueOf(p.getImageUrl()),
										String.valueOf(p.getMemo()),
										String.valueOf(p.getName()),
										String.valueOf(p.getPrice()),
										String.valueOf(p.getSpec()),
										String.valueOf(p.getStatus()) });
				if (this.getWritableDatabase() != null)
					this.getWritableDatabase().close();
			}
			System.out.println("添加购物车成功");
		} catch (Exception e) {
			System.out.println("添加购物车失败" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}
	
	/**
	 * Totals pcount over rows whose parentCategoryId equals typeId; for example, rows holding 2
	 * and 3 give 5. No matching rows give 0, and any failure also returns 0 after the finally
	 * block closes the cursor.
	 */
	public int getTypeCountByTypeId(int typeId) {
		Cursor cursor = null;
		int count = 0;
		try {
			String sql = "select * from cart where parentCategoryId=" + typeId;
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			while(cursor.moveToNext()) {
				count += cursor.getInt(13);
			}
		} catch (Exception e) {
			System.out.println("修改购物车商品个数" + e);
			return 0;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
		return count;
	}
	
	/**
	 * Returns the pcount of the first row with this id, or 1 when no row matches or the query
	 * fails.
	 */
	public int getProductCountById(int id) {
		Cursor cursor = null;
		int count = 1;
		try {
			String sql = "select * from cart where id=" + id;
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			if(cursor.moveToNext()) {
			    count = cursor.getInt(13);
			}
		} catch (Exception e) {
			System.out.println("根据商品ID查询该商品个数"+e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
		return count;
	}

	
	
	/**
	 * Stores selection as the integer 1 or 0, which getProductList reads back through setSelected.
	 */
	public void updateProductSelected(ProductModel p, boolean flag) {
		Cursor cursor = null;
		try {
			if (flag) {
				this.getWritableDatabase().execSQL(
						 "update cart set selected=1 where id=" + p.getId());
			} else {
				this.getWritableDatabase().execSQL(
						"update cart set selected=0 where id=" + p.getId());
			}

			if (this.getWritableDatabase() != null)
				this.getWritableDatabase().close();
		} catch (Exception e) {
			System.out.println("修改购物车商品个数" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}

	/**
	 * Sets selected to 1 or 0 on every cart row at once.
	 */
	public void updateProductAllSelected(boolean flag) {
		Cursor cursor = null;
		try {
			if (flag) {
				this.getWritableDatabase().execSQL("update cart set selected=1");
			} else {
				this.getWritableDatabase().execSQL("update cart set selected=0");
			}

			if (this.getWritableDatabase() != null)
				this.getWritableDatabase().close();
		} catch (Exception e) {
			System.out.println("修改购物车商品个数" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}

	
	

}
