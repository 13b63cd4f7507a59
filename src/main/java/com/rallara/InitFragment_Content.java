/*
 * Builds one page of the introduction pager: a full image chosen by the page position. Only the
 * last page reacts to a tap. The tap opens the login screen when no account is stored locally,
 * otherwise the home page, and it finishes the hosting activity, so back does not return to the
 * introduction.
 */
package com.rallara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallara.activity.Login;

public class InitFragment_Content extends Fragment {

	private Activity mContext;
	private LayoutInflater layInflater;
	private View view = null;
	private int position;
	private int[] img = { R.drawable.ih, R.drawable.fc, R.drawable.pc,
			R.drawable.ug };

	/**
	 * position must be 0..3, the index range of img. It is kept in the arguments, so a page that
	 * the system recreates keeps it.
	 */
	public static InitFragment_Content newsInstance(Activity context,
			int position) {
		InitFragment_Content f = new InitFragment_Content();
		f.mContext = context;
		f.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layInflater = inflater;
		// Context and position are read again here because the system can recreate this fragment
		// without the fields newsInstance set; only the arguments survive that.
		mContext = getActivity();
		position = getArguments().getInt("position");
		view = layInflater.inflate(R.layout.activity_init, null);
		ImageView image = (ImageView) view.findViewById(R.id.cimageview);
		image.setBackgroundResource(img[position]);
		// With four images, only index 3 gets the click handler.
		if (position == img.length-1) {

			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Null means no logged-in account was found, as getUserAccount caches it.
					String str = MyApplication.getUserAccount();
					Intent intent = null;
					if (str == null) {
						intent = new Intent(mContext, Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(mContext, HomePage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					
					mContext.startActivity(intent);
					mContext.finish();
				}
			});
			

		}

		return view;
	}
}
