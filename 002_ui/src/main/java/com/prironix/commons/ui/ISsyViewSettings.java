package com.prironix.commons.ui;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * This interface simply extends the existing {@link IDialogSettings} interface by
 * adding some reasonable helper methods that may be useful when dealing with views
 * under the Eclipse plattform or client specific stuff.
 */
public interface ISsyViewSettings extends IDialogSettings {

	/** The default seperator. */
	public static final String SEPERATOR = "|"; //$NON-NLS-1$

	/** The default key used for storing table column weights. */
	public static final String TABLE_COLUMN_WEIGHT_KEY = "Table.weight"; //$NON-NLS-1$
	
	/** The default key used for storing tree column weights. */
	public static final String TREE_COLUMN_WEIGHT_KEY = "Tree.weight"; //$NON-NLS-1$
	
	/** The default key prefix used for storing table sort keys. */
	public static final String TABLE_SORT_KEY_PREFIX = "Table.sortkey"; //$NON-NLS-1$

	/** The default key prefix used for storing table sort directions. */
	public static final String TABLE_SORTDIRECTION_KEY_PREFIX = "Table.sortdirection"; //$NON-NLS-1$

	/**
	 * Returns the first value for the given key in this settings as a string.
	 * <p>
	 * Multiple values for the same key identifier may be added via
	 * {@link #put(String, String[])}. If there are multiple values for the given
	 * key, the first value is returned. If the list is empty, the default value
	 * is returned.
	 *
	 * @param key the key
	 * @param defaultValue the default value
	 * @return the value for the given key, or the default value if not found
	 */
	public String getString (String key, String defaultValue);

	// OVERLOADED METHOD:
	/** Returns a boolean valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param defaultValue the value that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the boolean value that corresponds to the {@code key} parameter
	 *  or the {@code defaultValue} parameter if there is no proper value.
	 * @see #getString(String, String) */
	public boolean getBoolean(String key, boolean defaultValue);

	// OVERLOADED METHOD:
	/** Returns an integer valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param defaultValue the value that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the int value that corresponds to the {@code key} parameter
	 *  or the {@code defaultValue} parameter if there is no proper value.
	 * @throws NumberFormatException if this value can't be converted to an int.
	 * @see #getString(String, String) */
	public int getInt(String key, int defaultValue);

	// OVERLOADED METHOD:
	/** Returns a long valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param defaultValue the value that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the long value that corresponds to the {@code key} parameter
	 *  or the {@code defaultValue} parameter if there is no proper value.
	 * @see #getString(String, String) */
	public long getLong(String key, long defaultValue);

	// OVERLOADED METHOD:
	/** Returns a double valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param defaultValue the value that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the double value that corresponds to the {@code key} parameter
	 *  or the {@code defaultValue} parameter if there is no proper value.
	 * @see #getString(String, String) */
	public double getDouble(String key, double defaultValue);

	/** Returns an integer Array valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param iDefaultValues the integer array that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the intger Array value that corresponds to the {@code key} parameter
	 *  or the {@code iDefaultValues} parameter if there is no proper value.
	 * @throws NumberFormatException if this value can't be converted to an int.
	 * @see #getString(String, String) */
	public int[] getIntArray(String key, int... iDefaultValues);

	/** Returns a string list valued setting of this dialog settings
	 * @param key the key that identifies this setting
	 * @param defaultValue the value that will be returned when there is no
	 * 	corresponding value in this {@link ISsyViewSettings} instance
	 * @return the value that corresponds to the {@code key} parameter
	 *  or the {@code defaultValue} parameter if there is no proper value.
	 * @see #getString(String, String) */
	public List<String> getStringList(String key, List<String> defaultValue);

	/**
	 * This reads a stored Point, or returns defaultValue when no usable value exists.
	 */
	public Point getPoint(String key, Point defaultValue);

