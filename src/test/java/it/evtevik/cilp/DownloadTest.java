package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.follow;
import static it.evtevik.cilp.AppTestSupport.freeList;
import static it.evtevik.cilp.AppTestSupport.lastToast;
import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tap;
import static it.evtevik.cilp.AppTestSupport.tapRow;
import static it.evtevik.cilp.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.User;
import it.evtevik.config.GetConnection;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads of a registered user (token, progress, resume, monthly limit, space)
 * and of the free section.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		AppTestSupport.setFreeSpace(1L << 30);
		SessionManager session = new SessionManager(context);
		session.createLoginSession("lettore@example.it", "ascolto2024");
		session.createLoginLiberoSession("ospite@example.it");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The download screen of a book found by a registered user's search, opened from its card.
	 */
	private Intent downloadOf(String titolo) {
		DownloadListActivity results = open(DownloadListActivity.class, new Intent().putExtra("titolo", titolo));
		tapRow(results, R.id.archivioList, titolo);
		LibroSchedaFreeActivity card = follow(results, LibroSchedaFreeActivity.class);
		assertEquals(titolo, text(card, R.id.titolo_libro));
		tap(card, R.string.btn_scarica);
		return started(card, LibroSchedaDownloadActivity.class);
	}

	private static List<String> archived() {
		List<String> titles = new ArrayList<String>();
		for (ResultList book : ResultList.getFilterFromDownloadedList("titolo", "", true, true))
			titles.add(book.getTitolo());
		return titles;
	}

	private static int chapters(int codice) throws Exception {
		ZipFile zip = new ZipFile(ResultList.getZipFileFromCodice(codice));
		try {
			return zip.size();
		} finally {
			zip.close();
		}
	}

	@Test
	public void registeredDownloadSavesTheZipAndItsRecord() throws Exception {
		LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, downloadOf("I promessi sposi"));
		Intent done = started(download, LibroSchedaDownloadOkActivity.class);
		assertFalse(done.getBooleanExtra("sezioneLibera", true));
		assertEquals(3, chapters(2));
		assertTrue(((ProgressBar) download.findViewById(R.id.progressBar)).getProgress() > 90);
		assertTrue(text(download, R.id.filesize_libro).endsWith(" kb"));
		assertEquals(Arrays.asList("I promessi sposi"), archived());

		LibroSchedaDownloadOkActivity ok = open(LibroSchedaDownloadOkActivity.class, done);
		tap(ok, R.string.btn_menu);
		started(ok, DownloadArchivioActivity.class);
	}

	@Test
	public void aPausedDownloadResumesWhereItStopped() throws Exception {
		InputStream in = new URL(GetConnection.ServerURL + "download?id_libro=1").openStream();
		byte[] whole = in.readAllBytes();
		in.close();
		FileOutputStream partial = new FileOutputStream(ResultList.getZipFileFromCodice(1));
		partial.write(whole, 0, whole.length / 3);
		partial.close();

		LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, downloadOf("Le avventure di Pinocchio"));
		started(download, LibroSchedaDownloadOkActivity.class);
		assertArrayEquals(whole, Files.readAllBytes(new File(ResultList.getZipFileFromCodice(1)).toPath()));
	}

	@Test
	public void theEleventhBookOfTheMonthIsRefused() {
		for (int codice = 101; codice <= 110; codice++)
			ResultList.saveDownloadedList(new String[] { "Libro " + codice, "Autore", "Narrativa", "Italiano", "0", "1", "lettore@example.it" }, String.valueOf(codice));

		LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, downloadOf("I Malavoglia"));
		assertEquals(context.getString(R.string.max_downloadable_books_exceeded), lastToast());
		assertNull(shadowOf(download).getNextStartedActivity());
		assertFalse(new File(ResultList.getZipFileFromCodice(4)).exists());
	}

	@Test
	public void tooLittleSpaceStopsTheDownload() {
		AppTestSupport.setFreeSpace(10000);
		LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, downloadOf("I Malavoglia"));
		assertEquals(context.getString(R.string.no_enough_space), lastToast());
		assertNull(shadowOf(download).getNextStartedActivity());
		assertFalse(new File(ResultList.getZipFileFromCodice(4)).exists());
		assertEquals(View.VISIBLE, download.findViewById(R.id.startBtn).getVisibility());
	}

	@Test
	public void aFailedDownloadSaysSoAndShowsStart() throws Exception {
		Intent request = downloadOf("I Malavoglia");
		ServerSocket gone = new ServerSocket(0);
		String link = "http://localhost:" + gone.getLocalPort() + "/download?email=lettore@example.it&id_libro=4";
		gone.close();
		LibroSchedaDownloadActivity download = open(LibroSchedaDownloadActivity.class, new Intent(request).putExtra("link", link));
		assertEquals(context.getString(R.string.connection_general_error), lastToast());
		assertEquals(View.VISIBLE, download.findViewById(R.id.startBtn).getVisibility());
		assertEquals(View.GONE, download.findViewById(R.id.pauseBtn).getVisibility());

		AppTestSupport.startBrokenServer();
		open(LibroSchedaDownloadActivity.class, request);
		assertEquals(context.getString(R.string.connection_general_error), lastToast());
	}

	@Test
	public void aUsersDownloadsAreCountedByEveryFilterGiven() throws Exception {
		String dict = "<dict><key>codice</key><string>%d</string><key>anno</key><string>2026</string><key>mese</key><string>%d</string></dict>";
		Files.write(new File(CommonFunctions.getCilpDirectory() + "lettore@example.it.plist").toPath(),
				("<plist><array>" + String.format(dict, 1, 11) + String.format(dict, 4, 12) + "</array></plist>").getBytes("UTF-8"));
		User user = new User();
		user.setEmail("lettore@example.it");
		user.setDownloaded();
		assertEquals(2, user.getDownloaded().size());

		HashMap<String, String> filters = new HashMap<String, String>();
		filters.put("codice", "1");
		filters.put("mese", "12");
		assertEquals(0, user.getCount(filters));
		filters.put("codice", "4");
		assertTrue(user.isDownloaded(filters));
	}

	@Test
	public void freeSectionDownloadsAFreeBook() throws Exception {
		DownloadListLiberoActivity gratis = freeList("Gratis");
		tapRow(gratis, R.id.archivioList, "Treasure Island");
		LibroSchedaActivity card = follow(gratis, LibroSchedaActivity.class);
		assertEquals(context.getString(R.string.gratis), text(card, R.id.prezzo_libro));
		tap(card, R.string.btn_scarica);

		Intent done = started(card, LibroSchedaDownloadOkActivity.class);
		assertTrue(done.getBooleanExtra("sezioneLibera", false));
		assertEquals(3, chapters(6));
		assertEquals(Arrays.asList("Treasure Island"), archived());
		String record = CommonFunctions.getStringFromFile(new File(CommonFunctions.getCilpDirectoryJson() + "6.json"));
		assertTrue(record.contains("\"email\":\"ospite@example.it\""));
		assertTrue(record.contains("\"registered_user\":\"0\""));

		LibroSchedaDownloadOkActivity ok = open(LibroSchedaDownloadOkActivity.class, done);
		tap(ok, R.string.btn_menu);
		started(ok, DownloadArchivioLiberoActivity.class);
	}

	@Test
	public void freeSectionCannotDownloadABookWithAPrice() {
		DownloadListLiberoActivity titoli = freeList("Titolo");
		tapRow(titoli, R.id.archivioList, "La Divina Commedia");
		LibroSchedaActivity card = follow(titoli, LibroSchedaActivity.class);
		tap(card, R.string.btn_scarica);
		assertEquals(context.getString(R.string.download_rifiutato), lastToast());
		assertNull(shadowOf(card).getNextStartedActivity());
		assertTrue(archived().isEmpty());

		tap(card, R.string.btn_ripristina_acquisti);
		started(card, LibroRipristinaAcquistiActivity.class);
	}
}
