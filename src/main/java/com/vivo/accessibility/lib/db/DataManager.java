package com.vivo.accessibility.lib.db;

/**
 * Results of the asynchronous data operations of AbsModel, delivered on the main thread.
 */
public class DataManager {

    /**
     * A single insert hands on the new row's Uri, a bulk insert the number of rows.
     */
    public interface AddedCallBack {
        <T> void onDataAdded(T data);

        void onDataAddFail();
    }

    /**
     * Hands on the number of deleted rows, an Integer.
     */
    public interface DeletedCallBack {
        <T> void onDataDeleted(T data);

        void onDataDeleteFail();
    }

    /**
     * Hands on the number of updated rows, an Integer.
     */
    public interface UpdatedCallBack {
        <T> void onDataUpdated(T data);

        void onDataUpdateFail(int code);
    }
}
