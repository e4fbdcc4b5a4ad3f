/*
 * Robolectric tests driving the account screens through AppTestSupport's helpers, which open
 * screens, type, tap, follow started activities and read the last toast. Each test runs against a
 * local HTTP server started before it and stopped after it. The tests cover login, free access,
 * the registration wizard for each kind of user, and password change. canLogin asks the server
 * directly through UserRegistered, so a test can confirm that a registration or a password change
 * really took effect.
 */
package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.follow;
import static it.evtevik.cilp.AppTestSupport.lastToast;
import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tap;
import static it.evtevik.cilp.AppTestSupport.tapRow;
import static it.evtevik.cilp.AppTestSupport.text;
import static it.evtevik.cilp.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.SessionManager;
import it.evtevik.classes.SetConnectionObj;
import it.evtevik.classes.UserRegistered;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, free access, registration and change of password, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * An account the server knows from the start: login succeeds with it, and registering the same
	 * email is refused.
	 */
	private static final String EMAIL = "lettore@example.it";
	private static final String PASSWORD = "ascolto2024";

	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Started before each test; AppTestSupport takes the address the app posts to as given.
		server = AppTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Fills both fields and taps the login button, then returns the screen so the caller can check
	 * the toast or the next activity.
	 */
	private AccessoActivity login(String email, String password) {
		AccessoActivity accesso = open(AccessoActivity.class);
		type(accesso, R.id.email, email);
		type(accesso, R.id.password, password);
		tap(accesso, R.string.btn_accedi);
		return accesso;
	}

	/**
	 * Bypasses the UI: a fresh login request is true only when the reply's status is "ok".
	 */
	private boolean canLogin(String email, String password) throws Exception {
		Bundle credentials = new Bundle();
		credentials.putString("email", email);
		credentials.putString("password", password);
		return "ok".equals(new UserRegistered(context, credentials).getStatus());
	}

	@Test
	public void loginSavesTheSessionAndLeadsToTheRegisteredMenu() {
		AccessoActivity accesso = login(EMAIL, PASSWORD);
		VoiceOverActivity voiceOver = follow(accesso, VoiceOverActivity.class);
		// After a successful login the login screen finishes itself.
		assertTrue(accesso.isFinishing());
		assertEquals(EMAIL, new SessionManager(context).getUserDetails().get(SessionManager.KEY_EMAIL));
		tap(voiceOver, R.string.btn_continua);
		started(voiceOver, DownloadArchivioActivity.class);

		// A later login screen comes up filled from the saved session.
		AccessoActivity again = open(AccessoActivity.class);
		assertEquals(EMAIL, text(again, R.id.email));
		assertEquals(PASSWORD, text(again, R.id.password));
	}

	@Test
	public void loginErrorsAreShown() throws Exception {
		// A wrong password shows the server's own error text and starts no screen.
		AccessoActivity wrong = login(EMAIL, "sbagliata");
		assertEquals("Email o password non corretti", lastToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// With no active network, the network check fails before any request, so the toast is
		// check_wifi_config. Restoring the network lets the same screen log in.
		network.setActiveNetworkInfo(null);
		AccessoActivity offline = login(EMAIL, PASSWORD);
		assertEquals(context.getString(R.string.check_wifi_config), lastToast());
		network.setActiveNetworkInfo(connected);
		tap(offline, R.string.btn_accedi);
		started(offline, VoiceOverActivity.class);

		// With the server stopped the request cannot connect, which gives
		// connection_general_error.
		server.stop(0);
		login(EMAIL, PASSWORD);
		assertEquals(context.getString(R.string.connection_general_error), lastToast());

		// A server that answers amiss gives the literal text "Connection error", not a string
		// resource.
		AppTestSupport.startBrokenServer();
		login(EMAIL, PASSWORD);
		assertEquals("Connection error", lastToast());
	}

	@Test
	public void connectionObjectCarriesTheCredentials() throws Exception {
		// toJSON nests the credentials under "credenziali".
		JSONObject request = new JSONObject(new SetConnectionObj("login", EMAIL, PASSWORD).toJSON());
		assertEquals(EMAIL, request.getJSONObject("credenziali").getString("email"));
		assertEquals(PASSWORD, request.getJSONObject("credenziali").getString("password"));
	}

	@Test
	public void freeAccessKeepsAValidEmailOnly() {
		AccessoLiberoActivity libero = open(AccessoLiberoActivity.class);
		// A value without an email's shape is refused locally with email_non_settata, and nothing
		// starts.
		type(libero, R.id.email, "non-una-email");
		tap(libero, R.string.btn_accedi);
		assertEquals(context.getString(R.string.email_non_settata), lastToast());
		assertNull(shadowOf(libero).getNextStartedActivity());

		type(libero, R.id.email, "ospite@example.it");
		tap(libero, R.string.btn_accedi);
		started(libero, DownloadArchivioLiberoActivity.class);
		// An accepted address is saved as the free-section session email.
		assertEquals("ospite@example.it", new SessionManager(context).getUserLiberoDetails().get(SessionManager.KEY_EMAIL_LIBERO));
	}

	/**
	 * A person's way through the wizard, from step 02 to step 14.
	 */
	private RegistrazioneActivityStep14 wizard(String email, String password) {
		RegistrazioneActivity start = open(RegistrazioneActivity.class);
		tap(start, R.string.btn_persona_singola);
		Activity step = follow(start, RegistrazioneActivityStep02.class);
		type(step, R.id.pre, "Sig.");
		type(step, R.id.nome, "Anna");
		type(step, R.id.cognome, "Verdi");
		// A single person goes from step 02 straight to step 04; only the ente path passes through
		// step 03.
		step = next(step, RegistrazioneActivityStep04.class);
		type(step, R.id.email, email);
		type(step, R.id.emailConfirm, email);
		step = next(step, RegistrazioneActivityStep05.class);
		type(step, R.id.password, password);
		type(step, R.id.passwordConfirm, password);
		step = next(step, RegistrazioneActivityStep06.class);
		type(step, R.id.CodiceFiscale, "VRDNNA80A41H501X");
		type(step, R.id.LuogoNascita, "Roma");
		step = next(step, RegistrazioneActivityStep07.class);
		// Tapping a province row advances by itself, so follow is used here without pressing
		// avanti.
		tapRow(step, R.id.provincieList, "Roma");
		step = follow(step, RegistrazioneActivityStep08.class);
		type(step, R.id.giorno, "1");
		type(step, R.id.mese, "1");
		type(step, R.id.anno, "1980");
		step = next(step, RegistrazioneActivityStep09.class);
		type(step, R.id.IndirizzoResidenza, "Via Roma 1");
		type(step, R.id.CittaResidenza, "Milano");
		step = next(step, RegistrazioneActivityStep10.class);
		tapRow(step, R.id.provincieList, "Milano");
		step = follow(step, RegistrazioneActivityStep11.class);
		type(step, R.id.Regione, "Lombardia");
		type(step, R.id.Stato, "Italia");
		type(step, R.id.Cap, "20100");
		step = next(step, RegistrazioneActivityStep12.class);
		type(step, R.id.Cellulare, "3331234567");
		step = next(step, RegistrazioneActivityStep13.class);
		// The disability button on step 13 both records the choice and opens step 14.
		tap(step, R.string.btn_ipovedente);
		return follow(step, RegistrazioneActivityStep14.class);
	}

	/**
	 * Taps avanti and asserts that the expected step started.
	 */
	private static <T extends Activity> T next(Activity step, Class<T> expected) {
		tap(step, R.string.btn_avanti);
		return follow(step, expected);
	}

	@Test
	public void registrationCreatesAnAccountThatCanLogIn() throws Exception {
		RegistrazioneActivityStep14 last = wizard("anna.verdi@example.it", "ascolto2025");
		Bundle answers = last.getIntent().getExtras();
		// The wizard's answers reach step 14 as extras: tipologia "s" for a single person, and the
		// provinces and disability type as ints, with Roma giving 9, Milano 6 and ipovedente 2.
		assertEquals("s", answers.getString("tipologia"));
		assertEquals("Verdi", answers.getString("cognome"));
		assertEquals(9, answers.getInt("nascita_provincia"));
		assertEquals(6, answers.getInt("residenza_provincia"));
		assertEquals(2, answers.getInt("invalidita_tipo_disabilita"));

		// The login fails before registration and works after it, which shows the request reached
		// the server and created the account.
		assertFalse(canLogin("anna.verdi@example.it", "ascolto2025"));
		tap(last, R.string.btn_registrati);
		assertEquals(context.getString(R.string.registrazione_ok), lastToast());
		started(last, AccessoActivity.class);
		assertTrue(canLogin("anna.verdi@example.it", "ascolto2025"));
	}

	@Test
	public void registrationRefusesAnEmailAlreadyTaken() {
		// An email already held by an account is refused with the server's message, and the wizard
		// stays on step 14.
		RegistrazioneActivityStep14 last = wizard(EMAIL, "altrapassword");
		tap(last, R.string.btn_registrati);
		assertEquals("Email già registrata", lastToast());
		assertNull(shadowOf(last).getNextStartedActivity());
	}

	@Test
	public void organisationAndGuardianTakeTheirOwnSteps() {
		RegistrazioneActivity start = open(RegistrazioneActivity.class);
		// The ente path adds step 03, where a role button records in_qualita_di and opens step 04
		// in one tap.
		tap(start, R.string.btn_ente);
		RegistrazioneActivityStep02 person = follow(start, RegistrazioneActivityStep02.class);
		RegistrazioneActivityStep03 ente = next(person, RegistrazioneActivityStep03.class);
		type(ente, R.id.ente, "Biblioteca civica");
		tap(ente, R.string.ruolo_direttore);
		Bundle answers = started(ente, RegistrazioneActivityStep04.class).getExtras();
		assertEquals("e", answers.getString("tipologia"));
		assertEquals("Biblioteca civica", answers.getString("ente"));
		assertEquals("Direttore", answers.getString("in_qualita_di"));

		// The guardian path has its own first step. There the ente button sets tipologia "e", and
		// the single-person button sets "g" together with flag_tutoreDiMinore "1".
		tap(start, R.string.btn_tutore_minore);
		RegistrazioneActivityStep01minore minore = follow(start, RegistrazioneActivityStep01minore.class);
		tap(minore, R.string.btn_ente);
		assertEquals("e", started(minore, RegistrazioneActivityStep02.class).getExtras().getString("tipologia"));
		tap(minore, R.string.btn_persona_singola);
		answers = started(minore, RegistrazioneActivityStep02.class).getExtras();
		assertEquals("g", answers.getString("tipologia"));
		assertEquals("1", answers.getString("flag_tutoreDiMinore"));
	}

	@Test
	public void differingConfirmationsStopTheWizardAndAnswersComeBack() {
		// Middle steps are opened directly, with only tipologia as an extra.
		Intent intent = new Intent().putExtra("tipologia", "s");
		RegistrazioneActivityStep04 emailStep = open(RegistrazioneActivityStep04.class, intent);
		type(emailStep, R.id.email, "a@example.it");
		type(emailStep, R.id.emailConfirm, "b@example.it");
		tap(emailStep, R.string.btn_avanti);
		assertEquals(context.getString(R.string.email_must_be_same), lastToast());
		assertNull(shadowOf(emailStep).getNextStartedActivity());

		RegistrazioneActivityStep05 passwordStep = open(RegistrazioneActivityStep05.class, intent);
		type(passwordStep, R.id.password, "ascolto2025");
		type(passwordStep, R.id.passwordConfirm, "ascolto2026");
		tap(passwordStep, R.string.btn_avanti);
		assertEquals(context.getString(R.string.password_must_be_same), lastToast());
		assertNull(shadowOf(passwordStep).getNextStartedActivity());

		// Once the confirmation matches, the step moves on, and a later step 04 shows both typed
		// addresses again.
		type(emailStep, R.id.emailConfirm, "a@example.it");
		next(emailStep, RegistrazioneActivityStep05.class);
		RegistrazioneActivityStep04 back = open(RegistrazioneActivityStep04.class, intent);
		assertEquals("a@example.it", text(back, R.id.email));
		assertEquals("a@example.it", text(back, R.id.emailConfirm));
	}

	private CambioPasswordActivity changePassword(String current, String nuova, String conferma) {
		// A login session must exist before the change-password screen is opened.
		new SessionManager(context).createLoginSession(EMAIL, PASSWORD);
		CambioPasswordActivity cambio = open(CambioPasswordActivity.class);
		type(cambio, R.id.password, current);
		type(cambio, R.id.nuova_password, nuova);
		type(cambio, R.id.conferma_password, conferma);
		tap(cambio, R.string.btn_cambia_password);
		return cambio;
	}

	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		// A new password that is too short is refused locally: exactly one toast is shown.
		changePassword(PASSWORD, "corta", "corta");
		assertEquals(context.getString(R.string.cambia_password_err_inferiore_min_caratteri), lastToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// A wrong current password gives the server's login error.
		changePassword("sbagliata", "ascolto2025", "ascolto2025");
		assertEquals("Email o password non corretti", lastToast());

		// Differing new passwords give the server's error, and the old password still logs in.
		changePassword(PASSWORD, "ascolto2025", "ascolto2026");
		assertEquals("Le due password non coincidono", lastToast());
		assertTrue(canLogin(EMAIL, PASSWORD));
	}

	@Test
	public void changePasswordSaysWhenTheServiceAnswersAmiss() throws Exception {
		AppTestSupport.startBrokenServer();
		changePassword(PASSWORD, "ascolto2025", "ascolto2025");
		assertEquals("Connection error", lastToast());
	}

	@Test
	public void changePasswordReplacesTheOldOne() throws Exception {
		// After a change, only the new password logs in.
		changePassword(PASSWORD, "ascolto2025", "ascolto2025");
		assertEquals(context.getString(R.string.cambia_password_ok), lastToast());
		assertTrue(canLogin(EMAIL, "ascolto2025"));
		assertFalse(canLogin(EMAIL, PASSWORD));
	}
}
