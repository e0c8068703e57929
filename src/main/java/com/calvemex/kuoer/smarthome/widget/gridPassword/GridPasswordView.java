/*
 * A six-character password field built from one EditText inside a LinearLayout. A LengthFilter
 * caps the input. The password type sets the input type and the initial masking. A text watcher
 * passes every change to the listener and reports completion whenever the length reaches six.
 * Getters and setters act directly on the EditText.
 */
package com.calvemex.kuoer.smarthome.widget.gridPassword;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 六位密码输入框：输满六位时回调 onInputFinish
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	private static final int LENGTH = 6;
	private final EditText input;
	private OnPasswordChangedListener listener;
	/**
	 * Tracks the current masking so togglePasswordVisibility can flip it.
	 */
	private boolean visible;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new EditText(context);
		input.setGravity(Gravity.CENTER);
		// Filters also apply to setText, so setPassword keeps only the first six characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		input.setLetterSpacing(1f);
		setPasswordType(PasswordType.NUMBER);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added after setPasswordType, so setup fires no callbacks.
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener == null) {
					return;
				}
				// This also fires for clearPassword, with an empty string.
				listener.onTextChanged(s.toString());
				// Fires each time the length reaches six, e.g. deleting one digit and typing it
				// again reports completion twice.
				if (s.length() == LENGTH) {
					listener.onInputFinish(s.toString());
				}
			}
		});
	}

	@Override
	public void clearPassword() {
		input.setText("");
	}

	@Override
	public String getPassWord() {
		return input.getText().toString();
	}

	@Override
	public void setPassword(String password) {
		input.setText(password);
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		this.visible = visible;
		input.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		switch (passwordType) {
		case NUMBER:
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		default:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		}
		// Called after setInputType so the chosen masking is the one that stays; only TEXTVISIBLE
		// starts unmasked.
		setPasswordVisibility(passwordType == PasswordType.TEXTVISIBLE);
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!visible);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}
}
