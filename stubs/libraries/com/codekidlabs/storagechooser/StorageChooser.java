/*
 * Stand-in for the storage-chooser library, which no reachable registry serves: only the members
 * the Study Bin calls, written from those calls. It lists the document files on external storage
 * in a dialog and hands on the path of the one picked.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StorageChooser {

    public static final String FILE_PICKER = "file";

    public enum FileType {
        DOCS("pdf", "doc", "docx", "txt", "ppt", "pptx", "xls", "xlsx");

        final List<String> extensions = new ArrayList<>();

        FileType(String... extensions) {
            Collections.addAll(this.extensions, extensions);
        }
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private final FileType fileType;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder builder) {
        this.activity = builder.activity;
        this.fileType = builder.fileType;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Opens the list of the files of the filter's types under external storage.
     */
    public void show() {
        List<String> paths = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), paths);
        Collections.sort(paths);
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("Choose a file");
        if (paths.isEmpty()) {
            dialog.setMessage("No documents on this storage");
        }
        dialog.setItems(names, (d, which) -> {
            if (onSelectListener != null) {
                onSelectListener.onSelect(paths.get(which));
            }
        }).show();
    }

    private void collect(File directory, List<String> paths) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (fileType == null || fileType.extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                paths.add(file.getPath());
            }
        }
    }

    public static class Builder {
        private Activity activity;
        private FileType fileType;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder filter(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        /** Only a file picker is offered. */
        public Builder setType(String type) {
            return this;
        }

        /** One file is picked at a time. */
        public Builder disableMultiSelect() {
            return this;
        }

        /** The list starts at the root of external storage. */
        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        /** The dialog shows no memory bar. */
        public Builder withMemoryBar(boolean withMemoryBar) {
            return this;
        }

        /** The dialog is not a fragment. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
