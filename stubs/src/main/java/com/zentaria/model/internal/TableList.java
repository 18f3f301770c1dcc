// Stand-in for the Zentaria host API: the tables of the model's results, and whether they update on their own.
package com.zentaria.model.internal;

public class TableList extends ModelEntityList<TableFeature> {
    private boolean autoTableUpdates = true;

    public TableList() {
        super(null);
    }

    @Override
    public TableFeature create(String tag, String type, String geom) {
        TableFeature table = new TableFeature(tag, this);
        add(table);
        return table;
    }

    public boolean isAutoTableUpdates() {
        return autoTableUpdates;
    }

    public void setAutoTableUpdates(boolean autoTableUpdates) {
        this.autoTableUpdates = autoTableUpdates;
    }
}
