package com.prironix.commons.sys.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prironix.commons.sys.common.interfaces.ISerializableEnum;
import com.prironix.commons.sys.utils.TimeStampParserException;
import com.prironix.commons.sys.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.util.Collection;

/**
 * Deklariert Utility-Methoden für das Lesen und Schreiben von Json-Strukturen.
 *
 */
public final class JsonUtils {

    /* Class members */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /* Constructor */
    private JsonUtils() {
    }

    /**
     * Shared mapper instance; changing its configuration affects every caller of the serialize and
     * deserialize overloads that take no mapper.
     */
    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    /**
     * Method operates as an assertion and throws an exception if the predicate turned out to
     * be wrong.
     *
     * @param jsonNode Json-Knoten, der überprüft wird
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static void checkObjectNode(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Throws NullPointerException rather than this exception when jsonNode is null.
        if (!jsonNode.isObject()) {
            throw new InvalidJsonFormatException("Json node does not contain a object");
        }

    }

    /**
     * Method operates as an assertion and throws an exception if the predicate turned out to
     * be wrong.
     *
     * @param jsonNode Json-Knoten, der überprüft wird
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static void checkArrayNode(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (!jsonNode.isArray()) {
            throw new InvalidJsonFormatException("Json node does not contain an array");
        }

    }

    /**
     * Method operates as an assertion and throws an exception if the predicate turned out to
     * be wrong.
     *
     * @param jsonNode Json-Knoten, der überprüft wird
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static void checkValueNode(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Value nodes include strings, numbers, booleans and JSON null, but not objects or arrays.
        if (!jsonNode.isValueNode()) {
            throw new InvalidJsonFormatException("Json node does not contain a value");
        }

    }

    /**
     * Method operates as an assertion and throws an exception if the predicate turned out to
     * be wrong.
     *
     * @param jsonNode Json-Knoten, der überprüft wird
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static void checkNotEmpty(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Empty means an object without fields or an array without elements; for a value node
        // isEmpty reports true, so scalar nodes are rejected here.
        if (jsonNode.isEmpty()) {
            throw new InvalidJsonFormatException("Json node is empty");
        }

    }

    /**
     * Liest einen über das SSY-Standard-Format (yyyy-MM-dd'T'HH:mm:ss'Z') definierten Zeitstempel ein.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Zeitpunkt
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Instant parseIso8601Timestamp(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Null, JSON null and container nodes are refused before the text is read, so asText never
        // sees an object or array.
        checkNonNullValueNode(jsonNode);
        final String strTimestamp = jsonNode.asText();

        try {
            // Only the fixed format with a trailing Z is accepted; other ISO 8601 variants such as
            // offsets or fractions end in the catch.
            return TimeUtils.parseFromSSYDefaultAsInstant(strTimestamp);
        } catch (final TimeStampParserException timeStampParserException) {
            // The rejected text is kept in the message and the parser error as cause.
            throw new InvalidJsonFormatException(String.format("String \"%s\" does not represent a valid timestamp (Format: yyyy-MM-dd'T'HH:mm:ss'Z')", strTimestamp), timeStampParserException);
        }

    }

    /**
     * Ließt eine Zeichenfolge ein und achtet darauf, dass die Zeichenfolge nicht der leere String sein darf.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static String parseStringWithNonEmptyValidation(final JsonNode jsonNode) throws InvalidJsonFormatException {

        checkNonNullValueNode(jsonNode);
        // asText turns numbers and booleans into text, so 42 is returned as "42".
        final String strValue = jsonNode.asText();

        // Only a zero-length string is refused; whitespace such as " " passes.
        if (strValue.isEmpty()) {
            throw new InvalidJsonFormatException("String value must not be empty");
        }

        return strValue;
    }

    /**
     * Liest einen Integer-Wert ein und prüft, ob der Wert innerhalb einer Bandbreite liegt.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @param iMinValue niedrigster erlaubter Wert
     * @param iMaxValue höchster erlaubter Wert
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static int parseIntegerWithRangeValidation(final JsonNode jsonNode, final int iMinValue, final int iMaxValue) throws InvalidJsonFormatException {

        checkNonNullValueNode(jsonNode);
        // A number must fit into int, any other value must be the text of an int, so non-numeric
        // text is not read as 0 and a long beyond int range is not truncated.
        final int iValue;
        try {
            iValue = jsonNode.isNumber() && jsonNode.canConvertToInt() ? jsonNode.asInt() : Integer.parseInt(jsonNode.asText());
        } catch (final NumberFormatException numberFormatException) {
            throw new InvalidJsonFormatException(String.format("Value \"%s\" is not an integer", jsonNode.asText()), numberFormatException);
        }

        // Both bounds are inclusive; with min 1 and max 10, 1 and 10 pass, 0 and 11 fail.
        if (iValue < iMinValue) {
            throw new InvalidJsonFormatException(String.format("Integer value \"%d\" falls below the minimum limit of \"%d\"", iValue, iMinValue));
        }

        if (iValue > iMaxValue) {
            throw new InvalidJsonFormatException(String.format("Integer value \"%d\" exceeds the maximum limit of \"%d\"", iValue, iMaxValue));
        }

        return iValue;
    }

    /**
     * Parst eine Enumerations-Wert gemäß der Vorgaben des {@link ISerializableEnum}.<br>
     * Es wird vorgeschrieben, dass die zu parsende Enumeration serialisierbar sein muss (über
     * {@link ISerializableEnum#parseByCanonicalName(Class, String)} definiert).
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @param enumClass Enumeration, die geparst werden soll
     * @return gelesener Enumerations-Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static <T extends Enum<T> & ISerializableEnum> T parseSerializableEnum(final JsonNode jsonNode, final Class<T> enumClass) throws InvalidJsonFormatException {

        // Unlike the optional variant, a missing node or JSON null is an error here.
        checkNonNullValueNode(jsonNode);
        return parseSerializableEnumCore(jsonNode, enumClass);

    }

    /**
     * Parst eine Enumerations-Wert gemäß der Vorgaben des {@link ISerializableEnum}.<br>
     * Es wird vorgeschrieben, dass die zu parsende Enumeration serialisierbar sein muss (über
     * {@link ISerializableEnum#parseByCanonicalName(Class, String)} definiert).
     *
     * Wenn der Wert nicht vorhanden ist, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @param enumClass Enumeration, die geparst werden soll
     * @return gelesener Enumerations-Wert, ein ggf. vorhandener -null- Wert wird zu -null- konvertiert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static <T extends Enum<T> & ISerializableEnum> T parseOptionalSerializableEnum(final JsonNode jsonNode, final Class<T> enumClass) throws InvalidJsonFormatException {

        // Only null and JSON null count as absent; an object or array is not rejected by a
        // value-node check and reaches the name lookup as its text form.
        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        return parseSerializableEnumCore(jsonNode, enumClass);

    }

    /**
     * Mirrors ISerializableEnum.parseByCanonicalName but throws the checked
     * InvalidJsonFormatException instead of IllegalArgumentException.
     */
    private static <T extends Enum<T> & ISerializableEnum> T parseSerializableEnumCore(final JsonNode jsonNode, final Class<T> enumClass) throws InvalidJsonFormatException {

        // For a number node the text is compared, so 3 matches only a constant whose canonical
        // name is "3".
        final String strCanonicalName = jsonNode.asText();

        for (final T enumValue : enumClass.getEnumConstants()) {
            if (enumValue.getCanonicalName().equals(strCanonicalName)) {
                return enumValue;
            }
        }

        throw new InvalidJsonFormatException(String.format("Unknown value canonical name \"%s\" for enum \"%s\"", strCanonicalName, enumClass.getSimpleName()));
    }

