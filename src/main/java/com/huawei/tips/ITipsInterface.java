/*
 * Declares a two-method binder contract, one method to report an event and one to show a tip, and
 * a Stub base class that a service subclasses to receive those calls. An incoming transaction
 * reaches Stub.onTransact, which checks the interface token, reads the string arguments from the
 * parcel in order and calls the abstract method. The transaction codes declared at the end pick
 * which method runs.
 */
package com.huawei.tips;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the tips service.
 */
public interface ITipsInterface extends IInterface {
    /**
     *
     * @param category categoryID
     * @param id id
     * @param name n
     */
    void reportEvent(String category, String id, String name);

    /**
     *
     * @param categoryId categoryId
     * @param id id
     * @param eventId eventId
     * @param eventName eventName
     */
    void showTip(String categoryId, String id, String eventId, String eventName);

    /**
     * Stub
     */
    abstract class Stub extends Binder implements ITipsInterface {
        /**
         * Interface token both sides must agree on: the constructor registers it,
         * INTERFACE_TRANSACTION returns it and each call checks it, so changing it here alone
         * breaks existing callers.
         */
        private static final String DESCRIPTOR = "com.huawei.tips.ITipsInterface";

        /**
         * Stub
         */
        public Stub() {
            // Registers this object under the descriptor, so a lookup from the same process gets
            // the object itself rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reportEvent:
                    // enforceInterface throws a SecurityException when the caller wrote a
                    // different token, so the method is never invoked with a mismatched parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the strings are read as
                    // category, id, name; the caller must write them in that same order or the
                    // values arrive swapped.
                    this.reportEvent(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_showTip:
                    data.enforceInterface(DESCRIPTOR);
                    this.showTip(data.readString(), data.readString(), data.readString(), data.readString());
                    // Writes the success header the calling side reads before it returns; an
                    // exception thrown by the method skips this line.
                    reply.writeNoException();
                    return true;
                default:
                    // Codes outside the two declared transactions go to Binder's default handling,
                    // which returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * transaction
     */
    public static final int TRANSACTION_reportEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

    /**
     * transaction
     */
    public static final int TRANSACTION_showTip = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
