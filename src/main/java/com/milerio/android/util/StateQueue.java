package com.milerio.android.util;

import java.util.Vector;

/**
 * Producer/consumer queue
 */
public class StateQueue
{
	// State
	private int state;
	// Items
	private Vector items = new Vector();

	/**
	 * Once CLOSING is set the state never changes again, and every later setState call returns
	 * false.
	 */
	private static final int FILLING = 1;
	private static final int CHANGED = 2;
	private static final int CLOSING = 3;

	// Finish the queue
	public final void finish()
	{
		setState(CLOSING);
	}

	// Set queue state (open / close)
	private synchronized boolean setState(int newState)
	{
		if ((state != CLOSING))
		{
			// FILLING always checks the queue again, so a wait is never skipped after a FILLING
			// that did not wait.
			if (state == newState && newState != FILLING) return true;
			state = newState;
			switch (state)
			{
			// FILLING blocks the caller, while the queue is empty, until put (CHANGED) or finish
			// (CLOSING) calls notifyAll; the check holds the lock that put needs, so no item is
			// missed. An interrupt ends the wait with false and keeps the thread interrupted.
			case FILLING:
				try
				{
					if (items.isEmpty()) wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return false;
				}
				break;
			case CHANGED:
			case CLOSING:
				notifyAll();
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Get size of queue
	 * 
	 * @return Size of queue
	 */
	public final int size()
	{
		return items.size();
	}

	/** clear the queue */
	public final void clear()
	{
		items.clear();
	}

	/**
	 * Take a new item. This call blocks until the queue is closed or an item
	 * took place
	 * 
	 * @return Item or null if the queue has been closed. In this case the queue
	 *         can not be reopened! Null also when the waiting thread is interrupted.
	 */
	public final Object take()
	{
		// Items left after finish are still handed out; null comes only when the queue is both
		// empty and closed.
		while (items.size() == 0)
		{
			if (!setState(FILLING)) return null;
			if (state == CLOSING) return null;
		}
		Object item = items.get(0);
		items.remove(0);
		return item;
	}

	/**
	 * Add an item to queue
	 * 
	 * @param item
	 *            Item (must not be null)
	 * @return true if the item has been added, false if the queue has been
	 *         closed
	 */
	public final boolean put(Object item)
	{
		if (item == null) throw new IllegalArgumentException();
		else
		{
			items.add(item);
		}
		// The item is added even after finish; the result then is false.
		return setState(CHANGED);
	}
}
