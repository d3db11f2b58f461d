/*
 * Drives MainActivity under Robolectric against a small real folder tree that is rebuilt in a
 * temporary directory before each test. From API 29 the folder is chosen through the document
 * picker, whose requests DocumentsStub answers. On API 28 the tests go through the storage
 * permission request and the folder dialog instead. Start's static helpers wait for the tree,
 * which is listed off the main thread, and read the views. Each test then compares the exact
 * rendered tree, the latest toast, the clipboard or the bytes of the saved file.
 */
package com.example.directorytree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DocumentsStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The result view keeps this text until a folder is picked, whatever the switches and filter
     * say.
     */
    private static final String PLACEHOLDER = "这里将显示目录树...";
    /**
     * Expected picker-path rendering: folders come before files, and names sort without regard to
     * case, so a.txt precedes B.md and sub precedes Zdir.
     */
    private static final String TREE = "tree\n├── sub\n│   ├── deep\n│   │   └── x.TXT\n│   └── notes.md\n├── Zdir\n├── a.txt\n└── B.md\n";

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private File folder;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        folder = temporaryFolder.newFolder("tree");
        new File(folder, "sub/deep").mkdirs();
        new File(folder, "Zdir").mkdirs();
        // The file sizes are chosen for the size switch: 1536 bytes is 1536 / 1024 = 1.50 KB,
        // while 10, 1 and 0 bytes stay in bytes.
        Files.write(new File(folder, "a.txt").toPath(), new byte[1536]);
        Files.write(new File(folder, "B.md").toPath(), new byte[0]);
        Files.write(new File(folder, "sub/notes.md").toPath(), new byte[1]);
        Files.write(new File(folder, "sub/deep/x.TXT").toPath(), new byte[10]);
        // setup() runs the activity through create, start and resume, so its views exist before
        // any tap.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The provider must be registered before the tap, since the picked tree URI is later read
     * through it; pickFolder answers the OPEN_DOCUMENT_TREE request that the tap started.
     */
    private String select() {
        DocumentsStub.install();
        tap(R$id.btnSelectFolder);
        DocumentsStub.pickFolder(activity, folder);
        return Start.tree(activity);
    }

    @Test
    public void beforeASelectionNothingChangesThePlaceholder() {
        // The filter field stays disabled until the filter switch is on, and then it enables even
        // without a folder.
        assertFalse(activity.findViewById(R$id.etFilterText).isEnabled());
        tap(R$id.switchShowSize);
        ((EditText) activity.findViewById(R$id.etFilterText)).setText("txt");
        tap(R$id.switchFileFilter);
        assertTrue(activity.findViewById(R$id.etFilterText).isEnabled());
        assertEquals(PLACEHOLDER, Start.tree(activity));
        tap(R$id.btnCopyToClipboard);
        assertEquals("没有内容可以复制", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
        tap(R$id.btnSaveToFile);
        assertEquals("没有内容可以保存", ShadowToast.getTextOfLatestToast());
        // No CREATE_DOCUMENT request was started, so saving with nothing to save asks no document
        // picker.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickingAFolderShowsItsTree() {
        assertEquals(TREE, select());
        assertEquals("已选: tree", Start.text(activity, R$id.tvSelectedPath));
    }

    @Test
    public void theSizeSwitchAddsFileSizes() {
        select();
        tap(R$id.switchShowSize);
        // A zero-byte file shows "0 B" without decimals, while 10 and 1 bytes keep two decimals.
        assertEquals("tree\n├── sub\n│   ├── deep\n│   │   └── x.TXT (10.00 B)\n│   └── notes.md (1.00 B)\n├── Zdir\n"
                + "├── a.txt (1.50 KB)\n└── B.md (0 B)\n", Start.tree(activity));
    }

    @Test
    public void theFilterKeepsFoldersAndFilesWhoseNamesContainItsText() {
        select();
        tap(R$id.switchFileFilter);
        assertTrue(activity.findViewById(R$id.etFilterText).isEnabled());
        // Switching the filter on with an empty field leaves the whole tree.
        assertEquals(TREE, Start.text(activity, R$id.tvResultTree));
        ((EditText) activity.findViewById(R$id.etFilterText)).setText(" TxT ");
        // This tap switches the filter off, so the full tree returns; the next tap applies the
        // typed text. Folders stay even when nothing under them matches (Zdir), and notes.md and
        // B.md drop out.
        tap(R$id.switchFileFilter);
        assertEquals(TREE, Start.text(activity, R$id.tvResultTree));
        tap(R$id.switchFileFilter);
        assertEquals("tree\n├── sub\n│   └── deep\n│       └── x.TXT\n├── Zdir\n└── a.txt\n", Start.tree(activity));
    }

    @Test
    public void copyPutsTheTreeOnTheClipboard() {
        select();
        tap(R$id.btnCopyToClipboard);
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(TREE, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveWritesTheTreeToTheCreatedDocument() throws IOException {
        select();
        tap(R$id.btnSaveToFile);
        // The created file takes its name from the title extra of the activity's CREATE_DOCUMENT
        // request and lands in the temporary root.
        File saved = DocumentsStub.createDocument(activity, temporaryFolder.getRoot());
        assertEquals("文件保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(TREE, new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    @Config(sdk = 28)
    public void belowApi29TheFolderDialogChoosesTheFolderAndSaveWritesToDownloads() throws IOException {
        // The dialog starts at the external storage directory, and the save goes to a Download
        // folder under the public directory.
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(temporaryFolder.getRoot().toPath());
        tap(R$id.btnSelectFolder);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, so no dialog opens.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("权限被拒绝，无法访问文件", ShadowToast.getTextOfLatestToast());
        Start.allow(activity);
        assertEquals("权限已授予，请再次点击按钮", ShadowToast.getTextOfLatestToast());

        tap(R$id.btnSelectFolder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists an up row first, then folders, then files, each group ignoring case.
        assertArrayEquals(new CharSequence[]{".. (返回上一级)", "sub", "Zdir", "a.txt", "B.md"}, shadowOf(dialog).getItems());
        // Tapping a file only toasts; the dialog stays where it is.
        Start.tapRow("a.txt");
        assertEquals("a.txt 是一个文件", ShadowToast.getTextOfLatestToast());
        Start.tapRow("sub");
        assertEquals("选择文件夹: " + folder + "/sub", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        Start.tapRow(".. (返回上一级)");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This path sorts names by plain case-sensitive order and mixes folders with files, so
        // B.md comes first and sub comes last.
        String tree = "tree\n├── B.md\n├── Zdir\n├── a.txt\n└── sub\n    ├── deep\n    │   └── x.TXT\n    └── notes.md\n";
        assertEquals(tree, Start.tree(activity));
        assertEquals("已选: " + folder, Start.text(activity, R$id.tvSelectedPath));

        tap(R$id.btnSaveToFile);
        // The save writes one file into Download, and the toast names its full path.
        File[] saved = new File(temporaryFolder.getRoot(), "Download").listFiles();
        assertEquals("成功保存到: " + saved[0], ShadowToast.getTextOfLatestToast());
        assertEquals(tree, new String(Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    @Config(sdk = 28)
    public void belowApi29AnUnreadableStartFolderShowsAToastAndNoDialog() {
        // A start folder that does not exist cannot be listed, so even with both permissions
        // granted the tap only toasts.
        ShadowEnvironment.setExternalStorageDirectory(new File(folder, "missing").toPath());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R$id.btnSelectFolder);
        assertEquals("无法读取文件夹内容，请检查权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