    /* Optional parse methods. If the value is non-existent, these methods simply return -null- */

    /**
     * Liest eine optional vorhandene {@link String}. Ist kein Wert vorhanden, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static String parseOptionalString(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // A missing field (null from get) and an explicit JSON null both give null.
        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        checkValueNode(jsonNode);
        return jsonNode.asText();
    }

    /**
     * Liest eine optional vorhandene {@link Boolean}. Ist kein Wert vorhanden, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Boolean parseOptionalBoolean(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        checkValueNode(jsonNode);
        // asBoolean gives true only for true or the text "true"; numbers other than 0 also count
        // as true, and any other text yields false.
        return jsonNode.asBoolean();
    }

    /**
     * Liest eine optional vorhandene {@link Integer}-Zahl. Ist kein Wert vorhanden, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Integer parseOptionalInteger(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        checkValueNode(jsonNode);
        // Non-numeric text gives 0 rather than an error, so invalid input cannot be told from a
        // real 0.
        return jsonNode.asInt();
    }

    /**
     * Liest eine optional vorhandene {@link Long}-Zahl. Ist kein Wert vorhanden, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Long parseOptionalLong(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        checkValueNode(jsonNode);
        // Same lenient conversion as the integer variant: unparsable text becomes 0.
        return jsonNode.asLong();
    }

    /**
     * Liest eine optional vorhandene {@link Double}-Zahl. Ist kein Wert vorhanden, wird einfach -null- zurückgegeben.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Wert
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Double parseOptionalDouble(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        checkValueNode(jsonNode);
        // Unparsable text yields 0.0 instead of an exception.
        return jsonNode.asDouble();
    }

    /**
     * Liest einen optional vorhandenen über das ISO8601-Format definierten Zeitstempel ein.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @return gelesener Zeitpunkt
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static Instant parseOptionalIso8601Timestamp(final JsonNode jsonNode) throws InvalidJsonFormatException {

        if (jsonNode == null || jsonNode.isNull()) {
            return null;
        }

        // Redundant with the check inside parseIso8601Timestamp, which also refuses containers.
        checkValueNode(jsonNode);
        return parseIso8601Timestamp(jsonNode);
    }

    /**
     * Liest eine Liste von {@link String}-Werten ein.<br>
     * Das Ergebnis ist eine String-Collection, beispielsweise eine HashSet<String>, TreeSet<String> oder eine
     * ArrayList<String>.
     *
     * @param jsonNode Json-Knoten, aus dem der Wert entnommen werden soll
     * @param stringCollection Zielliste, in die die gelesenen Werte eingetragen werden sollen
     * @return Liste, in die die Werte eingetragen wurden
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static <T extends Collection<String>> T parseStringArray(final JsonNode jsonNode, final T stringCollection) throws InvalidJsonFormatException {

        // Unlike the optional readers, a null node throws NullPointerException here and JSON null
        // is refused as not an array.
        if (!jsonNode.isArray()) {
            throw new InvalidJsonFormatException("Json node must be an array");
        }

        for (final JsonNode childNode : jsonNode) {

            // Any value node is accepted, so numbers and booleans are stored as their text and a
            // JSON null element as the text "null".
            if (!childNode.isValueNode()) {
                throw new InvalidJsonFormatException("Children of the array are expected to contain string values");
            }

            // Values already in the collection are kept; a Set also drops duplicates, a List keeps
            // them.
            stringCollection.add(childNode.asText());

        }

        return stringCollection;
    }

    /**
     * Ermittelt die Anzahl der Werte in einem Feld.<br>
     * Ein nicht belegtes Feld (oder ein -null- Wert) führt zum Ergebnis 0.
     *
     * @param jsonNode Json-Objekt, das einen Array repräsentiert
     * @return Anzahl der Einträge im Array
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    public static int getArraySize(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Absent and JSON null both count as zero entries, while a non-array value is an error.
        if (jsonNode == null || jsonNode.isNull()) {
            return 0;
        }

        checkArrayNode(jsonNode);
        return jsonNode.size();
    }

    /* Put methods with better preconditions. Every field which allows the value -null always uses an "putOptional*" method. */