	// OVERLOADED METHOD:
	/** Stores a string valued setting in this dialog settings. In general, the values are
	 * dependant on the underlying containing IDialogSettings instance that has to use them!
	 * In case of an IDialogSettings of a view or dialog, the key that is provided here,
	 * only provides the tail portion of the real key under which this string value is stored,
	 * since the preceeding part (or the first part) is composed out of the dialog id/classname.
	 * @param key the key that identifies this setting
	 * @param value the value of the setting
	 * @see #getString(String, String) */
	public void putString(String key, String value);

	/**
	 * Stores a boolean valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param value the value of the setting
	 * @see #getBoolean(String, boolean)
	 */
	public void putBoolean(String key, boolean value);

	/**
	 * Stores an integer valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param value the value of the setting
	 * @see #getInt(String, int)
	 */
	public void putInt(String key, int value);

	/**
	 * Stores a long valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param value the value of the setting
	 * @see #getLong(String, long)
	 */
	public void putLong(String key, long value);

	/**
	 * Stores a double valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param value the value of the setting
	 * @see #getDouble(String, double)
	 */
	public void putDouble(String key, double value);

	/** Stores an integer Array valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param values the value of the setting
	 * @see #getIntArray(String, int...) */
	public void putIntArray(String key, int[] values);

	/** Stores a string list valued setting in this dialog settings.
	 * @param key the key that identifies this setting
	 * @param values the value of the setting
	 * @see #getStringList(String, List) */
	public void putStringList(String key, List<String> values);

	/**
	 * This stores a Point value under the given key, for reading back with getPoint.
	 */
	public void putPoint(String key, Point value);

	/** This method restores the column layout of a table based on a table column or table tree weights
	 * that have to be persisted in the settings first via the corresponding method {@code persistTable}!
	 * @param table The table whose column weights are to be restored.
	 * @param strKey The key string that is to be added as a suffix.
	 * @see #persistTableOptions(Table, String) */
	default void restoreTableOptions(Table table, String strKey) {
		// A null table, no stored weights, or a column count that differs from the stored count
		// all leave the current layout unchanged. A stale layout is never applied to a table whose
		// column set has changed.
		if( table == null )
			return;

		// 1. Get table column weights from persisted values.
		int[] columnWeights = this.getIntArray(TABLE_COLUMN_WEIGHT_KEY + strKey, null);
		if( columnWeights == null )
			return;

		// 2. Re-initialize column layout.
		TableColumn[] columns = table.getColumns();
		if( columns.length != columnWeights.length )
			return;
		else if( table.getParent().getLayout() instanceof TableColumnLayout ) {
			// Weights only take effect when the parent uses TableColumnLayout. With any other
			// layout the stored values are ignored.
			TableColumnLayout tableLayout = (TableColumnLayout)table.getParent().getLayout();
			for( int iCounter=0; iCounter<columns.length; iCounter++ )
				tableLayout.setColumnData( columns[iCounter], new ColumnWeightData(columnWeights[iCounter]) );
			// The parent must be laid out again so the new column data is applied at once.
			table.getParent().layout();
		}
	}

	/** Saves the column layout of a table.
	 * @param strKey The key string that is to be added as a suffix.
	 * @see #restoreTableOptions(Table, String) */
	default void persistTableOptions(Table table, String strKey) {
		// Unlike the tree variant, the key here is plain concatenation without a dot. Restore must
		// use the same form, so the two helpers are not interchangeable.
		if( table == null )
			return;

		// 1. Get column widths. Calculate the total width of all columns!
		TableColumn[] columns = table.getColumns();
		int columnWidths[] = new int[ columns.length ];
		int columnWeights[] = new int[ columns.length ];
		int iColumnsTotalWidth = 0;
		for( int iCounter=0; iCounter<columns.length; iCounter++ ) {
			columnWidths[iCounter] = columns[iCounter].getWidth();
			iColumnsTotalWidth += columnWidths[iCounter];
		}
		// All columns being zero width (for example, before the table is shown) stores nothing,
		// which avoids division by zero and keeps the earlier weights.
		if( iColumnsTotalWidth == 0 )
			return;

		// 2. Calculate the new weight of the columns!
		for( int iCounter=0; iCounter<columnWidths.length; iCounter++ )
			columnWeights[iCounter] = (columnWidths[iCounter] * 100) / iColumnsTotalWidth;

		// 3. Persist column weights.
		this.putIntArray(TABLE_COLUMN_WEIGHT_KEY + strKey, columnWeights );
	}

