package com.telvebex;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the send screen's spinners: one text row per String.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int layout, String[] items) {
		super(context, layout, items);
	}
}
