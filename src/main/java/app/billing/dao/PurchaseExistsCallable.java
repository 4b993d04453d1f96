/*
 * Runs a Room query on the dao's database inside a transaction and turns the first column of the
 * first row into a Boolean: null when there is no row or the value is NULL, otherwise true for any
 * nonzero integer.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class PurchaseExistsCallable implements Callable<Boolean> {

	@NonNull
	public final PurchaseDaoImpl dao;
	@NonNull
	public final RoomSQLiteQuery statement;

	public PurchaseExistsCallable(
			@NonNull PurchaseDaoImpl dao,
			@NonNull RoomSQLiteQuery statement) {
		this.dao = dao;
		this.statement = statement;
	}

	@Override
	public Boolean call() throws Exception {
		dao.database.beginTransaction();
		try {
			final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
			try {
				final Boolean _result;
				if (_cursor.moveToFirst()) {
					final Integer _tmp;
					if (_cursor.isNull(0)) {
						_tmp = null;
					} else {
						_tmp = _cursor.getInt(0);
					}
					if (_tmp == null) {
						_result = null;
					} else {
						// For example, 1 or 5 gives true and 0 gives false.
						_result = _tmp != 0;
					}
				} else {
					_result = null;
				}
				dao.database.setTransactionSuccessful();
				return _result;
			} finally {
				_cursor.close();
			}
		} finally {
			dao.database.endTransaction();
		}
	}

	@Override
	protected void finalize() {
		// Releases the query back to Room's pool once this callable is collected, so the same
		// query can serve many calls.
		statement.release();
	}
}