	/** This method restores the column layout of a tree based on a tree column weights
	 * that have to be persisted in the settings first via the corresponding method {@code persistTree}!
	 * @param tree The table whose column weights are to be restored.
	 * @param strKey The key string that is to be added as a suffix. */
	default void restoreTreeOptions(Tree tree, String strKey) {
		// This follows the same rules as restoreTableOptions, but the key is built with createKey,
		// for example "Tree.weight.myKey".
		if( tree == null )
			return;

		// 1. Get table column weights from persisted values.
		int[] columnWeights = this.getIntArray( createKey(TREE_COLUMN_WEIGHT_KEY, strKey), null);
		if( columnWeights == null )
			return;

		// 2. Re-initialize column layout.
		TreeColumn[] columns = tree.getColumns();
		if( columns.length != columnWeights.length )
			return;
		else if( tree.getParent().getLayout() instanceof TreeColumnLayout ) {
			// The restore happens only when the parent uses TreeColumnLayout. Otherwise the stored
			// weights are not used.
			TreeColumnLayout treeLayout = (TreeColumnLayout)tree.getParent().getLayout();
			for( int iColumnIndex=0; iColumnIndex<columns.length; iColumnIndex++ )
				treeLayout.setColumnData( columns[iColumnIndex],
						                   new ColumnWeightData(columnWeights[iColumnIndex]) );
			tree.getParent().layout();
		}
	}

	/** Saves the column layout of a tree.
	 * @param strKey The key string that is to be added as a suffix.
	 * @see #restoreTreeOptions(Tree, String) */
	default void persistTreeOptions(Tree tree, String strKey) {
		if( tree == null )
			return;

		// 1. Get column widths. Calculate the total width of all columns!
		TreeColumn[] columns = tree.getColumns();
		int[] columnWidths = new int[ columns.length ];
		int[] columnWeights = new int[ columns.length ];
		int iColumnsTotalWidth = 0;
		for( int iColumnIndex=0; iColumnIndex<columns.length; iColumnIndex++ ) {
			columnWidths[iColumnIndex] = columns[iColumnIndex].getWidth();
			iColumnsTotalWidth += columnWidths[iColumnIndex];
		}
		// This skips saving when the total width is zero, both to avoid division by zero and to
		// keep the previously stored weights.
		if( iColumnsTotalWidth == 0 )
			return;

		// 2. Calculate the new weight of the columns!
		for( int iColumnIndex=0; iColumnIndex<columnWidths.length; iColumnIndex++ )
			columnWeights[iColumnIndex] = (columnWidths[iColumnIndex] * 100) / iColumnsTotalWidth;

		// 3. Persist column weights.
		this.putIntArray(createKey(TREE_COLUMN_WEIGHT_KEY, strKey), columnWeights );
	}

	/** Joins the base key and all suffix keys, separated by dots. */
	static String createKey(String strBaseKey, String... suffixKeys) {
		// Each suffix is preceded by a dot. With no suffixes the result is just the base key.
		// createKey("Tree.weight", "a", "b") gives "Tree.weight.a.b".
		StringBuilder sbKey = new StringBuilder(strBaseKey);
		for( String strSuffixKey : suffixKeys ) {
			sbKey.append('.');
			sbKey.append(strSuffixKey);
		}

		return sbKey.toString();
	}
}
