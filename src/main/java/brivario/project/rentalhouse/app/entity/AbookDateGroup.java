/*
 * A date header row for an expandable account-book list whose children are AccountBook entries; it
 * reports a fixed item type for the multi-type adapter and can return its stored date either whole
 * or cut down to its first ten characters.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import brivario.project.rentalhouse.app.utils.StringUtils;

public class AbookDateGroup extends AbstractExpandableItem<AccountBook>
		implements MultiItemEntity {

	private String toAccountDate;

	public String getToAccountDate(int month) {
		// Only month == 0 with a non-empty date truncates to ten characters; any other month
		// value, or a null or empty date, returns the stored string as it is.
		if (!StringUtils.isEmpty(toAccountDate) && month == 0) {
			return toAccountDate.substring(0, 10);
		}
		return toAccountDate;
	}

	public void setToAccountDate(String toAccountDate) {
		this.toAccountDate = toAccountDate;
	}

	@Override
	public int getItemType() {
		return EntityBase.TYPE_ACCOUNT_BOOK_DATE;
	}

	@Override
	public int getLevel() {
		return 13;
	}

}
