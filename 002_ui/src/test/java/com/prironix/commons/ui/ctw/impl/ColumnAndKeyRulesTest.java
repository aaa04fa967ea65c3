package com.prironix.commons.ui.ctw.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.ctw.ICTWFilterDefinition;
import com.prironix.commons.ui.ctw.ICTWNode;
import com.prironix.commons.ui.jubula.componentKeys.ctw.IJubulaKeysCTW;
import com.prironix.commons.ui.jubula.keybuilder.CtwJubulaKeyBuilder;
import com.prironix.commons.ui.jubula.keybuilder.JubulaKeyBuilder;

/** The rules of the column definitions, the no-filter provider and the Jubula keys, as the widgets use them. */
class ColumnAndKeyRulesTest {

	record Node(String name) implements ICTWNode {
		@Override
		public String getStringValue(String column) {
			return name;
		}

		@Override
		public Image getImage(String column) {
			return null;
		}

		@Override
		public String getTooltip(String column) {
			return null;
		}

		@Override
		public ICTWNode getParent() {
			return null;
		}

		@Override
		public List<? extends ICTWNode> getChildren() {
			return List.of();
		}

		@Override
		public boolean matchesFilterDefinition(ICTWFilterDefinition filterDefinition) {
			return true;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void stringValueColumnsSortByValueWithNullsFirst() {
		CTWColumnDefinition plain = new CTWColumnDefinition("name", "Name", new ColumnWeightData(1));
		assertNull(plain.getValueComparator(), "a plain column is not sortable");
		assertFalse(plain.isEditable());

		Comparator<ICTWNode> comparator = (Comparator<ICTWNode>) new CTWStringValueColumnDefinition("name", "Name", new ColumnWeightData(1)).getValueComparator();
		List<Node> nodes = new ArrayList<>(List.of(new Node("pear"), new Node(null), new Node("apple")));
		nodes.sort(comparator);
		assertEquals(List.of(new Node(null), new Node("apple"), new Node("pear")), nodes);
	}

	@Test
	void noFilterProviderOffersNothing() {
		CTWNoFilterFilterProvider provider = new CTWNoFilterFilterProvider();
		assertTrue(provider.getRootFilterOptions().isEmpty());
		assertTrue(provider.getDefaultCheckedFilterOptions().isEmpty());
		assertEquals(provider.getDefaultCheckedFilterOptions(), new CTWNoFilterFilterProvider().getDefaultCheckedFilterOptions());
		assertFalse(provider.getDefaultIsTextFilterVisible());
	}

	@Test
	void keysEndWithTheirSuffixAndTolerateANullBase() {
		assertEquals("View_ComfortTreeWidget_Tree", CtwJubulaKeyBuilder.getTreeKey("View"));
		assertEquals(IJubulaKeysCTW.COMFORTTREEWIDGET_TREE_SUFFIX, CtwJubulaKeyBuilder.getTreeKey(null));
		assertTrue(CtwJubulaKeyBuilder.getFilterKey(null).endsWith(IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_TEXTFILTER_SUFFIX));
		assertTrue(CtwJubulaKeyBuilder.getEmptyResultKey("V").endsWith(IJubulaKeysCTW.COMFORTTREEWIDGET_EMPTYRESULT_SUFFIX));
		assertEquals("V_ComfortTreeWidget_ToolItem_PopUpFilter", CtwJubulaKeyBuilder.getToolItemKey("V", IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_POPUPFILTER_SUFFIX));
		assertEquals("V_" + IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_UPPERTOOLBAR_INFIX + "_refresh", CtwJubulaKeyBuilder.getToolItemKey("V", "refresh"));
		assertEquals("Base_DetailsViewer_Label_Headline", JubulaKeyBuilder.getComponentKey("Base", new String[] { "DetailsViewer_Label_Headline" }));
		assertEquals("Label_Element", JubulaKeyBuilder.getComponentKey(null, "Label_Element"));
		assertEquals("B_x_y", JubulaKeyBuilder.getComponentKey("B", "x", null, "y"));
	}
}
