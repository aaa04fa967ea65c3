package com.prironix.commons.ui.util;

import com.prironix.commons.ui.jubula.componentKeys.util.IJubulaKeysUtil;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Widget;

/**
 * Erm&ouml;glicht es, dass eine Aktion bei der Verwendung via Jubula mit einer Eigenschaft ausgezeichnet wird,
 * welche eine Komponente eindeutig identifiziert.
 */
public class IdentifiableActionContributionItem extends ActionContributionItem
{
	/**
	 * Der eindeutige Schl&uuml;ssel, mittels welchem Jubula-Tests diese Komponenten erkennen kann.
	 */
	private final String m_strJubulaComponentKey;

	/**
	 * Erzeugt eine neue Instanz dieser Klasse. Dabei wird gelichzeitig der einzigartige Schl&uuml;ssel zur
	 * Identifizerung in Jubula-Tests &uuml;bergeben.
	 * 
	 * @param action Die Ma&szlig;nahme, welche zur Interaktion in Jubula genutzt wird.
	 * @param strJubulaComponentKey Der eindeutige Schl&uuml;ssel, mittels welchem Jubula-Tests diese
	 *            Komponenten erkennen kann.
	 */
	public IdentifiableActionContributionItem(IAction action, String strJubulaComponentKey)
	{
		// The action is handled entirely by ActionContributionItem; this class adds only the test
		// key.
		super(action);

		m_strJubulaComponentKey = strJubulaComponentKey;
	}

	/**
	 * Aktualisiert dieses Item und setzt am Widget den Schl&uuml;ssel zur Identifizierung in Jubula-Tests.
	 * 
	 * @param strPropertyName Der Name der Properties, das ver&auml;ndert wurde.
	 */
	@Override
	public void update(String strPropertyName)
	{
		// The super call runs first because it may create or refresh the widget that getWidget()
		// returns.
		super.update(strPropertyName);

		Widget widgetContribution = getWidget();
		// Before the item is filled into a menu or toolbar there is no widget, and a null key sets
		// nothing.
		if(widgetContribution != null && m_strJubulaComponentKey != null)
		{
			// The data key is the fixed property name under which Jubula looks up component names.
			// Changing it hides the item from the tests.
			widgetContribution.setData(IJubulaKeysUtil.JUBULA_COMP_NAME_KEY, m_strJubulaComponentKey);
		}
	}

	/**
	 * Liefert den HashCode dieses Objektes. Dieser wird durch die Superklasse geliefert.
	 * 
	 * @return Der HashCode dieses Objektes.
	 */
	@Override
	public int hashCode()
	{
		// Left to the superclass on purpose: the test key takes no part in identity.
		return super.hashCode();
	}

	/**
	 * Liefert zur&uuml;ck, ob das &uuml;bergebene Objekt mit diesem &uuml;bereinstimmt. Dabei wird der Wert
	 * der Superklasse geliefert.
	 * 
	 * @param objValue Das zu vergleichende Objekt.
	 * @return Liefert {@code true}, wenn das &uuml;bergebene Objekt mit diesem &uuml;bereinstimmt, sonst
	 *         {@code false}.
	 */
	@Override
	public boolean equals(Object objValue)
	{
		return super.equals(objValue);
	}
}
