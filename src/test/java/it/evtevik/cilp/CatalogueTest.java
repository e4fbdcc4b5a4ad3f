/*
 * Drives the registered user's search and the free catalogue against a local LibraryServer; setUp
 * creates a login session before each test. The search test opens each picker from
 * DownloadActivity, types or taps an answer, hands the picker's result back to the search screen,
 * then checks the request intent and opens it as DownloadListActivity. Free-catalogue tests go
 * through AppTestSupport.freeList, which taps a filter on DownloadLiberoActivity and follows to
 * DownloadListLiberoActivity. Failures are read from the latest toast: a server answering with an
 * HTML page, no active network, and a stopped server.
 */
package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.follow;
import static it.evtevik.cilp.AppTestSupport.freeList;
import static it.evtevik.cilp.AppTestSupport.lastToast;
import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.rowText;
import static it.evtevik.cilp.AppTestSupport.rows;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tap;
import static it.evtevik.cilp.AppTestSupport.tapRow;
import static it.evtevik.cilp.AppTestSupport.text;
import static it.evtevik.cilp.AppTestSupport.type;
import static it.evtevik.cilp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.SessionManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The registered user's search and the free catalogue, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		// The session makes the search results' card carry registered_user 1.
		new SessionManager(context).createLoginSession("lettore@example.it", "ascolto2024");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Opens a picker from the search screen and hands its answer back, as the system does.
	 */
	private static Activity picker(DownloadActivity search, String button, Class<? extends Activity> screen) {
		// follow opens the picker with the intent the tap started, so answer can pass that intent
		// back as the original request.
		tap(search, button);
		return follow(search, screen);
	}

	private static void answer(DownloadActivity search, Activity picker) {
		// The picker must have finished itself; its result code and intent then reach the search
		// screen as on the return from a started activity.
		assertTrue(picker.isFinishing());
		shadowOf(search).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void searchWithThePickersListsTheServersBooks() {
		DownloadActivity search = open(DownloadActivity.class);

		// "Titolo" and "Autore" open DownloadFiltroActivity with a text box, "Materia" the same
		// screen with a list, and "Lingua" DownloadFiltroLinguaActivity.
		Activity titolo = picker(search, "Titolo", DownloadFiltroActivity.class);
		assertEquals("Titolo", text(titolo, R.id.pageName));
		type(titolo, R.id.filtro, "avventure");
		tap(titolo, R.string.btn_aggiungi_criterio);
		answer(search, titolo);

		Activity autore = picker(search, "Autore", DownloadFiltroActivity.class);
		type(autore, R.id.filtro, "collodi");
		tap(autore, R.string.btn_aggiungi_criterio);
		answer(search, autore);

		Activity materia = picker(search, "Materia", DownloadFiltroActivity.class);
		tapRow(materia, R.id.list_materia, "Ragazzi");
		answer(search, materia);

		Activity lingua = picker(search, "Lingua", DownloadFiltroLinguaActivity.class);
		tapRow(lingua, R.id.list_lingua, "Italiano");
		answer(search, lingua);

		// Each answer shows on the search screen as "Label: value".
		assertEquals("Titolo: avventure", text(search, R.id.titolo));
		assertEquals("Autore: collodi", text(search, R.id.autore));
		assertEquals("Materia: Ragazzi", text(search, R.id.materia));
		assertEquals("Lingua: Italiano", text(search, R.id.lingua));

		tap(search, R.string.btn_cerca);
		Intent request = started(search, DownloadListActivity.class);
		// Materia and lingua travel as codes, "5" for Ragazzi and "8" for Italiano, not as their
		// names.
		assertEquals("5", request.getStringExtra("materia"));
		assertEquals("8", request.getStringExtra("lingua"));
		DownloadListActivity results = open(DownloadListActivity.class, request);
		ListView list = (ListView) results.findViewById(R.id.archivioList);
		// The four criteria together match exactly one book.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Le avventure di Pinocchio", rowText(row, R.id.item_title));
		assertEquals("Storia di un burattino", rowText(row, R.id.item_subtitle));
		assertEquals("Carlo Collodi", rowText(row, R.id.item_author));

		tapRow(results, R.id.archivioList, "Le avventure di Pinocchio");
		Bundle card = started(results, LibroSchedaFreeActivity.class).getExtras();
		// registered_user is 1 because setUp logged in, and the link names the book's id_libro.
		assertEquals(1, card.getInt("registered_user"));
		assertTrue(card.getString("link").contains("id_libro=1"));
	}

	@Test
	public void searchNeedsAFilterAndSaysWhenNothingIsFound() {
		DownloadActivity search = open(DownloadActivity.class);
		// With no criterion the search shows an alert and starts no screen.
		tap(search, R.string.btn_cerca);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.devi_inserire_almeno_un_criterio_di_ricerca), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(search).getNextStartedActivity());

		// Opened straight with an author the server matches to no book, which yields the
		// no_book_found toast.
		open(DownloadListActivity.class, new Intent().putExtra("autore", "Pirandello"));
		assertEquals(context.getString(R.string.no_book_found), lastToast());
	}

	@Test
	public void searchFailuresAreShown() throws Exception {
		// A 200 answer that is an HTML page is reported as connection_general_error.
		AppTestSupport.startBrokenServer();
		open(DownloadListActivity.class, new Intent().putExtra("autore", "Collodi"));
		assertEquals(context.getString(R.string.connection_general_error), lastToast());

		// With no active network the same request shows check_wifi_config instead.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(DownloadListActivity.class, new Intent().putExtra("autore", "Collodi"));
		assertEquals(context.getString(R.string.check_wifi_config), lastToast());
	}

	@Test
	public void freeCatalogueListsFreeBooksTitlesAndValues() {
		// "Gratis" lists four books in the server's order.
		DownloadListLiberoActivity gratis = freeList("Gratis");
		assertEquals("Gratis", text(gratis, R.id.pageName));
		assertEquals(List.of("Le avventure di Pinocchio", "Storia della colonna infame", "I Malavoglia", "Treasure Island"), rows(gratis));

		// "Titolo" lists all six titles; "Materia" and "Lingua" list distinct values in order.
		assertEquals(6, rows(freeList("Titolo")).size());
		assertEquals(List.of("Ragazzi", "Narrativa", "Storia", "Poesia"), rows(freeList("Materia")));
		assertEquals(List.of("Italiano", "Inglese"), rows(freeList("Lingua")));

		DownloadListLiberoActivity autori = freeList("Autore");
		assertEquals("Autore", text(autori, R.id.pageName));
		// Five authors are listed; tapping one follows to a second list with that author's books.
		assertEquals(5, rows(autori).size());
		tapRow(autori, R.id.archivioList, "Alessandro Manzoni");
		DownloadListLiberoActivity manzoni = follow(autori, DownloadListLiberoActivity.class);
		assertEquals(List.of("I promessi sposi", "Storia della colonna infame"), rows(manzoni));

		tapRow(manzoni, R.id.archivioList, "I promessi sposi");
		// The book with prezzo "1" opens LibroSchedaActivity with codice 2 and registered_user 0,
		// even though setUp logged in.
		Bundle card = started(manzoni, LibroSchedaActivity.class).getExtras();
		assertEquals(2, card.getInt("codice"));
		assertEquals("1", card.getString("prezzo"));
		assertEquals(0, card.getInt("registered_user"));

		// The author list still works after a first pick.
		tapRow(autori, R.id.archivioList, "Giovanni Verga");
		assertEquals(List.of("I Malavoglia"), rows(follow(autori, DownloadListLiberoActivity.class)));
	}

	@Test
	public void searchBoxNarrowsTheRows() throws Exception {
		final DownloadListLiberoActivity titoli = freeList("Titolo");
		((SearchView) titoli.findViewById(R.id.search)).setQuery("storia", false);
		// "storia" keeps only one of the six titles, so the match ignores case.
		waitFor(() -> rows(titoli).equals(List.of("Storia della colonna infame")));

		final DownloadListLiberoActivity autori = freeList("Autore");
		tapRow(autori, R.id.archivioList, "Alessandro Manzoni");
		follow(autori, DownloadListLiberoActivity.class);
		// The search box of the author list is used after a pick, and "VERGA" still finds
		// "Giovanni Verga".
		SearchView search = (SearchView) autori.findViewById(R.id.search);
		search.setQuery("VERGA", false);
		waitFor(() -> rows(autori).equals(List.of("Giovanni Verga")));
		search.setQuery("Pirandello", false);
		waitFor(() -> rows(autori).isEmpty());
	}

	@Test
	public void freeCatalogueWithTheServerDownSaysSo() {
		freeList("Titolo");
		// A first list is loaded while the server is up; once it stops, "Gratis" gives
		// connection_general_error and no rows.
		server.stop(0);
		DownloadListLiberoActivity gratis = freeList("Gratis");
		assertEquals(context.getString(R.string.connection_general_error), lastToast());
		assertTrue(rows(gratis).isEmpty());
	}
}
