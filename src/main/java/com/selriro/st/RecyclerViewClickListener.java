/*
 * A callback for a tap on a list row, given its view and position.
 */
package com.selriro.st;

import android.view.View;

import java.net.MalformedURLException;

public interface RecyclerViewClickListener{

		void onClick(View view, int position) throws MalformedURLException;

	}
