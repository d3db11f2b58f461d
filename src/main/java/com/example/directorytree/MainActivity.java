/*
 * Lets the user pick a folder, renders its contents recursively as a text tree with box-drawing
 * branch markers, and then copies that text to the clipboard or saves it as a .txt file. On
 * Android Q and later, folder selection and saving go through the Storage Access Framework
 * pickers, whose answers arrive in onActivityResult under request codes 456 and 789. On older
 * versions they use java.io.File with a dialog-based browser and the Downloads folder, after a
 * runtime permission check. generateTree picks the branch from the SDK level and the matching
 * selected-folder field. It builds the text on a background thread and posts it to tvResultTree on
 * the UI thread.
 */
package com.example.directorytree;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Folder chosen in the File-based dialog; generateTree only consults it below Android Q.
     */
    private File currentSelectedDir;
    /**
     * Tree Uri returned by the document-tree picker; generateTree only consults it on Android Q
     * and later.
     */
    private Uri currentSelectedUri;
    private EditText etFilterText;
    private Switch switchFileFilter;
    private Switch switchShowSize;
    private TextView tvResultTree;
    private TextView tvSelectedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_main);

        tvSelectedPath = findViewById(R$id.tvSelectedPath);
        tvResultTree = findViewById(R$id.tvResultTree);
        Button btnSelectFolder = findViewById(R$id.btnSelectFolder);
        Button btnCopyToClipboard = findViewById(R$id.btnCopyToClipboard);
        Button btnSaveToFile = findViewById(R$id.btnSaveToFile);
        this.switchShowSize = findViewById(R$id.switchShowSize);
        this.switchFileFilter = findViewById(R$id.switchFileFilter);
        this.etFilterText = findViewById(R$id.etFilterText);
        // Rebuilds only once a folder has been chosen by either path; generateTree then decides
        // which of the two fields actually applies.
        this.switchShowSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.currentSelectedUri != null || this.currentSelectedDir != null) {
                generateTree();
            }
        });
        // Enables the text box together with the switch. It rebuilds only when the switch is
        // turned on with non-blank text, so turning the filter off leaves the previous filtered
        // tree on screen until something else rebuilds it.
        this.switchFileFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.etFilterText.setEnabled(isChecked);
            if (isChecked && !this.etFilterText.getText().toString().trim().isEmpty() && (this.currentSelectedUri != null || this.currentSelectedDir != null)) {
                generateTree();
            }
        });
        // When permissions still have to be requested, this click does nothing further, and the
        // user must tap again after granting.
        btnSelectFolder.setOnClickListener(v -> {
            if (checkAndRequestPermissions()) {
                openFolderChooser();
            }
        });
        btnCopyToClipboard.setOnClickListener(v -> copyToClipboard());
        btnSaveToFile.setOnClickListener(v -> saveResultToFile());
    }

    /**
     * Returns true with no prompt on Android Q and later, below M, or when both storage
     * permissions are already granted. Otherwise it starts a request under code 123 and returns
     * false; the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int readPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 123);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 matches the request made in checkAndRequestPermissions; the answer only
        // produces a message and never opens the chooser itself.
        if (requestCode == 123) {
            // Only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限已授予，请再次点击按钮", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "权限被拒绝，无法访问文件", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On Q and later this launches the system folder picker under code 456; older versions browse
     * from the external storage root with showFolderDialog.
     */
    private void openFolderChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 456);
        } else if (checkAndRequestPermissions()) {
            showFolderDialog(Environment.getExternalStorageDirectory());
        }
    }

    /**
     * Shows one dialog per directory level. Tapping a subfolder or the up entry opens a fresh
     * dialog for that folder, so navigation proceeds by repeated calls, and the positive button
     * commits currentDir as the selection. A null listing, as for an unreadable folder, shows a
     * toast and opens no dialog.
     */
    private void showFolderDialog(File currentDir) {
        File[] files = currentDir.listFiles();
        if (files == null) {
            Toast.makeText(this, "无法读取文件夹内容，请检查权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sorts directories first, then by case-insensitive name, so the list indices below map
        // straight onto this sorted array.
        Arrays.sort(files, (f1, f2) -> {
            if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            }
            if (!f1.isDirectory() && f2.isDirectory()) {
                return 1;
            }
            return f1.getName().compareToIgnoreCase(f2.getName());
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择文件夹: " + currentDir.getAbsolutePath());
        // When a parent exists, the first list entry navigates up and shifts file indices by one
        boolean hasParent = currentDir.getParentFile() != null;
        int offset = hasParent ? 1 : 0;
        String[] displayNames = new String[files.length + offset];
        if (hasParent) {
            displayNames[0] = ".. (返回上一级)";
        }
        for (int i = 0; i < files.length; i++) {
            displayNames[i + offset] = files[i].getName();
        }

        builder.setItems(displayNames, (dialog, which) -> {
            if (hasParent && which == 0) {
                showFolderDialog(currentDir.getParentFile());
                return;
            }
            // Subtracting the offset maps the tapped row back to the array; with a parent entry
            // present, tapping index 3 selects files[2].
            File selected = files[which - offset];
            if (selected.isDirectory()) {
                showFolderDialog(selected);
            } else {
                Toast.makeText(this, selected.getName() + " 是一个文件", Toast.LENGTH_SHORT).show();
            }
        });
        // Only this button sets currentSelectedDir; browsing alone changes no state.
        builder.setPositiveButton("选择此目录", (dialog, which) -> {
            this.currentSelectedDir = currentDir;
            this.tvSelectedPath.setText("已选: " + currentDir.getAbsolutePath());
            generateTree();
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 456 is the folder picker launched by openFolderChooser.
        if (requestCode == 456 && resultCode == RESULT_OK && data != null) {
            this.currentSelectedUri = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Persisting read access keeps the grant after the app restarts.
                getContentResolver().takePersistableUriPermission(this.currentSelectedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A null DocumentFile skips the label update and the tree build, although the Uri has
            // already been stored.
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, this.currentSelectedUri);
            if (documentFile != null) {
                String folderName = documentFile.getName();
                this.tvSelectedPath.setText("已选: " + folderName);
                generateTree();
            }
        }
        // Request 789 is the create-document picker from saveFileUsingSAF; the text saved is
        // whatever tvResultTree shows when this result arrives.
        if (requestCode == 789 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String content = this.tvResultTree.getText().toString();
                saveContentToUri(uri, content);
            }
        }
    }

    private void saveContentToUri(Uri uri, String content) {
        // A null stream writes nothing and shows no message. Try-with-resources closes the stream
        // when writing fails.
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            if (outputStream != null) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(content.getBytes());
                outputStream.close();
                Toast.makeText(this, "文件保存成功", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, "文件保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Branches on SDK level alone: on Q and later a set currentSelectedDir is ignored, and below Q
     * a set currentSelectedUri is ignored.
     */
    private void generateTree() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (this.currentSelectedUri == null) {
                Toast.makeText(this, "请先选择一个文件夹", Toast.LENGTH_SHORT).show();
                return;
            }
            generateTreeUsingSAF();
        } else if (this.currentSelectedDir == null) {
            Toast.makeText(this, "请先选择一个文件夹", Toast.LENGTH_SHORT).show();
        } else {
            generateTreeUsingFileAPI();
        }
    }

    /**
     * Shows a progress message, then walks the tree off the UI thread and posts the finished text
     * back with runOnUiThread. The root's own children are listed here with an empty prefix, and
     * deeper levels are handled by generateTreeRecursiveSAF.
     */
    private void generateTreeUsingSAF() {
        this.tvResultTree.setText("正在生成目录树...");
        new Thread(() -> {
            StringBuilder treeBuilder = new StringBuilder();
            try {
                DocumentFile rootDir = DocumentFile.fromTreeUri(this, this.currentSelectedUri);
                // A missing or non-directory root leaves treeBuilder empty, so the view ends up
                // showing an empty string.
                if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
                    String rootName = rootDir.getName();
                    if (rootName == null) {
                        rootName = "目录";
                    }
                    treeBuilder.append(rootName).append("\n");
                    DocumentFile[] children = rootDir.listFiles();
                    if (children != null) {
                        List<DocumentFile> filteredChildren = new ArrayList<>();
                        // Filtering is a case-insensitive substring match on file names.
                        // Directories always pass, so the walk still reaches matching files at any
                        // depth, and folders with no matches still appear.
                        String filterText = this.switchFileFilter.isChecked() ? this.etFilterText.getText().toString().trim().toLowerCase() : "";
                        for (DocumentFile child : children) {
                            String name = child.getName() != null ? child.getName() : "";
                            if (child.isDirectory()) {
                                filteredChildren.add(child);
                            } else if (!this.switchFileFilter.isChecked() || name.toLowerCase().contains(filterText)) {
                                filteredChildren.add(child);
                            }
                        }
                        Collections.sort(filteredChildren, (d1, d2) -> {
                            if (d1.isDirectory() && !d2.isDirectory()) {
                                return -1;
                            }
                            if (!d1.isDirectory() && d2.isDirectory()) {
                                return 1;
                            }
                            String name1 = d1.getName() != null ? d1.getName() : "";
                            return name1.compareToIgnoreCase(d2.getName() != null ? d2.getName() : "");
                        });
                        for (int i = 0; i < filteredChildren.size(); i++) {
                            DocumentFile child = filteredChildren.get(i);
                            // isLast selects the closing └── marker and a blank continuation
                            // prefix, so no vertical bar runs below the last entry.
                            boolean isLast = i == filteredChildren.size() - 1;
                            String displayName = child.getName() != null ? child.getName() : "未知文件";
                            // Sizes are appended for files only; directory lines carry no size.
                            if (this.switchShowSize.isChecked() && child.isFile()) {
                                displayName = displayName + " (" + formatFileSize(child.length()) + ")";
                            }
                            treeBuilder.append(isLast ? "└── " : "├── ").append(displayName).append("\n");
                            if (child.isDirectory()) {
                                generateTreeRecursiveSAF(child, isLast ? "    " : "│   ", treeBuilder);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the walk; the text built up to that point is still posted by
                // the statement after this block.
                Log.e("DirectoryTree", "Error generating tree", e);
                runOnUiThread(() -> Toast.makeText(this, "生成目录树失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
            runOnUiThread(() -> this.tvResultTree.setText(treeBuilder.toString()));
        }).start();
    }

    /**
     * Applies the same filtering, ordering and formatting as the first level, with prefix carrying
     * the inherited columns. For example, under a non-last child the prefix grows by "│   ", so a
     * grandchild line reads "│   └── name"; under a last child it grows by four spaces.
     */
    private void generateTreeRecursiveSAF(DocumentFile dir, String prefix, StringBuilder treeBuilder) {
        DocumentFile[] children = dir.listFiles();
        // A null listing ends this branch quietly, leaving the directory's own line with no
        // children under it.
        if (children == null) {
            return;
        }

        List<DocumentFile> filteredChildren = new ArrayList<>();
        // The filter state and text are read from the views again at every directory level.
        String filterText = this.switchFileFilter.isChecked() ? this.etFilterText.getText().toString().trim().toLowerCase() : "";
        for (DocumentFile child : children) {
            String name = child.getName() != null ? child.getName() : "";
            if (child.isDirectory()) {
                filteredChildren.add(child);
            } else if (!this.switchFileFilter.isChecked() || name.toLowerCase().contains(filterText)) {
                filteredChildren.add(child);
            }
        }

        Collections.sort(filteredChildren, (d1, d2) -> {
            if (d1.isDirectory() && !d2.isDirectory()) {
                return -1;
            }
            if (!d1.isDirectory() && d2.isDirectory()) {
                return 1;
            }
            String name1 = d1.getName() != null ? d1.getName() : "";
            return name1.compareToIgnoreCase(d2.getName() != null ? d2.getName() : "");
        });

        for (int i = 0; i < filteredChildren.size(); i++) {
            DocumentFile child = filteredChildren.get(i);
            boolean isLast = i == filteredChildren.size() - 1;
            String displayName = child.getName() != null ? child.getName() : "未知文件";
            if (this.switchShowSize.isChecked() && child.isFile()) {
                displayName = displayName + " (" + formatFileSize(child.length()) + ")";
            }
            treeBuilder.append(prefix).append(isLast ? "└── " : "├── ").append(displayName).append("\n");
            if (child.isDirectory()) {
                generateTreeRecursiveSAF(child, prefix + (isLast ? "    " : "│   "), treeBuilder);
            }
        }
    }

    /**
     * Uses the same progress-then-background pattern as the SAF path: it writes the root folder's
     * name, then the recursive listing starting with an empty prefix.
     */
    private void generateTreeUsingFileAPI() {
        this.tvResultTree.setText("正在生成目录树...");
        new Thread(() -> {
            StringBuilder treeBuilder = new StringBuilder();
            treeBuilder.append(this.currentSelectedDir.getName()).append("\n");
            generateTreeRecursive(this.currentSelectedDir, "", treeBuilder);
            runOnUiThread(() -> this.tvResultTree.setText(treeBuilder.toString()));
        }).start();
    }

    /**
     * File-based counterpart of generateTreeRecursiveSAF; a null listFiles result, as for an
     * unreadable folder, leaves that branch empty.
     */
    private void generateTreeRecursive(File dir, String prefix, StringBuilder treeBuilder) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> filteredFiles = new ArrayList<>();
        String filterText = this.switchFileFilter.isChecked() ? this.etFilterText.getText().toString().trim().toLowerCase() : "";

        for (File file : files) {
            if (file.isDirectory()) {
                filteredFiles.add(file);
            } else if (!this.switchFileFilter.isChecked() || file.getName().toLowerCase().contains(filterText)) {
                filteredFiles.add(file);
            }
        }
        // Orders by name alone, case-sensitively, so directories are not grouped ahead of files as
        // they are on the SAF path.
        filteredFiles.sort(Comparator.comparing(File::getName));

        for (int i = 0; i < filteredFiles.size(); i++) {
            File file = filteredFiles.get(i);
            boolean isLast = i == filteredFiles.size() - 1;
            String displayName = file.getName();
            if (this.switchShowSize.isChecked() && file.isFile()) {
                displayName = displayName + " (" + formatFileSize(file.length()) + ")";
            }
            treeBuilder.append(prefix).append(isLast ? "└── " : "├── ").append(displayName).append("\n");
            if (file.isDirectory()) {
                generateTreeRecursive(file, prefix + (isLast ? "    " : "│   "), treeBuilder);
            }
        }
    }

    /**
     * Rejects empty text and the literal placeholder string; any other text is copied, including
     * the progress message or a partial tree.
     */
    private void copyToClipboard() {
        String content = this.tvResultTree.getText().toString();
        if (content.isEmpty() || content.equals("这里将显示目录树...")) {
            Toast.makeText(this, "没有内容可以复制", Toast.LENGTH_SHORT).show();
            return;
        }
        ((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("DirectoryTree", content));
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the same emptiness check as copyToClipboard, then saves through SAF on Q and later
     * or writes directly to Downloads below Q. When the permission prompt has to be shown, the
     * save is abandoned with a message.
     */
    private void saveResultToFile() {
        String content = this.tvResultTree.getText().toString();
        if (content.isEmpty() || content.equals("这里将显示目录树...")) {
            Toast.makeText(this, "没有内容可以保存", Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveFileUsingSAF(content);
        } else if (!checkAndRequestPermissions()) {
            Toast.makeText(this, "需要文件写入权限才能保存", Toast.LENGTH_SHORT).show();
        } else {
            saveFileUsingFileAPI(content);
        }
    }

    /**
     * Only asks the system to create the document; the actual write happens in onActivityResult
     * under code 789. The suggested file name embeds the current time in milliseconds.
     */
    private void saveFileUsingSAF(String content) {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TITLE", "directory_tree_" + System.currentTimeMillis() + ".txt");
        startActivityForResult(intent, 789);
    }

    /**
     * Picks the unit from the base-1024 logarithm and prints two decimals. For example, 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so the result is 1536/1024 = "1.50 KB"; 500
     * gives group 0 and "500.00 B". Zero or negative sizes return "0 B" before the logarithm is
     * taken.
     */
    private String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        return String.format("%.2f %s", size / Math.pow(1024.0d, digitGroups), units[digitGroups]);
    }

    /**
     * Writes to the public Downloads folder under a time-stamped name. FileWriter uses the default
     * charset, and try-with-resources closes it on failure as well.
     */
    private void saveFileUsingFileAPI(String content) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        File file = new File(downloadsDir, "directory_tree_" + System.currentTimeMillis() + ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
            Toast.makeText(this, "成功保存到: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
