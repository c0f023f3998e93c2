/*
 * Checks a typed password against the one saved under "parent_control_pwd" in the "config"
 * preferences, falling back to "0000" when none is saved. A match is passed to the host activity
 * through RatingDialogListener; a mismatch shows the error text and the error background on the
 * field.
 */
package com.talvavia.tvapp;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the parental password when a blocked programme stops. A wrong one is refused; the
 * right one goes to the activity's onRatingPwdInput.
 */
public class RatingDialog extends DialogFragment {

	/**
	 * The host activity must implement this, since the click handler casts getActivity() to it;
	 * any other host throws ClassCastException on a correct password.
	 */
	public interface RatingDialogListener {
		public void onRatingPwdInput();
	}

	private final String SHARE_FILE = "config";
	private final String SHARE_PARENT_PWD = "parent_control_pwd";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rating_dialog, container, false);
		final EditText editPwd = (EditText) view.findViewById(R.id.edit_rating_pwd);
		final TextView textError = (TextView) view.findViewById(R.id.text_rating_error);
		view.findViewById(R.id.button_rating_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is read on each click, so a password saved while the dialog is
				// open is the one checked.
				String pwd = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE)
						.getString(SHARE_PARENT_PWD, "0000");
				if (editPwd.getText().toString().equals(pwd)) {
					((RatingDialogListener) getActivity()).onRatingPwdInput();
				} else {
					textError.setVisibility(View.VISIBLE);
					editPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
				}
			}
		});
		return view;
	}
}
