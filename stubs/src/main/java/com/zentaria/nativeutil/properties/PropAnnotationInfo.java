// Stand-in for the Zentaria host API: kinds of annotation of a property's edit field, browse fields and tables.
package com.zentaria.nativeutil.properties;

import java.util.Arrays;

public class PropAnnotationInfo {
    public static class EditFieldInfo {
        /** How an edit field is bound to a further list (a: the host's one binding kind named by the files). */
        public enum ExtraBindingType {
            a
        }
    }

    /** What a browse dialog does with the file. */
    public enum BrowseOperation {
        OPEN
    }

    /** How a table of properties is shown: its columns and what the user may do with them. */
    public static class TableStyle {
        private final String[] columns;
        private int[] columnWidths;
        private int width;
        private boolean[] editable;
        private int[] keyColumns;
        private int[] editableColumns;
        private int[] stretchColumns;
        private boolean addRemove;
        private boolean reorder;

        public TableStyle(String[] columns) {
            this.columns = columns.clone();
        }

        public TableStyle setColumnWidths(int[] columnWidths) {
            this.columnWidths = columnWidths;
            return this;
        }

        public TableStyle setWidth(int width) {
            this.width = width;
            return this;
        }

        public TableStyle setEditable(boolean[] editable) {
            this.editable = editable;
            return this;
        }

        public TableStyle setKeyColumns(int[] keyColumns) {
            this.keyColumns = keyColumns;
            return this;
        }

        public TableStyle setEditableColumns(int[] editableColumns) {
            this.editableColumns = editableColumns;
            return this;
        }

        public TableStyle setStretchColumns(int[] stretchColumns) {
            this.stretchColumns = stretchColumns;
            return this;
        }

        public TableStyle enableAddRemove() {
            addRemove = true;
            return this;
        }

        public TableStyle enableReorder() {
            reorder = true;
            return this;
        }

        @Override
        public String toString() {
            return Arrays.toString(columns) + " widths " + Arrays.toString(columnWidths) + " width " + width
                    + " editable " + (editable != null ? Arrays.toString(editable) : Arrays.toString(editableColumns))
                    + " keys " + Arrays.toString(keyColumns) + " stretch " + Arrays.toString(stretchColumns)
                    + (addRemove ? " add/remove" : "") + (reorder ? " reorder" : "");
        }
    }
}
