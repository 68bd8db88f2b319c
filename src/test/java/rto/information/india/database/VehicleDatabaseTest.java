/*
 * Checks that VehicleDatabase recovers when table_history exists with the wrong columns. The first
 * getRecentVehicles is expected to give null, and after that an ordinary history insert must work
 * and be read back.
 */
package rto.information.india.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VehicleDatabaseTest {

    @Test
    public void aBrokenHistoryTableIsDroppedAndRecreated() {
        VehicleDatabase database = new VehicleDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = database.getWritableDatabase();
        db.execSQL("DROP TABLE table_history");
        db.execSQL("CREATE TABLE table_history (number TEXT)");
        db.execSQL("INSERT INTO table_history VALUES ('MH12AB1234')");

        // The replaced table has only a number column, so this read is where the damage must be
        // noticed and the table rebuilt.
        assertNull(database.getRecentVehicles());

        ContentValues values = new ContentValues();
        values.put("vehicleNumber", "MH12AB1234");
        values.put("is_recent", "Y");
        database.getWritableDatabase().insert("table_history", null, values);
        assertEquals("MH12AB1234", database.getRecentVehicles().get(0).getVehicleNumber());
    }
}
