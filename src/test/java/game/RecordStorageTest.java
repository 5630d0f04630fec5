/*
 * Initialises MicroEmulator with an in-memory record store and the default device but no MIDlet,
 * so RecordStorage, loaded here by the test's own class loader, can open stores. A RecordStorage
 * with 1 loads or creates the settings; with 2 the level slots.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import unnamed.GameData;
import unnamed.GameState;
import unnamed.RecordStorage;

/**
 * Settings and level slots in the record store of the emulator's default device.
 */
public class RecordStorageTest {
    @BeforeClass
    public static void device() throws Exception {
        // Headless keeps its emulator in a private field, reached by reflection.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(new Headless())).initParams(new java.util.ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    @Test
    public void aNewStoreGivesTheDefaultsAndSavedSettingsAreReadBack() {
        // Non-default values set first must be overwritten, showing a new store writes its
        // defaults into the static fields.
        GameState.bonusPoints = 9;
        GameData.flags[5] = true;
        RecordStorage settings = new RecordStorage("settings-test", 1);
        assertEquals(3, GameState.bonusPoints);
        assertEquals(0, GameState.brightness);
        assertTrue(GameData.flags[3]);
        assertFalse(GameData.flags[5]);

        GameData.skillUnlocked[2][9] = true;
        GameData.flags[0] = false;
        GameState.brightness = 2;
        GameState.bonusPoints = 7;
        settings.save();
        // Clearing every value before reopening proves the read-back comes from the store.
        GameData.skillUnlocked[2][9] = false;
        GameData.flags[0] = true;
        GameState.brightness = 0;
        GameState.bonusPoints = 0;
        new RecordStorage("settings-test", 1);
        assertTrue(GameData.skillUnlocked[2][9]);
        assertFalse(GameData.flags[0]);
        assertEquals(2, GameState.brightness);
        assertEquals(7, GameState.bonusPoints);
    }

    @Test
    public void levelsFillTheFirstFreeSlotsAndAFullTableWritesNothing() throws Exception {
        // slotFlags is static, so each phase resets it before loading.
        RecordStorage.slotFlags = new byte[20];
        RecordStorage slots = new RecordStorage("slots-test", 2);
        slots.saveRecord(new byte[] {1, 2});
        slots.saveRecord(new byte[] {3});
        slots.saveSlots();
        RecordStorage.slotFlags = new byte[20];
        new RecordStorage("slots-test", 2);
        // Both levels took the first free slots, 0 and 1, and the second one is record 3 of the
        // store.
        assertArrayEquals(new byte[] {1, 1, 0}, Arrays.copyOf(RecordStorage.slotFlags, 3));
        assertArrayEquals(new byte[] {3}, RecordStore.openRecordStore("slots-test", false).getRecord(3));

        // With every slot taken saveRecord adds no record, so the count stays 3.
        Arrays.fill(RecordStorage.slotFlags, (byte) 1);
        slots.saveRecord(new byte[] {4});
        assertEquals(3, RecordStore.openRecordStore("slots-test", false).getNumRecords());
    }
}
