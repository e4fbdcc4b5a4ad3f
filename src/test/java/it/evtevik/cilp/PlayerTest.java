package it.evtevik.cilp;

import static it.evtevik.cilp.AppTestSupport.open;
import static it.evtevik.cilp.AppTestSupport.placeBook;
import static it.evtevik.cilp.AppTestSupport.started;
import static it.evtevik.cilp.AppTestSupport.tap;
import static it.evtevik.cilp.AppTestSupport.tapRow;
import static it.evtevik.cilp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import it.evtevik.classes.ResultList;
import it.evtevik.config.ScreenReceiver;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player of a downloaded book's chapters, with its bookmark; and the bookmarks' rule.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final String FIRST = "Come andò che maestro Ciliegia trovò un pezzo di legno";
	private static final String SECOND = "Maestro Ciliegia regala il pezzo di legno a Geppetto";
	private static final int LENGTH = 60000;

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.setFreeSpace(1L << 30);
		placeBook(1);
		for (String chapter : new String[] { "cap01.mp3", "cap02.mp3", "cap03.mp3" }) {
			String path = new File(ResultList.getUnzippedPathFromCodice(1), chapter).getAbsolutePath();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
		ScreenReceiver.wasScreenOn = true;
	}

	/**
	 * The player of a chapter, as the book's chapter list opens it.
	 */
	private static Intent chapter(String titolo) {
		ArchivioSchedaCapitoliActivity capitoli = open(ArchivioSchedaCapitoliActivity.class, new Intent().putExtra("codice", 1));
		tapRow(capitoli, R.id.archivioList, titolo);
		return started(capitoli, LibroSchedaRiproduzioneActivity.class);
	}

	private static MediaPlayer player(LibroSchedaRiproduzioneActivity activity) {
		return ReflectionHelpers.getField(activity, "mp");
	}

	private static void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean shown(LibroSchedaRiproduzioneActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aChapterPlaysWithPauseSeekAndTimeLabels() {
		LibroSchedaRiproduzioneActivity activity = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		assertEquals(FIRST, text(activity, R.id.capitolo_libro));
		assertTrue(player(activity).isPlaying());
		assertTrue(shown(activity, R.id.button_pause));
		assertFalse(shown(activity, R.id.button_play));

		play(2500);
		assertEquals("1:00", text(activity, R.id.songTotalDurationLabel));
		assertEquals("0:02", text(activity, R.id.songCurrentDurationLabel));
		assertEquals(4, ((SeekBar) activity.findViewById(R.id.seek_bar)).getProgress());

		activity.findViewById(R.id.button_pause).performClick();
		assertFalse(player(activity).isPlaying());
		assertTrue(shown(activity, R.id.button_play));
		activity.findViewById(R.id.button_play).performClick();
		assertTrue(player(activity).isPlaying());
		assertTrue(shown(activity, R.id.button_pause));

		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
		bar.setProgress(50);
		activity.onStopTrackingTouch(bar);
		play(300);
		assertEquals("0:30", text(activity, R.id.songCurrentDurationLabel));
	}

	private static AlertDialog bookmarkQuestion() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_segnalibro_title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void theBookmarkIsOfferedOnReopening() {
		LibroSchedaRiproduzioneActivity first = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		play(12000);
		tap(first, R.string.btn_segnalibro);
		assertFalse(player(first).isPlaying());
		assertTrue(shown(first, R.id.segnalibro));
		int bookmark = ResultList.getBookmark(1, "cap01.mp3");
		assertTrue(bookmark >= 12000 && bookmark < 12500);

		LibroSchedaRiproduzioneActivity resumed = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		assertTrue(shown(resumed, R.id.segnalibro));
		bookmarkQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		play(0);
		assertTrue(player(resumed).isPlaying());
		// the seek lands on the bookmark's whole percent of the track: 20% of a minute
		assertTrue(Math.abs(player(resumed).getCurrentPosition() - 12000) < 100);

		LibroSchedaRiproduzioneActivity restarted = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		bookmarkQuestion().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		play(0);
		assertEquals(-1, ResultList.getBookmark(1, "cap01.mp3"));
		assertFalse(shown(restarted, R.id.segnalibro));
		assertTrue(player(restarted).isPlaying());
		assertTrue(player(restarted).getCurrentPosition() < 100);
	}

	@Test
	public void bookmarksAreKeptPerChapterFile() {
		ResultList.saveBookmark(new String[] { "cap01.mp3", "0", "1000" }, 1);
		ResultList.saveBookmark(new String[] { "cap02.mp3", "1", "2000" }, 1);
		ResultList.saveBookmark(new String[] { "cap01.mp3", "0", "3000" }, 2);
		assertEquals(1000, ResultList.getBookmark(1, "cap01.mp3"));
		assertEquals(2000, ResultList.getBookmark(1, "cap02.mp3"));
		assertEquals(3000, ResultList.getBookmark(2, "cap01.mp3"));

		ResultList.deleteBookmark(new String[] { "cap01.mp3" }, 1);
		assertEquals(-1, ResultList.getBookmark(1, "cap01.mp3"));
		assertEquals(2000, ResultList.getBookmark(1, "cap02.mp3"));
		assertEquals(3000, ResultList.getBookmark(2, "cap01.mp3"));
	}

	@Test
	public void previousAndNextOpenTheNeighbouringChapters() {
		LibroSchedaRiproduzioneActivity first = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		tap(first, R.string.btn_capitolo_precedente);
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.isFinishing());

		LibroSchedaRiproduzioneActivity again = open(LibroSchedaRiproduzioneActivity.class, chapter(FIRST));
		tap(again, R.string.btn_capitolo_successivo);
		assertEquals("cap02.mp3", started(again, LibroSchedaRiproduzioneActivity.class).getStringExtra("filename"));

		LibroSchedaRiproduzioneActivity second = open(LibroSchedaRiproduzioneActivity.class, chapter(SECOND));
		tap(second, R.string.btn_capitolo_precedente);
		assertEquals("cap01.mp3", started(second, LibroSchedaRiproduzioneActivity.class).getStringExtra("filename"));

		LibroSchedaRiproduzioneActivity playing = open(LibroSchedaRiproduzioneActivity.class, chapter(SECOND));
		play(LENGTH + 500);
		Intent next = started(playing, LibroSchedaRiproduzioneActivity.class);
		assertEquals("cap03.mp3", next.getStringExtra("filename"));
		assertEquals(2, next.getIntExtra("position", 0));
	}

	@Test
	public void playbackPausesWhenTheScreenGoesOff() {
		ActivityController<LibroSchedaRiproduzioneActivity> controller =
				Robolectric.buildActivity(LibroSchedaRiproduzioneActivity.class, chapter(FIRST)).setup();
		MediaPlayer mp = player(controller.get());
		controller.pause().resume();
		assertTrue(mp.isPlaying());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		play(0);
		assertFalse(ScreenReceiver.wasScreenOn);
		controller.pause();
		assertFalse(mp.isPlaying());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		play(0);
		assertTrue(ScreenReceiver.wasScreenOn);
	}
}
