/*
 * Runs EPubOpenTask on an unpacked pack folder and records every message it posts to a main-looper
 * handler. On success the last message has what 83 and carries an EPubInfoObject, whose agent
 * gives the pack id, the title and the chapter titles; on failure it has what 84. The first
 * message posted in a successful open has what 17.
 */
package com.DormeDex.reader.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.DormeDex.model.XanModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPubOpenTaskTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;
	private final ArrayList<Message> messages = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		XanModel.getInstance().setContext(ctx);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	private Message open(File dir) throws Exception {
		// get() only waits for the background work. Messages it posted stay in the main looper
		// queue until idle() runs them, so only after that is the last recorded message the final
		// one.
		new EPubOpenTask(ctx, handler, ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE)).execute(dir).get();
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void opensUnpackedPackForSearcher() throws Exception {
		Message done = open(ReaderPackFixture.write(tmp.getRoot(), "4711"));

		assertEquals(83, done.what);
		EPubAgent agent = ((EPubInfoObject) done.obj).mEPubAgent;
		assertEquals("4711", agent.getPackID());
		assertEquals("Pack Title", agent.getEPubTitle());
		assertEquals("Chapter One", agent.getChapterTitle(0));
		assertEquals(17, messages.get(0).what);

		// the parser hands "&amp;" over in pieces; the title still comes whole
		File dir = ReaderPackFixture.write(tmp.getRoot(), "4712");
		String opf = new String(Files.readAllBytes(new File(dir, "OEBPS/content.opf").toPath()), "UTF-8");
		// Writing the entity into the OPF tests that a title split across parser callbacks is
		// still joined into one string.
		ReaderPackFixture.put(dir, "OEBPS/content.opf", opf.replace("Pack Title", "Pack &amp; Title"));
		assertEquals("Pack & Title", ((EPubInfoObject) open(dir).obj).mEPubAgent.getEPubTitle());
	}

	@Test
	public void reportsPackThatDoesNotOpen() throws Exception {
		// An empty folder has nothing to open, so the final message reports failure.
		assertEquals(84, open(tmp.newFolder("empty")).what);
	}
}
