package ru.org.brivibex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the storage separators of familytree.csv out of a field: ';' between fields, ':' between
 * list entries, '±' inside a spouse entry and line breaks between rows. Everything else passes,
 * also on setText, so stored text such as "ABT 1900" or "Riga, Latvia[56.95|24.1]" is kept whole.
 */
public class DataInputFilter implements InputFilter {
	protected String keepOut = GeneralConst.rzd1 + GeneralConst.rzd2 + GeneralConst.rzd3 + "\r\n";

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (keepOut.indexOf(source.charAt(i)) == -1) {
				sb.append(source.charAt(i));
			}
		}
		// null keeps the source as it is
		return sb.length() == end - start ? null : sb;
	}
}
