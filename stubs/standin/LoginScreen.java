/* Stand-in for the sign-in screens of Google, Facebook and Naver, which cannot be had here: one screen
 * where the user types an account id and presses OK or Cancel. */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginScreen extends Activity {
	/** Extra: the account id; given in to prefill, handed back on OK. A cancel hands back no data. */
	public static final String ID = "id";
	/** Extra: the provider's name, shown as the title. */
	public static final String NAME = "name";

	public EditText id;
	public Button ok, cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(NAME));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		id = new EditText(this);
		id.setHint("account id");
		id.setText(getIntent().getStringExtra(ID));
		ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(v -> done(id.getText().toString().trim()));
		cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> done(null));
		layout.addView(id);
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);
	}

	/** Ends the screen with the typed id, or with null when the user cancelled. */
	protected void done(String account) {
		if (account == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(ID, account));
		}
		finish();
	}
}
