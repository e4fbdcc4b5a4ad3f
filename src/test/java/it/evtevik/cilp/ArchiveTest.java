/*
 * Checks the archive of downloaded books against a local LibraryServer. setUp downloads and
 * records books 1, 4 and 6 through AppTestSupport.placeBook, and every screen's AsyncTasks are
 * queued and then run by runTasks. ArchivioActivity's filter rows lead to the distinct values
 * (ArchivioListActivity), then to the books with one value (ArchivioListFilterActivity), whose
 * rows open the chapters (ArchivioSchedaCapitoliActivity). Further tests cover deleting behind a
 * confirmation dialog, unzipping a book when its chapters open, the free-space check, and removal
 * of the app's folder on three system broadcasts.
 */
package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.follow;
import static it.evtevik.cilp.AppTestSupport.lastToast;
import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.row;
import static it.evtevik.cilp.AppTestSupport.placeBook;
import static it.evtevik.cilp.AppTestSupport.rowText;
import static it.evtevik.cilp.AppTestSupport.rows;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tapRow;
import static it.evtevik.cilp.AppTestSupport.text;
import static it.evtevik.cilp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.ResultList;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The archive of downloaded books, their chapters, and clearing the app's
 * data.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

	/**
	 * Started in each setUp on a free port and stopped in tearDown, so each test gets its own
	 * server.
	 */
	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		// 1L << 30 is 1,073,741,824 bytes of free space, enough for every unzip here;
		// chaptersNeedSpaceToUnzip lowers it to 1000 bytes.
		AppTestSupport.setFreeSpace(1L << 30);
		// By the assertions below, books 1 and 6 are the two "Ragazzi" books and book 4 is the
		// remaining one.
		placeBook(1);
		placeBook(4);
		placeBook(6);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Rows are compared as sets wherever their order is not what the test checks.
	 */
	private static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	/**
	 * Taps the filter row by its label (such as "TITOLO") and opens the value list with the intent
	 * that the tap started.
	 */
	private ArchivioListActivity archive(String filter) {
		ArchivioActivity archivio = open(ArchivioActivity.class);
		tapRow(archivio, R.id.archivioList, filter);
		return follow(archivio, ArchivioListActivity.class);
	}

	@Test
	public void archiveListsTheDistinctValuesOfTheDownloadedBooks() throws Exception {
		// the record of a download cut short lists nothing
		Files.write(new File(CommonFunctions.getCilpDirectoryJson() + "2.json").toPath(), "[{\"titolo\":".getBytes("UTF-8"));
		// The cut-short 2.json is on disk, yet each expected set holds only values of the three
		// placed books.
		assertEquals(set("Le avventure di Pinocchio", "I Malavoglia", "Treasure Island"), new HashSet<String>(rows(archive("TITOLO"))));
		assertEquals(set("Carlo Collodi", "Giovanni Verga", "Robert Louis Stevenson"), new HashSet<String>(rows(archive("AUTORE"))));
		assertEquals(set("Italiano", "Inglese"), new HashSet<String>(rows(archive("LINGUA"))));

		final ArchivioListActivity materie = archive("MATERIA");
		// The header shows the lower-case field name even though the picker row reads "MATERIA".
		assertEquals("materia", text(materie, R.id.filter_by));
		assertEquals(set("Ragazzi", "Narrativa"), new HashSet<String>(rows(materie)));
		((SearchView) materie.findViewById(R.id.search)).setQuery("narr", false);
		// The SearchView's filtering finishes on a platform worker thread, so waitFor polls up to
		// 300 times, 10 ms apart with the main looper idled, about 3 s in all; "narr" matching
		// "Narrativa" shows case is ignored.
		waitFor(() -> rows(materie).equals(List.of("Narrativa")));
		((SearchView) materie.findViewById(R.id.search)).setQuery("poesia", false);
		waitFor(() -> rows(materie).isEmpty());

		// A fresh value list is opened, because the previous one is still narrowed by "poesia".
		ArchivioListActivity ragazzi = archive("MATERIA");
		tapRow(ragazzi, R.id.archivioList, "Ragazzi");
		ArchivioListFilterActivity books = follow(ragazzi, ArchivioListFilterActivity.class);
		// On this screen the header shows the chosen value, not the field name.
		assertEquals("Ragazzi", text(books, R.id.filter_by));
		assertEquals(set("Le avventure di Pinocchio", "Treasure Island"), new HashSet<String>(rows(books)));

		// the second book drawn in the row that the first one leaves
		ListView list = (ListView) books.findViewById(R.id.archivioList);
		// Row 0's view is handed in as convertView for position 1, so the adapter must rebind a
		// reused row; both its title and its click must then belong to position 1.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		String title = rows(books).get(1);
		assertEquals(title, rowText(recycled, R.id.item_title));
		recycled.findViewById(R.id.item_title).performClick();
		// The two Ragazzi books may come in either order, so the expected codice follows the
		// title: 6 for Treasure Island, 1 otherwise.
		assertEquals(title.equals("Treasure Island") ? 6 : 1, started(books, ArchivioSchedaCapitoliActivity.class).getIntExtra("codice", 0));
	}

	/**
	 * Clicks a button of the most recent AlertDialog, then idles the main looper so the work the
	 * click posts is done before the asserts.
	 */
	private static void answerDelete(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksFirstThenRemovesTheBooksFiles() {
		// A bookmark and one opening of the chapters, which unzips the book, give the delete a
		// bookmarks file and an unzipped folder to remove.
		ResultList.saveBookmark(new String[] { "cap01.mp3", "0", "5000" }, 1);
		chapters(1);
		ArchivioListFilterActivity books = open(ArchivioListFilterActivity.class,
				new Intent().putExtra("filterBy", "materia").putExtra("filterByValue", "Ragazzi"));

		row(books, R.id.archivioList, "Le avventure di Pinocchio").findViewById(R.id.item_delete).performClick();
		// Answering no leaves both rows and the unzipped folder in place.
		answerDelete(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(books).size());
		assertTrue(new File(ResultList.getUnzippedPathFromCodice(1)).exists());

		row(books, R.id.archivioList, "Le avventure di Pinocchio").findViewById(R.id.item_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the resource text, a space, the quoted title, then " ?".
		assertEquals(context.getString(R.string.are_you_sure_to_delete_book) + " \"Le avventure di Pinocchio\" ?", shadowOf(dialog).getMessage().toString());
		// Answering yes removes the row, the unzipped folder, the bookmarks file and the JSON
		// record of book 1.
		answerDelete(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("Treasure Island"), rows(books));
		assertFalse(new File(ResultList.getUnzippedPathFromCodice(1)).exists());
		assertFalse(ResultList.getBookmarksFile(1).exists());
		assertFalse(new File(CommonFunctions.getCilpDirectoryJson() + "1.json").exists());

		row(books, R.id.archivioList, "Treasure Island").findViewById(R.id.item_delete).performClick();
		answerDelete(DialogInterface.BUTTON_POSITIVE);
		// Deleting book 6 removes its zip while book 4's zip stays.
		assertFalse(new File(ResultList.getZipFileFromCodice(6)).exists());
		assertTrue(new File(ResultList.getZipFileFromCodice(4)).exists());
	}

	private static ArchivioSchedaCapitoliActivity chapters(int codice) {
		return open(ArchivioSchedaCapitoliActivity.class, new Intent().putExtra("codice", codice));
	}

	@Test
	public void chaptersComeFromTheMarkerOfTheUnzippedBook() {
		// The first opening lists the chapter titles of the unzipped book, whose folder holds
		// 1.txt and three mp3 files, and the zip is still there.
		ArchivioSchedaCapitoliActivity first = chapters(1);
		assertEquals(List.of("Come andò che maestro Ciliegia trovò un pezzo di legno",
				"Maestro Ciliegia regala il pezzo di legno a Geppetto",
				"Geppetto fabbrica il burattino e gli mette nome Pinocchio"), rows(first));
		assertEquals(set("1.txt", "cap01.mp3", "cap02.mp3", "cap03.mp3"),
				set(new File(ResultList.getUnzippedPathFromCodice(1)).list()));
		assertTrue(new File(ResultList.getZipFileFromCodice(1)).exists());

		// A second opening lists the same three chapters, and by then the zip is gone.
		ArchivioSchedaCapitoliActivity again = chapters(1);
		assertEquals(3, rows(again).size());
		assertFalse(new File(ResultList.getZipFileFromCodice(1)).exists());

		// Tapping the second chapter hands the player its file, zero-based position 1, the count 3
		// and every chapter file in order.
		tapRow(again, R.id.archivioList, "Maestro Ciliegia regala il pezzo di legno a Geppetto");
		Bundle player = started(again, LibroSchedaRiproduzioneActivity.class).getExtras();
		assertEquals("cap02.mp3", player.getString("filename"));
		assertEquals(1, player.getInt("position"));
		assertEquals(3, player.getInt("numCapitoli"));
		assertEquals(List.of("cap01.mp3", "cap02.mp3", "cap03.mp3"), player.getStringArrayList("capitoliFilename"));
	}

	@Test
	public void chaptersNeedSpaceToUnzip() {
		// With only 1000 bytes free, book 4 is not unzipped: a no_enough_space toast, no chapters
		// and no unzipped folder.
		AppTestSupport.setFreeSpace(1000);
		ArchivioSchedaCapitoliActivity capitoli = chapters(4);
		assertEquals(context.getString(R.string.no_enough_space), lastToast());
		assertTrue(rows(capitoli).isEmpty());
		assertFalse(new File(ResultList.getUnzippedPathFromCodice(4)).exists());
	}

	@Test
	public void clearDataBroadcastsDeleteTheAppsFolders() {
		File cilp = new File(CommonFunctions.getCilpDirectory());
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_FIRST_LAUNCH, Intent.ACTION_PACKAGE_RESTARTED }) {
			// Creating the bookmarks folder recreates the app's folder before each broadcast, so
			// every action is checked from the same start.
			new File(CommonFunctions.getCilpDirectoryBookmarks()).mkdirs();
			assertTrue(cilp.exists());
			context.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			// The action is the failure message, so a failing assert names the broadcast that left
			// the folder in place.
			assertFalse(action, cilp.exists());
		}
	}
}
