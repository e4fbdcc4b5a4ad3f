package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.follow;
import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tap;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen, both menus and the information screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void setUp() {
		AppTestSupport.queueAsyncTasks();
	}

	private static void opens(Activity from, int label, Class<? extends Activity> screen) {
		tap(from, label);
		started(from, screen);
	}

	@Test
	public void homeButtonsOpenTheirSections() {
		MainActivity home = open(MainActivity.class);
		opens(home, R.string.btn_accedi, AccessoActivity.class);
		opens(home, R.string.btn_registrati, RegistrazioneActivity.class);
		opens(home, R.string.btn_accesso_libero, AccessoLiberoActivity.class);
		opens(home, R.string.btn_archivio, ArchivioActivity.class);
	}

	@Test
	public void registeredMenuOpensEachScreenAndGoesBackHome() {
		DownloadArchivioActivity menu = open(DownloadArchivioActivity.class);
		opens(menu, R.string.btn_scarica_libri, DownloadActivity.class);
		opens(menu, R.string.btn_archivio, ArchivioActivity.class);
		opens(menu, R.string.btn_cambia_password, CambioPasswordActivity.class);
		opens(menu, R.string.btn_cilp, CilpActivity.class);
		opens(menu, R.string.btn_crediti, CreditsActivity.class);
		opens(menu, R.string.btn_indietro, MainActivity.class);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void freeMenuOpensEachScreenAndGoesBackHome() {
		DownloadArchivioLiberoActivity menu = open(DownloadArchivioLiberoActivity.class);
		opens(menu, R.string.btn_libri_gratuiti, DownloadLiberoActivity.class);
		opens(menu, R.string.btn_archivio, ArchivioActivity.class);
		opens(menu, R.string.btn_registrati, RegistrazioneActivity.class);
		opens(menu, R.string.btn_cilp, CilpActivity.class);
		opens(menu, R.string.btn_crediti, CreditsActivity.class);
		opens(menu, R.string.btn_indietro, MainActivity.class);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void infoScreensLeadOnAndBack() {
		CilpActivity cilp = open(CilpActivity.class);
		tap(cilp, R.string.btn_crediti);
		CreditsActivity credits = follow(cilp, CreditsActivity.class);
		assertTrue(cilp.isFinishing());
		tap(credits, R.string.btn_indietro);
		assertTrue(credits.isFinishing());

		CilpActivity cilpAgain = open(CilpActivity.class);
		tap(cilpAgain, R.string.btn_indietro);
		assertTrue(cilpAgain.isFinishing());

		VoiceOverActivity voiceOver = open(VoiceOverActivity.class);
		opens(voiceOver, R.string.btn_continua, DownloadArchivioActivity.class);
		assertTrue(voiceOver.isFinishing());

		LibroRipristinaAcquistiActivity restore = open(LibroRipristinaAcquistiActivity.class);
		opens(restore, R.string.btn_home, MainActivity.class);
		assertTrue(restore.isFinishing());
		LibroRipristinaAcquistiActivity restoreAgain = open(LibroRipristinaAcquistiActivity.class);
		tap(restoreAgain, R.string.btn_indietro);
		assertTrue(restoreAgain.isFinishing());
	}
}