    /**
     * Fügt einen Zeitstempel zu einem Objekt hinzu. Dabei wird das über den {@link TimeUtils} definierte Format
     * verwendet.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param value einzutragender Zeitstempel
     */
    public static void putIso8601Timestamp(final ObjectNode parentObjectNode, final String strFieldName, final Instant value) {
        // A null value is not skipped here; use the optional variant for fields that may be
        // missing.
        parentObjectNode.put(strFieldName, TimeUtils.serializeToSSYDefault(value));
    }

    /**
     * Fügt eine Enumeration dem übergebenen Objekt hinzu (unter) Nutzung des {@link ISerializableEnum}-Interfaces.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param value einzutragender Enumerations-Wert
     */
    public static void putSerializableEnum(final ObjectNode parentObjectNode, final String strFieldName, final ISerializableEnum value) {
        // Throws NullPointerException on a null value; the optional variant omits the field
        // instead.
        parentObjectNode.put(strFieldName, value.getCanonicalName());
    }

    /**
     * Fügt einen optional vorhandenen Json-Knoten dem übergebenen Objekt hinzu.
     * Ist der Wert -null-, wird kein Eintrag hinzugefügt.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param value einzutragender Json-Knoten
     */
    public static void putOptionalJsonNode(final ObjectNode parentObjectNode, final String strFieldName, final JsonNode value) {

        // Null means the field is left out; an existing field of that name stays unchanged. Pass a
        // NullNode to write JSON null.
        if (value == null) {
            return;
        }

        // The node is attached as given, not copied, so later changes to it show in the parent.
        parentObjectNode.set(strFieldName, value);
    }

