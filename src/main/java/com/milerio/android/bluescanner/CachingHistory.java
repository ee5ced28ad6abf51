package com.milerio.android.bluescanner;

import com.milerio.commons.b.RowEnumeration;
import com.milerio.commons.b.UpdatableCursor;
import com.milerio.commons.c.ConversionException;
import com.milerio.zxing.client.android.barcode.BarcodeHistory;
import com.milerio.zxing.client.android.barcode.BarcodeItem;
import com.milerio.zxing.client.android.barcode.GeoPoint;

public final class CachingHistory extends BarcodeHistory
{
	private DeviceSettings settings;
	private int remaining;

	/**
	 * Create a new cached history  
	 * 
	 * @param database Database
	 * @param settings Device's settings
	 */
	protected CachingHistory(BarcodeDatabase database, DeviceSettings settings)
	{
		super(database);

		this.settings = settings;
		// A negative count means unknown. Even after an insert (-10 + 1 = -9) the next limit check
		// recounts from a listing.
		this.remaining = -10;
	}

	@Override
	public final BarcodeItem insert(String prefix, String barcode, String suffix, long timestamp, GeoPoint position, Long transmitted) throws ConversionException
	{
		BarcodeItem item = super.insert(prefix, barcode, suffix, timestamp, position, transmitted);
		// Counts the new row so the limit check sees it without a fresh listing.
		remaining += 1;
		enforceLimit(Long.valueOf(item.getBarcodeId()), null);
		return item;
	}

	@Override
	public final RowEnumeration listAll(boolean ascending) throws ConversionException
	{
		RowEnumeration reader = super.listAll(ascending);
		// When rows were deleted the listing is stale, so it is closed and opened again. The limit
		// counts with its own reader, so the caller's cursor stays before its first row.
		if (enforceLimit(null, null))
		{
			reader.close();
			reader = super.listAll(ascending);
		}
		return reader;
	}

	/**
	 * Delete oldest rows and save number of remaining rows
	 * 
	 * @param recentId
	 *            Already read id or null
	 * @param reader
	 *            Reader or null
	 * @return true if rows have been deleted
	 * @throws ConversionException
	 */
	private boolean enforceLimit(Long recentId, RowEnumeration reader) throws ConversionException
	{
		boolean deleted = false;
		int maxRemaining = settings.getHistorySize();
		// Within 1..maxRemaining nothing is counted or deleted; for example, retry count 50 and 20
		// remaining returns at once. A count of 0 still recounts.
		if (remaining > 0 && remaining <= maxRemaining) return deleted;
		// Recounts when the count is unknown or no id is at hand, as always from listAll.
		if ((remaining < 0) || (recentId == null))
		{
			// Open enumerator, count remaining items
			boolean autoClose = false;
			if (reader == null)
			{
				reader = super.listAll(false);
				autoClose = true;
			}

			// Number of remaining rows
			UpdatableCursor cursor = (UpdatableCursor) reader.getCursor();
			remaining = cursor.getCount();
			if (cursor.next())
			{
				recentId = ((BarcodeItem) reader.fetchCurrent()).getBarcodeId();
			}
			// Only a reader opened here is closed; a caller's reader stays open for its own use.
			if (autoClose)
			{
				reader.close();
			} else if (remaining > 0)
			{
				cursor.moveToFirst();
			}
		}

		// Delete 'too many' items
		if ((remaining > maxRemaining) && (recentId != null))
		{
			super.deleteBefore(recentId.longValue(), maxRemaining);
			deleted = true;
		}
		return deleted;
	}
}
