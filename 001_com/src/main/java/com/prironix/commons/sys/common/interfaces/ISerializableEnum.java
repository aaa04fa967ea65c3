package com.prironix.commons.sys.common.interfaces;

/**
 * Interface markiert alle Enumerationen, bei denen es sinnvoll sein kann, diese zu serialisieren.
 * Die im Rahmen der Serialisierung verwendete textuelle Repräsentation wird bei der Implementierung definiert.
 * Die Umrechnung sollte über einen statischen parseByCanonicalName-Mechanismus implementiert werden.
 *
 */
public interface ISerializableEnum {

    /**
     * Ermittelt die textuelle Repräsentation der Enumeration, die im Rahmen der Serialisierung genutzt wird.
     *
     * @return Zeichenfolge, die diese Enumeration wiedergibt (Pro Enumeration besteht eine 1:1 Beziehung)
     */
    String getCanonicalName();

    /**
     * Interpretiert eine String, um eine entsprechende Enumeration zu ermitteln.
     *
     * @param enumClass Enumeration, die näher beleuchtet werden soll
     * @param strCanonicalName textuelle Repräsentation der gesuchten Enumeration
     * @return gefundene Enumeration. Bei Fehlern wird eine IllegalArgumentException geworfen
     */
    public static <T extends Enum<T> & ISerializableEnum> T parseByCanonicalName(final Class<T> enumClass, final String strCanonicalName) {

        // Linear scan over all constants; with duplicate canonical names the first declared
        // constant wins, and a null name never matches and ends in the exception.
        for (final T enumValue : enumClass.getEnumConstants()) {
            if (enumValue.getCanonicalName().equals(strCanonicalName)) {
                return enumValue;
            }
        }

        // Unknown names are rejected rather than mapped to a default, so callers must catch
        // IllegalArgumentException.
        throw new IllegalArgumentException(String.format("Unknown value canonical name \"%s\" for enum \"%s\"", strCanonicalName, enumClass.getSimpleName()));
    }

}
