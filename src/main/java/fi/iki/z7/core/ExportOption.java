/*
 * Enumerates export choices: confirm or cancel, all or new records, delimiter, and country scope.
 */
package fi.iki.z7.core;

public enum ExportOption {
	OK, CANCEL, EXPORTALL, EXPORTNEW, DELIMITERSEMICOLON, DELIMITERHASH, EXPORTALLCOUNTRIES, EXPORTDEFAULTCOUNTRY
}
