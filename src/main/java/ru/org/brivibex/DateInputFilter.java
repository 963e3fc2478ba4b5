package ru.org.brivibex;

/**
 * Date fields follow the rule of DataInputFilter: they hold GeneralValues.format dates as well as
 * GEDCOM dates with qualifier words ("ABT 1900", "BET 1900 AND 1910", "INT 1900 (text)").
 */
public class DateInputFilter extends DataInputFilter {
}
