/*
 * Turns a string-array resource into code and label pairs, keeping the array's order. Each item is
 * split at its first "|". The left part, trimmed, is parsed as an int, and the right part,
 * trimmed, becomes the title.
 */
package it.evtevik.library;

import android.content.Context;

import java.util.ArrayList;

/**
 * One item of a string-array resource written as "code|label", e.g. "8|Italiano".
 */
public class AssociativeResourceArray {

	private static final String SEPARATOR = "|";

	private final int code;
	private final String title;

	private AssociativeResourceArray(int code, String title) {
		this.code = code;
		this.title = title;
	}

	public static ArrayList<AssociativeResourceArray> getAssociativeResourceArray(Context context, int arrayId) {
		String[] items = context.getResources().getStringArray(arrayId);
		ArrayList<AssociativeResourceArray> list = new ArrayList<AssociativeResourceArray>(items.length);
		for (String item : items) {
			// For "8|Italiano" the index is 1, giving code 8 and title "Italiano"; any later "|"
			// stays in the title. An item with no "|" gives -1, and substring then throws. A code
			// that is not a number makes parseInt throw NumberFormatException.
			int separator = item.indexOf(SEPARATOR);
			list.add(new AssociativeResourceArray(Integer.parseInt(item.substring(0, separator).trim()),
					item.substring(separator + 1).trim()));
		}
		return list;
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}
}
