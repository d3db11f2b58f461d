package com.example.directorytree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DocumentsStub;

/**
 * The app's start on these machines, where Robolectric hosts MainActivity: this class does the
 * host's part, the user's taps and answers, and prints what the screen shows. It is no test; the
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final File folder = new File(System.getProperty("folder", ".")).getAbsoluteFile();
    private MainActivity activity;
    private int toastsShown;

    /** From API 29: the document picker chooses the folder and the file to save to. */
    @Test
    public void picker() {
        DocumentsStub.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R$id.btnSelectFolder);
        DocumentsStub.pickFolder(activity, folder);
        run();
    }

    /** Below API 29: the folder dialog over external storage, which starts at the folder. */
    @Test
    @Config(sdk = 28)
    public void dialog() {
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.toPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R$id.btnSelectFolder);
        allow(activity);
        tap(R$id.btnSelectFolder);
        for (String row : System.getProperty("open", "").split(",")) {
            if (!row.isEmpty()) {
                tapRow(row);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toasts();
        run();
    }

    private void run() {
        System.out.println(text(activity, R$id.tvSelectedPath) + "\n" + tree(activity));
        if (Boolean.getBoolean("size")) {
            tap(R$id.switchShowSize);
            System.out.println(tree(activity));
        }
        if (System.getProperty("filter") != null) {
            ((EditText) activity.findViewById(R$id.etFilterText)).setText(System.getProperty("filter"));
            tap(R$id.switchFileFilter);
            System.out.println(tree(activity));
        }
        if (Boolean.getBoolean("copy")) {
            tap(R$id.btnCopyToClipboard);
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            System.out.println("clipboard:\n" + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : ""));
        }
        if (System.getProperty("save") != null) {
            tap(R$id.btnSaveToFile);
            if (Build.VERSION.SDK_INT >= 29) {
                System.out.println("saving to " + DocumentsStub.createDocument(activity, new File(System.getProperty("save"))));
            }
        }
        toasts();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        toasts();
    }

    private void toasts() {
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the row of the folder dialog that shows this name. */
    static void tapRow(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's "allow" on the storage permission request. */
    static void allow(MainActivity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(123, permissions, new int[]{0, 0});
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the tree that is being listed on another thread, and returns it. */
    static String tree(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && text(activity, R$id.tvResultTree).equals("正在生成目录树..."); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(activity, R$id.tvResultTree);
    }
}
