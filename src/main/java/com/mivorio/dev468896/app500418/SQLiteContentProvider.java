/*
 * Abstract ContentProvider base holding a per-thread Boolean named transactionActive.
 */
package com.mivorio.dev468896.app500418;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> transactionActive = new ThreadLocal<Boolean>();
}
