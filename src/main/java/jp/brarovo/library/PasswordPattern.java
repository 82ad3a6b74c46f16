/*
 * Immutable value holding the three indexes of one ticked password box. Because the constructor is
 * private, it is built only through createPasswordPattern.
 */
package jp.brarovo.library;

/**
 * One ticked box of the password grid: its index over the whole grid (rowId), its table (groupId)
 * and its place in that table (itemId).
 */
public class PasswordPattern {

	private final int rowId;
	private final int groupId;
	private final int itemId;

	public static PasswordPattern createPasswordPattern(int rowId, int groupId, int itemId) {
		return new PasswordPattern(rowId, groupId, itemId);
	}

	private PasswordPattern(int rowId, int groupId, int itemId) {
		this.rowId = rowId;
		this.groupId = groupId;
		this.itemId = itemId;
	}

	public int getRowId() {
		return rowId;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getItemId() {
		return itemId;
	}
}
