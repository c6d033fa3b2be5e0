/*
 * Fragment that inflates the top layout and keeps the view in a static field, replaced by each
 * later onCreateView.
 */
package com.fenvatro.royaltyfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class Top extends SherlockFragment {
	
	public static View topView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		topView = inflater.inflate(R.layout.top, null);
		return topView;

	}

}
