/*
 * Stores vehicle lookup results in one SQLite table and reads them back for the recent list and
 * the detail screen. Both read methods open a readable database and run their query. If SQLite
 * rejects the query, they drop and recreate the table and try once more, which discards every
 * stored row. Each returns null rather than an empty list when nothing matches, and closes the
 * database and cursor before returning.
 */
package rto.information.india.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rto.information.india.log.ErrorLogger;
import rto.information.india.model.VehicleDetail;

public final class VehicleDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rto_mp.db";

	private Context context;

	public VehicleDatabase(Context context) {
		// Schema version 1; raising it makes onUpgrade drop and recreate the table.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Null-safe and skips cursors that are already closed, so it can be called on any path.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Turns null or empty text into "NA": "" gives "NA", while "Diesel" is returned unchanged.
	 */
	private static String valueOrNA(String value) {
		if (value == null || value.length() <= 0)
			return "NA";
		else
			return value;

	}

	public List<VehicleDetail> getRecentVehicles() {

		List<VehicleDetail> list = null;

		SQLiteDatabase db = getReadableDatabase();

		// Fetches distinct number/owner pairs from rows flagged is_recent = 'Y', oldest search
		// first; the same number stored with two different owners yields two entries.
		String sql = String
				.format("select DISTINCT %s, %s from %s where %s = 'Y' ORDER BY %s ASC;",
						"vehicleNumber",
						"owner_name",
						"table_history",
						"is_recent", "search_time");

		Cursor cursor;

		try {

			cursor = db.rawQuery(sql, null);

		} catch (SQLiteException e) {
			// Recreate the table when the query fails, then retry
			db.execSQL("DROP TABLE IF EXISTS table_history");
			onCreate(db);

			// The retry is not caught, so a second failure reaches the caller.
			cursor = db.rawQuery(sql, null);

		}
		try {

			if (cursor != null && cursor.getCount() > 0) {

				list = new ArrayList<VehicleDetail>();

				cursor.moveToFirst();

				do {

					VehicleDetail info = new VehicleDetail();

					info.setVehicleNumber(cursor.getString(cursor
							.getColumnIndex("vehicleNumber")));
					info.setOwner_name(cursor.getString(cursor
							.getColumnIndex("owner_name")));

					list.add(info);

				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			// A read error is logged, and any rows already added are still returned.
			ErrorLogger.logError(e);
		}

		db.close();
		closeCursor(cursor);

		return list;
	}

	public List<VehicleDetail> getVehicleDetails(String vehicleNumber) {

		List<VehicleDetail> list = null;

		SQLiteDatabase db = getReadableDatabase();

		String sql = String.format("select * from %s where %s = ?;",
				"table_history",
				"vehicleNumber");
		// String.valueOf turns a null number into the text "null", which is then matched
		// literally.
		String[] args = new String[] { String.valueOf(vehicleNumber) };

		Log.e("IndiaRTO", "getVehicleDetail: " + sql);

		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, args);

		} catch (SQLiteException e) {
			// Recreate the table when the query fails, then retry
			db.execSQL("DROP TABLE IF EXISTS table_history");
			onCreate(db);
			cursor = db.rawQuery(sql, args);

		}

		try {
			if (cursor != null && cursor.getCount() > 0) {

				list = new ArrayList<>();

				// Only the first matching row is used; later rows for the same number are ignored.
				cursor.moveToFirst();

				// Builds twelve fixed label/value pairs in display order, showing each missing
				// value as "NA".
				list.add(new VehicleDetail("Owner Name", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("owner_name")))));

				list.add(new VehicleDetail("Maker & Model", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("maker")))));

				list.add(new VehicleDetail("Vehicle Type", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("vehicle_class")))));

				list.add(new VehicleDetail("Fuel Type", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("fuel_type")))));

				list.add(new VehicleDetail("Engine No.", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("engine_no")))));

				list.add(new VehicleDetail("Chassis No.", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("chassis_no")))));

				list.add(new VehicleDetail("RTO (City)", valueOrNA(cursor
						.getString(cursor.getColumnIndex("city")))));

				list.add(new VehicleDetail("State", valueOrNA(cursor
						.getString(cursor.getColumnIndex("state")))));

				list.add(new VehicleDetail("Registration Date", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("registration_date")))));

				list.add(new VehicleDetail("Insurance Expiry Date", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("insurance_upto")))));

				list.add(new VehicleDetail("Vehicle Fit Upto", valueOrNA(cursor
						.getString(cursor.getColumnIndex("exp_date")))));

				list.add(new VehicleDetail("Vehicle Age", valueOrNA(cursor
						.getString(cursor
								.getColumnIndex("age")))));

			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
		db.close();
		closeCursor(cursor);

		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// search_time defaults to the insert time, which getRecentVehicles sorts by; is_saved and
		// is_recent are text flags, with 'Y' marking recent entries.
		db.execSQL("CREATE TABLE table_history (_id INTEGER PRIMARY KEY,vehicleNumber TEXT,registration_date TEXT,owner_name TEXT,city TEXT,state TEXT,age TEXT,vehicle_class TEXT,maker TEXT,engine_no TEXT,chassis_no TEXT,fuel_type TEXT,exp_date TEXT,insurance_upto TEXT,is_saved TEXT,is_recent TEXT,search_time DATETIME DEFAULT CURRENT_TIMESTAMP )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrading discards all stored history rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS table_history");
		onCreate(db);
	}
}
