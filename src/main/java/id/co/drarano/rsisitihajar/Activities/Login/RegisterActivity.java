/*
 * Hosts registration in one frame, first RegisterFragment and then VerificationFragment when the
 * register fragment calls onVerificationClicked. When verification succeeds, it closes itself and
 * opens LoginActivity.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.co.drarano.rsisitihajar.Fragments.Register.RegisterFragment;
import id.co.drarano.rsisitihajar.Fragments.Register.VerificationFragment;
import id.co.drarano.rsisitihajar.R;

public class RegisterActivity extends AppCompatActivity
		implements RegisterFragment.OnVerificationClicked,
		VerificationFragment.OnVerificationSuccess {

	private final String TAG = RegisterActivity.class.getSimpleName();
	private String tagFragment = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Adds the first fragment only on a fresh start, because the fragment manager restores it
		// after recreation.
		if (savedInstanceState == null) {
			tagFragment = "Register";
			getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_register, RegisterFragment.newInstance(), tagFragment).commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}

	@Override
	public void onVerificationClicked() {
		tagFragment = "Verification";
		// No back stack entry, so back from verification leaves the activity instead of returning
		// to the form.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_register, VerificationFragment.newInstance(), tagFragment).commit();
	}

	@Override
	public void onVerificationSuccess() {
		// Finishing first keeps registration off the back stack behind the login screen.
		finish();
		startActivity(new Intent(this, LoginActivity.class));
	}
}
