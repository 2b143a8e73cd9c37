/*
 * A new AlertDialog is built for each folder. show reads the shared dir field and lists its parent
 * and its children. Tapping a folder replaces dir and calls show again, so a walk is a chain of
 * dialogs over that one field. The setters must run before show, and setDefaultDir above all,
 * because show reads dir straight away.
 */
package yogesh.firzen.filelister;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the folders from a default one ("..", then the entries in name order) and
 * choose the one shown; the listener gets its File and path.
 */
public class FileListerDialog {
    /**
     * DIRECTORY_ONLY drops plain files from the list; ALL_FILES, the default, shows both.
     */
    public enum FILE_FILTER {ALL_FILES, DIRECTORY_ONLY}

    private final Context context;
    /**
     * Holds the folder shown now. Opening a folder overwrites it, so after a walk it holds the
     * last folder opened, not the default.
     */
    private File dir;
    private FILE_FILTER filter = FILE_FILTER.ALL_FILES;
    private OnFileSelectedListener listener;

    private FileListerDialog(Context context) {
        this.context = context;
    }

    public static FileListerDialog createFileListerDialog(Context context) {
        return new FileListerDialog(context);
    }

    public void setDefaultDir(File dir) {
        this.dir = dir;
    }

    public void setFileFilter(FILE_FILTER filter) {
        this.filter = filter;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // entries and names grow together, so the index the dialog passes to its item click is
        // also an index into entries.
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // At a root getParentFile is null, so no ".." row is added.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for a folder it cannot read, and the list then holds at most "..".
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by path, and because all of these share one parent, that is their name
            // order.
            Arrays.sort(files);
            for (File f : files)
                if (f.isDirectory() || filter == FILE_FILTER.ALL_FILES) {
                    entries.add(f);
                    names.add(f.getName());
                }
        }
        new AlertDialog.Builder(context).setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new CharSequence[0]), (d, which) -> {
                    File f = entries.get(which);
                    // The tapped folder becomes dir, and a fresh dialog is shown for it.
                    if (f.isDirectory()) {
                        dir = f;
                        show();
                    } else choose(f);
                })
                .setPositiveButton("Select", (d, which) -> choose(dir))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void choose(File f) {
        // With no listener set, the choice is dropped.
        if (listener != null) listener.onFileSelected(f, f.getAbsolutePath());
    }
}
