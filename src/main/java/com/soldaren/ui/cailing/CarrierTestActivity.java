package com.soldaren.ui.cailing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;

/**
 * Base of the hidden carrier test screens (opened by secret codes typed into search): an input
 * field, one button per request, and the results listed below.
 */
abstract class CarrierTestActivity extends Activity {
	private EditText input;
	private LinearLayout actions;
	private TextView output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cailing_activity_test);
		input = findViewById(R.id.test_input);
		actions = findViewById(R.id.test_actions);
		output = findViewById(R.id.test_output);
		setTitle(getClass().getSimpleName());
		input.setHint(getInputHint());
		addActions();
	}

	/** What the input field holds, e.g. a phone number. */
	protected abstract String getInputHint();

	/** Adds the buttons with {@link #addAction}. */
	protected abstract void addActions();

	protected String getInput() {
		return input.getText().toString().trim();
	}

	protected void addAction(String name, Runnable action) {
		Button button = new Button(this);
		button.setText(name);
		button.setOnClickListener(v -> {
			print("> " + name);
			action.run();
		});
		actions.addView(button);
	}

	protected void print(String line) {
		output.append(line + "\n");
	}

	/** Prints the result of a carrier request, whatever it is. */
	protected OnResultListener printer(final String name) {
		return new OnResultListener() {
			@Override
			public void onResult(ResultBeans.BaseResult result) {
				print(name + ": " + (result == null ? "null" : result.getClass().getSimpleName() + " " + result));
			}
		};
	}
}
