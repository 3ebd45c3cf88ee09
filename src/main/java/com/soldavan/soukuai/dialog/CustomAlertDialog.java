/*
 * Shows a dialog with a message and two buttons, styled with DialogStyle, and reports the choice
 * to a DialogListener passed to the constructor. The message and listener live only in fields, so
 * the no-argument form the system uses on re-creation shows no text, and its buttons just dismiss.
 */
package com.soldavan.soukuai.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldavan.soukuai.R;

/**
 * Message with cancel and confirm; confirm calls go(), cancel calls cancel(), both dismiss.
 */
@SuppressLint("ValidFragment")
public class CustomAlertDialog extends DialogFragment implements View.OnClickListener {

	private TextView dialog_content;
	private Button btn_cancel;
	private Button btn_confirm;
	private DialogListener listener;
	private String message;

	/** Used by the system when it re-creates the dialog, which then has no listener. */
	public CustomAlertDialog() {
	}

	public CustomAlertDialog(DialogListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container; the view from super.onCreateView is discarded.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customeralertdialog, null);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		// The back key and touches outside do not dismiss it, so only the two buttons close it.
		setCancelable(false);
		dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		dialog_content.setText(message);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The order differs by button: confirm dismisses before calling go(), while cancel calls
		// cancel() before dismissing.
		if (v.getId() == R.id.btn_confirm) {
			dismiss();
			if (listener != null) {
				listener.go();
			}
		} else if (v.getId() == R.id.btn_cancel) {
			if (listener != null) {
				listener.cancel();
			}
			dismiss();
		}
	}
}
