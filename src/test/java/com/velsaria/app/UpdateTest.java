/*
 * Checks Main's start-up update check against StubServer. A higher updateVersion brings a confirm
 * dialog, and saying yes downloads the package under an UpdataProgress dialog, then starts the
 * installer on the saved file. With storage removed the download ends in a failure toast, while an
 * equal version or a stopped server shows nothing. The tests wait with runUntil or runFor, because
 * the check and the download complete only while the test waits.
 */
package com.velsaria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.Ixteza.UpdataProgress;
import com.velsaria.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionAsksThenDownloadsAndStartsTheInstaller() throws Exception {
		// StubServer reports version 2, which the test expects Main to treat as newer.
		StubServer.updateVersion = 2;
		// Mounted storage lets the download be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		runUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_update_info), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdataProgress);
		runUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the installer's URI must hold exactly the bytes StubServer served.
		assertArrayEquals(StubServer.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The progress dialog is closed once the download has finished.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadWithoutStorageCardToastsFailure() throws Exception {
		StubServer.updateVersion = 2;
		// With storage removed the download fails, and the failure toast appears instead of the
		// installer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		runUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil("the failure toast", () -> main.getString(R.string.soft_update_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// runFor gives the check time to finish, and with StubServer's default version no dialog
		// may appear.
		runFor(1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noServerShowsNothing() throws Exception {
		// With StubServer stopped the check cannot connect, and Main must stay open with no
		// dialog.
		StubServer.stop();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		runFor(1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(!main.isFinishing());
	}
}
