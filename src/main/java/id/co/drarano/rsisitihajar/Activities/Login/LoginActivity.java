/*
 * Hosts the login and forgot-password flow in one frame, starting with LoginFragment and moving to
 * the next fragment when the current one calls back through the interfaces it implements. The flow
 * goes login, then forgot-password verification, then new password. A reset restarts this activity
 * at the login fragment, and a successful login closes both this screen and FirstActivity before
 * opening MainActivity.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.Fragments.Login.CreateNewPasswordFragment;
import id.co.drarano.rsisitihajar.Fragments.Login.LoginFragment;
import id.co.drarano.rsisitihajar.Fragments.Login.VerificationForgotPassFragment;
import id.co.drarano.rsisitihajar.R;

public class LoginActivity extends AppCompatActivity
		implements LoginFragment.OnLoginSuccess,
		LoginFragment.OnRequestForgotPasswordSuccess,
		VerificationForgotPassFragment.OnVerificationForgotPassSuccess,
		CreateNewPasswordFragment.OnResetPasswordSuccess {

	private final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set before each transaction and used as that fragment's tag.
	 */
	private String tagFragment = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// On recreation the fragment manager restores the current fragment, so one is added only
		// on a fresh start.
		if (savedInstanceState == null) {
			tagFragment = "Login";
			getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_login, LoginFragment.newInstance(), tagFragment).commit();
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
	public void onRequestForgotPasswordSuccess() {
		tagFragment = "Verification Forgot Password";
		// Added to the back stack, so back returns to the login fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_login, VerificationForgotPassFragment.newInstance(), tagFragment).addToBackStack(null).commit();
	}

	@Override
	public void onVerificationForgotPassSuccess() {
		tagFragment = "Verification Success";
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_login, CreateNewPasswordFragment.newInstance(), tagFragment).addToBackStack(null).commit();
		// Looks up the verification fragment by the tag given to it in
		// onRequestForgotPasswordSuccess and removes it in a separate transaction.
		if (getSupportFragmentManager().findFragmentByTag("Verification Forgot Password") != null) {
			getSupportFragmentManager().beginTransaction().detach(getSupportFragmentManager().findFragmentByTag("Verification Forgot Password")).remove(getSupportFragmentManager().findFragmentByTag("Verification Forgot Password")).commit();
		}
	}

	@Override
	public void onResetPasswordSuccess() {
		// Finishing and starting a new instance drops every fragment and back stack entry, so the
		// user lands on a fresh login fragment.
		finish();
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onLoginSuccess() {
		finish();
		// Depends on FirstActivity.onCreate having set FActivity.
		FirstActivity.FActivity.finish();
		startActivity(new Intent(this, MainActivity.class));
	}
}
