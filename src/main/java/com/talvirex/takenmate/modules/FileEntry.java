package com.talvirex.takenmate.modules;

import java.io.File;

public class FileEntry {

    String label;
    File file;
    boolean checked;
    boolean selected;

    public FileEntry() {}

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
