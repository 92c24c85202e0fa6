package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Two save slots, one record store each: slot 1 holds the language, slot 2 the progress.
 */
public final class SaveData {
    public static void load(int slot) {
        // Without a record yet: no language chosen, level 1 to play.
        int value = slot == 1 ? -1 : 1;
        try {
            RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
            if (store.getNumRecords() > 0) {
                value = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (slot == 1) {
            Resources.selectedIndex = (byte) value;
        } else {
            Game.maxLevel = value;
        }
    }

    public static void save(int slot) {
        byte[] data = {(byte) (slot == 1 ? Resources.selectedIndex : Game.maxLevel)};
        try {
            RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, 1);
            } else {
                store.addRecord(data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
