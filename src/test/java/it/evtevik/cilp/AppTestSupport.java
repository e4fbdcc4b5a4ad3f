package it.evtevik.cilp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.ResultList;
import it.evtevik.config.GetConnection;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.LibraryServer;

/**
 * What the tests share: the stand-in server, AsyncTasks run when the test says so, and a user's
 * taps and typing.
 */
final class AppTestSupport {

	/**
	 * The background parts of AsyncTasks wait here in submission order and run only when
	 * runTasks() drains the queue, on the test's thread.
	 */
	private static final ArrayDeque<Runnable> BACKGROUND = new ArrayDeque<Runnable>();

	/**
	 * Kept so the next startServer() can stop it.
	 */
	private static HttpServer broken;

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-in server on a free port and points the app at it; AsyncTasks then wait
	 * for runTasks().
	 */
	static HttpServer startServer() throws IOException {
		// Stops a broken server left by an earlier test; stop(0) does not wait for open exchanges.
		if (broken != null)
			broken.stop(0);
		queueAsyncTasks();
		HttpServer server = LibraryServer.start(0, new File("stubs/server/data"));
		// The actual port is read back from the server rather than assumed.
		GetConnection.ServerURL = "http://localhost:" + server.getAddress().getPort() + "/";
		// FreeURL is built from ServerURL, so it must be set after it.
		GetConnection.FreeURL = GetConnection.ServerURL + "catalogo.plist";
		return server;
	}

	/**
	 * Points the app at a server that answers every request with a page that is no reply of the
	 * web service.
	 */
	static void startBrokenServer() throws IOException {
		// Port 0 lets the system choose a free port, and backlog 0 takes the system default.
		broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] page = "<html>Servizio in manutenzione</html>".getBytes("UTF-8");
			// A 200 reply with the exact body length, so the request itself succeeds and only the
			// content is unusable.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		broken.start();
		// Only ServerURL moves here; FreeURL keeps pointing at the previous server.
		GetConnection.ServerURL = "http://localhost:" + broken.getAddress().getPort() + "/";
	}

	static void queueAsyncTasks() {
		// Clearing first drops tasks that an earlier test queued but never ran.
		BACKGROUND.clear();
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
	}

	/**
	 * Runs the queued background work, each followed by what it posts to the main thread.
	 */
	static void runTasks() {
		// Idling first runs main-thread work that is already posted, which may queue more tasks.
		// The loop polls until the queue is empty, so tasks queued by another task's results also
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable task; (task = BACKGROUND.poll()) != null;) {
			task.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Gives a worker thread of the platform (such as a list filter's) time to finish.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 10 ms, about 3 s. Each round idles the main looper so that results
		// the worker posts back are delivered. The final assertion fails if the condition never
		// held.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Free space of the storage that holds the app's folder.
	 */
	static void setFreeSpace(long bytes) {
		// Bytes round down to whole blocks, so a value under one block reports no free space.
		// Total, free and available are all set to the same count.
		int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(CommonFunctions.getCilpDirectory(), blocks, blocks, blocks);
	}

	/**
	 * A book of the server's free catalogue, downloaded and recorded as the free section's
	 * download does it.
	 */
	static void placeBook(int codice) throws Exception {
		// The zip comes straight from the server's download address, not through the app's
		// download screen.
		InputStream in = new URL(GetConnection.ServerURL + "download?id_libro=" + codice).openStream();
		Files.write(new File(ResultList.getZipFileFromCodice(codice)).toPath(), in.readAllBytes());
		in.close();
		// The record is written only when the free catalogue lists this codice; otherwise only the
		// zip is placed.
		for (ResultList book : ResultListParser.getData("titolo", "", GetConnection.FreeURL)) {
			if (book.getCodice() == codice) {
				Bundle libro = new Bundle();
				libro.putString("titolo", book.getTitolo());
				libro.putString("autore", book.getAutore());
				libro.putString("materia", book.getMateria());
				libro.putString("lingua", book.getLingua());
				ResultList.saveDownloadedList(ResultList.getPlistParams(libro, "ospite@example.it"), String.valueOf(codice));
			}
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Tasks started while the screen was set up have finished and posted their results before
		// the screen is returned.
		runTasks();
		return activity;
	}

	/**
	 * The screen that activity opened last, which must be the expected one.
	 */
	static Intent started(Activity activity, Class<? extends Activity> expected) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// one or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen opened from " + activity.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Opens the screen that activity opened last, as the system would.
	 */
	static <T extends Activity> T follow(Activity activity, Class<T> expected) {
		// The app's own Intent is reused, so its extras reach the opened screen.
		return open(expected, started(activity, expected));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the view that shows the label, as a user does.
	 */
	static void tap(Activity activity, String label) {
		// Depth-first search that stops at the first match, so with duplicate labels the earliest
		// in the tree is tapped. The match is exact and case-sensitive.
		View view = find(activity.getWindow().getDecorView(), label);
		assertNotNull("no \"" + label + "\" on " + activity.getClass().getSimpleName(), view);
		view.performClick();
		runTasks();
	}

	static void tap(Activity activity, int labelId) {
		tap(activity, activity.getString(labelId));
	}

	private static View find(View view, String label) {
		// contentEquals compares against any CharSequence, so styled text matches as well.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The row of the list that shows the label, as the list draws it.
	 */
	static View row(Activity activity, int listId, String label) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row is built fresh by the adapter and is not the one on screen.
		return list.getAdapter().getView(position(list, label), null, list);
	}

	private static int position(ListView list, String label) {
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			if (find(list.getAdapter().getView(position, null, list), label) != null)
				return position;
		}
		throw new AssertionError("no row \"" + label + "\"");
	}

	/**
	 * Taps the row of the list that shows the label.
	 */
	static void tapRow(Activity activity, int listId, String label) {
		ListView list = (ListView) activity.findViewById(listId);
		int position = position(list, label);
		// Calls the list's item click listener with the same view, position and id that a touch
		// would pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		runTasks();
	}

	/**
	 * The titles (or values) that the screen's list shows, in order.
	 */
	static List<String> rows(Activity activity) {
		// Always reads R.id.archivioList; a list with no adapter yet gives an empty result.
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.archivioList)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(rowText(adapter.getView(i, null, null), R.id.item_title));
		return rows;
	}

	static String rowText(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	/**
	 * The free catalogue's list for one filter, as a user of the free section opens it.
	 */
	static DownloadListLiberoActivity freeList(String filter) {
		DownloadLiberoActivity libero = open(DownloadLiberoActivity.class);
		// The free section's first screen lists the filters as rows by label.
		tapRow(libero, R.id.archivioList, filter);
		return follow(libero, DownloadListLiberoActivity.class);
	}

	static String lastToast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