    /**
     * Fügt eine optional vorhandene {@link String} zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param strValue einzutragender Wert
     */
    public static void putOptionalString(final ObjectNode parentObjectNode, final String strFieldName, final String strValue) {

        // A null string omits the field rather than writing JSON null.
        if (strValue == null) {
            return;
        }

        parentObjectNode.put(strFieldName, strValue);
    }

    /**
     * Fügt eine optional vorhandene {@link Boolean} zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param bValue einzutragender Wert
     */
    public static void putOptionalBoolean(final ObjectNode parentObjectNode, final String strFieldName, final Boolean bValue) {

        if (bValue == null) {
            return;
        }

        parentObjectNode.put(strFieldName, bValue);
    }

    /**
     * Fügt eine optional vorhandene {@link Integer}-Zahl zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param iValue einzutragender Wert
     */
    public static void putOptionalInteger(final ObjectNode parentObjectNode, final String strFieldName, final Integer iValue) {

        if (iValue == null) {
            return;
        }

        parentObjectNode.put(strFieldName, iValue);
    }

    /**
     * Fügt eine optional vorhandene {@link Long}-Zahl zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param lValue einzutragender Wert
     */
    public static void putOptionalLong(final ObjectNode parentObjectNode, final String strFieldName, final Long lValue) {

        if (lValue == null) {
            return;
        }

        parentObjectNode.put(strFieldName, lValue);
    }

    /**
     * Fügt eine optional vorhandene {@link Double}-Zahl zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param dblValue einzutragender Wert
     */
    public static void putOptionalDouble(final ObjectNode parentObjectNode, final String strFieldName, final Double dblValue) {

        if (dblValue == null) {
            return;
        }

        parentObjectNode.put(strFieldName, dblValue);
    }

    /**
     * Fügt einen optional vorhandenen Zeitstempel zu einem Objekt hinzu. Dabei wird das über den {@link TimeUtils}
     * definierte Format verwendet.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param value einzutragender Zeitstempel
     */
    public static void putOptionalIso8601Timestamp(final ObjectNode parentObjectNode, final String strFieldName, final Instant value) {

        if (value == null) {
            return;
        }

        putIso8601Timestamp(parentObjectNode, strFieldName, value);
    }

    /**
     * Fügt eine optional vorhandene Enumeration dem übergebenen Objekt hinzu (unter) Nutzung des {@link ISerializableEnum}-Interfaces.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param value einzutragender Enumerations-Wert
     */
    public static void putOptionalSerializableEnum(final ObjectNode parentObjectNode, final String strFieldName, final ISerializableEnum value) {

        if (value == null) {
            return;
        }

        putSerializableEnum(parentObjectNode, strFieldName, value);
    }

