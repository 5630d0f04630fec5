/*
 * Saves and restores game progress in the MIDP record store named storeName. With type 1 the
 * constructor loads 30 skill flags, 6 game flags, brightness and bonus points from records 1 to 4
 * into GameData and GameState, and save writes them back in the same order. With type 2 it loads a
 * table of slot flags from record 1, and saveSlots writes that table back. saveRecord stores a
 * byte record in the first free slot, using record ids from 2 upwards. Each method opens the
 * store, does its work and closes it in finally; exceptions are printed and not rethrown, so
 * callers get no failure signal.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {

    /**
     * Reopened by each method and closed in its finally block; it is not kept open between calls.
     */
    private RecordStore store;
    private String storeName;
    /**
     * Streams reused for each record read in load and each record written in save; afterwards they
     * hold the streams of the last record.
     */
    public ByteArrayInputStream input;
    public DataInputStream dataIn;
    public ByteArrayOutputStream output;
    public DataOutputStream dataOut;
    /**
     * Shared by all instances: byte i is nonzero when record i + 2 holds a saved slot. It starts
     * as 20 zero bytes, and loadSlots can replace the whole array.
     */
    public static byte[] slotFlags = new byte[20];

    public RecordStorage(String storeName, int type) {
        this.storeName = storeName;

        // Type 1 loads progress and type 2 loads the slot table; any other value only records the
        // name.
        switch (type) {
            case 1:
                this.load();
                break;
            case 2:
                this.loadSlots();
                break;
            default:
                break;
        }
    }

    private void load() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // An empty store gets defaults in memory only: all 30 skills locked, flags 0 to 3
            // true, flags 4 and 5 false, brightness 0 and bonus points 3. Nothing is written until
            // save is called.
            if (this.store.getNumRecords() == 0) {
                //reset
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 10; j++) {
                        GameData.skillUnlocked[i][j] = false;
                    }
                }

                for (int i = 0; i < 6; i++) {
                    if (i <= 3) {
                        GameData.flags[i] = true;
                    } else {
                        GameData.flags[i] = false;
                    }

                }

                GameState.brightness = 0; //bright
                GameState.bonusPoints = 3; //set default bonus points
            } else {
                // Record 1 holds 30 booleans read row by row, skillUnlocked[0][0] to [0][9] first
                // and then rows 1 and 2; this order must match save.
                byte[] byteRecordA = this.store.getRecord(1);
                this.input = new ByteArrayInputStream(byteRecordA);
                this.dataIn = new DataInputStream(this.input);
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 10; j++) {
                        GameData.skillUnlocked[i][j] = dataIn.readBoolean();
                    }
                }
                if (this.dataIn != null) {
                    this.dataIn.close();
                }
                if (this.input != null) {
                    this.input.close();
                }

                byte[] byteRecordB = this.store.getRecord(2);
                this.input = new ByteArrayInputStream(byteRecordB);
                this.dataIn = new DataInputStream(this.input);
                // Record 2 holds the six flags in index order.
                for (int i = 0; i < 6; i++) {
                    GameData.flags[i] = dataIn.readBoolean();
                }
                if (this.dataIn != null) {
                    this.dataIn.close();
                }
                if (this.input != null) {
                    this.input.close();
                }

                byte[] byteRecordC = this.store.getRecord(3);
                // Records 3 and 4 hold numbers as decimal text; text that does not parse throws
                // NumberFormatException, which is caught below and leaves the records already read
                // applied.
                String strC = new String(byteRecordC);
                GameState.brightness =  Integer.valueOf(strC);

                byte[] byteRecordD = this.store.getRecord(4);
                String strD = new String(byteRecordD);
                GameState.bonusPoints =  Integer.valueOf(strD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.store != null) {
                try {
                    // Runs after success and after failure alike; an error while closing is
                    // ignored.
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }

    /**
     * Builds all four byte arrays before touching the records. On an empty store it then adds them
     * in order, so they get ids 1 to 4, which load reads; otherwise it overwrites ids 1 to 4.
     */
    public final void save() {

        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);

            //----- SKILLS ----- 
            this.output = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.output);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 10; j++) {
                    dataOut.writeBoolean(GameData.skillUnlocked[i][j]);
                }
            }

            byte[] byteRecordA = this.output.toByteArray();
            if (this.dataOut != null) {
                this.dataOut.close();
            }

            if (this.output != null) {
                this.output.close();
            }
            //------------------

            //----- FLAGS ----- 
            this.output = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.output);
            for (int i = 0; i < 6; i++) {
                dataOut.writeBoolean(GameData.flags[i]);
            }

            byte[] byteRecordB = this.output.toByteArray();
            if (this.dataOut != null) {
                this.dataOut.close();
            }

            if (this.output != null) {
                this.output.close();
            }

            //------------------
            byte[] byteRecordC = String.valueOf(GameState.brightness).getBytes();
            byte[] byteRecordD = String.valueOf(GameState.bonusPoints).getBytes();

            //------------------
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(byteRecordA, 0, byteRecordA.length);
                this.store.addRecord(byteRecordB, 0, byteRecordB.length);
                this.store.addRecord(byteRecordC, 0, byteRecordC.length);
                this.store.addRecord(byteRecordD, 0, byteRecordD.length);
            } else {
                this.store.setRecord(1, byteRecordA, 0, byteRecordA.length);
                this.store.setRecord(2, byteRecordB, 0, byteRecordB.length);
                this.store.setRecord(3, byteRecordC, 0, byteRecordC.length);
                this.store.setRecord(4, byteRecordD, 0, byteRecordD.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }

    private void loadSlots() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // A new store gets the current table as record 1, so saveSlots can overwrite it later;
            // an existing store replaces slotFlags with whatever record 1 holds, whatever its
            // length.
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(slotFlags, 0, 20);
            } else {
                byte[] byteRecordA = this.store.getRecord(1);
                slotFlags = byteRecordA;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }

    public final void saveSlots() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // Overwrites record 1, which must already exist; on a store where loadSlots never ran,
            // setRecord throws and the error is only printed.
            this.store.setRecord(1, slotFlags, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }

    // Returns the record id of the first free slot (slot index + 2), or 0 if none is free.
    private static int findFreeSlot() {
        // Example: flags {1, 1, 0, ...} give index 2 and record id 4. A result of 0 means all 20
        // slots are taken, and record id 1 holds the table itself.
        int slotIndex = 0;
        for (int i = 0; i < 20; i++) {
            if (slotFlags[i] == 0) {
                slotIndex = i + 2;
                break;
            }
        }
        return slotIndex;
    }

    public final void saveRecord(byte[] byteRecord) {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            int recordID = findFreeSlot();

            // With no free slot the record is dropped, and the finally block still closes the
            // store.
            if (recordID == 0) {
                return;
            }
            // An id beyond the record count is created with addRecord, and the store assigns its
            // id; an id within range is overwritten in place. With a store that holds only record
            // 1 and all flags at zero, id 2 exceeds 1, so a new record is added.
            if (recordID > this.store.getNumRecords()) {
                this.store.addRecord(byteRecord, 0, byteRecord.length);
            } else {
                this.store.setRecord(recordID, byteRecord, 0, byteRecord.length);
            }

            // The slot is marked in memory only; saveSlots must run afterwards for the mark to
            // survive a restart.
            slotFlags[recordID - 2] = 1;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }
}
