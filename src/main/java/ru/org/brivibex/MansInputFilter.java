package ru.org.brivibex;

/**
 * A name is the key of a person and the name of its files (foto/<name>.jpg, text/<name>.txt,
 * fotos|video|files/<name>/), so besides the storage separators it keeps out what a file name
 * cannot hold.
 */
public class MansInputFilter extends DataInputFilter {
	public MansInputFilter() {
		keepOut = keepOut + "/\\*?\"<>|";
	}
}