    /**
     * Fügt eine Liste von Zeichenketten zu einem Objekt hinzu.
     *
     * @param parentObjectNode Objekt, das gefüllt werden soll
     * @param strFieldName Feldname
     * @param stringCollection zu exportierende Liste von Strings
     */
    public static void putStringArray(final ObjectNode parentObjectNode, final String strFieldName, final Collection<String> stringCollection) {

        // putArray replaces any existing field of this name with an empty array before filling it.
        final ArrayNode arrayNode = parentObjectNode.putArray(strFieldName);

        // An empty collection still writes an empty array; a null element is written as JSON null.
        for (final String strItem : stringCollection) {
            arrayNode.add(strItem);
        }
    }

    /* Serialization and deserialization methods */
    public static String serialize(final JsonNode node) {
        return serialize(getObjectMapper(), node);
    }

    /**
     * Writing a tree node should not fail, so the checked error becomes an unchecked exception.
     */
    public static String serialize(final ObjectMapper objectMapper, final JsonNode node) {

        try {
            return objectMapper.writer().writeValueAsString(node);
        } catch (final JsonProcessingException jsonProcessingException) {
            throw new UnexpectedJsonProcessingFailureException("Failed to compose json structure", jsonProcessingException);
        }

    }

    public static void serialize(final OutputStream outputStream, final JsonNode node) throws IOException {

        try {
            // JsonProcessingException is a subclass of IOException, so it must be caught first to
            // be wrapped; other IOExceptions from the stream propagate.
            getObjectMapper().writer().writeValue(outputStream, node);
        } catch (final JsonProcessingException jsonProcessingException) {
            throw new UnexpectedJsonProcessingFailureException("Failed to compose json structure", jsonProcessingException);
        }

    }

    public static JsonNode deserialize(final String strJson) throws InvalidJsonFormatException {
        return deserialize(getObjectMapper(), strJson);
    }

    public static JsonNode deserialize(final ObjectMapper objectMapper, final String strJson) throws InvalidJsonFormatException {

        try {
            // Syntax errors become InvalidJsonFormatException; empty input yields a missing node
            // rather than an error, depending on the Jackson version.
            return objectMapper.readTree(strJson);
        } catch (final JsonProcessingException jsonProcessingException) {
            throw new InvalidJsonFormatException("Failed to parse json structure", jsonProcessingException);
        }

    }

    public static JsonNode deserialize(final InputStream inputStream) throws InvalidJsonFormatException, IOException {

        try {
            // Parse errors are mapped to InvalidJsonFormatException, while real stream failures
            // stay IOException.
            return getObjectMapper().readTree(inputStream);
        } catch (final JsonProcessingException jsonProcessingException) {
            throw new InvalidJsonFormatException("Failed to parse json structure", jsonProcessingException);
        }

    }

    /**
     * Prüft, ob an der Stelle ein {@link JsonNode} steht, der einen Wert enthält.
     *
     * @param jsonNode Json-Knoten, das überprüft wird
     * @throws InvalidJsonFormatException im Fehlerfall geworfen
     */
    private static void checkNonNullValueNode(final JsonNode jsonNode) throws InvalidJsonFormatException {

        // Java null means the field was absent, JSON null means it was explicitly null; the two
        // get different messages.
        if (jsonNode == null) {
            throw new InvalidJsonFormatException("Passed node is -null-");
        }

        if (jsonNode.isNull()) {
            throw new InvalidJsonFormatException("Passed node contains a -null- value");
        }

        // Objects and arrays are refused so callers only read scalar text.
        checkValueNode(jsonNode);
    }

    /* Internal classes */
    /**
     * Wird geworfen, wenn das Erzeugen einer Json-Struktur unerwartet fehlschlägt.
     *
     */
    private static final class UnexpectedJsonProcessingFailureException extends RuntimeException {

        /* Class members */
        private static final long serialVersionUID = 813081793004117362L;

        /* Constructor */
        public UnexpectedJsonProcessingFailureException(final String strMessage, final Throwable cause) {
            super(strMessage, cause);
        }
    }

}
