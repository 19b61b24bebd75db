/*
 * Tests the registration form against the local Backend: fill() sets all three fields and clicks
 * Register, so every call validates the whole form again. A valid form must store the account with
 * the typed password and name and then open LoginActivity. Invalid forms must set a field error
 * without creating a progress dialog, and an email the backend already holds must be refused with
 * a message.
 */
package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BackendCase {
	RegisterActivity register;
	/**
	 * Looked up once in open(); they stay valid because the same activity is used for the whole
	 * test.
	 */
	EditText name, email, password;

	@Before
	public void open() {
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		name = register.findViewById(R.id.editName);
		email = register.findViewById(R.id.editEmail);
		password = register.findViewById(R.id.editPassword);
	}

	void fill(String n, String e, String p) {
		name.setText(n);
		email.setText(e);
		password.setText(p);
		register.findViewById(R.id.btnRegister).performClick();
	}

	@Test
	public void registerPostsTheFormAndOpensLogin() {
		fill("Asha", "a@b.example", "password");
		waitFor(register::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("password", backend.accounts.get("a@b.example").get("password"));
		assertEquals("Asha", backend.accounts.get("a@b.example").get("name"));
	}

	@Test
	public void registerRefusesBadFormsAndKnownUsers() {
		fill("", "a@b.example", "password");
		assertEquals("This field can not be blank", name.getError().toString());
		fill("Asha", "", "password");
		assertEquals("This field can not be blank", email.getError().toString());
		fill("Asha", "a@b.example", "");
		assertEquals("This field can not be blank", password.getError().toString());
		// Seven and thirteen characters fall just outside the 8 to 12 range the message names; the
		// error is cleared before each pass so a leftover error cannot satisfy the assert.
		for (String p : new String[] { "passwor", "password12345" }) {
			password.setError(null);
			fill("Asha", "a@b.example", p);
			assertEquals("Password length should be 8-12 character", password.getError().toString());
		}
		// None of the rejected forms created a progress dialog.
		assertNull(register.progressDialog);

		account("a@b.example", "password1", "Asha");
		// password1234 has 12 characters, inside the range, so the form passes the local checks
		// and only the backend refuses it.
		fill("Asha", "a@b.example", "password1234");
		assertEquals("This Email ID is already registered", messageAfter(() -> register.progressDialog));
	}
}
