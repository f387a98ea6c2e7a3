/*
 * Gives read and write access to a ValueRecord; the default mergeRecords returns null for every
 * input.
 */
package app.state.snapshot;

public interface RecordHolder {
    ValueRecord getRecord();

    default ValueRecord mergeRecords(ValueRecord immutable, ValueRecord current, ValueRecord applied) {
        return null;
    }

    void setRecord(ValueRecord record);
}
