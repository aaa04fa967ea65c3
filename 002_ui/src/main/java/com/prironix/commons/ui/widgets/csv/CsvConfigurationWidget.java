/*
 * Builds an SWT/JFace form of labelled controls for editing CSV settings, converts it to and from
 * a CSVConfiguration, and saves it to IDialogSettings under a caller-chosen key prefix. The
 * constructor builds the controls, fills them with defaults, and only then attaches listeners.
 * From then on, edits to the controls go through one shared SettingsChangedListener (or the
 * quote-mode handler) to notifySettingsChangedListener, which calls each registered
 * ISettingsChangedListener. The delimiter, quote and line separator combos are editable, so a
 * value is held either as a selected list entry or as free text with the selection cleared; the
 * getters check the selection first and fall back to the text.
 */
package com.prironix.commons.ui.widgets.csv;

import com.prironix.commons.sys.utils.csv.CSVConfiguration;
import com.prironix.commons.sys.utils.csv.CSVConfiguration.QuoteMode;
import com.prironix.commons.ui.jubula.componentKeys.widgets.IJubulaKeysWidgets;
import com.prironix.commons.ui.jubula.keybuilder.JubulaKeyBuilder;
import com.prironix.commons.ui.widgets.SSYAbstractWidget;
import com.prironix.commons.ui.widgets.WidgetMessages;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CsvConfigurationWidget extends SSYAbstractWidget
{
  /**
   * Key suffixes for IDialogSettings; persistSettings and restoreSettings put the caller's prefix
   * in front, so prefix "export." with VIEW_SETTING_ENCODING gives the key "export.Encoding".
   */
  private static final String VIEW_SETTING_ENCODING = "Encoding";
  private static final String VIEW_SETTING_DELIMITER = "Delimiter";
  private static final String VIEW_SETTING_QUOTE_MODE = "QuoteMode";
  private static final String VIEW_SETTING_QUOTE = "Quote";
  private static final String VIEW_SETTING_LINE_SEPARATOR = "LineSeparator";
  private static final String VIEW_SETTING_ESCAPE = "Escape";
  private static final String VIEW_SETTING_HAS_HEADER = "HasHeader";

  /**
   * Delimiters offered as list entries; entry 0 (";") is the default chosen in setInput, and any
   * other string is shown as free text. Tab and space get localized labels from
   * DelimiterLabelProvider.
   */
  private static final String[] WELLKNOWN_DELIMITER = new String[] { ";", ",", ":", "\t", " " };
  /**
   * Quote characters offered as list entries; entry 0, the double quote, is the default.
   */
  private static final Character[] WELLKNOWN_QUOTE = new Character[] { '"', '\'' };
  /**
   * Line separators offered as list entries; entry 0, CRLF, is the default, and
   * LineSeparatorLabelProvider gives each one a readable name.
   */
  private static final String[] WELLKNOWN_LINE_SEPARATOR = new String[] { "\r\n", "\r", "\n" };

  /**
   * Parent under which createControls builds the root composite; it is only read during
   * construction.
   */
  private final Composite m_cmpParent;
  private Composite m_cmpMain;
  private Label m_lblEncoding;
  private ComboViewer m_cmbEncoding;
  private Label m_lblDelimiter;
  private ComboViewer m_cmbDelimiter;
  private Label m_lblQuoteMode;
  private ComboViewer m_cmbQuoteMode;
  private Label m_lblQuote;
  private ComboViewer m_cmbQuote;
  private Label m_lblLineSeparator;
  private ComboViewer m_cmbLineSeparator;
  private Label m_lblEscape;
  private Text m_txtEscape;
  private Button m_btnHasHeader;

  /**
   * Only decides which label the header checkbox gets (import or export wording).
   */
  private final boolean m_bImport;

  /**
   * Listeners are called in the order they were added; a listener added twice is called twice.
   */
  private final List<ISettingsChangedListener> m_Listeners;
  /**
   * Combined by JubulaKeyBuilder with a per-control constant, then stored on each control under
   * JUBULA_COMP_NAME_KEY.
   */
  private final String m_strUiTestComponentBaseKey;

  public CsvConfigurationWidget(Composite cmpParent, boolean bImport,
      String strUiTestComponentBaseKey)
  {
    m_cmpParent = cmpParent;
    m_bImport = bImport;
    m_Listeners = new ArrayList<>();
    m_strUiTestComponentBaseKey = strUiTestComponentBaseKey;

    // Must run before initControls, because setInput and addListeners use the viewers created
    // here.
    createControls();
    initControls();
  }

  private void createControls()
  {
    // Two-column grid of label plus control, with zero margins so the form sits flush inside the
    // caller's layout.
    initRootComposite(m_cmpParent, SWT.NONE);
    m_cmpMain = getRootComposite();
    GridLayout glMain = new GridLayout(2, false);
    glMain.marginWidth = 0;
    glMain.marginHeight = 0;
    m_cmpMain.setLayout(glMain);

    // Input controls fill their column and take extra width; the checkbox row spans both columns
    // because it has no separate label.
    GridData gdFillRow = new GridData(SWT.FILL, SWT.NONE, true, false);
    GridDataFactory gdfFillRow = GridDataFactory.createFrom(gdFillRow);
    GridData gdButtonRow = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
    GridDataFactory gdfButtonRow = GridDataFactory.createFrom(gdButtonRow);

    m_lblEncoding = new Label(m_cmpMain, SWT.NONE);
    m_lblEncoding.setText(
        WidgetMessages.getInstance().getStaticText("S_CsvConfigurationWidget_Encoding_Label"));
    // Read-only, so only names from Charset.availableCharsets can be chosen, and getEncoding can
    // read the value from the selection alone.
    m_cmbEncoding = new ComboViewer(m_cmpMain, SWT.READ_ONLY | SWT.BORDER);
    m_cmbEncoding.getCombo().setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
        m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_COMBO_ENCODING));
    gdfFillRow.applyTo(m_cmbEncoding.getControl());

    m_lblDelimiter = new Label(m_cmpMain, SWT.NONE);
    m_lblDelimiter.setText(
        WidgetMessages.getInstance().getStaticText("S_CsvConfigurationWidget_Delimiter_Label"));
    // Editable (no READ_ONLY), so a delimiter outside WELLKNOWN_DELIMITER can be typed, such as
    // "|".
    m_cmbDelimiter = new ComboViewer(m_cmpMain, SWT.BORDER);
    m_cmbDelimiter.getCombo().setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder
        .getComponentKey(m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_COMBO_DELIMITER));
    gdfFillRow.applyTo(m_cmbDelimiter.getControl());

    m_lblQuoteMode = new Label(m_cmpMain, SWT.NONE);
    m_lblQuoteMode.setText(
        WidgetMessages.getInstance().getStaticText("S_CsvConfigurationWidget_QuoteMode_Label"));
    m_cmbQuoteMode = new ComboViewer(m_cmpMain, SWT.READ_ONLY | SWT.BORDER);
    m_cmbQuoteMode.getCombo().setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
        m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_COMBO_QUOTEMODE));
    gdfFillRow.applyTo(m_cmbQuoteMode.getControl());

    m_lblQuote = new Label(m_cmpMain, SWT.NONE);
    m_lblQuote
        .setText(WidgetMessages.getInstance().getStaticText("S_CsvConfigurationWidget_Quote_Label"));
    // Editable, but the verify listener attached in addListeners limits the text to one character.
    m_cmbQuote = new ComboViewer(m_cmpMain, SWT.BORDER);
    m_cmbQuote.getCombo().setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder
        .getComponentKey(m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_COMBO_QUOTE));
    gdfFillRow.applyTo(m_cmbQuote.getControl());

    m_lblLineSeparator = new Label(m_cmpMain, SWT.NONE);
    m_lblLineSeparator.setText(WidgetMessages.getInstance()
        .getStaticText("S_CsvConfigurationWidget_LineSeparator_Label"));
    m_cmbLineSeparator = new ComboViewer(m_cmpMain, SWT.BORDER);
    m_cmbLineSeparator.getCombo()
        .setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(m_strUiTestComponentBaseKey,
            IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_COMBO_LINESEPARATOR));
    gdfFillRow.applyTo(m_cmbLineSeparator.getControl());

    m_lblEscape = new Label(m_cmpMain, SWT.NONE);
    m_lblEscape.setText(
        WidgetMessages.getInstance().getStaticText("S_CsvConfigurationWidget_Escape_Label"));
    m_txtEscape = new Text(m_cmpMain, SWT.BORDER);
    m_txtEscape.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
        m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_TEXT_ESCAPE));
    gdfFillRow.applyTo(m_txtEscape);

    // Spans both columns via gdfButtonRow; its text depends on whether the widget is used for
    // import or export.
    m_btnHasHeader = new Button(m_cmpMain, SWT.CHECK);
    if(m_bImport)
    {
      m_btnHasHeader.setText(WidgetMessages.getInstance()
          .getStaticText("S_CsvConfigurationWidget_ImportFileHeader_Label"));
    }
    else
    {
      m_btnHasHeader.setText(WidgetMessages.getInstance()
          .getStaticText("S_CsvConfigurationWidget_ExportFileHeader_Label"));
    }
    m_btnHasHeader.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
        m_strUiTestComponentBaseKey, IJubulaKeysWidgets.CSVCONFIGURATIONWIDGET_BUTTON_HASHEADER));
    gdfButtonRow.applyTo(m_btnHasHeader);
  }

  /**
   * Defaults are set before the listeners are attached, so filling the controls does not run the
   * handlers.
   */
  private void initControls()
  {
    setInput();
    addListeners();
  }

  private void setInput()
  {
    m_cmbEncoding.setContentProvider(new ArrayContentProvider());
    // Offers every charset name known to the JVM; the selection below only takes effect because
    // "UTF-8" is one of these keys.
    m_cmbEncoding.setInput(Charset.availableCharsets().keySet().toArray(new String[0]));
    m_cmbEncoding.setSelection(new StructuredSelection(StandardCharsets.UTF_8.toString()));

    m_cmbDelimiter.setContentProvider(new ArrayContentProvider());
    m_cmbDelimiter.setLabelProvider(new DelimiterLabelProvider());
    m_cmbDelimiter.setInput(WELLKNOWN_DELIMITER);
    // Selects the first array element, ";", by asking the viewer for element 0.
    m_cmbDelimiter.setSelection(new StructuredSelection(m_cmbDelimiter.getElementAt(0)));

    m_cmbQuoteMode.setContentProvider(new ArrayContentProvider());
    m_cmbQuoteMode.setLabelProvider(new QuoteModeLabelProvider());
    m_cmbQuoteMode.setInput(QuoteMode.values());
    // ALL is the default quote mode, so the quote label and combo start enabled, matching the rule
    // in the quote-mode handler.
    m_cmbQuoteMode.setSelection(new StructuredSelection(QuoteMode.ALL));

    m_cmbQuote.setContentProvider(new ArrayContentProvider());
    m_cmbQuote.setInput(WELLKNOWN_QUOTE);
    m_cmbQuote.setSelection(new StructuredSelection(m_cmbQuote.getElementAt(0)));

    m_cmbLineSeparator.setContentProvider(new ArrayContentProvider());
    m_cmbLineSeparator.setLabelProvider(new LineSeparatorLabelProvider());
    m_cmbLineSeparator.setInput(WELLKNOWN_LINE_SEPARATOR);
    m_cmbLineSeparator.setSelection(new StructuredSelection(m_cmbLineSeparator.getElementAt(0)));

    m_btnHasHeader.setSelection(false);
  }

  private void addListeners()
  {
    // A single instance serves every control, because it implements the selection, modify and
    // widget-selection listener types.
    final SettingsChangedListener translateToSettingsChangedListener = new SettingsChangedListener();
    final SingleCharacterVerifyListener oneCharVerifyListener = new SingleCharacterVerifyListener();

    m_cmbEncoding.addSelectionChangedListener(translateToSettingsChangedListener);

    // A modify listener rather than a selection listener, so both picking a list entry and typing
    // free text send a notification.
    m_cmbDelimiter.getCombo().addModifyListener(translateToSettingsChangedListener);

    m_cmbQuoteMode.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        // With QuoteMode.NONE the quote label and combo are disabled, but their value is kept and
        // is still returned by getQuote.
        boolean bEnableQuoteControls = getQuoteMode() != QuoteMode.NONE;
        m_lblQuote.setEnabled(bEnableQuoteControls);
        m_cmbQuote.getControl().setEnabled(bEnableQuoteControls);
        notifySettingsChangedListener();
      }
    });

    // The verify listener runs before a change is applied, so the modify listener only sees text
    // of at most one character.
    m_cmbQuote.getCombo().addVerifyListener(oneCharVerifyListener);
    m_cmbQuote.getCombo().addModifyListener(translateToSettingsChangedListener);

    m_cmbLineSeparator.getCombo().addModifyListener(translateToSettingsChangedListener);

    m_txtEscape.addVerifyListener(oneCharVerifyListener);
    m_txtEscape.addModifyListener(translateToSettingsChangedListener);

    m_btnHasHeader.addSelectionListener(translateToSettingsChangedListener);
  }

  @Override
  protected void disposeAdditionalResources()
  {
    // nothing to do
  }

  /**
   * Layout data goes to the root composite, because that is the child the parent's layout
   * arranges.
   */
  public void setLayoutData(Object data)
  {
    m_cmpMain.setLayoutData(data);
  }

  /**
   * Enables or disables every control together, except the quote controls, which stay disabled
   * whenever the mode is NONE, even if bEnabled is true.
   */
  public void setEnabled(boolean bEnabled)
  {
    m_lblEncoding.setEnabled(bEnabled);
    m_cmbEncoding.getControl().setEnabled(bEnabled);

    m_lblDelimiter.setEnabled(bEnabled);
    m_cmbDelimiter.getControl().setEnabled(bEnabled);

    m_lblQuoteMode.setEnabled(bEnabled);
    m_cmbQuoteMode.getControl().setEnabled(bEnabled);
    m_lblQuote.setEnabled(bEnabled && getQuoteMode() != QuoteMode.NONE);
    m_cmbQuote.getControl().setEnabled(bEnabled && getQuoteMode() != QuoteMode.NONE);

    m_lblLineSeparator.setEnabled(bEnabled);
    m_cmbLineSeparator.getControl().setEnabled(bEnabled);

    m_lblEscape.setEnabled(bEnabled);
    m_txtEscape.setEnabled(bEnabled);

    m_btnHasHeader.setEnabled(bEnabled);
  }

  /**
   * The name must match a charset key exactly, as listed in the combo, for example "UTF-8".
   */
  public void setEncoding(String strCharset)
  {
    m_cmbEncoding.setSelection(new StructuredSelection(strCharset));
  }

  /**
   * A known delimiter is selected as a list entry. Any other string clears the selection and is
   * written as text, so getDelimiter falls back to the text. For example "|" leaves no selection
   * and the text "|".
   */
  public void setDelimiter(String strDelimiter)
  {
    if(isWellknownDelimiter(strDelimiter))
    {
      m_cmbDelimiter.setSelection(new StructuredSelection(strDelimiter));
    }
    else
    {
      m_cmbDelimiter.setSelection(new StructuredSelection());
      m_cmbDelimiter.getCombo().setText(strDelimiter);
    }
  }

  public void setQuoteMode(QuoteMode quoteMode)
  {
    m_cmbQuoteMode.setSelection(new StructuredSelection(quoteMode));
  }

  /**
   * A null quote gives empty text, which getQuote turns back into null. An unknown character such
   * as '~' becomes the combo text with no selection.
   */
  public void setQuote(Character chrQuote)
  {
    if(isWellknownQuote(chrQuote))
    {
      m_cmbQuote.setSelection(new StructuredSelection(chrQuote));
    }
    else
    {
      m_cmbQuote.setSelection(new StructuredSelection());
      if(chrQuote == null)
      {
        m_cmbQuote.getCombo().setText("");
      }
      else
      {
        m_cmbQuote.getCombo().setText(chrQuote.toString());
      }
    }
  }

  public void setLineSeparator(String strLineSeparator)
  {
    if(isWellknownLineSeparator(strLineSeparator))
    {
      m_cmbLineSeparator.setSelection(new StructuredSelection(strLineSeparator));
    }
    else
    {
      // As in setDelimiter and setQuote, the selection is cleared first, so getLineSeparator
      // returns this text and not a previously selected entry.
      m_cmbLineSeparator.setSelection(new StructuredSelection());
      m_cmbLineSeparator.getCombo().setText(strLineSeparator);
    }
  }

  /**
   * Null gives an empty field, which getEscape turns back into null.
   */
  public void setEscape(Character chrEscape)
  {
    if(chrEscape == null)
    {
      m_txtEscape.setText("");
    }
    else
    {
      m_txtEscape.setText(chrEscape.toString());
    }
  }

  public void setHasHeader(boolean bHasHeader)
  {
    m_btnHasHeader.setSelection(bHasHeader);
  }

  /**
   * Copies every field into the controls. The quote mode is set before the quote, so the quote
   * controls are already enabled or disabled when the quote value arrives. The header flag comes
   * from isExportHeader.
   */
  public void setCSVConfiguration(CSVConfiguration configuration)
  {
    setEncoding(configuration.getEncoding().toString());
    setDelimiter(configuration.getDelimiter());
    setQuoteMode(configuration.getQuoteMode());
    setQuote(configuration.getQuoteCharacter());
    setLineSeparator(configuration.getLineSeparator());
    setEscape(configuration.getEscapeCharacter());
    setHasHeader(configuration.isExportHeader());
  }

  /**
   * Returns the selected charset name, or null if nothing is selected.
   */
  public String getEncoding()
  {
    IStructuredSelection sel = m_cmbEncoding.getStructuredSelection();
    return (String) sel.getFirstElement();
  }

  /**
   * Returns the selected list entry, or the typed text when nothing is selected; that text may be
   * empty.
   */
  public String getDelimiter()
  {
    IStructuredSelection sel = m_cmbDelimiter.getStructuredSelection();
    Object firstSelectedElement = sel.getFirstElement();
    if(firstSelectedElement == null)
    {
      return m_cmbDelimiter.getCombo().getText();
    }
    return (String) sel.getFirstElement();
  }

  public QuoteMode getQuoteMode()
  {
    return (QuoteMode) m_cmbQuoteMode.getStructuredSelection().getFirstElement();
  }

  /**
   * A selected entry is returned as is. Typed text goes through getFirstCharacter, so text made
   * only of blanks gives null.
   */
  public Character getQuote()
  {
    IStructuredSelection sel = m_cmbQuote.getStructuredSelection();
    Object firstSelectedElement = sel.getFirstElement();
    if(firstSelectedElement == null)
    {
      return getFirstCharacter(m_cmbQuote.getCombo().getText());
    }
    return (Character) sel.getFirstElement();
  }

  public String getLineSeparator()
  {
    IStructuredSelection sel = m_cmbLineSeparator.getStructuredSelection();
    Object firstSelectedElement = sel.getFirstElement();
    if(firstSelectedElement == null)
    {
      return m_cmbLineSeparator.getCombo().getText();
    }
    return (String) sel.getFirstElement();
  }

  /**
   * Trimmed first character, so a single space gives null and "\\" gives '\\'.
   */
  public Character getEscape()
  {
    return getFirstCharacter(m_txtEscape.getText());
  }

  public boolean getHasHeader()
  {
    return m_btnHasHeader.getSelection();
  }

  /**
   * The arguments are passed in the same order as the fields are shown on screen, with
   * getHasHeader as the header flag.
   */
  public CSVConfiguration getConfiguration()
  {
    return new CSVConfiguration(Charset.forName(getEncoding()), getDelimiter(), getQuoteMode(),
        getQuote(), getLineSeparator(), getEscape(), getHasHeader());
  }

  /**
   * Saves each value as a string. Null quote and escape characters are saved as "" and
   * restoreSettings turns them back into null. The quote mode is saved by its enum name.
   */
  public void persistSettings(IDialogSettings dialogSettings, String strSettingsPrefix)
  {
    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_ENCODING, getEncoding());
    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_DELIMITER, getDelimiter());
    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_QUOTE_MODE, getQuoteMode().name());

    String strQuote;
    Character chrQuote = getQuote();
    if(chrQuote == null)
    {
      strQuote = "";
    }
    else
    {
      strQuote = chrQuote.toString();
    }
    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_QUOTE, strQuote);

    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_LINE_SEPARATOR, getLineSeparator());

    String strEscape;
    Character chrEscape = getEscape();
    if(chrEscape == null)
    {
      strEscape = "";
    }
    else
    {
      strEscape = chrEscape.toString();
    }
    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_ESCAPE, strEscape);

    dialogSettings.put(strSettingsPrefix + VIEW_SETTING_HAS_HEADER, getHasHeader());
  }

  /**
   * For encoding, delimiter, quote and line separator, a missing key keeps the current value. A
   * missing or blank quote mode becomes ALL. A missing escape clears the field, because
   * getFirstCharacter(null) is null.
   */
  public void restoreSettings(IDialogSettings dialogSettings, String strSettingsPrefix)
  {
    String strEncoding = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_ENCODING);
    if(strEncoding != null)
    {
      setEncoding(strEncoding);
    }

    String strDelimiter = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_DELIMITER);
    if(strDelimiter != null)
    {
      setDelimiter(strDelimiter);
    }

    String strQuoteMode = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_QUOTE_MODE);
    if(strQuoteMode == null || strQuoteMode.isBlank())
    {
      setQuoteMode(QuoteMode.ALL);
    }
    else
    {
      // A stored name that matches no QuoteMode constant makes Enum.valueOf throw
      // IllegalArgumentException.
      setQuoteMode(Enum.valueOf(QuoteMode.class, strQuoteMode));
    }

    String strQuote = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_QUOTE);
    if(strQuote != null)
    {
      // A saved "" becomes setQuote(null), which empties the combo; a saved "'" selects the
      // single-quote entry.
      setQuote(getFirstCharacter(strQuote));
    }

    String strLineSeparator = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_LINE_SEPARATOR);
    if(strLineSeparator != null)
    {
      setLineSeparator(strLineSeparator);
    }

    String strEscape = dialogSettings.get(strSettingsPrefix + VIEW_SETTING_ESCAPE);
    setEscape(getFirstCharacter(strEscape));

    // A missing key is read as false, because getBoolean parses the absent value with
    // Boolean.valueOf.
    m_btnHasHeader.setSelection(dialogSettings.getBoolean(strSettingsPrefix + VIEW_SETTING_HAS_HEADER));
  }

  public void addSettingsChangedListener(ISettingsChangedListener listener)
  {
    m_Listeners.add(listener);
  }

  public void removeSettingsChangedListener(ISettingsChangedListener listener)
  {
    m_Listeners.remove(listener);
  }

  /**
   * Compares each well-known entry against the argument with equals, so a null argument gives
   * false rather than an exception.
   */
  private boolean isWellknownDelimiter(String strDelimiter)
  {
    for(String strCurWellknownDelimiter : WELLKNOWN_DELIMITER)
    {
      if(strCurWellknownDelimiter.equals(strDelimiter))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares Character values with equals, so both '"' and '\'' match and null gives false.
   */
  private boolean isWellknownQuote(Character chrQuote)
  {
    for(Character chrCurWellknownQuote : WELLKNOWN_QUOTE)
    {
      if(chrCurWellknownQuote.equals(chrQuote))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Exact string match, so "\r\n" matches but "\n\r" is treated as free text.
   */
  private boolean isWellknownLineSeparator(String strLineSeparator)
  {
    for(String strCurWellknownLineSeparator : WELLKNOWN_LINE_SEPARATOR)
    {
      if(strCurWellknownLineSeparator.equals(strLineSeparator))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Examples: " x " gives 'x', "ab" gives 'a', and null, "" or "   " give null.
   */
  private Character getFirstCharacter(String str)
  {
    if(str == null)
    {
      return null;
    }
    String strTrimmed = str.trim();
    if(strTrimmed.isEmpty())
    {
      return null;
    }
    return strTrimmed.charAt(0);
  }

  /**
   * Loops over the live list, so a listener must not add or remove listeners while it is being
   * called, or the for-each throws ConcurrentModificationException.
   */
  private void notifySettingsChangedListener()
  {
    for(ISettingsChangedListener listener : m_Listeners)
    {
      listener.settingsChanged();
    }
  }

  /**
   * Ensures that a combo or text control contains at most one character.
   */
  private static final class SingleCharacterVerifyListener implements VerifyListener
  {
    /**
     * Builds the text that would result by replacing the range start..end with the inserted text,
     * and allows the change only if that result is at most one character. For example, with
     * current text "\"", typing at the end (start=end=1) gives two characters and is rejected,
     * while replacing the selected character (start 0, end 1) with "'" gives "'" and is allowed.
     * Widgets other than Combo or Text are not checked.
     */
    public void verifyText(VerifyEvent e)
    {
      String strCurrentText;
      if(e.widget instanceof Combo)
      {
        strCurrentText = ((Combo) e.widget).getText();
      }
      else if(e.widget instanceof Text)
      {
        strCurrentText = ((Text) e.widget).getText();
      }
      else
      {
        return;
      }

      String strNewText =
          strCurrentText.substring(0, e.start) + e.text + strCurrentText.substring(e.end);
      e.doit = strNewText.length() <= 1;
    }
  }

  /**
   * Tab and space get localized names; every other delimiter falls back to the default text of
   * LabelProvider.
   */
  private static final class DelimiterLabelProvider extends LabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if(element instanceof String)
      {
        String strValue = (String) element;
        switch(strValue)
        {
          case "\t":
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_Delimiter_Tab_Label");
          case " ":
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_Delimiter_Whitespace_Label");
        }
      }
      return super.getText(element);
    }
  }

  /**
   * Maps each well-known separator to a localized name, because the raw control characters would
   * show as blank text.
   */
  private static final class LineSeparatorLabelProvider extends LabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if(element instanceof String)
      {
        String strValue = (String) element;
        switch(strValue)
        {
          case "\r\n":
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_LineSeparator_CRLF_Label");
          case "\r":
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_LineSeparator_CR_Label");
          case "\n":
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_LineSeparator_LF_Label");
        }
      }
      return super.getText(element);
    }
  }

  /**
   * Maps each QuoteMode to a localized description; anything that is not a QuoteMode gets "".
   */
  private static final class QuoteModeLabelProvider extends LabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if(element instanceof QuoteMode)
      {
        QuoteMode quoteMode = (QuoteMode) element;
        switch(quoteMode)
        {
          case ALL:
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_QuoteMode_Always_Label");
          case ALL_NON_NULL:
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_QuoteMode_AlwaysNonNull_Label");
          case MINIMAL:
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_QuoteMode_IfNecessary_Label");
          case NON_NUMERIC:
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_QuoteMode_OnlyNonNumeric_Label");
          case NONE:
            return WidgetMessages.getInstance()
                .getStaticText("S_CsvConfigurationWidget_QuoteMode_Never_Label");
        }
      }
      return "";
    }
  }

  /**
   * Inner class, so it can call notifySettingsChangedListener; every supported event type leads to
   * the same notification.
   */
  private final class SettingsChangedListener
      implements ISelectionChangedListener, ModifyListener, SelectionListener
  {
    public void modifyText(ModifyEvent e)
    {
      notifySettingsChangedListener();
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
      notifySettingsChangedListener();
    }

    public void widgetSelected(SelectionEvent e)
    {
      notifySettingsChangedListener();
    }

    /**
     * Default selection (for example Enter) does not change any value, so no notification is sent.
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
      // nothing to do, listener not relevant here
    }
  }

  /**
   * Callback with no arguments; a listener reads the new values through the widget's getters or
   * getConfiguration.
   */
  public static interface ISettingsChangedListener
  {
    void settingsChanged();
  }
}
